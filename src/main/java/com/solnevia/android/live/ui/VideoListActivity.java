/*
 * Shows placeholder video cells in a two-column staggered grid, 10 more per load until 30, with a
 * loading footer spanning both columns until then. Loads start from a one-shot timer 500 ms after
 * creation and from the scroll listener near the end of the list. Both skip while loadingMore is
 * set. Each load waits two seconds on the main thread, then updates loadedCount and the adapter's
 * count and flag, and refreshes the list.
 */
package com.solnevia.android.live.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevia.android.live.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private VideoAdapter adapter;
    private TextView titleView;
    private boolean loadingMore = false;
    /**
     * Always a multiple of 10 from 0 to 30. The adapter mirrors it after each load.
     */
    private int loadedCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_album);
        titleView = (TextView)findViewById(R.id.more_title);
        titleView.setText("视频");
        recyclerView = (RecyclerView) findViewById(R.id.more_recycler_view);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 场景是滑动到最下面
// 总项数
                int total = layoutManager.getItemCount();
// 最后一个可见的项
                int[] lastPositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                // Furthest last-visible position across both columns.
                int lastPos = findMaxPosition(lastPositions);
                // Example: with 10 cells the total is 11 with the footer, so a load starts once
                // position 9 shows. RecyclerView also calls onScrolled with zero deltas after a
                // layout changes the visible range.
                if (lastPos >= total - 2) {
                    if (!loadingMore){
                        loadMore();
                    }


                }
            }
        });

        // Final so the task can cancel its own timer.
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The one task has run, so the timer's thread is ended.
                timer.cancel();
                // The timer thread has no looper, so the load runs on the UI thread, where
                // loadMore's Handler and the adapter updates belong.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first layout may have started the load already.
                        if (!loadingMore) {
                            loadMore();
                        }
                    }
                });

            }
        },500);
    }

    private int findMaxPosition(int[] lastPositions) {
        int max = Integer.MIN_VALUE;

        for (int lastPos : lastPositions) {
            max = Math.max(max, lastPos);
        }
        return max;
    }

    private void loadMore(){
        // Set before the delay so callbacks during the two-second wait see a load pending.
        loadingMore = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadedCount += 10;
                // The third load reaches 30, sets allLoaded and removes the footer. A later call
                // would make 40 and be cut back to 30.
                if (loadedCount >= 30){
                    loadedCount = 30;
                    adapter.setAllLoaded(true);
                }
                adapter.setCount(loadedCount);
                adapter.notifyDataSetChanged();
                loadingMore = false;
            }
        }, 2000);
    }

    public class VideoAdapter extends RecyclerView.Adapter {

        private boolean allLoaded;
        private int count = 0;
        /**
         * Footer view type, kept apart from the cell type 0 for recycling.
         */
        private static final int LOAD_MORE_VIEW_TYPE = Integer.MAX_VALUE;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((VideoViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public class VideoViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

            public VideoViewHolder(View itemView) {
                super(itemView);
            }
        }

        public VideoViewHolder createHolder(ViewGroup parent, int viewType) {

            View view = null;
            switch (viewType) {
                case 0:
                    view = getLayoutInflater().inflate(R.layout.item_video_grid, parent, false);
                    break;
                case LOAD_MORE_VIEW_TYPE:
                    view = getLayoutInflater().inflate(R.layout.load_more, parent, false);
                    break;
            }
            return new VideoViewHolder(view);
        }

        public void bindHolder(VideoViewHolder holder, int position) {

            // Only the footer row gets full-span params, so it stretches across both columns.
            if (position == getItemCount() - 1 && !allLoaded){
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                lp.setFullSpan(true);
                holder.itemView.setLayoutParams(lp);
            }


        }

        @Override
        public int getItemViewType(int position) {
            // Same last-row test as bindHolder, so the footer type and its full span always match.
            return !allLoaded && position == getItemCount() - 1 ? LOAD_MORE_VIEW_TYPE : 0;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setAllLoaded(boolean allLoaded) {
            this.allLoaded = allLoaded;
        }

        @Override
        public int getItemCount() {
            // One row more than the count while loading continues. With 0 cells this gives 1 row,
            // the footer alone.
            return allLoaded ? count :  count + 1;
        }
    }
}
