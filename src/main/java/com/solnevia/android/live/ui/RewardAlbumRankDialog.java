/*
 * Shows the album reward ranking for one room as a list of rows with avatar, nickname and amount.
 * onCreate places the window (at the bottom and full width in portrait, full height on the right
 * in landscape) and attaches a RecyclerView whose adapter reads the shared items list. onStart
 * then fetches the ranking for the room id. The network callback parses the JSON, maps each entry
 * through DomainMapper, and on the UI thread replaces items and notifies the adapter; an empty
 * result or a failure shows the empty view instead. The Activity is kept for runOnUiThread.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.CountedItem;
import com.solnevia.android.live.domain.server.RewardAlbumRankInfo;
import com.solnevia.android.live.network.LiveApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.LinkedList;
import java.util.List;

public class RewardAlbumRankDialog extends Dialog {

    private Activity activity;
    /**
     * The room whose ranking is requested; it is fixed for the dialog's lifetime.
     */
    private int roomId;

    private RecyclerView listView;
    private TextView emptyView;

    /**
     * Filled on the UI thread from the network callback and read by the adapter.
     */
    private List<CountedItem> items = new LinkedList<>();

    public RewardAlbumRankDialog(Activity activity, int roomId) {
        super(activity, R.style.PopFromBottomDialog);

        this.activity = activity;
        this.roomId = roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_reward_album_rank);

        Window window = getWindow();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.PopFromBottomAnimation);
            // Removing the decor padding, together with the MATCH_PARENT width below, lets the
            // panel reach both screen edges.
            window.getDecorView().setPadding(0,0,0,0);
            WindowManager.LayoutParams params = window.getAttributes();
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A y offset of 0 keeps the bottom-gravity window flush with the bottom of the screen.
            params.y = 0;
            window.setAttributes(params);

        }else {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = activity.getResources().getDisplayMetrics().heightPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.RIGHT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        listView = (RecyclerView) findViewById(R.id.rank_recyclerview);
        emptyView = (TextView) findViewById(R.id.empty_textview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        // The adapter is created once; later loads only change items and notify it.
        listView.setAdapter(new RankAdapter(getContext()));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading runs on each start, and the entries replace the ranking shown before.
        loadRank();
    }

    private void loadRank() {
        LiveApi.fetchRoomTopAlbum(roomId, new LiveApi.Callback() {
            @Override
            public void onSuccess(String result) {
                // Parsing happens on the callback's thread. The list itself is only touched inside
                // runOnUiThread, where the adapter also reads it.
                RewardAlbumRankInfo rankInfo = new Gson().fromJson(result, RewardAlbumRankInfo.class);

                // A null result or a null data list returns silently. Whatever ranking was already
                // shown stays, and the empty view is not changed.
                if (rankInfo == null || rankInfo.v.data == null) {
                    return;
                }

                // An empty list leaves items untouched and only makes the empty view visible.
                if (rankInfo.v.data.size() == 0) {
                    RewardAlbumRankDialog.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first makes the new response replace the list rather than
                            // extend it. Entries that DomainMapper maps to null are dropped, so
                            // row numbers count only the kept entries. For example, with three
                            // entries where the second maps to null, the rows show 1 and 2.
                            items.clear();
                            for (RewardAlbumRankInfo.Item itemInfo : rankInfo.v.data) {
                                CountedItem item = DomainMapper.toCountedItem(itemInfo);
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                            listView.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error) {
                RewardAlbumRankDialog.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Loads through the shared ImageLoader with the app-wide avatar options from AppConfig.
     */
    private void loadIcon(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), AppConfig.avatarOptions);
    }

    class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {

        private LayoutInflater inflater;

        public RankAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_reward_album_rank, parent, false);
            return new RankViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RankViewHolder holder, int position) {
            CountedItem item = items.get(position);
            // Rows are numbered from 1, so position 0 shows "1".
            holder.indexView.setText(String.valueOf(position + 1));
            holder.nicknameView.setText(item.getUser().getNickname());
            holder.contentView.setText(item.getAmount());
            loadIcon(item.getUser().getAvatar(), holder.iconView);

            // the last row has no divider below it
            if (position == getItemCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            }else {
                // Visibility is set in both branches because a recycled holder may come from what
                // was the last row. For example, with 3 rows position 2 hides the divider, and
                // positions 0 and 1 show it.
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds a row's views, which are looked up once per inflated row and reused on each bind.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {

        private TextView indexView;
        private ImageView iconView;
        private TextView nicknameView;
        private TextView contentView;
        private View dividerView;

        public RankViewHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.index_textview);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname_textview);
            contentView = (TextView) itemView.findViewById(R.id.content_textview);
            iconView = (ImageView) itemView.findViewById(R.id.icon_imageview);
            dividerView = itemView.findViewById(R.id.album_rank_divider);
        }
    }
}
