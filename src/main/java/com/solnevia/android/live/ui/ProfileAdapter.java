/*
 * Backs the profile page's RecyclerView with four fixed rows followed by album rows of three
 * covers each. Positions 0 to 3 are their own view types (basic info, pay entries, followed
 * anchors, album header), and each later position is an album row. createItemHolder inflates one
 * layout per type, and ProfileViewHolder looks up only that type's views. bindData caches the
 * rank, albums, follows and album count from the AudienceInfo, so setProfile must be followed by a
 * notify call. Followed anchors fill a GridView through the nested FollowAdapter, and a loaded
 * avatar is passed blurred to OnAvatarLoadedListener when one is set.
 */
package com.solnevia.android.live.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevia.android.live.R;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.model.AudienceInfo;
import com.solnevia.android.live.domain.model.ProfileInfo;
import com.solnevia.android.live.domain.model.Rank;
import com.solnevia.android.live.domain.model.RankWithExtra;
import com.solnevia.android.live.domain.server.LoginInfo;
import com.solnevia.android.live.util.BlurUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 个人主页的列表适配器
 */
public class ProfileAdapter extends RecyclerView.Adapter {
    //为了便于理解，item属性均使用常量表示，固定知道有0-4这5种item
    private static final int TYPE_BASIC = 0;//用户头像、昵称、签名
    private static final int TYPE_PAY = 1;//充值、消费等入口
    private static final int TYPE_FOLLOW = 2;//关注的主播
    private static final int TYPE_ALBUM = 3;//专辑标题
    private static final int TYPE_ALBUM_ITEM = 4;//专辑条目，每行3个

    private static final int MAX_INT = Integer.MAX_VALUE;
    /**
     * Album rows start at this position, so an album row's number is position minus 4; the same
     * value is the fixed-row count that getItemCount adds.
     */
    private static final int LAST_FIXED_TYPE = TYPE_ALBUM_ITEM;//固定item的最后一个标签

    private static final int ALBUM_TYPE_ALIAS = TYPE_ALBUM;

    private Context context;
    /**
     * Source for everything that is bound; while it is null, bindItem binds nothing and only the
     * fixed rows are counted, unless albums were cached from an earlier profile.
     */
    private AudienceInfo profile;
    private Rank master;//同profile.Rank
    private List<ProfileInfo> albums;//同profile.Albums
    private List<RankWithExtra> followers;//同profile.Follows
    /**
     * Text for the album header row, taken from getAlbumCount().
     */
    private String rewardText;

    private boolean loadingMore = false;

    /**
     * bindData runs at once, so the cached fields match the given data from the start; data may be
     * null.
     */
    public ProfileAdapter(AudienceInfo data, Context mContext) {
        this.profile = data;
        this.context = mContext;
        bindData();
    }

    /**
     * When profile is null, the cached fields keep whatever they held before, which on first
     * construction means null.
     */
    private void bindData() {
        if (profile != null) {
            master = profile.getRank();
            albums = profile.getAlbums();
            followers = profile.getFollows();
            rewardText = profile.getAlbumCount();
        }
    }

