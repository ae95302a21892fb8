/*
 * Base activity that registers itself on the shared application object as the current activity
 * while resumed, and reports each resume and pause to the Umeng analytics agent.
 */
package com.solnevia.android.live.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solnevia.android.live.MiaApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 基本Activity
 */
public class BaseActivity extends AppCompatActivity {

    protected MiaApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast to MiaApplication, so the app must declare that class as
        // its application.
        app = (MiaApplication) getApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setCurrentActivity(this);

        //===================Umeng===========================//
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        clearCurrentActivity();
        //===================Umeng===========================//
        MobclickAgent.onPause(this);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearCurrentActivity();
        super.onDestroy();
    }

    /**
     * Clears the shared reference only while it still points at this activity, so an activity that
     * has since resumed keeps its registration.
     */
    private void clearCurrentActivity() {
        if (this.equals(app.getCurrentActivity())) {
            app.setCurrentActivity(null);
        }
    }
}
