/*
 * Builds its whole view tree in the constructor, so every setter can be called right after
 * construction and before show(). The setters only change text or visibility on those views, or
 * store a listener, and each returns this so calls can be chained. Clicks on both buttons come
 * back to the one onClick, which picks the stored listener by which view was tapped.
 */
package com.solnevia.android.live.ui.widget.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm/alert dialog built in code: a title, a message and a confirm button, plus a cancel
 * button once showCancelButton(true) is called. A button without a listener just dismisses the
 * dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private LinearLayout rootView;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;
    private OnSweetClickListener cancelListener;
    private OnSweetClickListener confirmListener;

    public SweetAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sixteen density-independent pixels converted to device pixels, e.g. 32 px at density
        // 2.0. The root uses it whole and each text view uses half of it.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        rootView.setPadding(pad, pad, pad, pad);
        // addText appends in call order, so the title, the message and then the button row stack
        // from top to bottom.
        titleView = addText(rootView, 18, Color.BLACK, pad);
        contentView = addText(rootView, 15, Color.DKGRAY, pad);

        LinearLayout buttons = new LinearLayout(context);
        // END packs the buttons to the trailing side. Cancel is added first, so it sits just
        // before confirm.
        buttons.setGravity(Gravity.END);
        rootView.addView(buttons);
        cancelButton = addText(buttons, 16, Color.GRAY, pad);
        cancelButton.setText("取消");
        // GONE rather than INVISIBLE, so the hidden button takes no room until
        // showCancelButton(true).
        cancelButton.setVisibility(View.GONE);
        confirmButton = addText(buttons, 16, Color.parseColor("#16E5D0"), pad);
        confirmButton.setText("确定");
        // Both buttons share this dialog as their click listener, and onClick tells them apart.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setContentView(rootView);
    }

    /**
     * Sizes are in sp, the unit TextView.setTextSize(float) takes.
     */
    private TextView addText(LinearLayout parent, int sp, int color, int pad) {
        TextView view = new TextView(getContext());
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        parent.addView(view);
        return view;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered, so any view other than confirm means cancel.
        OnSweetClickListener listener = v == confirmButton ? confirmListener : cancelListener;
        // A set listener replaces the default dismiss, so the dialog stays open unless the
        // listener closes it, e.g. with dismissWithAnimation.
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismissWithAnimation();
        }
    }

    /**
     * Fades the dialog out, then dismisses it.
     */
    public void dismissWithAnimation() {
        // dismiss runs from the end action, once the 150 ms alpha fade has finished.
        rootView.animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }
}
