/*
 * Shows the wallet balance and the wallet entries of the last 15 days, and holds the list adapter
 * that AmountMoreActivity reuses. onCreate binds the views, and initUI installs the adapter before
 * the first doLoadAmt. doLoadAmt fetches one large page and hands the response's balance and entry
 * array to tvAmt and the adapter. A successful return from the withdraw screen triggers a reload.
 * The adapter keeps the entries and the index of the one expanded row.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.jaeger.library.StatusBarUtil;
import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.Http;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AmountActivity extends AbstActivity {
    AmtAdapter adapter;
    @BindView(R.id.tv_amt) TextView tvAmt;
    @BindView(R.id.rv_amt) RecyclerView rvAmt;
    /**
     * True from the moment a request is sent until its doFinish callback; doLoadAmt returns at
     * once while it is set, so requests never overlap.
     */
    boolean loading = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount);
        StatusBarUtil.setDarkMode(nowActivity());
        StatusBarUtil.setColorNoTranslucent(nowActivity(), Color.parseColor("#2F75FE"));
        ButterKnife.bind(nowActivity());
        initUI();
    }

    private void initUI() {
        adapter = new AmtAdapter(this);
        rvAmt.setAdapter(adapter);
        rvAmt.setLayoutManager(new LinearLayoutManager(nowActivity(), RecyclerView.VERTICAL, false));
        doLoadAmt();
    }

    void doLoadAmt() {
        if (loading) return;
        Http.Param p = Http.Param.create();
        p.add("page", 1);
        // Size 10000 on page 1 fetches the whole 15-day window in one response, so this screen
        // only ever asks for page 1.
        p.add("size", 10000);
        p.add("time", 0);
        // entries from the last 15 days
        long startTime = new Date().getTime() - 15 * 24 * 60 * 60 * 1000;
        // The offset is int arithmetic: 15 days is 1,296,000,000 ms, which fits under the int
        // limit of 2,147,483,647; 25 days would not.
        p.add("start", DateFormatUtils.format(new Date(startTime), "yyyy-MM-dd HH:mm:ss"));
        p.add("end", "");
        loading = true;
        X.showLoading(nowActivity(), "正在刷新数据...");
        // doSuccess replaces the balance text and the whole list with the response, showing the
        // balance as the string the server sent.
        Http.create("/app/wallet/amount/list").param(p).get(new Http.Cb(nowActivity()) {
            @Override public void doSuccess(Http.Result result) {
                tvAmt.setText(result.getData().optString("amt"));
                adapter.setDatas(result.getDatas());
            }
            @Override public void doFinish() {
                X.hideLoading();
                loading = false;
            }
        });
    }

    public void toBack(View v) {
        finish();
    }

    public void toMore(View v) {
        startActivity(new Intent(nowActivity(), AmountMoreActivity.class));
    }

    public void toWithdraw(View v) {
        Intent intent = new Intent(nowActivity(), WithdrawActivity.class);
        startActivityForResult(intent, 9999);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return under request code 9999 from the withdraw screen refreshes; a
        // cancelled withdraw leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == 9999) {
            doLoadAmt();
        }
    }

    public static class AmtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int ITEM_EMTPY = 0;
        private static final int ITEM_NEW = 1;
        private final List<JSONObject> datas = new ArrayList<>();
        private final AbstActivity activity;
        /**
         * Position of the expanded row, or -1 when no row is expanded; only one row can be open at
         * a time.
         */
        private int opened = -1;

        public AmtAdapter(AbstActivity activity) {
            this.activity = activity;
        }

        /**
         * Adds each element of the array in order and redraws the whole list, so existing rows
         * keep their positions and the new ones follow.
         */
        public void appendDatas(JSONArray datas) {
            for (int i = 0; i < datas.length(); i++) {
                this.datas.add(datas.optJSONObject(i));
            }
            notifyDataSetChanged();
        }

        public void setDatas(JSONArray datas) {
            this.datas.clear();
            // Resetting opened keeps an old expanded index from opening a row of the new list.
            this.opened = -1;
            appendDatas(datas);
        }

        @Override public int getItemCount() {
            // An empty list still reports one item, so the placeholder row chosen by
            // getItemViewType is shown.
            return Math.max(datas.size(), 1);
        }

        @Override public int getItemViewType(int position) {
            if (datas.isEmpty()) {
                return ITEM_EMTPY;
            }
            return ITEM_NEW;
        }

        @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_EMTPY) {
                // RecyclerView.ViewHolder is abstract, so the empty layout gets an anonymous
                // subclass with nothing to bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amt_empty, parent, false)) {};
            } else {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amt_info, parent, false));
            }
        }

        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (! (holder instanceof ItemViewHolder)) return;
            JSONObject data = datas.get(position);
            JSONObject rt = data.optJSONObject("route");
            ItemViewHolder vh = (ItemViewHolder) holder;
            // The position is stored as the tag so the click listener below reads it from the
            // view, and each rebind updates it.
            vh.itemView.setTag(position);
            if (opened == position) {
                vh.llMore.setVisibility(View.VISIBLE);
                X.loadImage(vh.ivArrow, R.mipmap.ic_arrow_up);
            } else {
                X.loadImage(vh.ivArrow, R.mipmap.ic_arrow_down);
                vh.llMore.setVisibility(View.GONE);
            }
            // contains is a substring test on the whole text. The act values Income and OrderIn
            // match, and so would any piece of that text, such as Order, or an empty act from a
            // missing key. Matching rows that have a route show the route fields; all others show
            // only the memo.
            if ("OrderIn,Income".contains(data.optString("act")) && rt != null) {
                vh.tvCno.setVisibility(View.VISIBLE);
                vh.tvSource.setVisibility(View.VISIBLE);
                vh.tvTarget.setVisibility(View.VISIBLE);
                vh.tvType.setVisibility(View.VISIBLE);
                vh.tvTimes.setVisibility(View.VISIBLE);
                vh.tvSeat.setVisibility(View.VISIBLE);
                vh.ivDirce.setVisibility(View.VISIBLE);
                vh.tvMemo.setVisibility(View.GONE);
                vh.tvCno.setText(rt.optString("cno"));
                // The line is split on ->, so "A -> B" gives A and B after trimming; the target
                // lookup needs the arrow to be present.
                vh.tvSource.setText(rt.optString("line").split("->")[0].trim());
                vh.tvTarget.setText(rt.optString("line").split("->")[1].trim());
                // Income gets one label and every other matched act gets the other.
                vh.tvType.setText(data.optString("act").equals("Income") ? "提成收入" : "行程收入");
                vh.tvSeat.setText(String.format("%s成人 %s件货", rt.optString("ac"), rt.optString("tc")));
                vh.tvTimes.setText(String.format("%s", rt.optString("time")));
            } else {
                vh.tvCno.setVisibility(View.GONE);
                vh.tvSource.setVisibility(View.GONE);
                vh.tvTarget.setVisibility(View.GONE);
                vh.tvType.setVisibility(View.GONE);
                vh.tvTimes.setVisibility(View.GONE);
                vh.tvSeat.setVisibility(View.GONE);
                vh.ivDirce.setVisibility(View.GONE);
                vh.tvMemo.setVisibility(View.VISIBLE);
                vh.tvMemo.setText(data.optString("memo"));
            }
            // The sign comes from flg, and the shown figure is the absolute amount truncated to
            // two places: amt -12.349 with flg false prints "- 12.34". amt must parse as a number,
            // or parseDouble throws.
            vh.tvAmt.setText(String.format("%s %s",
                    data.optBoolean("flg") ? "+" : "-",
                    BigDecimal.valueOf(Double.parseDouble(data.optString("amt"))).abs().setScale(2, RoundingMode.DOWN).toString()
            ));
            // flg picks the text color as well as the sign, so the two agree.
            if (data.optBoolean("flg")) {
                vh.tvAmt.setTextColor(Color.parseColor("#fff5363d"));
            } else {
                vh.tvAmt.setTextColor(Color.parseColor("#ff02c657"));
            }
            vh.tvSum.setText(data.optString("sum"));
            vh.tvTime.setText(data.optString("time"));
            // Clicking the expanded row collapses it; clicking another row expands that one and
            // redraws the previous one. For example, with row 2 open, a click on row 5 sets opened
            // to 5 and redraws rows 2 and 5.
            vh.itemView.setOnClickListener(v -> {
                int pos = (int) v.getTag();
                int last = opened;
                if (pos == last) {
                    this.opened = -1;
                    notifyItemChanged(pos);
                } else {
                    this.opened = pos;
                    notifyItemChanged(last);
                    notifyItemChanged(this.opened);
                }
            });
        }

        /**
         * Its fields are filled by AmountActivity$AmtAdapter$ItemViewHolder_ViewBinding when the
         * constructor calls ButterKnife.bind.
         */
        static class ItemViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_amt) TextView tvAmt;
            @BindView(R.id.tv_sum) TextView tvSum;
            @BindView(R.id.tv_time) TextView tvTime;
            @BindView(R.id.iv_arrow) ImageView ivArrow;
            @BindView(R.id.ll_more) LinearLayout llMore;
            @BindView(R.id.tv_memo) TextView tvMemo;
            @BindView(R.id.tv_cno) TextView tvCno;
            @BindView(R.id.tv_source) TextView tvSource;
            @BindView(R.id.iv_dirce) ImageView ivDirce;
            @BindView(R.id.tv_target) TextView tvTarget;
            @BindView(R.id.tv_type) TextView tvType;
            @BindView(R.id.tv_times) TextView tvTimes;
            @BindView(R.id.tv_seat) TextView tvSeat;

            ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
