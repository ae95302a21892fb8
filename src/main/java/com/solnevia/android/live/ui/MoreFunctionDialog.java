/*
 * Bottom-anchored, full-width dialog with five function buttons, each forwarding its click to an
 * optional MoreFunctionListener. The mic and beauty toggles start checked from the states passed
 * to the constructor. After that the dialog keeps no state, so the caller tracks what each click
 * means.
 */
package com.solnevia.android.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.solnevia.android.live.R;

public class MoreFunctionDialog extends Dialog {
    private Context context;
    private MoreFunctionListener listener;
    /**
     * Used only in onCreate to preset the two toggles.
     */
    private boolean micOn, beautyOn;

    public MoreFunctionDialog(Context context, boolean micOn, boolean beautyOn){
        super(context, R.style.PopFromBottomDialog);
        this.context = context;
        this.micOn = micOn;
        this.beautyOn = beautyOn;
    }

    /**
     * The listener is read at click time, so it may be set before or after the dialog is shown.
     * With none set, clicks do nothing beyond the toggles' own checked change.
     */
    public void setListener(MoreFunctionListener listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_function);
        Window window = getWindow();
        // Gravity BOTTOM with zero decor padding and a y of 0 puts the sheet flush against the
        // bottom edge. The MATCH_PARENT width spans the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopFromBottomAnimation);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.y = 0;
        window.setAttributes(lp);

        ToggleButton micFunction = (ToggleButton)findViewById(R.id.mic_function);
        // Only the starting state is set here. A click flips the toggle itself, and the listener
        // is not told the new value.
        micFunction.setChecked(micOn);
        findViewById(R.id.mic_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onMicClick();
            }
        });
        findViewById(R.id.share_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onShareClick();
            }
        });
        findViewById(R.id.camera_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCameraClick();
            }
        });

        ToggleButton beautyFunction = (ToggleButton)findViewById(R.id.beauty_function);
        beautyFunction.setChecked(beautyOn);
        findViewById(R.id.beauty_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBeautyClick();
            }
        });
        findViewById(R.id.forbid_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onForbidClick();
            }
        });
    }

    /**
     * Each method answers one button, and none carries an argument.
     */
    public interface MoreFunctionListener{
        void onMicClick();
        void onShareClick();
        void onCameraClick();
        void onBeautyClick();
        void onForbidClick();
    }
}
