/*
 * Shows the signed-in user's profile page: a RecyclerView driven by ProfileAdapter under a header
 * bar and a blurred-avatar background. Each onResume fetches the profile for members, parses it
 * with Gson and maps it to an AudienceInfo. On the UI thread it then hands that profile to the
 * adapter and refreshes the list. Scrolling darkens the header in step with how far the first row
 * has moved. The settings button passes a shrunken, blurred screenshot to SettingActivity.
 */
package com.solnevia.android.live.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.AudienceInfo;
import com.solnevia.android.live.domain.server.MyProfileInfo;
import com.solnevia.android.live.util.BlurUtil;
import com.solnevia.android.live.network.LiveApi;

/**
 * 主播/观众主页的Fragment
 */
public class ProfileFragment extends Fragment {

    //用户信息显示部分
    private ImageView blurBackground;//模糊背景
    private ImageView backButton;//返回
    private ImageView settingButton;//设置
    private View headerView;

    //整个页面列表展示部分
    private RecyclerView recyclerView;//包含全部显示内容
    private LinearLayoutManager layoutManager;//布局管理器
    private ProfileAdapter adapter;//适配器

    private UserSession userSession = UserSession.getInstance();
    /**
     * Null until the first successful fetch; it is written from the network callback and read when
     * the UI update runs.
     */
    private AudienceInfo profileInfo;//本地显示的用户信息


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        initViews(view);
        return view;
    }

    /**
     * 将view绑定进来
     */
    private void initViews(View view) {
        headerView = view.findViewById(R.id.profile_header);
        backButton = (ImageView) view.findViewById(R.id.profile_back);
        settingButton = (ImageView) view.findViewById(R.id.profile_setting);
        blurBackground = (ImageView) view.findViewById(R.id.profile_blur_background);

        recyclerView = (RecyclerView) view.findViewById(R.id.profile_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // On first creation profileInfo is still null, so the list starts with four unbound fixed
        // rows until loadProfile delivers data.
        adapter = new ProfileAdapter(profileInfo, getActivity());
        adapter.setAvatarListener(new ProfileAdapter.OnAvatarLoadedListener() {
            @Override
            public void onAvatarLoaded(Bitmap bitmap) {
                blurBackground.setImageBitmap(bitmap);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                float alpha = getHeaderAlpha();
                // Alpha 0 leaves the header transparent, and 1 makes it fully black.
                headerView.setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot is already scaled to a tenth of its size before it is blurred
                // with radius 20 and passed as a Bitmap extra.
                Bitmap originBackground = captureBackground();
                Bitmap blurredBackground = BlurUtil.blur(getActivity(), originBackground, 20);

                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("bitmap", blurredBackground);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in_to_bottom, R.anim.activity_do_nothing);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回上一页
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProfile();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 拉取服务器的用户资料信息
     */
    public void loadProfile() {
        // Users who are not members fetch nothing, so the page keeps whatever it showed before.
        if (userSession.getLoginState() == UserSession.LoginState.Member) {
            LiveApi.fetchUserProfile(String.valueOf(userSession.getCurrentUser().getUserId()), new LiveApi.Callback() {
                @Override
                public void onSuccess(String s) {
                    MyProfileInfo serverInfo = new Gson().fromJson(s, MyProfileInfo.class);
                    // Parsing and mapping run in the callback, and only the view update is posted
                    // to the UI thread, since Android views may only be changed there.
                    profileInfo = DomainMapper.toMyProfile(serverInfo.v.data);
                    // Skips the update when the fragment is no longer attached to an activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProfile(profileInfo);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {

                }
            });
        }

    }

    /**
     * 显示主页信息
     *
     * @param info 需要显示的用户信息
     */
    private void showProfile(AudienceInfo info) {
        if (info != null) {
            // Profiles with fewer than 10 albums set the adapter's loading-more flag before the
            // new data is applied.
            if (info.getAlbums().size() < 10) {
                adapter.setLoadingMore(true);
            }
            adapter.setProfile(info);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据列表滚动状态，计算顶部导航栏透明度
     */
    public float getHeaderAlpha() {
        float alpha;
        // Once the first row has scrolled fully out of view, the header is opaque.
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position > 0) {//列表第一个item刚好完全不在屏幕中
            alpha = 1;
        } else {
            int top = layoutManager.findViewByPosition(0).getTop();//列表第一个条目的顶部位置
            float scrollHeight = -top;//已经滚动过的高度
            // Example: on a 1920 px tall screen the threshold is 960, and a first-row top of -480
            // gives 480/960 = 0.5, which becomes an argb alpha of (int)(0.5*255) = 127.
            float thresholdHeight = (getResources().getDisplayMetrics().heightPixels) / 2;//计算变化透明度上限的临界值（即Y值大于临界值后顶部不再变化）
            scrollHeight = (scrollHeight > thresholdHeight) ? thresholdHeight : scrollHeight;
            alpha = scrollHeight / thresholdHeight;
            if (alpha > 1) {
                alpha = 1;
            }
        }
        return alpha;
    }

    /**
     * 截取当前的页面背景
     * @return 原背景的等比例缩小图像，后续用来进行模糊处理
     */
    private Bitmap captureBackground() {
        // View是你需要截图的View
        View view = getActivity().getWindow().getDecorView();
        view.buildDrawingCache();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is the status bar height, and that strip is cut off the
        // capture below.
        int statusBarHeight = rect.top;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        view.setDrawingCacheEnabled(true);

        Bitmap bitmap;
        if (view.getDrawingCache() == null) {
            bitmap = null;
        } else {
            // 去掉状态栏的截图
            Bitmap originBitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight,
                    width, height - statusBarHeight);
            //成比例压缩图片
            bitmap = Bitmap.createScaledBitmap(originBitmap, width / 10, (height - statusBarHeight) / 10, false);
            // Example: a 1080x1920 screen with a 60 px status bar crops to 1080x1860 and scales to
            // 108x186; the full-size crop is recycled once the small copy exists.
            originBitmap.recycle();
            view.destroyDrawingCache();
        }
        return bitmap;
    }

}
