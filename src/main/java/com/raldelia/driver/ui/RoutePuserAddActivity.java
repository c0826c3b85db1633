/*
 * Creates a passenger order by hand on an existing route. onCreate parses the route from the
 * "route" intent extra, shows its departure time and requests that day's line configs. Only
 * configs whose "back" flag matches the route's are kept, and one of them becomes the current
 * price and station pair. Pickup and drop-off points come back from PoiQueryActivity through
 * onActivityResult, and once both are set a server-computed unit price replaces the config price.
 * The seat choice, the line picker dialog and these results all end in calcAmount, which redraws
 * the total; doSave posts the order and broadcasts an OrderListRefresh event.
 */
package com.raldelia.driver.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.define.Event;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.RegexpKit;
import com.raldelia.driver.kit.ToastKit;
import com.raldelia.driver.utils.NumberFormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【车主】手工添加乘客订单
 */
public class RoutePuserAddActivity extends AbstActivity {
    @BindView(R.id.tv_source)
    TextView tvSource;
    @BindView(R.id.tv_target)
    TextView tvTarget;
    @BindView(R.id.tv_depart)
    TextView tvDepart;
    @BindView(R.id.tv_saddr)
    TextView tvSaddr;
    @BindView(R.id.tv_taddr)
    TextView tvTaddr;
    @BindView(R.id.et_mob)
    EditText etMob;
    @BindView(R.id.rg_seat)
    RadioGroup rgSeat;
    @BindView(R.id.et_memo)
    EditText etMemo;
    @BindView(R.id.ll_price)
    LinearLayout llPrice;
    @BindView(R.id.tv_price)
    TextView tvPrice;

    /**
     * route is the parsed intent extra; price is the chosen config, and source and target are its
     * station objects; configs holds only the configs whose direction matches the route, filled by
     * the config request.
     */
    JSONObject route, price, source, target;
    List<JSONObject> configs;
    boolean dialogShowing = false;
    /**
     * Rebuilt on every doSelectLine; calcAmount cancels it while it shows, so picking a row closes
     * the picker.
     */
    private Dialog bottomDialog;

