/*
 * Shows a ProfileFragment in the content container and closes itself whenever it starts while the
 * user is not logged in as a member.
 */
package com.solnevia.android.live.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.solnevia.android.live.R;
import com.solnevia.android.live.app.runtime.UserSession;

public class ProfileActivity extends AppCompatActivity {
    private ProfileFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_profile);
        showFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs on every onStart, a session that stopped being Member while the
        // activity was hidden also closes it on return.
        if (UserSession.getInstance().getLoginState() != UserSession.LoginState.Member) {
            this.finish();
        }
    }

    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fresh fragment is created each time showFragment runs, which happens once per
        // onCreate.
        profileFragment = new ProfileFragment();
        transaction.replace(R.id.content, profileFragment).commit();
    }

}
