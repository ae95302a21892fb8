/*
 * Lets the user pick a gift and send it. Gifts are split into pages of six in a ViewPager, each
 * page a GridView, alongside the account balance, a recharge link and, for gifts of type "1", a
 * chooser for how many to send. Selection is a single selectedIndex relative to the current page:
 * page changes reset it, grid taps set it, and the send button combines it with the current page
 * number to find the gift in the full list. The chosen gift's id and count go to the
 * SendGiftListener, and onSendWithoutGift is called when nothing is selected. The count chooser is
 * a PopupWindow listing fixed counts; the row the user picks is written into countView, which is
 * read again at send time.
 */
package com.solnevia.android.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.domain.model.ProductInfo;
import com.solnevia.android.live.domain.server.MCoinInfo;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.app.runtime.AnimationManager;
import com.solnevia.android.live.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class SendGiftDialog extends Dialog {

    public interface SendGiftListener {
        void onSendWithoutGift();
        void onGiftSend(String productId, String count);
    }

    /**
     * Gifts per page. It is a double so that getCount's division yields a fraction for Math.ceil.
     * Every page grid has six cells to match.
     */
    private static final double LOADED_GIFT_PAGE_SIZE = 6.0;

    private Context context;
    private Window window;

    /**
     * A value of -1 means nothing is selected. Because the value is page-relative, it only
     * identifies a gift when combined with pager.getCurrentItem().
     */
    private int selectedIndex = -1; //礼物在对应页面中的位置
    private ViewPager pager;
    private GiftPagerAdapter pagerAdapter;
    private TextView sendView;

    /**
     * The full gift list in display order: page p holds indices 6p to 6p+5. Pages are built from
     * subList views of this list, so it must not be structurally modified while they are in use.
     */
    private List<ProductInfo> gifts;

    private TextView remainCoinView; //账户余额
    private TextView rechargeView;

    private WindowManager.LayoutParams params;

    private LinearLayout countLayout;
    private View rechargeLayout;
    /**
     * The counts offered in the popup, from top to bottom. The tapped row's string becomes
     * countView's text.
     */
    private String counts[] = new String[]{"99", "66", "20", "10", "1"};
    private TextView countView;

    private SendGiftListener listener;

    /**
     * context must be an Activity, because loadBalance casts it. gifts must be non-null, because
     * the page count is computed from its size.
     */
    public SendGiftDialog(Context context, List<ProductInfo> gifts) {
        super(context, R.style.PopFromBottomDialog);

        this.context = context;

        window = getWindow();

        this.gifts = gifts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_gift);

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setWindowAnimations(R.style.PopFromBottomAnimation);
            window.setGravity(Gravity.BOTTOM);

            params = window.getAttributes();
            params.width = context.getResources().getDisplayMetrics().widthPixels;

            window.setAttributes(params);
        }else {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = context.getResources().getDisplayMetrics().heightPixels;
            window.setAttributes(params);
            window.setGravity(Gravity.RIGHT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        remainCoinView = (TextView) window.findViewById(R.id.gift_remain_coin);
        rechargeView = (TextView) window.findViewById(R.id.gift_recharge);
        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //充值
                Intent intent = new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
            }
        });

        pager = (ViewPager) findViewById(R.id.gift_view_pager);
        pagerAdapter = new GiftPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so their grids are not
        // rebuilt on every swipe.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Clearing the selection stops a page-relative index chosen on one page from being
                // combined with another page's number when sending.
                selectedIndex = -1;

                // instantiateItem tags each page with its position. That tag is how the new
                // current page is found here, so its grid can be redrawn without the check mark.
                View pageView = pager.findViewWithTag(position);
                if (pageView != null) {
                    GridView grid = (GridView) pageView.findViewWithTag(position);
                    ((GiftGridAdapter)grid.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        sendView = (TextView) findViewById(R.id.gift_send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the listener is told a send happened without a gift. The
                // dialog stays open in every branch.
                if (selectedIndex == -1 && listener != null) {
                    listener.onSendWithoutGift();
                }else {
                    // index of the selected gift across all pages
                    int absolutePosition = (int) (pager.getCurrentItem() * LOADED_GIFT_PAGE_SIZE + selectedIndex);
                    if (listener != null) {
                        String count = "1";
                        // Gifts whose type is "1" take the chosen count; all others are
                        // sent with "1".
                        if (gifts.get(absolutePosition).getType().equals("1")) {
                            // The count is the text last set from the popup, or the layout's
                            // initial text if no count was chosen.
                            count = countView.getText().toString();
                        }

                        // The product id sent is the gift's id.
                        listener.onGiftSend(gifts.get(absolutePosition).getId(), count);
                    }
                }
            }
        });

        countLayout = (LinearLayout) findViewById(R.id.choose_gift_count);
        rechargeLayout = findViewById(R.id.gift_recharge_layout);
        countView = (TextView) findViewById(R.id.send_gift_count);
        countLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                View countPopupView = LayoutInflater.from(context).inflate(R.layout.choose_count_popup_window,
                        null);
                ListView countList = (ListView) countPopupView.findViewById(R.id.count_list);
                countList.setAdapter(new CountAdapter());
                final PopupWindow popupWindow = new PopupWindow(countPopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);

                popupWindow.setTouchable(true);

                // A transparent background drawable is set so that the focusable popup can be
                // dismissed by touches outside it.
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
                // Measuring with unspecified specs gives the popup's wrap-content size before it
                // is shown, which the offsets below need.
                countPopupView.measure(0, 0);

                int vLeft = v.getLeft();
                int vTop = v.getTop();
                int vParentTop = rechargeLayout.getTop();

                // Centres the popup horizontally over the tapped view. For example, a view at left
                // 300 and 120 wide with a popup 80 wide gives xOff = 300 + 60 - 40 = 320.
                int xOff = vLeft + v.getMeasuredWidth() / 2 - countPopupView.getMeasuredWidth() / 2;
                // Adds the view's top to the recharge layout's top, then moves up by 10 pixels and
                // the popup's height, so the popup ends just above the view. For example, tops of
                // 20 and 900 with a popup 250 high give 20 + 900 - 10 - 250 = 660.
                int yOff = vTop + vParentTop - 10 - countPopupView.getMeasuredHeight();

                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xOff, yOff);
                countList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popupWindow.dismiss();
                        countView.setText(counts[position]);
                    }
                });
            }
        });

        loadBalance();
    }

    /**
     * onCreate calls this once, and it can be called again to refresh the balance. Parsing runs on
     * the callback's thread and only the text update is posted to the UI thread. A null parse
     * result or a failure leaves the view unchanged.
     */
    public void loadBalance() {
        LiveApi.fetchMcoin(new LiveApi.Callback() {
            @Override
            public void onSuccess(String result) {
                final MCoinInfo mCoinInfo = new Gson().fromJson(result, MCoinInfo.class);
                if (mCoinInfo != null) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            remainCoinView.setText(mCoinInfo.v.data.mcoin);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }

    public void setListener(SendGiftListener listener) {
        this.listener = listener;
    }

    /**
     * Only gifts of type "1" show the count chooser, matching the send handler, which reads the
     * count only for that type. giftType must be non-null.
     */
    private void updateCountVisibility(String giftType) {
        if (giftType.equals("1")) {
            countLayout.setVisibility(View.VISIBLE);
        }else {
            countLayout.setVisibility(View.GONE);
        }
    }

    private class GiftPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Rounds up so a partly filled last page still exists. For example, 13 gifts give
            // ceil(13 / 6.0) = ceil(2.17) = 3 pages, and an empty list gives 0.
            return (int) Math.ceil(gifts.size() / LOADED_GIFT_PAGE_SIZE);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view returned by instantiateItem; that view is also the key object
            // that isViewFromObject compares against.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = LayoutInflater.from(context).inflate(R.layout.item_send_gift, container,
                    false);
            GridView grid = (GridView) pageView.findViewById(R.id.gift_grid);

            // These are the page's bounds in the full list. For example, page 2 of 13 gifts gives
            // firstIndex 12 and lastIndex 18, which is clamped to 13, so the page holds one gift.
            int firstIndex = (int) (position * LOADED_GIFT_PAGE_SIZE);
            int lastIndex = (int) (position * LOADED_GIFT_PAGE_SIZE + LOADED_GIFT_PAGE_SIZE);

            if (lastIndex > gifts.size()) {
                lastIndex = gifts.size();
            }

            final List<ProductInfo> pageGifts = gifts.subList(firstIndex, lastIndex);
            final GiftGridAdapter giftGridAdapter = new GiftGridAdapter(pageGifts);
            grid.setAdapter(giftGridAdapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Cells past the page's gifts are empty, so taps on them are ignored and the
                    // current selection stays.
                    if (position < pageGifts.size()) {
                        selectedIndex = position;
                        // Redrawing the grid moves the check mark to the tapped cell.
                        giftGridAdapter.notifyDataSetChanged();

                        updateCountVisibility(pageGifts.get(position).getType());
                    }
                }
            });

            container.addView(pageView);
            // The tag is the page position, which the page-change listener uses to find this view.
            pageView.setTag(position);

            return pageView;
        }
    }

    private class GiftGridAdapter extends BaseAdapter {

        private List<ProductInfo> gifts;

        public GiftGridAdapter(List<ProductInfo> gifts) {
            this.gifts = gifts;
        }

        @Override
        public int getCount() {
            // There are always six cells, so every page fills its grid, even the last one. Cells
            // past the page's gift count get no gift data.
            return 6;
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
            GiftViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_grid, parent, false);
                // In landscape each cell is sized so that two rows fill the screen height minus
                // the landscape_gift_bottom dimension. For example, a 1080-pixel-high screen with
                // a 280-pixel dimension gives (1080 - 280) / 2 = 400 pixels per cell.
                if (context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    int height = (context.getResources().getDisplayMetrics().heightPixels
                    - (int)context.getResources().getDimension(R.dimen.landscape_gift_bottom)) / 2;
                    ViewGroup.LayoutParams params = convertView.getLayoutParams();
                    params.height = height;
                    convertView.setLayoutParams(params);
                }
                holder = new GiftViewHolder();
                holder.costView = (TextView) convertView.findViewById(R.id.gift_cost);
                holder.nameView = (TextView) convertView.findViewById(R.id.gift_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.gift_icon);
                holder.chosenView = (ImageView) convertView.findViewById(R.id.gift_chosen);
                convertView.setTag(holder);
            }else {
                holder = (GiftViewHolder) convertView.getTag();
            }

            // The check mark follows the page-relative selectedIndex. It is set in both branches
            // because recycled cells keep their last state.
            if (selectedIndex == position) {
                holder.chosenView.setVisibility(View.VISIBLE);
            }else {
                holder.chosenView.setVisibility(View.INVISIBLE);
            }

            if (position < gifts.size()) {
                holder.costView.setVisibility(View.VISIBLE);
                // The icon is shown from a locally downloaded file named after the icon URL, not
                // loaded from the network.
                String gifName = StringUtils.md5(gifts.get(position).getIconUrl());
                String gifUri = "file://" + new File(AnimationManager.getInstance().getDownloadDir(),
                        gifName).getAbsolutePath();
                ImageLoader.getInstance().displayImage(gifUri, holder.iconView);
                holder.costView.setText(gifts.get(position).getMcoin());
                holder.nameView.setText(gifts.get(position).getName());
            }else{
                // For an empty cell the cost view is hidden.
                holder.costView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class GiftViewHolder {
            TextView costView;
            TextView nameView;
            ImageView iconView;
            ImageView chosenView;
        }
    }

    /**
     * Shows each entry of the counts array as one text row. The popup's click listener maps the
     * tapped position back to the same array.
     */
    private class CountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return counts.length;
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
            CountViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_count, parent, false);
                holder = new CountViewHolder();
                holder.countView = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            }else {
                holder = (CountViewHolder) convertView.getTag();
            }

            holder.countView.setText(counts[position]);

            return convertView;
        }

        private class CountViewHolder {
            TextView countView;
        }
    }
}
