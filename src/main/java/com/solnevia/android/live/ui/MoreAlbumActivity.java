/*
 * Shows a three-column staggered grid that grows by simulated pages: loadMore waits two seconds,
 * raises loadedCount by 10 up to 30 and hands the count to the adapter. The adapter holds no item
 * data; it reports dataCount rows plus one full-width load-more footer until noMore is set, and
 * then only the rows. Loads start from the scroll listener when the last visible row nears the
 * end, and once from a timer 500 ms after creation. The loading flag keeps them from overlapping,
 * and all of this state is read and written on the main thread.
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

public class MoreAlbumActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private MoreAlbumAdapter adapter;
    private TextView titleView;

    /**
     * True from a loadMore call until its delayed update runs; both load triggers check it, so
     * only one simulated page is pending at a time.
     */
    private boolean loading = false;
    /**
     * Rows shown so far; it goes 0, 10, 20, 30 and is then held at 30.
     */
    private int loadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_album);

        titleView = (TextView) findViewById(R.id.more_title);
        titleView.setText("数字专辑");

        recyclerView = (RecyclerView) findViewById(R.id.more_recycler_view);
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MoreAlbumAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each span reports its own last visible position, so the largest one is used.
                // Example: with 10 rows plus the footer, totalItemCount is 11 and a load starts
                // once the last visible position reaches 9. On the first layout only the footer
                // exists, so the count is 1 and position 0 passes the test.
                int totalItemCount = layoutManager.getItemCount();
                int[] lastVisiblePositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                int lastVisiblePos = findMaxPosition(lastVisiblePositions);
                if (lastVisiblePos >= totalItemCount - 2 && !loading) {
                    loadMore();
                }
            }
        });

        // Starts a load 500 ms after creation even if no scroll event has fired; the task runs on
        // the timer's own thread, so the load is posted to the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The one task has run, so the timer's thread is ended.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first layout may have started the load already.
                        if (!loading) {
                            loadMore();
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Returns the largest entry; an empty array gives Integer.MIN_VALUE, which never passes the
     * scroll test because totalItemCount - 2 is at least -2.
     */
    private int findMaxPosition(int[] positions) {
        int maxPosition = Integer.MIN_VALUE;
        for (int pos : positions) {
            maxPosition = Math.max(maxPosition, pos);
        }
        return maxPosition;
    }

    private void loadMore() {
        // Set before posting, so a scroll event during the two-second wait does not start a second
        // load.
        loading = true;
        // The Handler is made here on the main thread, where both callers run, so the update below
        // also runs there and may touch the adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadedCount += 10;
                // Caps the count at 30 and drops the footer; a later call, for example from
                // scrolling at the end, computes 40, is clamped back to 30 and refreshes again.
                if (loadedCount >= 30) {
                    loadedCount = 30;
                    adapter.setNoMore(true);
                }
                adapter.setDataCount(loadedCount);
                // Rebinds every position, since both the item count and the footer's position
                // change.
                adapter.notifyDataSetChanged();
                loading = false;
            }
        }, 2000);
    }

    /**
     * Counts rows only; every row binds to the same empty holder, so no per-row content is set.
     */
    public class MoreAlbumAdapter extends RecyclerView.Adapter {
        private static final int VIEW_TYPE_ITEM = 0;

        /**
         * Kept far from 0 so the footer never shares a view type, and so a recycled holder, with a
         * row.
         */
        private static final int VIEW_TYPE_LOAD_MORE = Integer.MAX_VALUE;

        private int dataCount = 0;
        private boolean noMore;

        public MoreAlbumAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((MoreAlbumHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Both view types use MoreAlbumHolder; only the inflated layout differs.
         */
        public MoreAlbumHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    view = getLayoutInflater().inflate(R.layout.item_album_grid, parent,
                            false);
                    break;
                case VIEW_TYPE_LOAD_MORE:
                    view = getLayoutInflater().inflate(R.layout.load_more, parent,
                            false);
                    break;
            }
            return new MoreAlbumHolder(view);
        }

        public void bindItemHolder(MoreAlbumHolder holder, int position) {
            // Only the footer position, while more may come, is stretched across all three
            // columns; row holders keep the layout params from inflation.
            if (position == getItemCount() - 1 && !noMore) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setFullSpan(true);
                holder.itemView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is the footer only while noMore is false; once it is true, every
            // position is a row.
            if (!noMore && position == getItemCount() - 1) {
                return VIEW_TYPE_LOAD_MORE;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        public void setDataCount(int dataCount) {
            this.dataCount = dataCount;
        }

        public void setNoMore(boolean noMore) {
            this.noMore = noMore;
        }

        @Override
        public int getItemCount() {
            // Example: dataCount 20 with more to come gives 21, with the footer at position 20;
            // after the cap it gives 30.
            return noMore ? dataCount : dataCount + 1;
        }

        public class MoreAlbumHolder extends RecyclerView.ViewHolder {
            public MoreAlbumHolder(View itemView) {
                super(itemView);
            }
        }

    }
}