    /**
     * Only replaces the data; the caller must notify the adapter for rows to redraw, as
     * ProfileFragment.showProfile does.
     */
    public void setProfile(AudienceInfo info) {
        this.profile = info;
        bindData();
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    private OnAvatarLoadedListener avatarListener;

    public void setAvatarListener(OnAvatarLoadedListener avatarListener) {
        this.avatarListener = avatarListener;
    }

    /**
     * Example: positions 0 to 3 return 0 to 3, and positions 4, 5, 6 and later all return
     * TYPE_ALBUM_ITEM, which is also 4, so position 4 gets the album-row type either way.
     */
    @Override
    public int getItemViewType(int position) {
        //固定item之后的位置都是专辑条目
        return position > LAST_FIXED_TYPE ? TYPE_ALBUM_ITEM : position;
    }

    /**
     * Each view type inflates its own layout without attaching it to the parent; a type outside 0
     * to 4 leaves view null, and null is returned to onCreateViewHolder.
     */
    public ProfileViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case TYPE_BASIC:
                view = LayoutInflater.from(context).inflate(R.layout.master_profile_basic, parent, false);
                break;
            case TYPE_PAY:
                view = LayoutInflater.from(context).inflate(R.layout.master_profile_pay, parent, false);
                break;
            case TYPE_FOLLOW:
                view = LayoutInflater.from(context).inflate(R.layout.master_profile_follow, parent, false);
                break;
            case TYPE_ALBUM:
                view = LayoutInflater.from(context).inflate(R.layout.master_profile_album, parent, false);
                break;
            case TYPE_ALBUM_ITEM://控制专辑实际内容显示
                view = LayoutInflater.from(context).inflate(R.layout.item_master_profile_album, parent, false);
            default:
                break;
        }
        if (view != null) {//构建一个专门的ViewHolder
            return new ProfileViewHolder(view, viewType);
        }
        return null;
    }

    /**
     * Chooses what to bind by position, not by holder type. This works because positions 0 to 3
     * equal their view types, so the holder at each fixed position has that row's views looked up.
     */
    public void bindItem(ProfileViewHolder holder, int position) {
        if (profile != null) {
            if (position == 0) {//个人信息
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.default_profile_icon_large)
                        .showImageOnFail(R.drawable.default_profile_icon_large)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new CircleBitmapDisplayer())//显示为圆形
                        .build();
                // The avatar URL comes from the rank's avatar field. Each successful load
                // also pushes a blurred copy, radius 20, to the fragment's background.
                ImageLoader.getInstance().displayImage(master.getAvatar(), holder.avatarView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The blur is computed only when a listener is waiting for it.
                        if (avatarListener != null) {
                            Bitmap blurBitmap = BlurUtil.blur(context, loadedImage, 20);
                            avatarListener.onAvatarLoaded(blurBitmap);
                        }
                    }
                });
                holder.nameView.setText(master.getNickname());
                holder.signatureView.setText(master.getSignature());
            } else if (position == 1) {//"充值 消费" 模块
                // Recharge and expense entries are wired for every user and open their screens
                // from the adapter's context.
                holder.rechargeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RechargeActivity.class);
                        context.startActivity(intent);
                    }
                });
                holder.expenseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ExpenseRecordActivity.class);
                        context.startActivity(intent);
                    }
                });

                // The earnings and space entries appear only for a signed-in user whose role is
                // the musician role.
                if (UserSession.getInstance().getCurrentUser() != null && UserSession.getInstance().getCurrentUser().getRole() == LoginInfo.ROLE_MUSICIAN) {
                    holder.earningsLayout.setVisibility(View.VISIBLE);
                    holder.earningsDivider.setVisibility(View.VISIBLE);
                    holder.earningsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AnchorEarningsActivity.class);
                            context.startActivity(intent);
                        }
                    });

                    holder.spaceLayout.setVisibility(View.VISIBLE);
                    holder.spaceDivider.setVisibility(View.VISIBLE);
                    holder.spaceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AnchorProfileActivity.class);
                            // The anchor id is read from the session again at click time rather
                            // than captured at bind time.
                            intent.putExtra("anchorId", UserSession.getInstance().getCurrentUser().getUserId());
                            intent.putExtra("anchorRole", 1);

                            context.startActivity(intent);
                        }
                    });
                } else {
                    // Both branches set visibility, so a rebound row always matches the current
                    // user's role rather than an earlier bind.
                    holder.earningsLayout.setVisibility(View.GONE);
                    holder.earningsDivider.setVisibility(View.GONE);
                    holder.spaceLayout.setVisibility(View.GONE);
                    holder.spaceDivider.setVisibility(View.GONE);
                }
            } else if (position == 2) {//共关注了多少位主播
                holder.followCountView.setText(String.valueOf(profile.getFollows().size()));
                // A new FollowAdapter is created on every bind so that it picks up the current
                // profile's follows list.
                holder.followGrid.setAdapter(new FollowAdapter());
                holder.followGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, AnchorProfileActivity.class);
                        // Clicks index the adapter's cached followers list, while the grid counts
                        // profile.getFollows(). These are the same list only after bindData has
                        // run.
                        intent.putExtra("anchorId", followers.get(position).getUserId());
                        context.startActivity(intent);
                    }
                });
                // The empty-state tip follows the cached followers list, while the count above is
                // read from profile.
                if (followers.size() == 0) {
                    holder.noFollowTip.setVisibility(View.VISIBLE);
                } else {
                    holder.noFollowTip.setVisibility(View.GONE);
                }
            } else if (position == 3) {//专辑标题
                holder.albumCountView.setText(rewardText);
                // The no-album tip follows the cached albums list, while the header text comes
                // from the album count string.
                if (albums.size() == 0) {
                    holder.noRewardTip.setVisibility(View.VISIBLE);
                } else {
                    holder.noRewardTip.setVisibility(View.GONE);
                }
            } else if (position >= LAST_FIXED_TYPE && position <= getItemCount() - 1) {//专辑内容
                int albumRow = position - LAST_FIXED_TYPE;
                int index = albumRow * 3;//该行第一个专辑的下标
                // The first slot of a row is always filled, because rounding up in getItemCount
                // creates a row only when at least one album falls in it.
                ImageLoader.getInstance().displayImage(albums.get(index).getCoverUrl(), holder.albumImage1, AppConfig.coverOptions);
                holder.albumText1.setText(albums.get(index).getTitle());
                // Each click handler captures its own final copy of the index, because index keeps
                // advancing below.
                final int finalIndex = index;
                holder.albumImage1.setOnClickListener(new View.OnClickListener() {//专辑详情
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProfileAlbumActivity.class);
                        intent.putExtra("albumId", albums.get(finalIndex).getId());
                        context.startActivity(intent);
                    }
                });

                index++;
                // Slots two and three are shown or hidden on every bind, so a reused row holder
                // never keeps covers left over from a fuller row.
                if (index < albums.size()) {
                    holder.albumImage2.setVisibility(View.VISIBLE);
                    holder.albumText2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(albums.get(index).getCoverUrl(), holder.albumImage2, AppConfig.coverOptions);
                    holder.albumText2.setText(albums.get(index).getTitle());
                    final int finalIndex2 = index;
                    holder.albumImage2.setOnClickListener(new View.OnClickListener() {//专辑详情
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ProfileAlbumActivity.class);
                            intent.putExtra("albumId", albums.get(finalIndex2).getId());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.albumImage2.setVisibility(View.GONE);
                    holder.albumText2.setVisibility(View.GONE);
                }

                index++;
                if (index < albums.size()) {
                    holder.albumImage3.setVisibility(View.VISIBLE);
                    holder.albumText3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(albums.get(index).getCoverUrl(), holder.albumImage3, AppConfig.coverOptions);
                    holder.albumText3.setText(albums.get(index).getTitle());
                    final int finalIndex3 = index;
                    holder.albumImage3.setOnClickListener(new View.OnClickListener() {//专辑详情
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ProfileAlbumActivity.class);
                            intent.putExtra("albumId", albums.get(finalIndex3).getId());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.albumImage3.setVisibility(View.GONE);
                    holder.albumText3.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The cast holds because every holder comes from createItemHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ProfileViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Example: null albums give 4 rows, 0 albums give 4, 3 albums give 5, and 4 albums give 6.
        return albums != null ? (int) (Math.ceil(albums.size() / 3.0) + LAST_FIXED_TYPE) : LAST_FIXED_TYPE;
        //固定4个item+若干专辑；向上取整（如果不足3个也要占一个位置)
    }

    /**
     * 列表条目的ViewHolder
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        //该ViewHolder对应的item类型
        public int viewType;

        //TYPE_BASIC
        public ImageView avatarView;
        public TextView nameView;
        public TextView signatureView;

        //TYPE_PAY
        public LinearLayout rechargeLayout;
        public LinearLayout expenseLayout;
        public LinearLayout earningsLayout;
        public LinearLayout spaceLayout;
        public View earningsDivider;
        public View spaceDivider;

        //TYPE_FOLLOW
        public GridView followGrid;
        public TextView followCountView;
        public TextView noFollowTip;

        //TYPE_ALBUM
        public TextView albumCountView;
        public TextView noRewardTip;

        //TYPE_ALBUM_ITEM
        public ImageView albumImage1;
        public TextView albumText1;
        public ImageView albumImage2;
        public TextView albumText2;
        public ImageView albumImage3;
        public TextView albumText3;

        public ProfileViewHolder(View itemView, int type) {
            super(itemView);
            viewType = type;
            bindViews(itemView, type);//将相关的view赋值到变量中
        }

        /**
         * 将各自对应的view绑定进变量里
         *
         * @param itemView item的主布局
         * @param type     绑定哪一种item
         */
        public void bindViews(View itemView, int type) {
            // Only the fields for the given type are looked up, and all others stay null in this
            // holder, so a holder must be bound only at a position of its own type.
            switch (type) {
                case TYPE_BASIC:
                    avatarView = (ImageView) itemView.findViewById(R.id.profile_user_icon);
                    nameView = (TextView) itemView.findViewById(R.id.profile_user_name);
                    signatureView = (TextView) itemView.findViewById(R.id.profile_user_signature);
                    break;
                case TYPE_PAY:
                    rechargeLayout = (LinearLayout) itemView.findViewById(R.id.profile_recharge_layout);
                    expenseLayout = (LinearLayout) itemView.findViewById(R.id.profile_expense_layout);
                    earningsLayout = (LinearLayout) itemView.findViewById(R.id.profile_earnings_layout);
                    spaceLayout = (LinearLayout) itemView.findViewById(R.id.profile_space_layout);
                    earningsDivider = itemView.findViewById(R.id.profile_earnings_divider);
                    spaceDivider = itemView.findViewById(R.id.profile_space_divider);
                    break;
                case TYPE_FOLLOW:
                    followGrid = (GridView) itemView.findViewById(R.id.profile_follow_grid);
                    followCountView = (TextView) itemView.findViewById(R.id.profile_follow_num);
                    noFollowTip = (TextView) itemView.findViewById(R.id.no_follow_tip);
                    break;
                case TYPE_ALBUM:
                    albumCountView = (TextView) itemView.findViewById(R.id.profile_album_num);
                    noRewardTip = (TextView) itemView.findViewById(R.id.no_reward_tip);
                    break;
                case TYPE_ALBUM_ITEM:
                    albumImage1 = (ImageView) itemView.findViewById(R.id.profile_album_image1);
                    albumImage2 = (ImageView) itemView.findViewById(R.id.profile_album_image2);
                    albumImage3 = (ImageView) itemView.findViewById(R.id.profile_album_image3);
                    albumText1 = (TextView) itemView.findViewById(R.id.profile_album_text1);
                    albumText2 = (TextView) itemView.findViewById(R.id.profile_album_text2);
                    albumText3 = (TextView) itemView.findViewById(R.id.profile_album_text3);
                    break;
                default:
                    break;
            }
        }
    }//ViewHolder

    /**
     * 主页的关注适配器：作为GridView用
     */
    public class FollowAdapter extends BaseAdapter {
        /**
         * Read once when this adapter is created; a later setProfile does not change an existing
         * FollowAdapter.
         */
        List<RankWithExtra> followList = profile.getFollows();

        @Override
        public int getCount() {
            // A null follows list shows an empty grid.
            return followList != null ? followList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowViewHolder holder;
            // A newly inflated cell stores its view lookups in its tag, and a recycled convertView
            // reads them back instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_follow_grid, parent, false);
                holder = new FollowViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.follow_anchor_icon);
                holder.nickView = (TextView) convertView.findViewById(R.id.follow_anchor_nick);
                holder.livingLayout = (LinearLayout) convertView.findViewById(R.id.anchor_living_layout);
                convertView.setTag(holder);
            } else {
                holder = (FollowViewHolder) convertView.getTag();
            }
            holder.nickView.setText(followList.get(position).getNickname());
            ImageLoader.getInstance().displayImage(followList.get(position).getAvatar(), holder.iconView, AppConfig.avatarOptions);
            // A live value of "1" shows the live badge. INVISIBLE rather than GONE keeps the
            // badge's space in the cell, so cells keep the same layout whether live or not.
            if (followList.get(position).getLive().equals("1")) {
                holder.livingLayout.setVisibility(View.VISIBLE);
            } else {
                holder.livingLayout.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class FollowViewHolder {
            public ImageView iconView;
            public TextView nickView;
            public LinearLayout livingLayout;
        }
    }

    /**
     * 头像加载完成后，回调模糊处理后的图片
     */
    public interface OnAvatarLoadedListener {
        void onAvatarLoaded(Bitmap bitmap);
    }
}
