/*
 * A full-width dialog anchored at the bottom of the screen for typing a barrage message. The send
 * button and the keyboard's send action both go through submitComment. submitComment trims the
 * text, rejects empty input with a hint, and otherwise hands the text to the OnSendListener,
 * clears the field and dismisses. The button text uses the send color while the field has text and
 * gray while it is empty. The keyboard is requested shortly after the dialog starts and hidden
 * when it stops.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevia.android.live.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 弹幕输入框
 */
public class InputBarrageDialog extends Dialog {
    /**
     * May be null from the constructor and set later through setOnSendListener; while it is null,
     * sending does nothing.
     */
    private OnSendListener sendListener;

    /**
     * Used to read the button colors and to reach the input method service when showing and hiding
     * the keyboard.
     */
    private Activity activity;

    private EditText inputEdit;//输入内容
    private TextView sendButton;

    public InputBarrageDialog(Activity context, OnSendListener listener) {
        super(context, R.style.PopFromBottomDialog);
        this.activity = context;
        this.sendListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_barrage);
        Window window = this.getWindow();
        //这里的gravity是相对Window而言的，指定Window的Gravity在底部，动画效果为"显示在底部"
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopFromBottomAnimation);

        //设置padding为0
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        //设置Dialog横向占满屏幕
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //设置Dialog距离底部的距离为0
        //注意：params.y 是相对于Gravity的Bottom的，即当Gravity为Bottom时，params.y=50，view便会往上移动50px
        params.y = 0;
        window.setAttributes(params);

        inputEdit = (EditText) findViewById(R.id.comment_edittext);
        sendButton = (TextView) findViewById(R.id.comment_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        inputEdit.setText("");
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the untrimmed text, so a field holding only spaces still colors the
                // button as active, while submitComment rejects the same text.
                if (!inputEdit.getText().toString().isEmpty()) {
                    sendButton.setTextColor(activity.getResources().getColor(R.color.send_text_color));
                } else {
                    sendButton.setTextColor(activity.getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action is consumed; returning false for any other action leaves it
                // to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitComment();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void submitComment() {
        String content = inputEdit.getText().toString().trim();
        // Empty after trimming: the hint tells the user, and the dialog stays open.
        if (content.isEmpty()) {
            inputEdit.setHint("内容不能为空");
            return;
        }

        // Without a listener, the text is kept and the dialog stays open.
        if (sendListener != null) {
            sendListener.onSend(content);
            inputEdit.setText("");
            InputBarrageDialog.this.dismiss();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        inputEdit.requestFocus();
        // A new Timer is created on each start, and the keyboard request runs on the timer's
        // thread 100 ms after focus is requested on the input.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputEdit, 0);
            }
        }, 100L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
    }

    public void setOnSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    /**
     * Hides the keyboard for whichever view in the dialog holds focus; with no focused view,
     * nothing is hidden.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Receives the trimmed, non-empty text of each send.
     */
    public interface OnSendListener {
        void onSend(String content);
    }
}
