/*
 * Shows a broadcaster's income. On creation it binds the back arrow and five text views, makes the
 * arrow finish the screen, and requests the income figures once. A successful reply is parsed with
 * Gson and written into the text views on the UI thread; a failed request leaves the views as the
 * layout set them.
 */
package com.solnevia.android.live.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.server.EarningsInfo;
import com.solnevia.android.live.network.LiveApi;

/**
 * 主播的收入页面
 */
public class AnchorEarningsActivity extends BaseActivity {
    private ImageView backButton;
    private TextView totalView;
    private TextView remainView;
    private TextView todayView;
    private TextView availableView;
    private TextView monthView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anchor_earnings);

        this.backButton = (ImageView) this.findViewById(R.id.anchor_earnings_back);
        this.totalView = (TextView) this.findViewById(R.id.earnings_total);
        this.remainView = (TextView) this.findViewById(R.id.earnings_remain);
        this.availableView = (TextView) this.findViewById(R.id.earnings_available);
        this.todayView = (TextView) this.findViewById(R.id.earnings_today);
        this.monthView = (TextView) this.findViewById(R.id.earnings_month);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorEarningsActivity.this.finish();
            }
        });

        loadEarnings();
    }

    private void loadEarnings() {
        LiveApi.fetchIncome(new LiveApi.Callback() {
            @Override
            public void onSuccess(String message) {
                // Gson returns null for an empty body, which the check below skips; otherwise the
                // reply must carry v.data.
                final EarningsInfo earningsInfo = new Gson().fromJson(message, EarningsInfo.class);

                if (earningsInfo != null) {
                    // The callback may arrive off the main thread, so view updates are posted to
                    // the UI thread.
                    AnchorEarningsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EarningsInfo.Item data = earningsInfo.v.data;
                            // The total goes through a format string resource with historyTotal as
                            // its argument; today and month get the yuan suffix appended, and the
                            // other two fields are shown as received.
                            totalView.setText(getResources().getString(R.string.mia_total_earnings, data.historyTotal));
                            remainView.setText(data.availableMcoinTotal);
                            availableView.setText(data.availableTotal);
                            todayView.setText(data.todayIncome + " 元");
                            monthView.setText(data.monthIncome + " 元");
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }
}
