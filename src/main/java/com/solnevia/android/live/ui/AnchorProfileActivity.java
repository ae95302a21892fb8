/*
 * Shows a broadcaster's profile page: a cover header, name, bio, and fan and follow counts above a
 * RecyclerView driven by AnchorProfileAdapter, plus a follow toggle on other users' profiles.
 * onCreate reads the anchor id, cover URL and role from the intent. initViews then wires the views
 * and scroll effects, and loadProfile fetches the profile, binds it and chains to loadFans. Server
 * replies are parsed with Gson and applied on the UI thread. The follow button's label and
 * fansCount carry the follow state between loadFollowState and toggleFollow, and the count is
 * adjusted locally after each change.
 */
package com.solnevia.android.live.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.LiveRoomDetail;
import com.solnevia.android.live.domain.server.AnchorProfileInfo;
import com.solnevia.android.live.domain.server.FansContributionInfo;
import com.solnevia.android.live.domain.server.Follow;
import com.solnevia.android.live.util.StringUtils;
import com.solnevia.android.live.util.ToastUtils;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.ui.widget.CustomRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AnchorProfileActivity extends BaseActivity implements AnchorProfileAdapter.ErrorListener {
    public static final String EXTRA_ANCHOR_ID = "anchorId";
    public static final String EXTRA_COVER_URL = "coverUrl";
    public static final String EXTRA_ANCHOR_ROLE = "anchorRole";

    private CustomRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AnchorProfileAdapter adapter;
    private ImageView backgroundView;
    private TextView nameView;
    private TextView signView;
    private ImageView backView;
    private TextView fansCountView;
    private TextView followCountView;
    private ImageView pictureShadeView;
    private TextView followButton;
    private TextView titleView;
    private FrameLayout headerLayout;
    private View shadeView;

    /**
     * The cover from the intent shows at once; bindProfile later replaces it with the profile's
     * own cover.
     */
    private String coverUrl;
    private int anchorId;
    private int anchorRole;
    /**
     * Starts from the parsed profile count and then tracks follows and unfollows locally, so the
     * view updates without refetching.
     */
    private int fansCount;

    /**
     * 首页的index是1
     */
    public static final int FIRST_PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anchor_profile);

        // Missing int extras default to 0; an anchorId of 0 is then sent as-is in the profile,
        // fans and follow requests.
        anchorId = getIntent().getIntExtra(EXTRA_ANCHOR_ID, 0);
        coverUrl = getIntent().getStringExtra(EXTRA_COVER_URL);
        anchorRole = getIntent().getIntExtra(EXTRA_ANCHOR_ROLE, 0);

        initViews();
        loadProfile();
    }

    private void initViews() {
        backgroundView = (ImageView) findViewById(R.id.anchor_profile_background);
        nameView = (TextView) findViewById(R.id.anchor_profile_name);
        signView = (TextView) findViewById(R.id.anchor_profile_sign);
        backView = (ImageView) findViewById(R.id.anchor_profile_back);
        fansCountView = (TextView) findViewById(R.id.anchor_profile_fans_count);
        followCountView = (TextView) findViewById(R.id.anchor_profile_follow_count);
        followButton = (TextView) findViewById(R.id.anchor_profile_follow_text);
        headerLayout = (FrameLayout) findViewById(R.id.anchor_profile_header);
        titleView = (TextView) findViewById(R.id.anchor_name);
        shadeView = findViewById(R.id.anchor_profile_shade);

        pictureShadeView = (ImageView) findViewById(R.id.anchor_profile_picture_shade);

        // The shade drawable depends on whether the device shows an on-screen navigation bar, as
        // reported by the adapter's helper.
        if (AnchorProfileAdapter.hasNavigationBar(this)) {
            // 存在底部导航栏
            pictureShadeView.setImageDrawable(getResources().getDrawable(R.drawable.anchor_shade_background2));
        } else {
            pictureShadeView.setImageDrawable(getResources().getDrawable(R.drawable.anchor_shade_background1));
        }

        recyclerView = (CustomRecyclerView) findViewById(R.id.anchor_profile_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // A null item animator makes notifyItemChanged redraw without the change fade.
        recyclerView.setItemAnimator(null);

        // The adapter starts with no data; bindProfile and loadFans fill it later and notify it.
        adapter = new AnchorProfileAdapter(null, this);
        adapter.setErrorListener(this);
        recyclerView.setAdapter(adapter);

        // On the user's own profile the follow button is hidden and no follow state is fetched;
        // otherwise the button is passed to the recycler view and its label is loaded from the
        // server.
        if (anchorId == UserSession.getInstance().getCurrentUser().getUserId()) {
            followButton.setVisibility(View.GONE);
        } else {
            recyclerView.setView(followButton);

            loadFollowState();
        }

        // Each scroll recomputes one fraction that sets the shade and title alpha and the header's
        // black background, from clear at the top to opaque once the first row has scrolled out.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                float alpha = getHeaderScrollFraction();
                shadeView.setAlpha(alpha);
                titleView.setAlpha(alpha);
                // For example, a fraction of 0.5 gives an alpha byte of (int) 127.5 = 127.
                headerLayout.setBackgroundColor(Color.argb((int) (alpha * 255.0f), 0, 0, 0));
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with the reverse shared-element transition when one opened this screen.
                supportFinishAfterTransition();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });

        if (coverUrl != null) {
            ImageLoader.getInstance().displayImage(coverUrl, backgroundView, AppConfig.coverOptions);
        }
    }

    /**
     * Returns how far the header has scrolled, from 0 at the top up to a cap of 1. Once any later
     * row is the first visible one, the first row is gone and 1 is returned. Otherwise the first
     * row's negated top is divided by the cover height minus the card height. A 600 px cover, a
     * 200 px card and a top of -100 give 100 / 400 = 0.25.
     */
    public float getHeaderScrollFraction() {
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            return 1.0f;
        }

        View view = layoutManager.findViewByPosition(0);

        float percent = -view.getTop() / (backgroundView.getHeight() - getResources().getDimension(R.dimen.living_card_height));

        return percent > 1.0f ? 1.0f : percent;
    }

    private void loadProfile() {
        // The reply is mapped through DomainMapper into a LiveRoomDetail before binding; fans are
        // requested only after this succeeds, and a failure leaves the page unbound with no fans
        // loaded.
        LiveApi.fetchMusicianProfile(anchorId, new LiveApi.Callback() {
            @Override
            public void onSuccess(String message) {
                final LiveRoomDetail profile =
                        DomainMapper.toAnchorProfile(new Gson().fromJson(message, AnchorProfileInfo.class).v.data);

                AnchorProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindProfile(profile);
                    }
                });

                // Runs on the callback's thread right after the bind is posted, so the fans
                // request does not wait for the bind to run.
                loadFans();
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void loadFans() {
        // Requests the first page of ten top fans.
        LiveApi.fetchMusicianTopFans(anchorId, FIRST_PAGE, 10, new LiveApi.Callback() {
            @Override
            public void onSuccess(String message) {
                final List contributions = DomainMapper.toFansContributions(
                        new Gson().fromJson(message, FansContributionInfo.class)
                );

                AnchorProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setFans(contributions);
                        // Only position 0 is redrawn after the fans are set.
                        adapter.notifyItemChanged(0);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    private void bindProfile(LiveRoomDetail profile) {
        if (profile != null) {
            ImageLoader.getInstance().displayImage(profile.getCoverUrl(), backgroundView, AppConfig.coverOptions);

            // The title and name both show the nickname in upper case.
            titleView.setText(profile.getAnchor().getNickname().toUpperCase());
            nameView.setText(profile.getAnchor().getNickname().toUpperCase());

            if (profile.getBio() == null || profile.getBio().isEmpty()) {
                // INVISIBLE, not GONE, keeps the sign line's space in the layout.
                signView.setVisibility(View.INVISIBLE);
            } else {
                signView.setText(profile.getBio());
            }
            // Both text backgrounds take the profile's cover colour, parsed from its string form
            // by StringUtils.
            nameView.setBackgroundColor(StringUtils.parseColor(profile.getCoverColor()));
            signView.setBackgroundColor(StringUtils.parseColor(profile.getCoverColor()));
            // This throws if the fan count is not a decimal integer.
            fansCount = Integer.parseInt(profile.getFansCount());
            fansCountView.setText(String.valueOf(fansCount));
            followCountView.setText(profile.getFollowCount());

            // The role from the intent goes to the adapter with the profile; notifyDataSetChanged
            // then rebuilds every row.
            adapter.setProfile(profile, anchorRole);

            adapter.notifyDataSetChanged();
        }

    }

    private void loadFollowState() {
        LiveApi.fetchFollow(String.valueOf(anchorId), new LiveApi.Callback() {
            @Override
            public void onSuccess(String message) {
                final Follow followInfo = new Gson().fromJson(message, Follow.class);

                AnchorProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A follow value of 0 means not followed, and any other value shows the
                        // followed label; toggleFollow compares against these same label strings.
                        if (followInfo.v.data.follow == 0) {
                            followButton.setText("关注");
                            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_follow1, 0, 0, 0);
                        } else {
                            followButton.setText("已关注");
                            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_follow2, 0, 0, 0);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });

    }

    private void toggleFollow() {
        // The current label decides the request: '关注' sends follow, and any other text sends
        // unfollow. Until loadFollowState answers, the label is whatever the layout set.
        if (followButton.getText().toString().equals("关注")) {
            LiveApi.follow(anchorId, new LiveApi.Callback() {
                @Override
                public void onSuccess(String message) {

                    AnchorProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            followButton.setText("已关注");
                            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_follow2, 0, 0, 0);

                            // The count changes locally by one instead of being refetched; for
                            // example, 12 fans become 13 on follow and go back to 12 on unfollow.
                            fansCount = fansCount + 1;
                            fansCountView.setText(String.valueOf(fansCount));

                            showToast("关注成功");
                        }
                    });
                }

                // On failure the label and count stay as they were, and the server's message is
                // shown.
                @Override
                public void onFailure(int code, final String message) {
                    AnchorProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(message);
                        }
                    });
                }
            });
        } else {
            LiveApi.unfollow(anchorId, new LiveApi.Callback() {
                @Override
                public void onSuccess(String message) {

                    AnchorProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            followButton.setText("关注");
                            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_follow1, 0, 0, 0);

                            fansCount = fansCount - 1;
                            fansCountView.setText(String.valueOf(fansCount));

                            showToast("已取消关注");
                        }
                    });
                }

                @Override
                public void onFailure(int code, final String message) {
                    AnchorProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(message);
                        }
                    });
                }
            });
        }


    }

    /**
     * Passes the header layout to ToastUtils as the container for the message.
     */
    private void showToast(String message) {
        ViewGroup container = (ViewGroup) findViewById(R.id.anchor_profile_header);
        ToastUtils.show(this, message, container);
    }

    /**
     * Adapter errors reach the user through the same header toast.
     */
    @Override
    public void onError(String message) {
        showToast(message);
    }
}
