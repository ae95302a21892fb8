/*
 * Shows the recharge combos and the current coin balance, then takes the user from picking a combo
 * to paying for it through WeChat or Alipay. On create it wires the views and fetches the combo
 * list and the balance from LiveApi. Tapping a combo opens a confirm dialog. The payment route
 * chosen there creates a server order, stores the combo in selectedCombo and passes the order JSON
 * to the matching SDK. Alipay results come back as a Handler message, and any EmptyNetworkEvent on
 * the default EventBus runs the same success path, which reads selectedCombo to raise the shown
 * balance and name the combo.
 */
package com.solnevia.android.live.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.solnevia.android.live.R;
import com.solnevia.android.live.network.LiveApi;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.server.AliPayOrderInfo;
import com.solnevia.android.live.domain.server.ComboInfo;
import com.solnevia.android.live.domain.server.MCoinInfo;
import com.solnevia.android.live.domain.server.WeChatPayOrderInfo;
import com.solnevia.android.live.event.EmptyNetworkEvent;
import com.solnevia.android.live.app.runtime.BusinessLogManager;
import com.solnevia.android.live.util.AliPayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class RechargeActivity extends BaseActivity {

    /**
     * Tag attached to every BusinessLogManager entry written by this activity.
     */
    private static final String TAG = "RechargeActivity";

    private ImageView backButton;
    private ListView comboList;
    private ComboAdapter comboAdapter;
    private TextView expenseRecordView;
    private TextView mCoinView;
    private ProgressBar progressBar;
    /**
     * Combo of the last order that was created successfully. It is set just before an SDK is
     * launched and read by showSuccessDialog for its coin amount and name, so it stays null until
     * an order has gone through.
     */
    private com.solnevia.android.live.domain.model.ShareInfo2 selectedCombo;
    /**
     * Backing list for ComboAdapter. It is only replaced on the UI thread in loadCombos, and both
     * row clicks and getView index it directly.
     */
    private List<com.solnevia.android.live.domain.model.ShareInfo2> combos = new LinkedList<com.solnevia.android.live.domain.model.ShareInfo2>();
    private BusinessLogManager logger = BusinessLogManager.getInstance();

    /**
     * WeChat API handle built for the configured app id and reused for each pay request.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        // Registration lets onEventMainThread receive events. It is paired with the unregister in
        // onDestroy; without that, the bus would keep a reference to this activity.
        EventBus.getDefault().register(this);

        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WECHAT_APP_ID);

        backButton = (ImageView) findViewById(R.id.recharge_back);
        expenseRecordView = (TextView) findViewById(R.id.recharge_to_expense_record);
        mCoinView = (TextView) findViewById(R.id.recharge_m_coin);
        progressBar = (ProgressBar) findViewById(R.id.recharge_progress);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        expenseRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent expenseIntent = new Intent(RechargeActivity.this, ExpenseRecordActivity.class);
                // Flags this launch as coming from the recharge screen.
                expenseIntent.putExtra("fromRecharge", true);
                startActivity(expenseIntent);
            }
        });

        comboList = (ListView) findViewById(R.id.recharge_combo_list);
        comboAdapter = new ComboAdapter();
        comboList.setAdapter(comboAdapter);
        comboList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes combos directly because the adapter's getItem returns null.
                // The dialog receives the combo and hands it back to whichever payment callback
                // the user picks.
                RechargeConfirmDialog rechargeDialog = new RechargeConfirmDialog(RechargeActivity.this, combos.get(position));
                rechargeDialog.show();
                rechargeDialog.setListener(new RechargeConfirmDialog.RechargeListener() {
                    @Override
                    public void onWeChatRecharge(final com.solnevia.android.live.domain.model.ShareInfo2 item) {
                        // Stays visible until the order request answers, whether it succeeds or
                        // fails.
                        progressBar.setVisibility(View.VISIBLE);
                        // false requests a WeChat order, true an Alipay order
                        LiveApi.createOrder(item.getId(), false,
                                new LiveApi.Callback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // Hiding is posted to the UI thread because views may only
                                        // be touched there. The rest of this callback runs on
                                        // whatever thread delivered it.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });

                                        // Set before the SDK starts, so that a later success event
                                        // finds the combo that was paid for.
                                        selectedCombo = item;
                                        startWeixinPay(response);
                                        logger.logInfo(TAG, "Click to Start Weixin Pay Request");
                                    }

                                    @Override
                                    public void onFailure(int errorCode, final String errMsg) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });

                                        // A failure is only logged: the user sees the spinner
                                        // disappear and gets no message.
                                        logger.logError(TAG, "Error on Click to Start Weixin Pay Request, errMsg=" + errMsg);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onAlipayRecharge(final com.solnevia.android.live.domain.model.ShareInfo2 item) {
                        progressBar.setVisibility(View.VISIBLE);
                        LiveApi.createOrder(item.getId(), true,
                                new LiveApi.Callback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });

                                        selectedCombo = item;
                                        // startAliPay waits on the Alipay SDK until the payment
                                        // flow ends, then hands the result to handler.
                                        startAliPay(response);
                                        logger.logInfo(TAG, "Click to Start AliPay Request");
                                    }

                                    @Override
                                    public void onFailure(int errorCode, final String errMsg) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });

                                        logger.logError(TAG, "Error on Click to Start AliPay Request, errMsg=" + errMsg);
                                    }
                                }
                        );
                    }
                });
            }
        });

        loadCombos();
        loadMCoin();
    }

    /**
     * Fetches the combos, maps the JSON through DomainMapper and swaps the result into combos. A
     * failed request is ignored and leaves the list as it was.
     */
    private void loadCombos() {
        LiveApi.fetchRechargeCombos(new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                ComboInfo info = gson.fromJson(response, ComboInfo.class);
                // A null mapping result leaves the current list unchanged. The refresh below still
                // runs in that case. The list is changed on the UI thread, where the list view
                // reads it.
                final List<com.solnevia.android.live.domain.model.ShareInfo2> comboModels = DomainMapper.toCombos(info);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (comboModels != null) {
                            combos.clear();
                            combos.addAll(comboModels);
                        }
                        comboAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
            }
        });
    }

    /**
     * Writes the server's coin value unchanged into mCoinView, and showSuccessDialog later parses
     * that text as a float. Only the outer parsed object is null-checked. A failed request leaves
     * the view as it was.
     */
    private void loadMCoin() {
        LiveApi.fetchMcoin(new LiveApi.Callback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                final MCoinInfo mCoinInfo = gson.fromJson(response, MCoinInfo.class);
                if (mCoinInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCoinView.setText(mCoinInfo.v.data.mcoin);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
            }
        });
    }

    /**
     * Parses the order JSON into a WeChat PayReq, copying the server fields one to one with a
     * fixed package value, and hands it to the WeChat client. The payment result does not return
     * to this method.
     */
    private void startWeixinPay(String response) {
        Gson gson = new Gson();
        WeChatPayOrderInfo orderInfo = gson.fromJson(response, WeChatPayOrderInfo.class);
        WeChatPayOrderInfo.Info payInfo = orderInfo.v.data;

        PayReq req = new PayReq();
        req.appId = payInfo.appid;
        req.partnerId = payInfo.partnerid;
        req.prepayId = payInfo.prepayid;
        req.nonceStr = payInfo.noncestr;
        req.timeStamp = payInfo.timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = payInfo.paysign;

        // Registers the app id with the WeChat client before the request is sent.
        wxApi.registerApp(AppConfig.WECHAT_APP_ID);
        wxApi.sendReq(req);

        logger.logInfo(TAG, "Start Weixin Pay Request");
    }

    /**
     * Runs the Alipay SDK's pay call, which returns the raw result string once the payment flow
     * ends; passing true lets the SDK show its loading view. The string is then sent to handler as
     * an ALI_PAY_MSG, so it is parsed on the handler's thread.
     */
    private void startAliPay(String response) {
        Gson gson = new Gson();
        AliPayOrderInfo orderInfo = gson.fromJson(response, AliPayOrderInfo.class);

        String orderInfo2 = orderInfo.v.data;
        PayTask alipay = new PayTask(RechargeActivity.this);
        String result = alipay.pay(orderInfo2, true);
        Message msg = new Message();
        msg.what = ALI_PAY_MSG;
        msg.obj = result;
        handler.sendMessage(msg);

        logger.logInfo(TAG, "Start AliPay Request");
    }

    /**
     * Message code for Alipay results sent to handler.
     */
    private static final int ALI_PAY_MSG = 1;

    /**
     * Created together with the activity, so it binds to the UI thread's looper, and handleMessage
     * can show toasts and dialogs directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY_MSG:
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    payResult.parse();

                    String resultStatus = payResult.getResultStatus();
                    // A status of "9000" counts as paid and opens the success dialog. "8000" only
                    // tells the user the result is still being confirmed. Any other status, null
                    // included, is reported as a failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        logger.logInfo(TAG, "AliPay Request Success, resultStatus=" + resultStatus);
                        showSuccessDialog();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            logger.logError(TAG, "AliPay Request Holding, resultStatus=" + resultStatus);
                        } else {
                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            logger.logError(TAG, "AliPay Request Failed, resultStatus=" + resultStatus);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * EventBus calls this on the main thread for each EmptyNetworkEvent posted while the activity
     * is registered. It runs the success path without inspecting the event, so selectedCombo has
     * to be set already.
     */
    public void onEventMainThread(EmptyNetworkEvent event) {
        showSuccessDialog();
    }

    private void showSuccessDialog() {
        // This is a local estimate: shown balance plus combo coins. For example, 120 plus 60 gives
        // "180.0". Before loadMCoin has filled the balance in (it failed or has not returned),
        // there is nothing to add to, so the balance is fetched again instead.
        if (mCoinView.getText().length() == 0) {
            loadMCoin();
        } else {
            // Both texts are parsed as floats, so the result always shows a decimal part. A
            // balance text that is not numeric makes Float.valueOf throw.
            float newCoin = Float.valueOf(mCoinView.getText().toString()) + Float.valueOf(selectedCombo.getMCoin());
            mCoinView.setText(String.valueOf(newCoin));
        }

        final Dialog dialog = new Dialog(RechargeActivity.this, R.style.PopFromBottomDialog);
        dialog.setContentView(R.layout.dialog_recharge_success);
        Window window = dialog.getWindow();
        TextView iKnowView = (TextView) window.findViewById(R.id.recharge_i_know);
        TextView comboNameView = (TextView) window.findViewById(R.id.recharge_combo_name);
        // Fills the paid combo's name into the success string resource.
        comboNameView.setText(getResources().getString(R.string.recharge_success, selectedCombo.getName()));
        iKnowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Adapter over combos. getItem and getItemId return placeholders, so callers read combos by
     * position instead.
     */
    private class ComboAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return combos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled rows are reused through the holder tag, so the two text views are looked up
         * only when a row is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ComboViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(RechargeActivity.this).inflate(R.layout.item_combo_list, parent, false);
                holder = new ComboViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.combo_name);
                holder.costView = (TextView) convertView.findViewById(R.id.combo_cost);
                convertView.setTag(holder);
            } else {
                holder = (ComboViewHolder) convertView.getTag();
            }

            holder.nameView.setText(combos.get(position).getName());
            // The price is parsed as an integer and divided by 100 in integer arithmetic, so 600
            // shows "6元" and 650 also shows "6元".
            holder.costView.setText(Integer.valueOf(combos.get(position).getPrice()) / 100 + "元");

            return convertView;
        }

        class ComboViewHolder {
            TextView nameView;
            TextView costView;
        }
    }

}
