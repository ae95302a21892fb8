/*
 * Registration screen. It collects a phone number, an SMS code, a nickname and a password typed
 * twice, checks them locally, and then asks LiveApi either to send a code or to register. The back
 * area, the code button and the register button all go through onClick, which dispatches on view
 * id. Every LiveApi result is posted through runOnUiThread before it touches views or finishes the
 * activity. The caller gets RESULT_OK only after the server accepts the registration, and
 * RESULT_CANCELED when the user backs out.
 */
package com.solnevia.android.live.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solnevia.android.live.R;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.util.ToastUtils;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.ui.BaseActivity;
import com.solnevia.android.live.ui.widget.ClickableTextView;
import com.solnevia.android.live.ui.widget.NoUnderlineClickableSpan;

import java.util.LinkedList;
import java.util.List;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    // UI references.
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private EditText nickNameInput;
    private EditText passwordInput;
    private EditText rePasswordInput;
    private Button registerButton;
    private Button getCodeButton;

    /**
     * Untrimmed copies of the phone and password from the last attempt that passed every local
     * check. They stay empty until such an attempt is made.
     */
    private String savedPhone = "";
    private String savedPassword = "";

    /**
     * Request code used when the protocol link opens the license screen. The returned result only
     * reaches super.onActivityResult, so nothing here reacts to it.
     */
    private static final int LICENSE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initViews looks views up by id, so it must run after setContentView.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        findViewById(R.id.llay_back).setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        getCodeButton = (Button) findViewById(R.id.btn_seconds);
        getCodeButton.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
        nickNameInput = (EditText) findViewById(R.id.et_nick_name);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        rePasswordInput = (EditText) findViewById(R.id.et_re_pwd);
        // The protocol link is set up before the keyboard is shown, so the text is ready when the
        // screen first appears.
        setupProtocolLink();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open as soon as the screen is built. The back path later closes it
        // through hideKeyboard.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); // 主动弹出键盘
    }

    /**
     * 用户协议和隐私条款
     */
    private void setupProtocolLink() {
        List<ClickableTextView.ClickableWord> mClickableWords = new LinkedList<ClickableTextView.ClickableWord>();
        NoUnderlineClickableSpan clickable1 = new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, LicenseActivity.class);
                RegisterActivity.this.startActivityForResult(intent, LICENSE_REQUEST_CODE);
            }
        };
        clickable1.setColor(getResources().getColor(R.color.license_blue));
        // The phrase must appear character for character in the text below, because
        // ClickableTextView finds it with indexOf. If it doesn't match, the text shows with no
        // link.
        mClickableWords.add(new ClickableTextView.ClickableWord("Mia用户协议和私密条款", clickable1));
        ClickableTextView mTextView = (ClickableTextView) findViewById(R.id.tv_protocol);
        mTextView.setTextWithClickableWords("2.注册代表你已阅读并同意《Mia用户协议和私密条款》。", mClickableWords);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llay_back:
                // The keyboard was forced open in initViews, so it is hidden before finishing to
                // keep it from staying over the previous screen.
                hideKeyboard();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_seconds:
                sendVerifyCode();
                break;
            case R.id.btn_register:
                register();
                break;
            default:
                break;
        }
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
        // Any view in this window gives the same window token; phoneInput is used because it is
        // always present.
        imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示全局提示
     *
     * @param content 提示内容
     */
    private void showMessage(String content) {
        // Messages are anchored to the header layout rather than shown as a plain toast.
        ToastUtils.show(this, content, (ViewGroup) findViewById(R.id.register_head_layout));
    }

    /**
     * 注册验证
     */
    private void register() {
        String phone = phoneInput.getText().toString().trim();
        String verifyCode = verifyCodeInput.getText().toString().trim();
        String nickName = nickNameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String rePassword =rePasswordInput.getText().toString().trim();
        // Checks run in order and only the first failure is reported, with nothing sent. For
        // example, with a valid phone, passwords "abc" and "abd" and an empty code, only the
        // mismatch message appears.
        if (!StringUtils.isPhoneNumber(phone)) {
            showMessage("不是有效的手机号码");
        } else if (!password.equals(rePassword)) {
            showMessage("两次密码输入不一致");
        } else if (verifyCode.length() == 0) {
            showMessage("请输入验证码");
        } else if (nickName.length() == 0) {
            showMessage("请输入昵称");
        } else {
            // The saved values are read again from the fields without trim, unlike the trimmed
            // values sent to the server.
            savedPhone = phoneInput.getText().toString();
            savedPassword = passwordInput.getText().toString();

            // On success the activity closes with RESULT_OK. On failure the server's status text
            // is shown and the form stays open for another try.
            LiveApi.register(phone, verifyCode, nickName, password, new LiveApi.Callback() {
                @Override
                public void onSuccess(String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, final String statusMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(statusMsg);
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取验证码，并开始倒计时
     */
    private void sendVerifyCode() {
        String phone = phoneInput.getText().toString().trim();
        // No request is made and no countdown starts for an invalid number, so the button stays
        // usable.
        if (!StringUtils.isPhoneNumber(phone)) {
            showMessage("手机号码不正确");
        } else {
            // The countdown below starts right after this request is issued, without waiting for
            // its callback. The button therefore locks for 60 seconds whether or not the send
            // succeeds.
            LiveApi.sendAuthCode(phone, new LiveApi.Callback() {
                @Override
                public void onSuccess(String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage("已发送验证码，请检查短信");
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, final String statusMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(statusMsg);
                        }
                    });
                }
            });

            //倒计时展示
            CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, truncated: 42,700 ms remaining shows "42s".
                    int times = (int) (millisUntilFinished / 1000);
                    getCodeButton.setText(times + "s 重新获取");
                    // The button is disabled again on each tick, so it can't start a second timer
                    // until onFinish enables it.
                    getCodeButton.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    // Restores the original label from resources, replacing the countdown text.
                    getCodeButton.setText(getResources().getString(R.string.get_verify_code));
                    getCodeButton.setEnabled(true);
                }
            };
            countDownTimer.start();
        }
    }
}
