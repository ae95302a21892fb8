/*
 * Shows three paged record lists in their own ListViews: gifts received (for musician users only),
 * gifts sent and recharges. A RadioGroup switches between them, with a TabLineIndicator sliding
 * under it. onCreate reads the user role and the launch extra, builds the views in initViews, then
 * starts the first page load of each list. Each loader sends its list's last-item id as a cursor,
 * appends the parsed page on the UI thread and moves that cursor forward, and a scroll listener
 * calls the loader again when the list's footer is reached at rest. A non-null page shorter than
 * pageSize ends paging for that list.
 */
package com.solnevia.android.live.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.server.GiftRecordInfo;
import com.solnevia.android.live.domain.server.LoginInfo;
import com.solnevia.android.live.domain.server.RechargeRecordInfo;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.ui.widget.TabLineIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * 提供充值记录 礼物转赠记录三种消费记录的展示和分页
 */
public class ExpenseRecordActivity extends BaseActivity {

    /**
     * Number of items asked for per request; a reply with fewer than this many marks the end of
     * that list.
     */
    private static final int pageSize = 10;

    /**
     * Intent extra key; when true the recharge tab opens first instead of the first gift tab.
     */
    public static final String extraFromRecharge = "fromRecharge";

    private ImageView backButton;
    private LinearLayout tabContainer;
    private TabLineIndicator tabIndicator;
    private RadioGroup radioGroup;
    private RadioButton getGiftRadio;
    private RadioButton sendGiftRadio;
    private RadioButton rechargeRadio;
    private ListView getGiftList;
    private ListView sendGiftList;
    private ListView rechargeList;
    private TextView noSendGiftText;
    private TextView noGetGiftText;
    private TextView noRechargeText;

    private GetGiftAdapter getGiftAdapter;
    private SendGiftAdapter sendGiftAdapter;
    private RechargeAdapter rechargeAdapter;

    /**
     * for paging: one load-more footer per list, as a view can be in one list only
     */
    private View getGiftFooterView;
    private View sendGiftFooterView;
    private View rechargeFooterView;
    /**
     * Paging cursors, one per list. Each starts at "0" for the first page, then holds the id of
     * the last item held in that list and is sent as the cursor of the next request.
     */
    private String getGiftLastId = "0";
    private String sendGiftLastId = "0";
    private String rechargeLastId = "0";

    /**
     * Backing data read directly by the matching adapters. Items are only ever appended, on the UI
     * thread, so rows already shown keep their positions after notifyDataSetChanged.
     */
    private List<RechargeRecordInfo.Item> rechargeItems = new LinkedList<>();
    private List<GiftRecordInfo.Item> sendGiftItems = new LinkedList<>();
    private List<GiftRecordInfo.Item> getGiftItems = new LinkedList<>();

    /**
     * Decides whether the received-gift tab exists: three tabs when true, two when false.
     */
    private boolean isMusician;

    private boolean fromRecharge;

