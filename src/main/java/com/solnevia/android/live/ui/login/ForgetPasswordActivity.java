/*
 * Lets a user reset a password with a phone number and an SMS code. requestVerifyCode checks the
 * phone field, asks LiveApi to send a code and locks the code button for a 60-second countdown.
 * submitReset validates the form and calls LiveApi.resetPassword. Every LiveApi callback moves its
 * work onto the UI thread before touching views. On success the activity finishes with RESULT_OK
 * and the trimmed phone in a "phone" extra, which LoginActivity uses to prefill its form; the back
 * control finishes with RESULT_CANCELED instead.
 */
package com.solnevia.android.live.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solnevia.android.live.R;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.util.ToastUtils;
import com.solnevia.android.live.ui.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // initViews has to run after setContentView, because findViewById can only find views once
        // the layout is inflated.
        initViews();
    }

    /**
     * These view fields are assigned once in initViews, and the click and callback code below
     * relies on onCreate having run first.
     */
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText passwordEdit;
    private EditText rePasswordEdit;
    private Button getCodeButton;
    private Button resetButton;

    private void initViews() {
        // The back, code and reset controls all use this activity as their listener and are
        // dispatched by id in onClick.
        findViewById(R.id.llay_back).setOnClickListener(this);
        getCodeButton = (Button) findViewById(R.id.btn_seconds);
        getCodeButton.setOnClickListener(this);
        resetButton = (Button) findViewById(R.id.btn_rest_pwd);
        resetButton.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        rePasswordEdit = (EditText) findViewById(R.id.et_re_pwd);
    }

    @Override
    public void onClick(View v) {
        // Clicks from ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.llay_back:
                hideKeyboard();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_seconds:
                requestVerifyCode();
                break;
            case R.id.btn_rest_pwd:
                submitReset();
                break;
        }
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


    private void showMessage(String msg) {
        // The toast is shown through ToastUtils, anchored to the forget_head_layout container.
        ToastUtils.show(this, msg, (ViewGroup) findViewById(R.id.forget_head_layout));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any view attached to the window can supply the token. Flag 0 hides the keyboard with no
        // extra conditions.
        imm.hideSoftInputFromWindow(rePasswordEdit.getWindowToken(), 0);
    }

    /**
     * 提交修改的密码
     */
    private void submitReset() {
        // All four inputs are trimmed, so whitespace-only input counts as empty. Checks run in
        // order (passwords match, code present, phone valid) and the first failure shows its
        // message and returns. For example, "abc" and "abc " match after trimming. Two empty
        // password fields are equal and also pass the first check.
        final String pwd = passwordEdit.getText().toString().trim();
        String rePwd = rePasswordEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if(!pwd.equals(rePwd)){
            showMessage("两次密码输入不一致");
            return;
        }
        if(verifyCode.length()==0){
            showMessage("请输入校验码");
            return;
        }
        // An empty phone is caught by the length test before StringUtils.isPhoneNumber is called.
        if(phone.length() == 0 || !StringUtils.isPhoneNumber(phone)){
            showMessage("请输入手机号码");
            return;
        }

        hideKeyboard();
        LiveApi.resetPassword(phone, verifyCode, pwd, new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                // runOnUiThread posts the Runnable to the main thread, or runs it at once if
                // already there; setResult, finish and the views are used only inside it.
                ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // The phone is read again from the field when the reset succeeds, not
                        // taken from the local captured at submit time.
                        intent.putExtra("phone", phoneEdit.getText().toString().trim());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, final String msg) {
                ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(msg);
                    }
                });
            }
        });
    }

    private void requestVerifyCode() {
        String phone = phoneEdit.getText().toString().trim();
        // Only the format check guards the request; an empty field goes straight to
        // StringUtils.isPhoneNumber.
        if (!StringUtils.isPhoneNumber(phone)) {
            showMessage("手机号码不正确");
            return;
        }
        // The request is asynchronous, and the countdown below starts right away without waiting
        // for its result.
        LiveApi.checkAuthCode(phone, new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("已发送验证码，请检查短信");
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, final String msg) {
                ForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(msg);
                    }
                });
            }
        });
        // 60s 后才可以重新点击获取验证码
        new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                int second = (int) (millisUntilFinished / 1000);
                getCodeButton.setText(second + "s 重新获取");
                getCodeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // The label is restored from the get_verify_code string resource and the button is
                // re-enabled.
                getCodeButton.setText(getResources().getString(R.string.get_verify_code));
                getCodeButton.setEnabled(true);
            }
        }.start();
    }
}
