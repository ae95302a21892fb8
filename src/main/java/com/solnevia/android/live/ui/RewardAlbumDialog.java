/*
 * Lets the user reward an album. It shows the album's cover, title, anchor name and reward count
 * from a ProfileInfo, the account balance fetched from the server, and a cost chosen on an arc
 * seek bar. The seek bar reports progress to OnProgressChanged, which writes one of five fixed
 * amounts into the cost view; tapping the album text then hands the album id and that text to the
 * RewardListener. In portrait the window sits at the bottom at full screen width; in landscape it
 * takes the full height on the right. Other taps open the album screen or the recharge screen.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.model.ProfileInfo;
import com.solnevia.android.live.domain.server.MCoinInfo;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.ui.widget.seekbar.ArcSeekBarParent;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RewardAlbumDialog extends Dialog implements ArcSeekBarParent.OnProgressChangedListener {

    /**
     * This must be an Activity, because loadBalance casts it to one to post the balance update
     * onto the UI thread.
     */
    private Context context;
    private Window window;

    private TextView costView;
    private TextView albumView;
    private ImageView coverView;
    private TextView roomNameView;
    private TextView anchorView;
    private TextView rewardCountView;

    private TextView rechargeView;
    private TextView remainCoinView; //账户余额

    private ArcSeekBarParent seekBarParent;
    private LinearLayout albumLayout;

    private RewardListener listener;

    private ProfileInfo album;

    public interface RewardListener {
        void onRewardSelected(String albumId, String coin);
    }

    public RewardAlbumDialog(Context context, ProfileInfo albumInfo) {
        super(context, R.style.PopFromBottomDialog);

        this.context = context;
        // The window is taken once at construction and reused by onCreate and bindViews for
        // placement and view lookups.
        window = getWindow();
        album = albumInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_album);

        // Orientation is read once, in onCreate, so the placement chosen here stays for the life
        // of this dialog instance.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setWindowAnimations(R.style.PopFromBottomAnimation);
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(params);
        }else {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = context.getResources().getDisplayMetrics().heightPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.RIGHT);
            // The fullscreen flag, which hides the status bar, is added in landscape only and only
            // on KitKat or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // Views must be bound before loadBalance, because its callback writes into remainCoinView.
        bindViews();

        loadBalance();
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        costView = (TextView) window.findViewById(R.id.reward_cost);
        albumView = (TextView) window.findViewById(R.id.reward_album);

        coverView = (ImageView) window.findViewById(R.id.reward_album_room_cover);
        roomNameView = (TextView) window.findViewById(R.id.reward_album_room_name);
        anchorView = (TextView) window.findViewById(R.id.reward_album_anchor);
        rewardCountView = (TextView) window.findViewById(R.id.reward_album_reward_count);
        albumLayout = (LinearLayout) window.findViewById(R.id.reward_album_layout);

        rechargeView = (TextView) window.findViewById(R.id.reward_recharge);
        remainCoinView = (TextView) window.findViewById(R.id.reward_remain_coin);
        seekBarParent = (ArcSeekBarParent) window.findViewById(R.id.reward_seek_bar_parent);
        // Progress changes come back to this dialog, and they drive the cost text.
        seekBarParent.setListener(this);

        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DigitalAlbumActivity.class);
                // The album id is read from getId, the same value sent with a reward.
                intent.putExtra("albumId", album.getId());

                context.startActivity(intent);
            }
        });

        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
            }
        });

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The coin value is whatever the cost view shows: the last amount set by
                    // OnProgressChanged, or the layout's initial text if the seek bar never moved.
                    // The dialog stays open after the listener is called.
                    listener.onRewardSelected(album.getId(), costView.getText().toString());
                }
            }
        });

        ImageLoader.getInstance().displayImage(album.getCoverUrl(), coverView);
        roomNameView.setText(album.getTitle());
        anchorView.setText(album.getAnchorName());
        // For example, a reward count of 12 shows as "12次打赏".
        rewardCountView.setText(album.getRewardCount() + "次打赏");
    }

    /**
     * This is public, so it can be called again to refresh the balance; onCreate calls it once.
     */
    public void loadBalance() {
        LiveApi.fetchMcoin(new LiveApi.Callback() {
            @Override
            public void onSuccess(String result) {
                // Parsing runs on the callback's thread, and only the text update is posted to the
                // UI thread. A null parse result leaves the old balance shown.
                final MCoinInfo mCoinInfo = new Gson().fromJson(result, MCoinInfo.class);
                if (mCoinInfo != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            remainCoinView.setText("账户余额：" + mCoinInfo.v.data.mcoin);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    @Override
    public void OnProgressChanged(int progress) {
        switch (progress) {
            case 1:
                costView.setText("5");
                break;
            case 2:
                costView.setText("10");
                break;
            case 3:
                costView.setText("20");
                break;
            case 4:
                costView.setText("50");
                break;
            case 5:
                costView.setText("100");
                break;
            default:
                break;
        }
    }
}
