/*
 * Bottom sheet offering four share targets, each forwarding its tap to the matching method of an
 * optional ShareListener. The constructor enables dismissal on an outside touch, and onCreate sets
 * the layout, slide animation and full-screen width. Click handlers read the listener field at tap
 * time, so setShareListener may be called before or after the dialog is shown. A share tap does
 * not close the dialog here.
 */
package com.solnevia.android.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solnevia.android.live.R;

public class ShareDialog extends Dialog {

    /**
     * Its display width sizes the window in onCreate.
     */
    private Context context;

    /**
     * May stay null; each click handler checks it before calling, so taps do nothing without a
     * listener.
     */
    private ShareListener shareListener;

    public ShareDialog(Context context) {
        super(context, R.style.PopFromBottomDialog);
        this.context = context;
        // Tapping outside the sheet cancels it.
        setCanceledOnTouchOutside(true);
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        window.setWindowAnimations(R.style.PopFromBottomAnimation);

        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full display width in pixels, for example 1080 on a screen 1080 pixels wide, so with
        // bottom gravity the sheet spans edge to edge.
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(wl);

        View shareWechatCircle = findViewById(R.id.share_wechat_circle);
        View shareWechat = findViewById(R.id.share_wechat);
        View shareQq = findViewById(R.id.share_QQ);
        View shareWeibo = findViewById(R.id.share_weibo);

        shareWechatCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.shareToWechatCircle();
                }
            }
        });

        shareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.shareToWechat();
                }
            }
        });

        shareQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.shareToQq();
                }
            }
        });
        shareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.shareToWeibo();
                }
            }
        });
    }

    /**
     * One method per share button; each is called only from that button's click, and only when a
     * listener is set.
     */
    public interface ShareListener {
        void shareToWechatCircle();

        void shareToWechat();

        void shareToQq();

        void shareToWeibo();
    }
}
