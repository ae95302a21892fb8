/*
 * Shows a room's top-fans ranking in a dialog that slides up as a bottom sheet in portrait and
 * fills the right edge at full height in landscape. onCreate sizes the window and attaches
 * FansAdapter to a vertical RecyclerView. onStart then calls loadFans, which asks LiveApi for the
 * room's top fans, parses the JSON with Gson, maps it through DomainMapper and swaps the result
 * into fansItems on the owner activity's UI thread. fansItems is the one list shared by those UI
 * runnables and the adapter, so the rows always reflect the latest successful fetch. A failed
 * fetch only reveals the empty-state text and leaves earlier rows in place.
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
import com.solnevia.android.live.domain.model.Purchase;
import com.solnevia.android.live.domain.server.FansContributionInfo;
import com.solnevia.android.live.network.LiveApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.LinkedList;
import java.util.List;

public class FansContributionDialog extends Dialog {

    /**
     * Kept apart from getContext() because onCreate reads its resources for orientation and screen
     * height, and every network callback posts its view work through its runOnUiThread.
     */
    private Activity ownerActivity;

    private TextView emptyView;

    /**
     * Room whose fans are requested on every onStart; fixed at construction.
     */
    private int roomId;

    private RecyclerView rankList;

    /**
     * Backing rows for FansAdapter; changed only inside runnables posted to the UI thread, and
     * cleared before each refill so a refetch replaces rows rather than appending to them.
     */
    private List<Purchase> fansItems = new LinkedList<>();

    /**
     * An Activity is required rather than any Context, since its runOnUiThread delivers results;
     * PopFromBottomDialog is the dialog theme.
     */
    public FansContributionDialog(Activity context, int roomId) {
        super(context, R.style.PopFromBottomDialog);
        this.ownerActivity = context;
        this.roomId = roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_gift_rank);

        Window window = getWindow();
        // Orientation is sampled here in onCreate, so the layout follows the orientation at the
        // time the dialog is first created.
        if (ownerActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.PopFromBottomAnimation);
            // Zero decor padding together with the MATCH_PARENT width below lets the sheet span
            // the screen edge to edge.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // With bottom gravity, y = 0 keeps the sheet flush against the bottom edge.
            wl.y = 0;
            window.setAttributes(wl);
        } else {
            WindowManager.LayoutParams wl = window.getAttributes();
            // Full display height in pixels, so with right gravity the panel runs top to bottom
            // along the right side.
            wl.height = ownerActivity.getResources().getDisplayMetrics().heightPixels;
            window.setAttributes(wl);
            window.setGravity(Gravity.RIGHT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Hides the status bar over the landscape panel, only on API 19 and later.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        rankList = (RecyclerView) findViewById(R.id.rank_recyclerview);
        emptyView = (TextView) findViewById(R.id.empty_textview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rankList.setLayoutManager(layoutManager);
        // The adapter is attached here, before onStart triggers the first load, so
        // notifyDataSetChanged in the callback always finds an adapter.
        rankList.setAdapter(new FansAdapter(getContext()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the dialog is shown, so reopening the same instance refreshes the
        // ranking.
        loadFans();
    }

    private void loadFans() {
        // Each onStart fetches again and replaces the rows on the main thread, where the list
        // reads them.
        LiveApi.fetchRoomTopFans(roomId, new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                // Parsing and mapping run on whatever thread LiveApi calls back on; only the list
                // swap and the view updates are posted to the UI thread.
                FansContributionInfo rankInfo = new Gson().fromJson(response, FansContributionInfo.class);
                List<Purchase> fansContributions = DomainMapper.toFansContributions(rankInfo);
                ownerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fansItems.clear();
                        // A null or empty mapped list leaves fansItems empty after the clear, so
                        // no rows are shown.
                        if (fansContributions != null && fansContributions.size() > 0) {
                            fansItems.addAll(fansContributions);
                        }
                        emptyView.setVisibility(View.GONE);
                        // A full refresh is used because the row count can change arbitrarily
                        // between fetches.
                        rankList.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(int responseCode, String response) {
                ownerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the empty-state text changes; fansItems and the visible rows keep
                        // their previous contents.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Inner, non-static class, so getItemCount and bindItem read the dialog's fansItems directly.
     */
    class FansAdapter extends RecyclerView.Adapter<FansViewHolder> {

        private LayoutInflater inflater;

        public FansAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public FansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FansViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return fansItems.size();
        }

        public FansViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; parent is still
            // passed so the row gets matching layout params.
            View itemView = inflater.inflate(R.layout.item_send_gift_rank, parent, false);
            return new FansViewHolder(itemView);
        }

        public void bindItem(FansViewHolder holder, int position) {
            Purchase fansItem = fansItems.get(position);
            // Ranks are 1-based: position 0 is shown as "1".
            holder.indexText.setText(String.valueOf(position + 1));
            holder.nicknameText.setText(fansItem.getRank().getNickname());
            holder.contentText.setText(fansItem.getAmount());
            loadAvatar(fansItem.getRank().getAvatar(), holder.iconImage);
            // Only the last row hides its divider. The else branch matters because a recycled
            // holder may come from a former last row. With 3 rows, positions 0 and 1 show the
            // divider and position 2 hides it.
            if (position == getItemCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the five child views of one row, found once, so binding needs no repeated
     * findViewById.
     */
    class FansViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;

        private TextView indexText;

        private TextView nicknameText;

        private TextView contentText;

        private View dividerView;

        public FansViewHolder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.index_textview);
            nicknameText = (TextView) itemView.findViewById(R.id.nickname_textview);
            contentText = (TextView) itemView.findViewById(R.id.content_textview);
            iconImage = (ImageView) itemView.findViewById(R.id.icon_imageview);
            dividerView = itemView.findViewById(R.id.gift_rank_divider);
        }
    }

    /**
     * Uses the shared ImageLoader singleton with the app-wide avatar options; ImageViewAware ties
     * the request to that particular view.
     */
    private void loadAvatar(String avatar, ImageView imageView) {
        ImageLoader.getInstance().displayImage(avatar, new ImageViewAware(imageView), AppConfig.avatarOptions);
    }
}
