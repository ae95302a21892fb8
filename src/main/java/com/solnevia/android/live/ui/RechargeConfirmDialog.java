/*
 * Bottom sheet confirming a recharge item. It shows the price and coin amount in two tip lines and
 * offers two payment buttons and a cancel. Each payment button closes the dialog and then hands
 * the same item to the RechargeListener; cancel only closes it.
 */
package com.solnevia.android.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.model.ShareInfo2;
import com.solnevia.android.live.util.StringUtils;

public class RechargeConfirmDialog extends Dialog {
    private Context context;
    private Window window;
    private ShareInfo2 rechargeItem;
    private RechargeListener listener;

    public RechargeConfirmDialog(Context context, ShareInfo2 rechargeItem){
        super(context, R.style.PopFromBottomDialog);
        this.context = context;
        this.window = getWindow();
        // Must be non-null by the time the dialog is shown, since onCreate reads its price and
        // coins.
        this.rechargeItem = rechargeItem;
    }

    public void setListener(RechargeListener listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge_confirm);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is set to the display's pixel width so the sheet spans the screen at the bottom
        // edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setWindowAnimations(R.style.PopFromBottomAnimation);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);

        // Views are found through the window, which holds the content view set just above.
        TextView weChat = (TextView)window.findViewById(R.id.recharge_we_chat);
        TextView alipay = (TextView)window.findViewById(R.id.recharge_alipay);
        TextView beforeTip = (TextView)window.findViewById(R.id.recharge_before_tip);
        TextView afterTip = (TextView)window.findViewById(R.id.recharge_after_tip);
        // Tip texts are format strings filled from the item's price and coins.
        beforeTip.setText(context.getResources().getString(R.string.recharge_before_tip, StringUtils.formatTenths(rechargeItem.getPrice())));
        afterTip.setText(context.getResources().getString(R.string.recharge_after_tip, rechargeItem.getMCoin()));

        weChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes whether or not a listener is set, so a tap never leaves it
                // open.
                dismiss();
                if (listener != null){
                    listener.onWeChatRecharge(rechargeItem);
                }
            }
        });

        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null){
                    listener.onAlipayRecharge(rechargeItem);
                }
            }
        });

        TextView cancel = (TextView)window.findViewById(R.id.recharge_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Both callbacks get the item the dialog was built with. Nothing is sent on cancel.
     */
    public interface RechargeListener{
        void onWeChatRecharge(ShareInfo2 rechargeItem);
        void onAlipayRecharge(ShareInfo2 rechargeItem);
    }
}
