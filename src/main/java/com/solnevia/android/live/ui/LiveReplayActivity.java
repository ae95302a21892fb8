/*
 * Lists placeholder replay cells in a two-column staggered grid, growing by 10 per load to a cap
 * of 30. A loading footer spans both columns until the cap is reached. A timer fires the first
 * load 500 ms after onCreate, and further loads come from scrolling close to the end. loadMore
 * flags a pending load, then after two seconds on the main thread raises loadedCount, hands it to
 * the adapter and refreshes the list. The adapter derives its rows and view types from that count
 * and its allLoaded flag.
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

public class LiveReplayActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private ReplayAdapter adapter;
    private TextView titleView;
    /**
     * True from the start of loadMore until its delayed step ends. The scroll callback skips
     * loading while it is set.
     */
    private boolean loadingMore = false;
    private int loadedCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_album);
        titleView = (TextView)findViewById(R.id.more_title);
        titleView.setText("直播回放");
        recyclerView = (RecyclerView) findViewById(R.id.more_recycler_view);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReplayAdapter();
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
                // StaggeredGridLayoutManager reports one last-visible position per column, so the
                // largest is taken.
                int lastPos = findMaxPosition(lastPositions);
                // Example: with 20 cells plus the footer, total is 21, and loading begins when
                // position 19 shows.
                if (lastPos >= total - 2) {
                    if (!loadingMore){
                        loadMore();
                    }


                }
            }
        });

        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Needed because TimerTask.run is on a background thread. loadMore creates a
                // Handler and touches the adapter, and both need the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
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
        loadingMore = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Capped at 30: the third load sets allLoaded, and any later call leaves the count
                // at 30.
                loadedCount += 10;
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

    public class ReplayAdapter extends RecyclerView.Adapter {

        private boolean allLoaded;
        private int count = 0;
        /**
         * Integer.MAX_VALUE keeps the footer type distinct from the cell type 0.
         */
        private static final int LOAD_MORE_VIEW_TYPE = Integer.MAX_VALUE;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ReplayViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public class ReplayViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

            public ReplayViewHolder(View itemView) {
                super(itemView);
            }
        }

        public ReplayViewHolder createHolder(ViewGroup parent, int viewType) {

            View view = null;
            switch (viewType) {
                case 0:
                    view = getLayoutInflater().inflate(R.layout.item_replay_grid, parent, false);
                    break;
                case LOAD_MORE_VIEW_TYPE:
                    view = getLayoutInflater().inflate(R.layout.load_more, parent, false);
                    break;
            }
            return new ReplayViewHolder(view);
        }

        public void bindHolder(ReplayViewHolder holder, int position) {

            // The footer's params are replaced so it spans both columns.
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
            // The footer is used only as the last row and only while allLoaded is false.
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
            // Count plus one footer row until everything is loaded. For example, 20 cells give 21
            // rows, and 30 loaded give 30.
            return allLoaded ? count :  count + 1;
        }
    }
}
