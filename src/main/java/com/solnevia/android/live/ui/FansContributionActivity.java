/*
 * Shows an anchor's fans ranked by gift value, starting from a first page passed in the intent and
 * fetching further pages of ten as the user scrolls to the bottom. onCreate reads the list and
 * anchor id, and attaches a scroll listener only when that first page is full. The listener calls
 * loadNextPage, which fetches the next page, appends it to the shared fansList and refreshes
 * FansAdapter. The adapter derives its item count and view types from fansList plus its noMoreData
 * flag, adding a trailing load-more row while more pages may exist. The loading flag keeps a
 * second fetch from starting before the previous page has been appended.
 */
package com.solnevia.android.live.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

public class FansContributionActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate: the fans entry must hold a serializable List of
     * Purchase, and the anchor id is an int that defaults to 0 when absent.
     */
    public static final String extraFansData = "fansData";
    public static final String extraAnchorId = "anchorId";
    /**
     * View type of the trailing load-more row, kept apart from typeFirst and typeOther so the
     * three never collide.
     */
    public static final int typeLoadMore = Integer.MAX_VALUE;      // 上拉加载更多
    /**
     * Used both as the request size and as the end test: a page shorter than this means no further
     * pages exist.
     */
    private static final int pageSize = 10;
    private static final int typeFirst = 0;     // No.1的粉丝
    private static final int typeOther = 1;     // 除No.1外的粉丝

    private ImageView backButton;
    private RecyclerView recyclerView;
    private FansAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * True from the moment a page request is sent until its items are appended on the UI thread
     * or it fails, and the scroll listener does not request while it is set.
     */
    private boolean loading = false;

    private List<Purchase> fansList;        // 全部粉丝
    private int anchorId;                   // 主播id
    /**
     * Starts at 1 because the list from the intent counts as the first page, so the first request
     * asks for page 2.
     */
    private int page = 1;                   // 当前页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fans_contribution);

        // Without the extra, fansList is null and getItemCount reports 0, so the screen stays
        // empty.
        fansList = (List<Purchase>) getIntent().getSerializableExtra(extraFansData);
        anchorId = getIntent().getIntExtra(extraAnchorId, 0);

        backButton = (ImageView) findViewById(R.id.fans_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.fans_recycler);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FansAdapter();
        // A missing or short first page means everything is already shown, so the footer is
        // dropped and no scroll listener is attached. With exactly 10 fans the listener is still
        // added, and a short next page then ends loading.
        if(fansList == null || fansList.size() < pageSize) {
            adapter.setNoMoreData(true);
        } else {
            // 添加上拉加载更多监听器
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = layoutManager.getItemCount();
                    // 最后一个可见的item位置
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // While the footer is present, the last adapter position is the load-more row,
                    // so this fires when the footer becomes visible while scrolling toward the
                    // end. For example, 10 fans give 11 items, and a fetch starts when position 10
                    // is the last visible one.
                    if(lastVisibleItemPosition == totalItemCount - 1 &&      // 滑动到最后一个item
                            dy > 0 &&                                        // 向下滑动
                            !adapter.hasNoMoreData() &&                      // 还有更多数据
                            !loading) {                                      // 未在加载
                        loadNextPage();
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests the next ranking page for anchorId. page is bumped and loading is set before the
     * call so that repeated scroll events don't send duplicate requests. The response is parsed by
     * Gson into FansContributionInfo and mapped to Purchase items by DomainMapper.
     */
    private void loadNextPage() {
        page ++;
        loading = true;
        LiveApi.fetchMusicianTopFans(anchorId, page, pageSize, new LiveApi.Callback() {
            @Override
            public void onSuccess(String res) {
                FansContributionInfo info = new Gson().fromJson(res, FansContributionInfo.class);
                final List<Purchase> list = DomainMapper.toFansContributions(info);
                // A short page, for example 4 items for a size of 10, marks the end: after the
                // notify the adapter drops the footer, and hasNoMoreData stops the scroll
                // listener.
                if(list.size() < pageSize) {
                    adapter.setNoMoreData(true);
                }
                // The list change, the notify and the clearing of loading run together on the UI
                // thread, so RecyclerView never sees fansList change without a matching
                // notifyDataSetChanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fansList.addAll(list);
                        adapter.notifyDataSetChanged();
                        loading = false;
                    }
                });
            }

            @Override
            public void onFailure(int code, String error) {
                // The page did not come: it is asked for again on the next scroll to the end.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page --;
                        loading = false;
                    }
                });
            }
        });
    }

    /**
     * Reads the activity's fansList directly instead of holding a copy, so appending to that list
     * and calling notifyDataSetChanged is all a page load needs.
     */
    class FansAdapter extends RecyclerView.Adapter{


        /**
         * While this is false, getItemCount adds one footer item beyond fansList, and
         * getItemViewType maps the last position to typeLoadMore.
         */
        private boolean noMoreData = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FansViewHolder)holder, position);
        }

        /**
         * 是否没有更多数据
         */
        public void setNoMoreData(boolean noMoreData) {
            this.noMoreData = noMoreData;
        }

        /**
         * 是否没有更多数据
         */
        public boolean hasNoMoreData() {
            return noMoreData;
        }

        public FansViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case typeLoadMore:
                    view = LayoutInflater.from(FansContributionActivity.this)
                            .inflate(R.layout.load_more, parent, false);
                    break;
                case typeFirst:
                    view = LayoutInflater.from(FansContributionActivity.this)
                            .inflate(R.layout.fans_contribution_no1, parent, false);
                    break;
                case typeOther:
                    view = LayoutInflater.from(FansContributionActivity.this)
                            .inflate(R.layout.fans_contribution_others, parent, false);
                    break;
                default:
                    break;
            }

            // Only the three types produced by getItemViewType reach here; any other type yields
            // no view and a null holder.
            return view != null ? new FansViewHolder(view, viewType) : null;
        }

        /**
         * Fills the row according to its view type; the load-more row has a fixed layout and takes
         * no data.
         */
        public void bindHolder(FansViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case typeLoadMore:
                    break;
                case typeFirst:
                    Purchase no1 = fansList.get(position);
                    ImageLoader.getInstance().displayImage(no1.getRank().getAvatar(), holder.firstIcon); // 粉丝icon
                    holder.firstName.setText(no1.getRank().getNickname());     // 粉丝名字
                    holder.firstCost.setText(no1.getAmount());               // 礼物金额
                    break;
                case typeOther:
                    Purchase other = fansList.get(position);
                    // The rank badge is set on every bind, including being hidden from 4th place
                    // on, because a recycled holder may still show the icon of an earlier No.2 or
                    // No.3 row.
                    if(position == 1) {     // No.2
                        holder.rankIcon.setVisibility(View.VISIBLE);
                        holder.rankIcon.setImageDrawable(FansContributionActivity.this.getResources()
                                .getDrawable(R.drawable.icon_2));
                    } else if(position == 2) {    // No.3
                        holder.rankIcon.setVisibility(View.VISIBLE);
                        holder.rankIcon.setImageDrawable(FansContributionActivity.this.getResources()
                                .getDrawable(R.drawable.icon_3));
                    } else {                // No.大于3
                        holder.rankIcon.setVisibility(View.INVISIBLE);
                    }

                    ImageLoader.getInstance().displayImage(other.getRank().getAvatar(), holder.otherIcon, AppConfig.avatarOptions); // 粉丝icon
                    holder.otherName.setText(other.getRank().getNickname());   // 粉丝名字
                    holder.otherCost.setText(other.getAmount());             // 礼物金额
                    // Ranks are 1-based from the adapter position (position 5 shows No.6), which
                    // relies on fansList being in rank order.
                    holder.otherRank.setText("No." + (position + 1));       // 排名
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Without a footer, only position 0 is the top fan and every other position is a
            // regular row.
            if(noMoreData) {
                return position <= 0 ? typeFirst: typeOther;
            }
            return (position == getItemCount() - 1 ? typeLoadMore : // 根据position是否为最后一个条目
                    (position <= 0 ? typeFirst: typeOther ));       // 根据position是否为第一个条目
        }

        @Override
        public int getItemCount() {
            // An empty or missing list shows nothing, not even a footer. Otherwise 10 fans with
            // more pending give 11 items, the extra one being the load-more row.
            return fansList == null || fansList.size() <= 0
                    ? 0 : (noMoreData ? fansList.size() : fansList.size() + 1 ); // 多一个条目用作生成显示加载的游标view
        }
    }

    /**
     * Looks up only the views of its own layout type, so the fields of the other type stay null
     * and a load-more holder has all of them null. bindHolder must therefore touch only the fields
     * that match the view type.
     */
    class FansViewHolder extends RecyclerView.ViewHolder{

        public ImageView firstIcon;
        public TextView firstName;
        public TextView firstCost;
        public ImageView otherIcon;
        public ImageView rankIcon;
        public TextView otherName;
        public TextView otherCost;
        public TextView otherRank;
        public FansViewHolder(View itemView, int type) {
            super(itemView);
            initViews(itemView, type);
        }

        public void initViews(View itemView, int type) {
            switch (type) {
                case typeFirst:
                    firstIcon = (ImageView) itemView.findViewById(R.id.fans_no1_icon);
                    firstName = (TextView) itemView.findViewById(R.id.fans_no1_name);
                    firstCost = (TextView) itemView.findViewById(R.id.fans_no1_cost);
                    break;
                case typeOther:
                    otherIcon = (ImageView) itemView.findViewById(R.id.fans_others_icon);
                    rankIcon = (ImageView) itemView.findViewById(R.id.fans_no2_no3_icon);
                    otherName = (TextView) itemView.findViewById(R.id.fans_others_name);
                    otherCost = (TextView) itemView.findViewById(R.id.fans_others_cost);
                    otherRank = (TextView) itemView.findViewById(R.id.fans_others_no);
                    break;
                default:
                    break;
            }
        }
    }
}
