/*
 * Shows the service terms page in a WebView and closes when the tv_know control is tapped.
 */
package com.solnevia.android.live.ui.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnevia.android.live.R;
import com.solnevia.android.live.ui.BaseActivity;

public class LicenseActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_know).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.protocal);
        webView.loadUrl("http://www.app.example/terms-live.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in the same view and returning true keeps every link opened from
                // the page inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_know:
                // Finishing returns to whichever screen started this activity.
                this.finish();
                break;
        }
    }

}
