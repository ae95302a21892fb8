/*
 * Shows the activity_review layout and does nothing more; it extends AppCompatActivity directly
 * rather than BaseActivity.
 */
package com.solnevia.android.live.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solnevia.android.live.R;

public class ReviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
    }
}
