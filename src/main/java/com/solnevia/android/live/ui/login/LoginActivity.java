/*
 * Phone-and-password login screen over a blurred background picked by an index passed in the
 * intent. login checks the phone and password, then sends the lowercase MD5 of the password to
 * LiveApi.login and finishes with RESULT_OK on success. The forget-password link starts
 * ForgetPasswordActivity for a result. When that returns RESULT_OK with a phone extra, the phone
 * is filled in and focus moves to the password field with the keyboard open. The back control
 * finishes with RESULT_CANCELED.
 */
package com.solnevia.android.live.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevia.android.live.R;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.util.BlurUtil;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.util.ToastUtils;
import com.solnevia.android.live.ui.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for an int index into backgroundResIds; the index is reduced modulo the
     * array length before use.
     */
    public static final String EXTRA_BACKGROUND_IMAGE = "arg_background_image";

    /**
     * Request code that onActivityResult matches to tell the forget-password result apart.
     */
    private static final int REQUEST_CODE_FORGET_PWD = 1;

    private EditText phoneEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private TextView forgetPwdText;

    private ImageView backgroundView;
    /**
     * Same three drawables, in the same order, as LoginOrRegisterActivity, so an index handed over
     * from there selects the same image here.
     */
    private int[] backgroundResIds = {
            R.drawable.login_bg_one,
            R.drawable.login_bg_two,
            R.drawable.login_bg_three
    };
    private int backgroundIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_BACKGROUND_IMAGE)) {
                // The hasExtra check keeps the default of 0 when no index is passed.
                backgroundIndex = intent.getIntExtra(EXTRA_BACKGROUND_IMAGE, 0);
            }
        }

        initViews();
    }

    private void initViews() {
        findViewById(R.id.llay_back).setOnClickListener(this);

        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);
        forgetPwdText.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        backgroundView = (ImageView) findViewById(R.id.background_imageview);
        loadBackground();

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        pwdEdit.setImeActionLabel("登录", EditorInfo.IME_ACTION_DONE);
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the DONE action triggers login. Returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Opens the soft keyboard as soon as the screen is set up.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void loadBackground() {
        // The modulo keeps any non-negative index in range. For example, index 4 gives 4 % 3 = 1,
        // which is login_bg_two.
        Bitmap originBackground = BitmapFactory.decodeResource(getResources(),
                backgroundResIds[backgroundIndex % backgroundResIds.length]);
        Bitmap bg = BlurUtil.blur(this, originBackground, 25);
        // The unblurred bitmap is recycled right after blurring because only bg is displayed;
        // originBackground must not be used after this.
        originBackground.recycle();
        backgroundView.setImageBitmap(bg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llay_back:
                hideKeyboard();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_forget_pwd:
                Intent forgetPwdIntent = new Intent().setClass(LoginActivity.this, ForgetPasswordActivity.class);
                // Started for a result so that onActivityResult can react to a successful reset.
                startActivityForResult(forgetPwdIntent, REQUEST_CODE_FORGET_PWD);
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
    }

    public void login() {
        String phone = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        // Checks run in order (phone empty, phone format, password empty) and the first failure
        // shows a message and returns.
        if (phone.isEmpty()) {
            showMessage("手机号不能为空");
            return;
        } else if (!StringUtils.isPhoneNumber(phone)) {
            showMessage("手机号码格式错误");
            return;
        }

        if (pwd.isEmpty()) {
            showMessage("密码不能为空");
            return;
        }

        // The password is not sent as typed. Its MD5 digest is lowercased first, so any hex
        // letters A–F become a–f.
        LiveApi.login(phone, StringUtils.md5(pwd).toLowerCase(), new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setResult comes before finish, so the caller sees RESULT_OK.
                        setResult(RESULT_OK);
                        hideKeyboard();
                        finish();
                    }

                });
            }

            @Override
            public void onFailure(final int errorCode, final String msg) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each branch shows msg unchanged, so the text displayed does not depend
                        // on errorCode.
                        if (errorCode == 3) {
                            showMessage(msg);
                        } else if (errorCode == 2) {
                            showMessage(msg);
                        } else {
                            showMessage(msg);
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void showMessage(String msg) {
        // Toast anchored to the login_head_layout container through ToastUtils.
        ToastUtils.show(this, msg, (ViewGroup) findViewById(R.id.login_head_layout));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FORGET_PWD:
                if (resultCode == RESULT_OK) {
                    showMessage("重置密码成功");
                    // With no "phone" extra, only the success message is shown.
                    if (data != null && data.hasExtra("phone")) {
                        String phone = data.getStringExtra("phone");
                        phoneEdit.setText(phone);
                        // The password field is made focusable before requestFocus so focus can
                        // land on it; then the keyboard is toggled with no show flags and
                        // HIDE_NOT_ALWAYS.
                        pwdEdit.setFocusable(true);
                        pwdEdit.setFocusableInTouchMode(true);
                        pwdEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
        }
    }
}
