/*
 * Change-password screen. It takes the old password and the new one typed twice, and sends the old
 * and new values through LiveApi.changePassword. The back area and the done action share one click
 * handler keyed on view id. A request is made only when all three fields are non-empty after trim
 * and the two new entries match; otherwise a message is shown in the header. The result comes back
 * through runOnUiThread: success finishes with RESULT_OK, and failure shows the server message and
 * keeps the form open.
 */
package com.solnevia.android.live.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solnevia.android.live.R;
import com.solnevia.android.live.util.ToastUtils;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.ui.BaseActivity;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    // UI references.
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText reNewPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        initViews();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        findViewById(R.id.llay_back).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        oldPasswordInput = (EditText) findViewById(R.id.et_old_pwd);
        newPasswordInput = (EditText) findViewById(R.id.et_new_pwd);
        reNewPasswordInput = (EditText) findViewById(R.id.et_renew_pwd);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llay_back:
                hideKeyboard();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_done:
                // Values are trimmed, so a field holding only spaces counts as empty and fails the
                // completeness check below.
                String oldPassword = oldPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                String reNewPassword = reNewPasswordInput.getText().toString().trim();
                // Completeness is checked before the match check, so an empty repeat field reports
                // incomplete input rather than a mismatch.
                if (oldPassword.length() > 0 && newPassword.length() > 0 && reNewPassword.length() > 0) {
                    if (!newPassword.equals(reNewPassword)) {
                        showMessage("两次密码输入不一致");
                    } else {
                        // The keyboard is hidden before the request, so it is already closed
                        // whichever callback arrives.
                        hideKeyboard();
                        LiveApi.changePassword(oldPassword, newPassword, new LiveApi.Callback() {
                            @Override
                            public void onSuccess(String response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // No data intent is returned; the caller only learns that
                                        // the change succeeded.
                                        setResult(RESULT_OK, null);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, final String statusMsg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server text is prefixed with a fixed failure label
                                        // so the user sees which action failed.
                                        showMessage("修改密码失败：" + statusMsg);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    showMessage("信息填写不完整");
                }
                break;
        }
    }



    /**
     * 显示提示
     *
     * @param content 提示内容
     */
    private void showMessage(String content) {
        // Messages are anchored to this screen's header layout.
        ToastUtils.show(this, content, (ViewGroup) findViewById(R.id.reset_head_layout));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window supplies the same window token; the last password field is used
        // here.
        imm.hideSoftInputFromWindow(reNewPasswordInput.getWindowToken(), 0);
    }
}
