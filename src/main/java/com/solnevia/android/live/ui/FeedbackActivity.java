/*
 * Collects a feedback message and optional contact text and sends them, with the platform name and
 * OS release, through LiveApi.submitFeedback; the screen also offers a log-report entry. The send
 * click validates the input, hides the keyboard, fires the request and closes
 * the screen without waiting for the answer. The report-error view registers a listener on
 * BusinessLogManager, and that listener's callbacks post toasts back onto the UI thread.
 */
package com.solnevia.android.live.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnevia.android.live.R;
import com.solnevia.android.live.app.runtime.BusinessLogManager;
import com.solnevia.android.live.event.EmptyEvent;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.util.ToastUtils;

import de.greenrobot.event.EventBus;

public class FeedbackActivity extends BaseActivity {

    private EditText feedbackEdit, // 意见反馈输入
                        contactEdit; // 意见反馈联系方式输入
    private ImageButton backButton;
    private TextView sendButton, // 右上角发送按钮
            reportErrorView; // 上报日志
    private View loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        feedbackEdit = (EditText) findViewById(R.id.feedback_edittext);
        contactEdit = (EditText) findViewById(R.id.contact_edittext);
        backButton = (ImageButton) findViewById(R.id.back_button);
        sendButton = (TextView) findViewById(R.id.send_button);
        reportErrorView = (TextView) findViewById(R.id.report_error_textview);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = feedbackEdit.getText().toString().trim();
                // Input is trimmed first, so whitespace-only feedback counts as empty and gets a
                // toast anchored to the header bar; no request is sent in that case.
                if(content.equals("")) {
                    ToastUtils.show(FeedbackActivity.this, "请输入反馈内容", (ViewGroup)findViewById(R.id.feedback_head_bar));
                } else {
                    String contact = contactEdit.getText().toString().trim();
                    String osVersion = Build.VERSION.RELEASE.trim();
                    // The keyboard is hidden before the activity finishes so it doesn't remain
                    // shown afterward.
                    hideKeyboard();
                    LiveApi.submitFeedback(content, contact, "android", osVersion, new LiveApi.Callback() {
                        @Override
                        public void onSuccess(String res) {
                            // Only a successful submission posts a new EmptyEvent;
                            // failures are ignored.
                            EventBus.getDefault().post(new EmptyEvent());
                        }

                        @Override
                        public void onFailure(int code, String error) {

                        }
                    });
                    // finish runs right after the request is issued, so the result callbacks may
                    // arrive after the activity is gone; they do not touch its views.
                    finish();
                }
            }
        });

        loadingLayout = findViewById(R.id.loading_layout);

        reportErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click replaces the listener on the shared BusinessLogManager instance. Its
                // results are moved onto the UI thread with runOnUiThread before the toast, since
                // the toast works with views.
                BusinessLogManager.getInstance().setUploadListener(new BusinessLogManager.LogUploadListener() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("上报成功");
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("上报失败");
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard for whichever view holds focus; when nothing is focused there is no
     * window token to use, and it does nothing.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Anchors toasts to the header bar view, the same as on the empty-input path.
     */
    private void showToast(String err) {
        ToastUtils.show(this, err, (ViewGroup) findViewById(R.id.feedback_head_bar));
    }
}