    /**
     * Used by all three adapters to format record times; it is built at the end of onCreate, after
     * the first loads are started.
     */
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_record);
        // A missing current user counts as not a musician, so the received-gift tab is hidden and
        // never loaded.
        isMusician = UserSession.getInstance().getCurrentUser()!= null &&
                UserSession.getInstance().getCurrentUser().getRole() == LoginInfo.ROLE_MUSICIAN;
        // Defaults to false when the extra is absent, which opens the first gift tab.
        fromRecharge = getIntent().getBooleanExtra(extraFromRecharge, false);

        initViews();

        // Received-gift records are fetched only for musicians, the only users who see that tab;
        // sent gifts and recharges load for everyone.
        if (isMusician){
            loadGetGiftRecords();
        }

        loadSendGiftRecords();
        loadRechargeRecords();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private void initViews(){
        noSendGiftText = (TextView) findViewById(R.id.recharge_no_gift);
        noGetGiftText = (TextView) findViewById(R.id.recharge_no_get_gift);
        noRechargeText = (TextView) findViewById(R.id.recharge_no_recharge);
        backButton = (ImageView) findViewById(R.id.expense_record_back);
        tabContainer = (LinearLayout) findViewById(R.id.tab_indicator);
        getGiftRadio = (RadioButton) findViewById(R.id.get_gift);
        sendGiftRadio = (RadioButton) findViewById(R.id.send_gift);
        rechargeRadio = (RadioButton) findViewById(R.id.recharge_record);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        getGiftList = (ListView) findViewById(R.id.get_gift_list);
        rechargeList = (ListView) findViewById(R.id.recharge_record_list);
        sendGiftList = (ListView) findViewById(R.id.send_gift_list);

        // These initial checks run before the change listener is attached, so the listener does
        // not fire for them. Each branch sets the indicator offset and list visibility by hand
        // instead. With a width of 1080 px, a three-tab indicator starts at 1080/3*2 = 720 for
        // recharge and a two-tab one at 1080/2 = 540.
        if (fromRecharge) {
            if (isMusician){
                tabIndicator = new TabLineIndicator(this, 3);
                getGiftRadio.setVisibility(View.VISIBLE);
                // The division runs first: 1081/3 = 360, times 2 gives 720. The offset therefore
                // stays a whole multiple of the tab width.
                tabIndicator.smoothScroll(getResources().getDisplayMetrics().widthPixels/3*2);
            } else {
                tabIndicator = new TabLineIndicator(this, 2);
                getGiftRadio.setVisibility(View.GONE);
                tabIndicator.smoothScroll(getResources().getDisplayMetrics().widthPixels/2);
            }
            rechargeRadio.setChecked(true);
            rechargeList.setVisibility(View.VISIBLE);
        } else {
            // Not opened from recharge, so the first visible tab is checked: received gifts for a
            // musician, sent gifts otherwise.
            if (isMusician){
                tabIndicator = new TabLineIndicator(this, 3);
                getGiftRadio.setVisibility(View.VISIBLE);
                getGiftRadio.setChecked(true);
                getGiftList.setVisibility(View.VISIBLE);
            } else {
                tabIndicator = new TabLineIndicator(this, 2);
                getGiftRadio.setVisibility(View.GONE);
                sendGiftRadio.setChecked(true);
                sendGiftList.setVisibility(View.VISIBLE);
            }
        }

        // The indicator is built in code with the tab count, so it joins the layout only here,
        // after the branch above picked that count.
        tabContainer.addView(tabIndicator);
        tabContainer.postInvalidate();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each branch shows one list, hides the other lists and the other empty texts, and shows
        // this tab's empty text only if its list holds no items yet. Indicator offsets match the
        // ones set in initViews.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.get_gift:
                        tabIndicator.smoothScroll(0);
                        getGiftList.setVisibility(View.VISIBLE);
                        sendGiftList.setVisibility(View.GONE);
                        rechargeList.setVisibility(View.GONE);
                        noRechargeText.setVisibility(View.GONE);
                        noSendGiftText.setVisibility(View.GONE);
                        if (getGiftItems.size() == 0){
                            noGetGiftText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.send_gift:
                        if (isMusician){
                            // Sent gifts is the middle of three tabs for a musician and the first
                            // of two otherwise, hence offset w/3 or 0.
                            tabIndicator.smoothScroll(getResources().getDisplayMetrics().widthPixels/3);
                        } else {
                            tabIndicator.smoothScroll(0);
                        }
                        sendGiftList.setVisibility(View.VISIBLE);
                        getGiftList.setVisibility(View.GONE);
                        rechargeList.setVisibility(View.GONE);
                        noRechargeText.setVisibility(View.GONE);
                        noGetGiftText.setVisibility(View.GONE);
                        if (sendGiftItems.size() == 0) {
                            noSendGiftText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.recharge_record:
                        if (isMusician){
                            tabIndicator.smoothScroll(getResources().getDisplayMetrics().widthPixels/3*2);
                        } else {
                            tabIndicator.smoothScroll(getResources().getDisplayMetrics().widthPixels/2);
                        }
                        rechargeList.setVisibility(View.VISIBLE);
                        sendGiftList.setVisibility(View.GONE);
                        getGiftList.setVisibility(View.GONE);
                        noSendGiftText.setVisibility(View.GONE);
                        noGetGiftText.setVisibility(View.GONE);
                        if (rechargeItems.size() == 0){
                            noRechargeText.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });

        // Each list gets its own inflated load-more view as its footer. It stays until a short
        // page removes it from that list.
        sendGiftFooterView = getLayoutInflater().inflate(R.layout.load_more,null);
        // The adapter is set before the footer is added. Afterwards getAdapter on the list returns
        // a wrapper whose count includes the footer row, and the scroll listeners compare against
        // that count.
        sendGiftAdapter = new SendGiftAdapter();
        sendGiftList.setAdapter(sendGiftAdapter);
        sendGiftList.addFooterView(sendGiftFooterView);
        sendGiftList.setOnScrollListener(sendGiftScrollListener);

        getGiftAdapter = new GetGiftAdapter();
        getGiftList.setAdapter(getGiftAdapter);
        getGiftFooterView = getLayoutInflater().inflate(R.layout.load_more,null);
        getGiftList.addFooterView(getGiftFooterView);
        getGiftList.setOnScrollListener(getGiftScrollListener);

        rechargeAdapter = new RechargeAdapter();
        rechargeList.setAdapter(rechargeAdapter);
        rechargeFooterView = getLayoutInflater().inflate(R.layout.load_more,null);
        rechargeList.addFooterView(rechargeFooterView);
        rechargeList.setOnScrollListener(rechargeScrollListener);
    }

    /**
     * Fetches one page of gifts received by this musician, starting after getGiftLastId. The
     * reply's list work is posted to the UI thread, where the list, adapter and empty text are
     * changed.
     */
    private void loadGetGiftRecords(){
        // The cursor this request was sent with, kept so the reply can be matched against the
        // cursor current when it arrives.
        final String cursor = getGiftLastId;
        LiveApi.fetchMusicianGifts(getGiftLastId, pageSize, new LiveApi.Callback() {
            @Override
            public void onSuccess(String result) {
                final GiftRecordInfo giftRecordInfo = new Gson().fromJson(result, GiftRecordInfo.class);
                // A null parse result leaves the list, footer and cursor unchanged.
                if (giftRecordInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A page asked for twice (two scrolls to the footer) is added once:
                            // the later reply finds the cursor already moved on.
                            if (!cursor.equals(getGiftLastId)) {
                                return;
                            }
                            if (giftRecordInfo.v.data != null) {
                                getGiftItems.addAll(giftRecordInfo.v.data);
                            }
                            // A short page ends paging. With pageSize 10, a reply of 7 items
                            // removes the footer and the scroll listener, so no further request is
                            // made. A full page of 10 keeps both; if nothing follows, the next
                            // reply of 0 items removes them. A null data field keeps paging on.
                            if (giftRecordInfo.v.data != null && giftRecordInfo.v.data.size() < pageSize) {
                                getGiftList.removeFooterView(getGiftFooterView);
                                getGiftList.setOnScrollListener(null);
                            }
                            getGiftAdapter.notifyDataSetChanged();
                            // The cursor advances, and the empty text hides, only when items exist.
                            // With none, the empty text appears only if this tab is the one
                            // showing. Otherwise the tab switch shows it later.
                            if (getGiftItems.size() != 0) {
                                // Example: after a first page of 10, the cursor becomes the 10th
                                // item's id, and the next request asks for items after it.
                                getGiftLastId = getGiftItems.get(getGiftItems.size() - 1).id;
                                noGetGiftText.setVisibility(View.GONE);
                            } else if (getGiftRadio.isChecked()){
                                noGetGiftText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Same flow as loadGetGiftRecords, for gifts this user sent, with sendGiftLastId as the cursor
     * and sendGiftItems as the store.
     */
    private void loadSendGiftRecords(){
        final String cursor = sendGiftLastId;
        LiveApi.fetchUserGifts(sendGiftLastId, pageSize, new LiveApi.Callback() {
            @Override
            public void onSuccess(String result) {
                final GiftRecordInfo giftRecordInfo = new Gson().fromJson(result, GiftRecordInfo.class);
                if (giftRecordInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops a reply whose request cursor is no longer current, so a page
                            // asked for twice is appended once.
                            if (!cursor.equals(sendGiftLastId)) {
                                return;
                            }
                            if (giftRecordInfo.v.data != null) {
                                sendGiftItems.addAll(giftRecordInfo.v.data);
                            }
                            // Fewer than pageSize items, including zero, removes the sent list's
                            // footer and scroll listener; no more sent-gift requests follow.
                            if (giftRecordInfo.v.data != null && giftRecordInfo.v.data.size() < pageSize) {
                                sendGiftList.removeFooterView(sendGiftFooterView);
                                sendGiftList.setOnScrollListener(null);
                            }
                            sendGiftAdapter.notifyDataSetChanged();
                            // The empty text shows here only while the sent tab is checked;
                            // otherwise the tab switch shows it later.
                            if (sendGiftItems.size() != 0) {
                                sendGiftLastId = sendGiftItems.get(sendGiftItems.size() - 1).id;
                                noSendGiftText.setVisibility(View.GONE);
                            } else if (sendGiftRadio.isChecked()){
                                noSendGiftText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Same flow for recharge orders, with rechargeLastId as the cursor and rechargeItems as the
     * store.
     */
    private void loadRechargeRecords(){
        final String cursor = rechargeLastId;
        LiveApi.fetchUserOrders(rechargeLastId, pageSize, new LiveApi.Callback() {
            @Override
            public void onSuccess(String result) {
                final RechargeRecordInfo rechargeRecordInfo = new Gson().fromJson(result, RechargeRecordInfo.class);
                if (rechargeRecordInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // As in the other loaders, a reply for a cursor that has since moved
                            // is ignored.
                            if (!cursor.equals(rechargeLastId)) {
                                return;
                            }
                            if (rechargeRecordInfo.v.data != null) {
                                rechargeItems.addAll(rechargeRecordInfo.v.data);
                            }
                            // Fewer than pageSize orders ends paging for the recharge list by
                            // removing its footer and scroll listener.
                            if (rechargeRecordInfo.v.data != null && rechargeRecordInfo.v.data.size() < pageSize) {
                                rechargeList.removeFooterView(rechargeFooterView);
                                rechargeList.setOnScrollListener(null);
                            }
                            rechargeAdapter.notifyDataSetChanged();
                            if (rechargeItems.size() != 0) {
                                rechargeLastId = rechargeItems.get(rechargeItems.size() - 1).id;
                                noRechargeText.setVisibility(View.GONE);
                            } else if (rechargeRadio.isChecked()){
                                noRechargeText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Asks for the next page when scrolling stops with the last row showing. The wrapped adapter's
     * count includes the footer, so with 10 items the count is 11. The check passes when position
     * 10, the footer, is the last visible one.
     */
    private AbsListView.OnScrollListener getGiftScrollListener = new AbsListView.OnScrollListener(){

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires on each stop at the bottom, so two stops before a reply arrives send two
            // requests with the same cursor; the loader's cursor check drops the second reply.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && getGiftList.getLastVisiblePosition() == getGiftList.getAdapter().getCount()-1){
                loadGetGiftRecords();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Same bottom check for the sent list; loadSendGiftRecords removes this listener after a short
     * page.
     */
    private AbsListView.OnScrollListener sendGiftScrollListener = new AbsListView.OnScrollListener(){

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && sendGiftList.getLastVisiblePosition() == sendGiftList.getAdapter().getCount()-1){
                loadSendGiftRecords();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Same bottom check for the recharge list; loadRechargeRecords removes it after a short page.
     */
    private AbsListView.OnScrollListener rechargeScrollListener = new AbsListView.OnScrollListener(){

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && rechargeList.getLastVisiblePosition() == rechargeList.getAdapter().getCount()-1){
                loadRechargeRecords();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Builds recharge rows from rechargeItems. Row views are reused through a holder kept in the
     * view's tag, so each row's three text views are looked up only once per inflated row.
     */
    private class RechargeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rechargeItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows by position from rechargeItems, not through this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RechargeHolder holder;

            if (convertView == null) {
                // Inflated against the parent for its layout params but not attached; the ListView
                // attaches the returned row itself.
                convertView = LayoutInflater.from(ExpenseRecordActivity.this).inflate(R.layout.item_recharge_record_list, parent, false);
                holder = new RechargeHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.record_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.record_time);
                holder.coinView = (TextView) convertView.findViewById(R.id.record_m_coin);
                convertView.setTag(holder);
            } else {
                holder = (RechargeHolder) convertView.getTag();
            }

            // The recharge_price string resource formats the item's amount into the title.
            holder.titleView.setText(getResources().getString(R.string.recharge_price,rechargeItems.get(position).amount));
            // createdTime is in seconds, and times 1000L gives the milliseconds that
            // SimpleDateFormat.format takes. The L suffix makes the product a long: 1 becomes 1000
            // ms.
            holder.timeView.setText(dateFormat.format(rechargeItems.get(position).createdTime * 1000L));
            // The body field is shown after a plus sign in the coin column.
            holder.coinView.setText("+" + rechargeItems.get(position).body);

            return convertView;
        }

        private class RechargeHolder{
            private TextView titleView;
            private TextView timeView;
            private TextView coinView;
        }

    }

    /**
     * Builds rows for gifts the user sent from sendGiftItems, using item_send_gift_list and a
     * holder stored in the row's tag.
     */
    private class SendGiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sendGiftItems.size();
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
            SendGiftHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(ExpenseRecordActivity.this).inflate(R.layout.item_send_gift_list, parent, false);
                holder = new SendGiftHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.send_gift_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.send_gift_time);
                holder.coinView = (TextView) convertView.findViewById(R.id.send_gift_m_coin);
                holder.iconView =(ImageView) convertView.findViewById(R.id.send_gift_icon);
                convertView.setTag(holder);
            } else {
                holder = (SendGiftHolder) convertView.getTag();
            }

            // addtime is in seconds and is scaled to milliseconds the same way as the recharge
            // time.
            holder.timeView.setText(dateFormat.format(sendGiftItems.get(position).addtime * 1000L));
            holder.coinView.setText(sendGiftItems.get(position).mcoin);
            // itemType "2" uses the avatar display options and puts the musician's nick after " -
            // 送给". Any other type uses the cover options and " - 打赏".
            if (sendGiftItems.get(position).itemType.equals("2")) {
                ImageLoader.getInstance().displayImage(sendGiftItems.get(position).iconUrl, holder.iconView, AppConfig.avatarOptions);
                holder.nameView.setText(sendGiftItems.get(position).giftName + " - 送给" + sendGiftItems.get(position).musicianNick);
            } else {
                ImageLoader.getInstance().displayImage(sendGiftItems.get(position).iconUrl, holder.iconView, AppConfig.coverOptions);
                holder.nameView.setText(sendGiftItems.get(position).giftName + " - 打赏" + sendGiftItems.get(position).musicianNick);
            }

            return convertView;
        }

        private class SendGiftHolder{
            private TextView nameView;
            private TextView timeView;
            private TextView coinView;
            private ImageView iconView;
        }

    }

    /**
     * Builds rows for gifts received from getGiftItems. It inflates the same row layout and view
     * ids as SendGiftAdapter but shows the giver's userNick rather than musicianNick.
     */
    private class GetGiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getGiftItems.size();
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
            GetGiftHolder holder;

            if (convertView == null) {
                // The received list shares the sent list's row layout, so the child ids below are
                // the send_gift ones.
                convertView = LayoutInflater.from(ExpenseRecordActivity.this).inflate(R.layout.item_send_gift_list, parent, false);
                holder = new GetGiftHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.send_gift_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.send_gift_time);
                holder.coinView = (TextView) convertView.findViewById(R.id.send_gift_m_coin);
                holder.iconView =(ImageView) convertView.findViewById(R.id.send_gift_icon);
                convertView.setTag(holder);
            } else {
                holder = (GetGiftHolder) convertView.getTag();
            }

            holder.timeView.setText(dateFormat.format(getGiftItems.get(position).addtime * 1000L));
            holder.coinView.setText(getGiftItems.get(position).mcoin);
            // Same itemType "2" split as the sent list. Here the nick comes before the suffix text
            // "赠" or "打赏".
            if (getGiftItems.get(position).itemType.equals("2")) {
                ImageLoader.getInstance().displayImage(getGiftItems.get(position).iconUrl, holder.iconView, AppConfig.avatarOptions);
                holder.nameView.setText(getGiftItems.get(position).giftName + " - " + getGiftItems.get(position).userNick + "赠");
            } else {
                ImageLoader.getInstance().displayImage(getGiftItems.get(position).iconUrl, holder.iconView, AppConfig.coverOptions);
                holder.nameView.setText(getGiftItems.get(position).giftName + " - " + getGiftItems.get(position).userNick + "打赏");
            }

            return convertView;
        }

        /**
         * Holder kept in the row's tag, so the four child views are found once per inflated row
         * and reused when the row is recycled.
         */
        private class GetGiftHolder{
            private TextView nameView;
            private TextView timeView;
            private TextView coinView;
            private ImageView iconView;
        }

    }
}
