/*
 * Lets the user tip an album a fixed amount chosen on an arc slider, showing the cover, title and
 * anchor over a blurred copy of the cover. The album arrives as a serializable intent extra, and
 * the screen closes when that extra is missing. The balance is fetched again on every resume, so
 * returning from RechargeActivity through the recharge button shows the new amount. A successful
 * reward posts EmptyTrackEvent and closes the screen, while a failure shows the server's error
 * message.
 */
package com.solnevia.android.live.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.domain.model.ProfileInfo;
import com.solnevia.android.live.domain.server.MCoinInfo;
import com.solnevia.android.live.event.EmptyTrackEvent;
import com.solnevia.android.live.ui.widget.seekbar.ArcSeekBarParent;
import com.solnevia.android.live.util.BlurUtil;
import com.solnevia.android.live.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

public class RewardAlbumActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the ProfileInfo to be tipped.
     */
    public static final String EXTRA_ALBUM_DATA = "albumData";

    private ImageView blurBackground;
    private ImageView closeButton;
    private ImageView coverView;
    private TextView albumNameView;
    private TextView writerView;
    private ArcSeekBarParent seekBar;
    private TextView albumCostView;
    private TextView remainCoinView;
    private TextView rewardButton;
    private TextView rechargeButton;

    private ProfileInfo album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_album);

        initViews();

        // Views and listeners are set up before this check, so they exist even when a missing
        // extra makes the activity finish.
        album = (ProfileInfo) getIntent().getSerializableExtra(EXTRA_ALBUM_DATA);
        if (album != null) {
            bindAlbum();
        } else {
            finish();
        }
    }

    private void initViews() {
        blurBackground = (ImageView) findViewById(R.id.reward_album_blur_background);
        closeButton = (ImageView) findViewById(R.id.reward_album_close);
        coverView = (ImageView) findViewById(R.id.reward_album_cover);
        albumNameView = (TextView) findViewById(R.id.reward_album_name);
        writerView = (TextView) findViewById(R.id.reward_album_writer);
        albumCostView = (TextView) findViewById(R.id.reward_album_cost);
        seekBar = (ArcSeekBarParent) findViewById(R.id.reward_album_seek_bar);
        rewardButton = (TextView) findViewById(R.id.reward_album_reward);
        rechargeButton = (TextView) findViewById(R.id.reward_album_recharge);
        remainCoinView = (TextView) findViewById(R.id.reward_album_remain_coin);

        seekBar.setListener(new ArcSeekBarParent.OnProgressChangedListener() {
            @Override
            public void OnProgressChanged(int number) {
                // Slider steps 1 to 5 map to the amounts 5, 10, 20, 50 and 100; step 3, for
                // example, shows "20". Any other value leaves the last amount shown in place.
                switch (number) {
                    case 1:
                        albumCostView.setText("5");
                        break;
                    case 2:
                        albumCostView.setText("10");
                        break;
                    case 3:
                        albumCostView.setText("20");
                        break;
                    case 4:
                        albumCostView.setText("50");
                        break;
                    case 5:
                        albumCostView.setText("100");
                        break;
                    default:
                        break;
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed amount text is sent as the reward value, so the request matches
                // what the user sees. Before the slider has moved, that is whatever text the
                // layout set.
                LiveApi.rewardAlbum(album.getId(), albumCostView.getText().toString(), "0", new LiveApi.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        // Posted before finishing, so that subscribers hear of the reward.
                        EventBus.getDefault().post(new EmptyTrackEvent());
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, final String errMsg) {
                        // The toast is posted to the UI thread because it touches views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(errMsg);
                            }
                        });
                    }
                });
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rechargeIntent = new Intent(RewardAlbumActivity.this, RechargeActivity.class);
                startActivity(rechargeIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the balance after a recharge.
        loadMCoin();
    }

    private void loadMCoin() {
        LiveApi.fetchMcoin(new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                final MCoinInfo mCoinInfo = new Gson().fromJson(response, MCoinInfo.class);
                if (mCoinInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            remainCoinView.setText("账户余额：" + mCoinInfo.v.data.mcoin);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
            }
        });
    }

    private void bindAlbum() {
        albumNameView.setText(album.getTitle());
        writerView.setText(album.getAnchorName());

        ImageLoader.getInstance().displayImage(album.getCoverUrl(), coverView,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Blurring waits until loading completes, so that coverView already holds
                        // the bitmap.
                        blurCover();
                    }
                });
    }

    private void blurCover() {
        // Relies on the loader having set a BitmapDrawable. The copy blurred at radius 25 becomes
        // the background.
        BitmapDrawable drawable = (BitmapDrawable) coverView.getDrawable();
        Bitmap coverBitmap = drawable.getBitmap();
        Bitmap blurBitmap = BlurUtil.blur(this, coverBitmap, 25);
        blurBackground.setImageBitmap(blurBitmap);
    }

    private void showToast(String content) {
        // Shows the toast inside the root layout through ToastUtils.
        ToastUtils.show(this, content, (ViewGroup) findViewById(R.id.reward_album_root));
    }

}
