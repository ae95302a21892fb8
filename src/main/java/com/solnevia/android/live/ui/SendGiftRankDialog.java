/*
 * Shows a room's gift-sending ranking in a dialog laid out like the fans ranking: a bottom sheet
 * in portrait and a full-height right-hand panel in landscape. onCreate sizes the window and
 * attaches RankAdapter to a vertical RecyclerView. Every onStart calls loadRank, which fetches the
 * room's top gift senders through LiveApi and parses them with Gson. On the UI thread each raw
 * item is mapped by DomainMapper.toRankItem, and only non-null results are kept in rankItems,
 * which RankAdapter reads. An empty data list or a failed request shows the empty-state text. A
 * null parse result or a null data list returns without touching the views.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.CountedItem;
import com.solnevia.android.live.domain.server.SendGiftRankInfo;
import com.solnevia.android.live.network.LiveApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.LinkedList;
import java.util.List;

public class SendGiftRankDialog extends Dialog {

    /**
     * Supplies the resources read in onCreate and the runOnUiThread used by every result path.
     */
    private Activity ownerActivity;

    private TextView emptyView;

    /**
     * Room whose gift ranking is fetched on each onStart.
     */
    private int roomId;

    private RecyclerView rankList;

    /**
     * Rows read by RankAdapter; they are filled only inside a runnable posted to the UI thread.
     */
    private List<CountedItem> rankItems = new LinkedList<>();

    /**
     * Needs an Activity, not just a Context, because results are posted through its runOnUiThread.
     */
    public SendGiftRankDialog(Activity context, int roomId) {
        super(context, R.style.PopFromBottomDialog);
        this.ownerActivity = context;
        this.roomId = roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_gift_rank);

        Window window = getWindow();
        // Portrait gets a bottom sheet; any other orientation gets the right-side panel below. The
        // choice is made once, when the dialog is created.
        if (ownerActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.PopFromBottomAnimation);
            // Removing decor padding lets the MATCH_PARENT width reach both screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // y = 0 with bottom gravity keeps the sheet against the bottom edge.
            wl.y = 0;
            window.setAttributes(wl);
        } else {
            WindowManager.LayoutParams wl = window.getAttributes();
            // Full display height in pixels, for example 1080 on a 1920x1080 landscape screen, so
            // the panel spans the whole right side.
            wl.height = ownerActivity.getResources().getDisplayMetrics().heightPixels;
            window.setAttributes(wl);
            window.setGravity(Gravity.RIGHT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Fullscreen applies only on API 19 and up; older devices keep the status bar.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        rankList = (RecyclerView) findViewById(R.id.rank_recyclerview);
        emptyView = (TextView) findViewById(R.id.empty_textview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rankList.setLayoutManager(layoutManager);
        // Set before onStart runs loadRank, so later notifyDataSetChanged calls always reach an
        // adapter.
        rankList.setAdapter(new RankAdapter(getContext()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refetches every time the dialog is shown.
        loadRank();
    }

    private void loadRank() {
        LiveApi.fetchRoomTopGift(roomId, new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                // Gson parsing happens on the callback's thread; no view is touched until a
                // runnable is posted.
                SendGiftRankInfo rankInfo = new Gson().fromJson(response, SendGiftRankInfo.class);
                // On a null parse or null data the method returns at once: neither the rows nor
                // the empty text change.
                if (rankInfo == null || rankInfo.v.data == null) {
                    return;
                }
                // Zero entries only reveal the empty-state text; rankItems is left as it is.
                if (rankInfo.v.data.size() == 0) {
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    ownerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The ranking replaces the rows of an earlier onStart, on the main
                            // thread where the adapter reads them.
                            rankItems.clear();
                            for (SendGiftRankInfo.Item item: rankInfo.v.data) {
                                // Items the mapper returns null for are dropped. For example, 5
                                // raw entries with one unmappable item give 4 rows, numbered 1 to
                                // 4.
                                CountedItem rankItem = DomainMapper.toRankItem(item);
                                if (rankItem != null) {
                                    rankItems.add(rankItem);
                                }
                            }
                            emptyView.setVisibility(View.GONE);
                            // A full refresh, since the number of rows may differ from the last
                            // load.
                            rankList.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int responseCode, String response) {
                ownerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure only shows the empty-state text; earlier rows stay in rankItems.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Non-static inner class, so getItemCount and bindItem read the dialog's rankItems directly.
     */
    class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {

        private LayoutInflater inflater;

        public RankAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RankViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return rankItems.size();
        }

        public RankViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches rows itself; parent still
            // supplies the layout params.
            View itemView = inflater.inflate(R.layout.item_send_gift_rank, parent, false);
            return new RankViewHolder(itemView);
        }

        public void bindItem(RankViewHolder holder, int position) {
            CountedItem rankItem = rankItems.get(position);
            // Shows a 1-based rank: position 0 reads "1".
            holder.indexText.setText(String.valueOf(position + 1));
            // Nickname and avatar both come from getUser(), so every kept item needs a non-null
            // user.
            holder.nicknameText.setText(rankItem.getUser().getNickname());
            holder.contentText.setText(rankItem.getAmount());
            loadAvatar(rankItem.getUser().getAvatar(), holder.iconImage);
            // Hides the divider on the last row only. The explicit else resets recycled holders:
            // with 4 rows, position 3 hides it and positions 0 to 2 show it.
            if (position == getItemCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds one row's five child views, found once when the row is inflated.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;

        private TextView indexText;

        private TextView nicknameText;

        private TextView contentText;

        private View dividerView;

        public RankViewHolder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.index_textview);
            nicknameText = (TextView) itemView.findViewById(R.id.nickname_textview);
            contentText = (TextView) itemView.findViewById(R.id.content_textview);
            iconImage = (ImageView) itemView.findViewById(R.id.icon_imageview);
            dividerView = itemView.findViewById(R.id.gift_rank_divider);
        }
    }

    /**
     * Shared ImageLoader with the app-wide avatar options; the ImageViewAware wrapper binds the
     * request to this view.
     */
    private void loadAvatar(String avatar, ImageView imageView) {
        ImageLoader.getInstance().displayImage(avatar, new ImageViewAware(imageView), AppConfig.avatarOptions);
    }
}
