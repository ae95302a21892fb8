/*
 * Lets the user edit their signature. The screen shows the session user's current signature and,
 * on save, sends non-blank text with LiveApi.setBio, then closes without waiting for the reply.
 * When the request succeeds, the callback stores the text on the session's current user and posts
 * a SignatureChangedEvent for other screens. Blank input shows a toast and keeps the screen open.
 */
package com.solnevia.android.live.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevia.android.live.R;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.event.SignatureChangedEvent;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.util.ToastUtils;

import de.greenrobot.event.EventBus;

public class EditSignActivity extends BaseActivity {

    private ImageView backButton;
    private TextView saveButton;
    private EditText signInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);
        backButton = (ImageView) findViewById(R.id.edit_sign_back);
        saveButton = (TextView) findViewById(R.id.edit_sign_save);
        signInput = (EditText) findViewById(R.id.edit_sign_edit);
        // Prefills the input from the session's current user, so a user has to be present in
        // UserSession.
        signInput.setText(UserSession.getInstance().getCurrentUser().getSignature());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as blank; the toast is placed in the title view
                // group.
                if(signInput.getText().toString().trim().equals("")){
                    ToastUtils.show(EditSignActivity.this, "请输入签名", (ViewGroup) findViewById(R.id.edit_sign_title));
                }else {
                    hideKeyboard();
                    // The untrimmed text is what is sent and later stored.
                    LiveApi.setBio(signInput.getText().toString(), new LiveApi.Callback() {
                        @Override
                        public void onSuccess(String json) {
                            // The session changes only after the server accepts the request; a
                            // failure leaves it as it was and shows nothing.
                            UserSession.getInstance().getCurrentUser().setSignature(signInput.getText().toString());
                            EventBus.getDefault().post(new SignatureChangedEvent());
                        }
                        @Override
                        public void onFailure(int code, String message) {
                        }
                    });
                    // Runs right after the request starts, so the screen closes whether or not the
                    // save succeeds.
                    finish();
                }

            }
        });
    }
    private void hideKeyboard() {
        // Uses whichever view has focus; when nothing has focus, nothing is hidden.
        View view = getCurrentFocus();
        if (view != null){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