    /**
     * rid comes from the route, and sid and tid from the chosen config; saddr/sloc and taddr/tloc
     * come from the point pickers. doSave refuses to post while the mobile, sloc or tloc is blank.
     */
    String rid = "", mob = "", sid = "", tid = "",
            saddr = "", sloc = "", taddr = "", tloc = "", memo = "", rmob = "";
    /**
     * adult is the seat count chosen in rgSeat (1 to 3) and multiplies every displayed price;
     * child and thing are sent with the order as they stand.
     */
    int adult = 1, child = 0, thing = 0;
    /**
     * -1 means no server price has been fetched. refreshMoney sets it, and choosing another config
     * resets it to -1, so calcAmount falls back to the config's "adult" price.
     */
    private double finalPrice = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_puser_add);
        // Binding runs after setContentView so the lookups find the inflated views.
        ButterKnife.bind(nowActivity());
        try {
            initUI();
        } catch (JSONException e) {
            ToastKit.showToastShort(nowActivity(), "数据解析失败");
            finish();
        }
    }

    void initUI() throws JSONException {
        route = new JSONObject(Objects.requireNonNull(getIntent().getStringExtra("route")));
        rid = route.optString("id");
        if (StringUtils.isBlank(rid)) {
            ToastKit.showToastShort(nowActivity(), "数据解析失败");
            finish();
            return;
        }
        // dtime is in seconds, so it is multiplied by 1000 to get the milliseconds that Date
        // expects.
        tvDepart.setText(DateFormatUtils.format(new Date(route.optLong("dtime") * 1000), "yyyy-MM-dd HH:mm"));
        Http.Param param = Http.Param.create();
        param.add("lid", route.optString("lid"));
        // The configs are requested for the calendar day of the departure, formatted from the same
        // dtime.
        param.add("day", DateFormatUtils.format(new Date(route.optLong("dtime") * 1000), "yyyy-MM-dd"));
        Http.create("/app/cj/base/line/config")
                .param(param).get(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result result) {
                configs = new ArrayList<>();
                if (result.getDatas() != null){
                    for (int i = 0; i < result.getDatas().length(); i++) {
                        JSONObject jo = result.getDatas().optJSONObject(i);
                        // optBoolean yields false when "back" is absent, so configs without the
                        // flag count as outbound.
                        if (jo != null && jo.optBoolean("back") == route.optBoolean("back")){
                            configs.add(jo);
                        }
                    }
                }
                if (configs.isEmpty()) {
                    ToastKit.showToastShort(nowActivity(), "数据解析失败");
                    finish();
                    return;
                }
                // If several configs are flagged main, the last one wins; if none is flagged, the
                // first matching config is used.
                for (JSONObject jo : configs) {
                    if (jo.optBoolean("main")) {
                        price = jo;
                    }
                }
                if (price == null) {
                    price = configs.get(0);
                }
                source = price.optJSONObject("source");
                target = price.optJSONObject("target");
                // A config without a source or target object throws here, inside the callback.
                tvSource.setText(Objects.requireNonNull(source).optString("name"));
                tvTarget.setText(Objects.requireNonNull(target).optString("name"));

                sid = source.optString("id");
                tid = target.optString("id");
                calcAmount();
            }
        });

        // A checkedId other than the three buttons leaves adult unchanged but still recomputes.
        rgSeat.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_1) {
                adult = 1;
            } else if (checkedId == R.id.rb_2) {
                adult = 2;
            } else if (checkedId == R.id.rb_3) {
                adult = 3;
            }
            calcAmount();
        });

    }

    /**
     * Shows the total as unit price times adult. Without a server price, an "adult" of "30-40"
     * with 2 seats shows "60.00 - 80.00", and "35" shows "70.00". With finalPrice 35.5 the result
     * is not rescaled, so 2 seats show "71.0".
     */
    void calcAmount(){
        // Cancelling here closes the line picker right after a row tap, since the adapter calls
        // this method.
        if (bottomDialog != null && bottomDialog.isShowing()){
            bottomDialog.cancel();
        }
        // Nothing is shown until the config request has chosen a price.
        if (price == null) {
            return;
        }
        if (finalPrice == -1) {
            String adultText = price.optString("adult");
            if (adultText.contains("-")) {
                String[] bounds = adultText.split("-");
                BigDecimal low = BigDecimal.valueOf(Double.parseDouble(bounds[0]));
                BigDecimal high = BigDecimal.valueOf(Double.parseDouble(bounds[1]));
                llPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(low.multiply(BigDecimal.valueOf(adult)).setScale(2, BigDecimal.ROUND_HALF_UP).toString() +
                        " - " +
                        high.multiply(BigDecimal.valueOf(adult)).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                );
            } else {
                BigDecimal unitPrice = BigDecimal.valueOf(Double.parseDouble(adultText));
                llPrice.setVisibility(View.VISIBLE);
                tvPrice.setText(unitPrice.multiply(BigDecimal.valueOf(adult)).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            }
        } else {
            BigDecimal unitPrice = BigDecimal.valueOf(finalPrice);
            llPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(unitPrice.multiply(BigDecimal.valueOf(adult)).toString());
        }
    }

    public void toBack(View v) {
        finish();
    }

    /**
     * Blocks a second order post while a request is in flight. refreshMoney also sets it, so a
     * save tapped during a price request is dropped; each doFinish clears it.
     */
    boolean loading = false;

    public void doSave(View v) {
        mob = etMob.getText().toString();
        if (StringUtils.isBlank(rid) || StringUtils.isBlank(sid) || StringUtils.isBlank(tid)) {

        } else if (StringUtils.isBlank(mob) || !RegexpKit.verifyMobile(mob)) {
            ToastKit.showToastShort(nowActivity(), "请填写正确的乘客手机号码");
        } else if (StringUtils.isBlank(tloc) || StringUtils.isBlank(sloc)) {
            ToastKit.showToastShort(nowActivity(), "请选择出发和到达地点");
        } else {
            // The in-flight check comes after validation so validation toasts still show during a
            // request.
            if (loading){
                return;
            }
            loading = true;
            Http.Param param = Http.Param.create();
            param.add("rid", rid);
            param.add("mob", mob);
            param.add("sid", sid);
            param.add("tid", tid);
            param.add("saddr", saddr);
            param.add("sloc", sloc);
            param.add("taddr", taddr);
            param.add("tloc", tloc);
            param.add("memo", etMemo.getText().toString());
            param.add("adult", adult);
            param.add("child", child);
            param.add("thing", thing);
            param.add("rmob", rmob);
            X.showLoading(nowActivity());
            Http.create("/app/cj/du/order/create")
                    .param(param).post(new Http.Cb(nowActivity()) {
                @Override
                public void doSuccess(Http.Result result) {
                    X.hideLoading();
                    // Only code 0 refreshes the list and closes the screen; on other codes the
                    // form stays filled for another try.
                    if (result.getCode() == 0) {
                        Event.OrderListRefresh event = new Event.OrderListRefresh();
                        // The event carries the new order id and route id so the order list can
                        // refresh.
                        event.oid = result.getData().optString("id");
                        event.rid = rid;
                        EventBus.getDefault().post(event);
                        finish();
                    }
                }

                @Override
                public void doFinish() {
                    super.doFinish();
                    loading = false;
                    X.hideLoading();
                }
            });


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here without recalculating the price.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 999 and 998 are the request codes that doSelectSource and doSelectTarget use for the
        // pickup and drop-off points.
        if (requestCode == 999 && data != null) {
            saddr = data.getStringExtra("addr");
            sloc = data.getStringExtra("loc");
            tvSaddr.setText(saddr);
        }
        if (requestCode == 998 && data != null) {
            taddr = data.getStringExtra("addr");
            tloc = data.getStringExtra("loc");
            tvTaddr.setText(taddr);
        }
        // Runs after either point changes, but refreshMoney only requests a price once both sloc
        // and tloc are set.
        refreshMoney();
    }

    /**
     * Posts both stations, the line, both points and the departure day to get the unit price "ap".
     * The shown total uses the unrounded "ap" times adult, while finalPrice stores the value from
     * NumberFormatUtils.rounds for later seat changes through calcAmount.
     */
    private void refreshMoney() {
        if (!TextUtils.isEmpty(tloc) && !TextUtils.isEmpty(sloc)) {
            loading = true;
            Http.Param param = Http.Param.create();
            param.add("sid", sid);
            param.add("lid", route.optString("lid"));
            param.add("tid", tid);
            param.add("sloc", sloc);
            param.add("tloc", tloc);
            param.add("day", DateFormatUtils.format(new Date(route.optLong("dtime") * 1000), "yyyy-MM-dd"));
            X.showLoading(nowActivity());
            Http.create("/comm/data/cj/price/calc")
                    .param(param).post(new Http.Cb(nowActivity()) {
                @Override
                public void doSuccess(Http.Result result) {
                    X.hideLoading();
                    if (result.getCode() == 0) {
                        BigDecimal unitPrice = BigDecimal.valueOf(Double.parseDouble(result.getData().optString("ap")));
                        llPrice.setVisibility(View.VISIBLE);
                        finalPrice = NumberFormatUtils.rounds(Double.parseDouble(result.getData().optString("ap")));
                        tvPrice.setText(unitPrice.multiply(BigDecimal.valueOf(adult)).toString());
                    }
                }

                @Override
                public void doFinish() {
                    super.doFinish();
                    loading = false;
                    X.hideLoading();
                }
            });
        }
    }

    public void doSelectSource(View v) {
        // Does nothing before the line config has loaded.
        if (source == null) return;
        // The picker gets the line, the station id, code and area name to search within; its
        // result comes back with code 999.
        Intent intent = new Intent(nowActivity(), PoiQueryActivity.class);
        intent.putExtra("lid", route.optString("lid"));
        intent.putExtra("sid", source.optString("id"));
        intent.putExtra("code", source.optString("code"));
        intent.putExtra("name", source.optString("area"));
        startActivityForResult(intent, 999);
    }

    public void doSelectTarget(View v) {
        if (target == null) return;
        Intent intent = new Intent(nowActivity(), PoiQueryActivity.class);
        intent.putExtra("lid", route.optString("lid"));
        // The target station id also goes under the "sid" key, the same key the source picker
        // uses; the result comes back with code 998.
        intent.putExtra("sid", target.optString("id"));
        intent.putExtra("code", target.optString("code"));
        intent.putExtra("name", target.optString("area"));
        startActivityForResult(intent, 998);
    }

    /**
     * Builds a new bottom dialog and adapter on each tap, with the row for the current sid and tid
     * checked. Both buttons only cancel, because a row tap already applies its config.
     */
    public void doSelectLine(View v) {
        if (configs != null && configs.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(nowActivity(), LinearLayoutManager.VERTICAL, false);
            LineConfigAdapter adapter = new LineConfigAdapter(this);
            adapter.setDatas(configs, sid, tid);
            bottomDialog = new Dialog(nowActivity(), R.style.BottomDialog);
            View contentView = LayoutInflater.from(nowActivity()).inflate(R.layout.dialog_line_conf, null);
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(v1 -> bottomDialog.cancel());
            contentView.findViewById(R.id.tv_enter).setOnClickListener(v1 -> bottomDialog.cancel());
            RecyclerView lvConf = contentView.findViewById(R.id.rv_lines);
            lvConf.setAdapter(adapter);
            lvConf.setLayoutManager(layoutManager);
            bottomDialog.setContentView(contentView);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // The content is stretched to the full screen width so the bottom sheet spans the
            // display.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            Objects.requireNonNull(bottomDialog.getWindow()).setGravity(Gravity.BOTTOM);
            bottomDialog.setCanceledOnTouchOutside(true);
            bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            bottomDialog.setOnCancelListener(dialog -> dialogShowing = false);
            bottomDialog.show();
        }
    }





    /**
     * Lists the matching configs by source and target name with a check mark on the chosen one; a
     * tap on another row writes that config, its stations and a reset price back into the
     * activity.
     */
    public static class LineConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final RoutePuserAddActivity activity;
        private final static int ITEM_NEW = 1;

        private final List<JSONObject> datas = new ArrayList<>();
        /**
         * Index of the checked row; stays 0 when no config matches the activity's current sid and
         * tid.
         */
        private int opened = 0;

        public LineConfigAdapter(RoutePuserAddActivity activity) {
            this.activity = activity;
        }

        /**
         * Copies the list so the adapter's contents are independent of later changes to it. If
         * several configs match both ids, the last one is checked.
         */
        public void setDatas(List<JSONObject> data, String sid, String tid) {
            this.datas.clear();
            this.opened = 0;
            this.datas.addAll(data);
            for (int i = 0; i < datas.size(); i++) {
                JSONObject jo = datas.get(i);
                if (Objects.requireNonNull(jo.optJSONObject("source"))
                        .optString("id").equals(sid) && Objects.requireNonNull(jo.optJSONObject("target")).optString("id").equals(tid)) {
                    opened = i;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.datas.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line_config, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, int position) {
            if (holder0 instanceof ItemViewHolder) {
                JSONObject json = this.datas.get(position);
                JSONObject source = json.optJSONObject("source");
                JSONObject target = json.optJSONObject("target");
                ItemViewHolder holder = (ItemViewHolder) holder0;
                // The position is stored as a tag, and the click handler reads it back instead of
                // capturing the position.
                holder.itemView.setTag(position);
                holder.tvSource.setText(Objects.requireNonNull(source).optString("name"));
                holder.tvTarget.setText(Objects.requireNonNull(target).optString("name"));

                if (this.opened == position) {
                    X.loadImage(holder.ivCheck, R.mipmap.ic_selected_check_mark);
                } else {
                    X.loadImage(holder.ivCheck, R.mipmap.ic_waiting_box);
                }
                // The divider is hidden under the last row only.
                if (position == this.datas.size() - 1) {
                    holder.vSplit.setVisibility(View.GONE);
                } else {
                    holder.vSplit.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(view -> {
                    int pos = (int) view.getTag();
                    // A tap on the row that is already checked does nothing.
                    if (pos != opened) {
                        int pre = opened;
                        opened = pos;
                        // Both the old and the new row are redrawn so their check icons swap.
                        this.notifyItemChanged(pre);
                        this.notifyItemChanged(opened);

                        activity.price = json;
                        activity.source = source;
                        activity.target = target;
                        activity.tvSource.setText(Objects.requireNonNull(source).optString("name"));
                        activity.tvTarget.setText(Objects.requireNonNull(target).optString("name"));
                        // A point belongs to its station, so a point is cleared only when the
                        // station changes. This comparison must run before the ids are overwritten
                        // below.
                        if (!activity.sid.equals(source.optString("id"))){
                            activity.saddr = "";
                            activity.sloc = "";
                            activity.tvSaddr.setText(activity.saddr);
                        }
                        if (!activity.tid.equals(target.optString("id"))){
                            activity.taddr = "";
                            activity.tloc = "";
                            activity.tvTaddr.setText(activity.taddr);
                        }

                        activity.sid = source.optString("id");
                        activity.tid = target.optString("id");
                        // The old server price belonged to the old stations, so it is dropped and
                        // calcAmount shows the new config's price and closes the dialog.
                        activity.finalPrice = -1;
                        activity.calcAmount();
                    }
                });

            }
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_NEW;
        }

        /**
         * The four view fields are filled by ButterKnife.bind in the constructor from the inflated
         * item_line_config row.
         */
        static class ItemViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_source)
            TextView tvSource;
            @BindView(R.id.tv_target)
            TextView tvTarget;
            @BindView(R.id.iv_check)
            ImageView ivCheck;
            @BindView(R.id.v_split)
            View vSplit;


            ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

    }


}
