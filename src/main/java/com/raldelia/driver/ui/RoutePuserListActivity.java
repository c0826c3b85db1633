/*
 * Shows the passengers booked on one route and lets the driver manage them. The route arrives as a
 * JSON string extra, and its id scopes the order-list request and the refresh events. The orders
 * fill a RecyclerView through OrderAdapter, whose rows call back into the activity to dial a
 * passenger, cancel an order or take payment. Payment runs either as a QR code shown in a bottom
 * dialog or through the Alipay or WeChat SDK. Every payment path ends by posting message 9988 to
 * MyHandler, which asks whether payment finished and then reloads the list. Two boolean flags on
 * the activity keep list loads and payment dialogs from overlapping.
 */
package com.raldelia.driver.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.raldelia.driver.Constants;
import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.define.Event;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.ToastKit;
import com.raldelia.driver.utils.SMSUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutePuserListActivity extends AbstActivity {

    @BindView(R.id.tv_line)
    TextView tvLine;
    @BindView(R.id.tv_state)
    TextView tvState;


    @BindView(R.id.rv_order)
    RecyclerView rvOrder;

    LinearLayoutManager layoutManager;
    OrderAdapter orderAdapter;

    /**
     * Parsed from the "route" extra in initUI; doAddPuser reads its seat fields and passes it on
     * unchanged as a string.
     */
    JSONObject route;
    /**
     * Route id taken from route; it is sent as the "rid" request parameter and compared with
     * incoming refresh events.
     */
    String rid = "";
    /**
     * True while an order-list request is in flight, so that only one runs at a time.
     */
    boolean loading = false;
    /**
     * True while a payment dialog is open or being requested.
     */
    boolean dialogShowing = false;
    /**
     * Global expand/collapse state for every row; OrderAdapter reads it on each bind.
     */
    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_puser_list);
        // Registration must come before initUI so that refresh events posted during the first load
        // are not lost; onDestroy unregisters to balance it.
        EventBus.getDefault().register(this);
        ButterKnife.bind(nowActivity());
        // Only JSONException is caught here; a missing "route" extra or a missing source/target
        // object throws NullPointerException from requireNonNull instead.
        try {
            initUI();
        } catch (JSONException e) {
            ToastKit.showToastShort(nowActivity(), "数据解析失败");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteRefresh(Event.OrderListRefresh event) {
        // A refresh is ignored when it is for a different route, or when a load is already
        // running; in that case the running load's result stands.
        if (!loading && StringUtils.equals(rid, event.rid)) {
            doLoadOrders();
        }
    }

    void initUI() throws JSONException {
        route = new JSONObject(Objects.requireNonNull(getIntent().getStringExtra("route")));
        JSONObject source = route.optJSONObject("source");
        JSONObject target = route.optJSONObject("target");
        rid = route.optString("id");

        // Builds the header as "<source name> → <target name>" from the nested objects.
        tvLine.setText(String.format("%s → %s", Objects.requireNonNull(source).optString("name"), Objects.requireNonNull(target).optString("name")));

        layoutManager = new LinearLayoutManager(nowActivity(), LinearLayoutManager.VERTICAL, false);
        orderAdapter = new OrderAdapter(this);
        rvOrder.setAdapter(orderAdapter);
        rvOrder.setLayoutManager(layoutManager);

        // The first load happens here, after the adapter is attached, so setDatas always has a
        // list to draw into.
        doLoadOrders();
    }

    void doLoadOrders() {
        // Calls that arrive while loading is true are dropped, not queued; the flag is cleared
        // only in doFinish below.
        if (loading) return;
        loading = true;
        X.showLoading(nowActivity(), "正在刷新订单数据...");
        Http.create("/app/cj/du/order/list").param(Http.Param.create("rid", rid)).get(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result r) {
                // setDatas replaces the whole list, so a removed or cancelled order disappears
                // instead of staying in the list.
                orderAdapter.setDatas(r.getDatas());
            }

            @Override
            public void doFinish() {
                loading = false;
                X.hideLoading();
            }
        });
    }

    /**
     * 打电话
     */
    public void doCallService(String mob) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // press call and no call permission is needed.
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + mob));
        startActivity(phoneIntent);
    }

    public void toBack(View view) {
        finish();
    }

    public void doRefresh(View view) {
        // Flips the global state and rebinds every row; this also undoes any per-row toggles made
        // through llclickopen.
        isOpen = !isOpen;
        tvState.setText(isOpen ? "收起" : "展开");
        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        }
    }

    public void doAddPuser(View view) {
        // The capacity is the sum of two route fields; for example seats 3 and count 2 give 5, so
        // if existing orders already hold 5 adults and children, adding is refused.
        int seats = route.optInt("seats") + route.optInt("count");
        if (orderAdapter.getSeatCount() >= seats) {
            ToastKit.showToastShort(nowActivity(), "乘客订单已满，无法添加乘客");
            return;
        }
        Intent intent = new Intent(nowActivity(), RoutePuserAddActivity.class);
        intent.putExtra("route", route.toString());
        startActivity(intent);
    }

    /**
     * Created with the activity, on the main thread, so its messages are handled on the main
     * looper.
     */
    final MyHandler handler = new MyHandler(this);

    static class MyHandler extends Handler {
        /**
         * Weak, so messages still queued after the activity is gone do not keep it in memory;
         * handleMessage then does nothing.
         */
        private final WeakReference<RoutePuserListActivity> mActivity;

        public MyHandler(RoutePuserListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            RoutePuserListActivity activity = mActivity.get();
            if (activity == null) return;
            switch (msg.what) {
                case 3000:
                    break;
                // Posted after a QR dialog is dismissed or an SDK payment is started; both buttons
                // reload the orders, because the server holds the real paid state.
                case 9988:
                    X.showConfirmDialog(activity, "正在进行支付", "是否已完成支付?", (dialog, which) -> {
                        activity.doLoadOrders();
                        dialog.cancel();
                    }, (dialog, which) -> {
                        activity.doLoadOrders();
                        dialog.cancel();
                    });
                    break;
            }
        }
    }

    public void showPayqr(String id, String mob, boolean wb) {
        // Blocks a second payment request while one dialog is open; the flag is reset on dialog
        // cancel or on request error.
        if (dialogShowing) return;
        dialogShowing = true;

        Http.Param param = Http.Param.create();
        param.add("id", id);
        // wb picks the WeChat QR channel, and false picks the Alipay QR channel.
        param.add("cnl", wb ? "WXQR" : "ALIQR");
        param.add("appid", "YOUR_WECHAT_APP_ID");


        X.showLoading(this, "正在请求支付信息");
        Http.create("/app/cj/du/order/payqr").param(param).post(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result r) {
                Dialog dialog = new Dialog(nowActivity(), R.style.BottomDialog);
                View contentView = LayoutInflater.from(nowActivity()).inflate(R.layout.dialog_payqr, null);

                ((TextView) contentView.findViewById(R.id.tv_mob)).setText(mob);
                ((TextView) contentView.findViewById(R.id.tv_amt)).setText(r.getData().optString("amt"));
                ((TextView) contentView.findViewById(R.id.tv_expire)).setText(r.getData().optString("expire"));
                contentView.findViewById(R.id.ll_debug).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_debug).setOnClickListener(v -> finishPayment(r, v));

                // The response's "qr" field is a Base64 image that is drawn straight into the
                // dialog.
                X.loadImageWithBase64(contentView.findViewById(R.id.iv_qr), r.getData().optString("qr"));

                dialog.setContentView(contentView);
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                // Stretches the dialog to the full screen width; the layout params exist only
                // after setContentView, which is why that call comes first.
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                contentView.setLayoutParams(layoutParams);
                Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                // Cancelling, by touching outside or pressing back, frees the flag and then
                // triggers the 9988 confirm prompt and reload.
                dialog.setOnCancelListener(d -> {
                    dialogShowing = false;
                    handler.sendEmptyMessage(9988);
                });
                dialog.show();

            }

            private void finishPayment(Http.Result r, View view) {
                Http.create("/dev/payment/finish").param(Http.Param.create("pid", r.getData().optString("pid"))).get(new Http.Cb(nowActivity()) {
                    @Override
                    public void doSuccess(Http.Result r) {
                        ToastKit.showToastShort(context, r.getCode() == 0 ? "支付成功" : "支付失败");
                    }
                });
            }

            @Override
            public void doError(Http.Result r, RuntimeException e) {
                X.hideLoading();
                // Only this error path, or a cancelled dialog, resets the flag; a failed request
                // would otherwise block every later payment.
                dialogShowing = false;
            }

            @Override
            public void doFinish() {
                X.hideLoading();
            }
        });
    }

    public void showPaydf(String id, String mob, String amt) {
        if (dialogShowing) return;
        dialogShowing = true;
        Dialog dialog = new Dialog(nowActivity(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(nowActivity()).inflate(R.layout.dialog_paydf, null);

        ((TextView) contentView.findViewById(R.id.tv_mob)).setText(mob);
        ((TextView) contentView.findViewById(R.id.tv_amt)).setText(amt);

        contentView.findViewById(R.id.ll_alipay).setOnClickListener(v -> {
            Http.Param param = Http.Param.create();
            param.add("id", id);
            param.add("cnl", "ALIPAY");
            X.showLoading(this, "正在请求支付信息");
            Http.create("/app/cj/du/order/pay").param(param).post(new Http.Cb(nowActivity()) {
                @Override
                public void doSuccess(Http.Result r) {
                    // The confirm prompt is queued before the SDK opens, so it is already waiting
                    // when the user comes back from the payment app.
                    handler.sendEmptyMessage(9988);
                    String info = Objects.requireNonNull(r.getData().optJSONObject("alipay")).optString("info");
                    // payV2 is run on a worker thread, and its result map is handed back to the
                    // main thread as message 3000.
                    new Thread(() -> {
                        PayTask alipay = new PayTask(nowActivity());
                        Map<String, String> result = alipay.payV2(info, true);
                        Message msg = new Message();
                        msg.what = 3000;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }).start();
                    // Cancelling the chooser fires its cancel listener, which clears the
                    // activity's dialog flag.
                    dialog.cancel();
                }

                @Override
                public void doFinish() {
                    X.hideLoading();
                }
            });
        });
        contentView.findViewById(R.id.ll_wxpay).setOnClickListener(v -> {
            Http.Param param = Http.Param.create();
            param.add("id", id);
            param.add("cnl", "WXPAY");
            param.add("appid", "YOUR_WECHAT_APP_ID");
            X.showLoading(this, "正在请求支付信息");
            Http.create("/app/cj/du/order/pay").param(param).post(new Http.Cb(nowActivity()) {
                @Override
                public void doSuccess(Http.Result r) {
                    handler.sendEmptyMessage(9988);
                    JSONObject wxpay = r.getData().optJSONObject("wxpay");
                    // The PayReq fields are copied one for one from the server's "wxpay" object;
                    // the server builds and signs them, and the app only forwards them.
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

                    msgApi.registerApp("YOUR_WECHAT_APP_ID");

                    PayReq req = new PayReq();
                    req.appId = wxpay.optString("appid");
                    req.partnerId = wxpay.optString("partnerid");
                    req.prepayId = wxpay.optString("prepayid");
                    req.packageValue = wxpay.optString("package");
                    req.nonceStr = wxpay.optString("noncestr");
                    req.timeStamp = wxpay.optString("timestamp");
                    req.sign = wxpay.optString("sign");

                    msgApi.sendReq(req);

                    dialog.cancel();
                }

                @Override
                public void doFinish() {
                    X.hideLoading();
                }
            });
        });
        dialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Unlike the QR dialog, cancelling here does not post 9988, because no payment has started
        // yet.
        dialog.setOnCancelListener(d -> dialogShowing = false);
        dialog.show();

    }

    /**
     * Shows one row per order, or a single placeholder row when there are none, and sends row
     * actions back to the owning activity.
     */
    public static class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int ITEM_EMTPY = 0;
        private final static int ITEM_NEW = 1;

        /**
         * Orders in display order: unpaid first. Entries that are not objects in the server array
         * come through optJSONObject as null.
         */
        private final List<JSONObject> datas = new ArrayList<>();

        final RoutePuserListActivity activity;

        public OrderAdapter(RoutePuserListActivity activity) {
            this.activity = activity;
        }

        public void appendDatas(JSONArray datas) {
            for (int i = 0; i < datas.length(); i++) {
                this.datas.add(datas.optJSONObject(i));
            }
            // Collections.sort is stable, so [paid A, unpaid B, paid C] becomes [B, A, C], and the
            // server order is kept within each group.
            Collections.sort(this.datas, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    boolean p1 = o1.optBoolean("paid");
                    boolean p2 = o2.optBoolean("paid");
                    // Orders whose paid states differ are placed unpaid first; all other pairs
                    // compare as equal, so their order is kept.
                    if (p1 ^ p2) return p1 ? 1 : -1;
                    return 0;
                }
            });
            OrderAdapter.this.notifyDataSetChanged();
        }

        public void setDatas(JSONArray datas) {
            this.datas.clear();
            this.appendDatas(datas);
        }

        @Override
        public int getItemCount() {
            // Reports at least one item, so that an empty list still shows the placeholder row.
            return Math.max(datas.size(), 1);
        }

        /**
         * Counts adults plus children across all loaded orders; for example {adult 2, child 1} and
         * {adult 1} give 4.
         */
        public int getSeatCount() {
            int count = 0;
            for (JSONObject order : datas) {
                count += order.optInt("adult") + order.optInt("child");
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type depends only on whether the list is empty, not on position, which
            // matches the single placeholder row.
            if (datas.isEmpty()) return ITEM_EMTPY;
            return ITEM_NEW;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_EMTPY) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puser_order_empty, parent, false)) {
                };
            }
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puser_order_info, parent, false));
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The placeholder holder has no fields to fill.
            if (!(holder instanceof ItemViewHolder)) return;
            JSONObject order = datas.get(position);
            ItemViewHolder vh = (ItemViewHolder) holder;
            // Each row's position is stored as a tag, and the click handlers read it back when
            // clicked, so they use the order at that position then.
            vh.itemView.setTag(position);
            vh.llCancel.setTag(position);
            vh.llDf.setTag(position);
            vh.llAlipay.setTag(position);
            vh.llWxpay.setTag(position);
            // The cancel action is shown only when the order's "cdel" flag is true; INVISIBLE
            // keeps its space so the row layout does not shift.
            if (!order.optBoolean("cdel")) {
                vh.llCancel.setVisibility(View.INVISIBLE);
            } else {
                vh.llCancel.setVisibility(View.VISIBLE);
            }
            if (order.optBoolean("paid")) {
                // Paid orders hide all payment actions.
                vh.llActions.setVisibility(View.GONE);
                vh.tvNopay.setText("已支付");
                vh.tvNopay.setTextColor(Color.parseColor("#ff2f75fe"));
            } else {
                vh.llActions.setVisibility(View.VISIBLE);
                vh.tvNopay.setText("未支付");
                vh.tvNopay.setTextColor(Color.parseColor("#ffff9100"));
            }
            // Each rebind resets the row's detail section to the activity's global isOpen state.
            if (activity.isOpen) {
                vh.llopen.setVisibility(View.VISIBLE);
                vh.ivState.setImageResource(R.mipmap.ic_arrow_up);
            } else {
                vh.llopen.setVisibility(View.GONE);
                vh.ivState.setImageResource(R.mipmap.ic_arrow_down);
            }


            vh.tvMob.setText(order.optString("mob"));
            vh.tvSource.setText(String.format("%s · %s", order.optString("sname"), order.optString("saddr")));
            vh.tvTarget.setText(String.format("%s · %s", order.optString("tname"), order.optString("taddr")));
            vh.tvSeat.setText(String.format("%s 人", order.optString("adult")));
            vh.tvMemo.setText(StringUtils.defaultIfBlank(order.optString("memo"), "暂无订单备注"));

            vh.tvMob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    X.showLoading(activity, "请求拨打电话中...");
                    // Asks the server for a number to dial by order id, with fixed identity and
                    // business tags, instead of using the "mob" text shown on the row.
                    Http.create("/app/base/comm/vmob")
                            .param(Http.Param.create("oid", order.optString("id")).add("idt", "DUser").add("biz", "CJ"))
                            .post(new Http.Cb(activity) {
                                @Override
                                public void doSuccess(Http.Result r) {
                                    activity.doCallService(r.getData().optString("mob"));
                                }

                                @Override
                                public void doFinish() {
                                    X.hideLoading();
                                }
                            });
                }
            });
            vh.llCancel.setOnClickListener(v -> {
                int tag = (int) v.getTag();
                // The order is looked up again from the tag at click time; a non-object array
                // entry gives null and the click is ignored.
                JSONObject clickedOrder = datas.get(tag);
                if (clickedOrder == null) return;
                X.showAlertDialog(activity, "提示", "是否取消订单？", (dialog, which) -> {
                    X.showLoading(activity, "正在提交请求");
                    Http.create("/app/cj/du/order/cancel")
                            .param(Http.Param.create("id", clickedOrder.optString("id"))
                                    .add("memo", "司机取消"))
                            .post(new Http.Cb(activity) {
                                @Override
                                public void doSuccess(Http.Result r) {
                                    // After a cancel, this list reloads and a RouteRunningRefresh
                                    // is posted for the same rid, so other screens showing this
                                    // route update too.
                                    activity.doLoadOrders();
                                    Event.RouteRunningRefresh refresh = new Event.RouteRunningRefresh();
                                    refresh.rid = activity.rid;
                                    EventBus.getDefault().post(refresh);
                                }

                                @Override
                                public void doFinish() {
                                    X.hideLoading();

                                }
                            });
                });
            });

            vh.llDf.setOnClickListener(v -> {
                int tag = (int) v.getTag();
                JSONObject clickedOrder = datas.get(tag);
                if (clickedOrder == null) return;
                activity.showPaydf(clickedOrder.optString("id"), clickedOrder.optString("mob"), clickedOrder.optString("pamt"));

            });
            vh.llAlipay.setOnClickListener(v -> {
                int tag = (int) v.getTag();
                JSONObject clickedOrder = datas.get(tag);
                if (clickedOrder == null) return;
                activity.showPayqr(clickedOrder.optString("id"), clickedOrder.optString("mob"), false);
            });
            vh.llWxpay.setOnClickListener(v -> {
                // The WeChat package must be installed before a WeChat QR is requested.
                if (!SMSUtil.isAppInstalled(activity, Constants.WECHAT)) {
                    ToastKit.showToastLong(activity, "请安装微信...");
                    return;
                }
                int tag = (int) v.getTag();
                JSONObject clickedOrder = datas.get(tag);
                if (clickedOrder == null) return;
                activity.showPayqr(clickedOrder.optString("id"), clickedOrder.optString("mob"), true);
            });

            // Toggles only this row's detail section, without changing isOpen; the next full
            // rebind overrides the toggle.
            vh.llclickopen.setOnClickListener(v -> {
                if (vh.llopen.getVisibility() == View.GONE) {
                    vh.llopen.setVisibility(View.VISIBLE);
                    vh.ivState.setImageResource(R.mipmap.ic_arrow_up);
                } else {
                    vh.llopen.setVisibility(View.GONE);
                    vh.ivState.setImageResource(R.mipmap.ic_arrow_down);
                }
            });


        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.iv_state)
            ImageView ivState;
            @BindView(R.id.tv_mob)
            TextView tvMob;
            @BindView(R.id.tv_nopay)
            TextView tvNopay;
            @BindView(R.id.tv_seat)
            TextView tvSeat;
            @BindView(R.id.tv_source)
            TextView tvSource;
            @BindView(R.id.tv_target)
            TextView tvTarget;
            @BindView(R.id.tv_memo)
            TextView tvMemo;
            @BindView(R.id.ll_actions)
            LinearLayout llActions;

            @BindView(R.id.ll_cancel)
            LinearLayout llCancel;
            @BindView(R.id.ll_df)
            LinearLayout llDf;
            @BindView(R.id.ll_alipay)
            LinearLayout llAlipay;
            @BindView(R.id.ll_wxpay)
            LinearLayout llWxpay;
            @BindView(R.id.ll_click_open)
            LinearLayout llclickopen;
            @BindView(R.id.ll_open)
            LinearLayout llopen;

            ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
