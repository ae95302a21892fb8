/*
 * Shows placeholder album cells in a three-column staggered grid, added 10 at a time up to 30,
 * with a full-width loading footer under them until the last batch arrives. A one-off timer starts
 * the first load half a second after creation, and the scroll listener starts later ones near the
 * end of the list. Each load waits two seconds on the main thread, then sets the adapter's count
 * and clears loadingMore. The adapter holds only that count and the allLoaded flag.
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

public class DigitalAlbumActivity2 extends BaseActivity {
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private AlbumAdapter adapter;
    private TextView titleView;
    /**
     * Guards the scroll listener so its repeated callbacks start no second load while one is
     * pending.
     */
    private boolean loadingMore = false;
    private int loadedCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_album);
        titleView = (TextView)findViewById(R.id.more_title);
        titleView.setText("数字专辑");
        recyclerView = (RecyclerView) findViewById(R.id.more_recycler_view);
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter();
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
                int lastPos = findMaxPosition(lastPositions);
                // The total includes the footer. With 10 cells it is 11, so a load starts once
                // position 9 or later is visible.
                if (lastPos >= total - 2) {
                    if (!loadingMore){
                        loadMore();
                    }


                }
            }
        });

        Timer timer = new Timer();

        // The timer task runs on the timer's own thread, so the load is moved to the UI thread.
        // There loadMore's Handler gets the main looper and adapter changes are allowed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                });

            }
        },500);
    }

    /**
     * Gives the furthest last-visible position over all spans. An empty array would give
     * Integer.MIN_VALUE, but here the array has one slot per span.
     */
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
                loadedCount += 10;
                // Example: loads give 10, 20, then 30, and the third sets allLoaded. A later
                // load's 40 is cut back to 30.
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

    public class AlbumAdapter extends RecyclerView.Adapter {

        private boolean allLoaded;
        private int count = 0;
        /**
         * A type apart from cell type 0, so footer and cell holders are recycled separately.
         */
        private static final int LOAD_MORE_VIEW_TYPE = Integer.MAX_VALUE;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AlbumViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public class AlbumViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

            public AlbumViewHolder(View itemView) {
                super(itemView);
            }
        }

        public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {

            View view = null;
            switch (viewType) {
                case 0:
                    view = getLayoutInflater().inflate(R.layout.item_album_grid, parent, false);
                    break;
                case LOAD_MORE_VIEW_TYPE:
                    view = getLayoutInflater().inflate(R.layout.load_more, parent, false);
                    break;
            }
            return new AlbumViewHolder(view);
        }

        public void bindHolder(AlbumViewHolder holder, int position) {

            if (position == getItemCount() - 1 && !allLoaded){
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Full span stretches the footer across all three columns instead of one.
                lp.setFullSpan(true);
                holder.itemView.setLayoutParams(lp);
            }


        }

        @Override
        public int getItemViewType(int position) {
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
            // While more may come, the extra row is the footer, so a fresh adapter reports 1 item.
            return allLoaded ? count :  count + 1;
        }
    }


}
