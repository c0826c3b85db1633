/*
 * Shows a paged list of withdrawal records fetched from "/app/wallet/withdraw/list", ten per
 * request. Loads start in three ways: once at creation, when scrolling reaches the last row, and
 * on pull-to-refresh. The fields page, time, loading and finish are shared by these paths and by
 * the request callbacks. Together they keep one request in flight and decide whether a response
 * replaces or extends the list. The nested adapter keeps the records as JSON objects and shows a
 * single placeholder row when it has none.
 */
package com.raldelia.driver.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.Http;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawListActivity extends AbstActivity {
    @BindView(R.id.sl_wlist)
    SwipeRefreshLayout slWlist;
    @BindView(R.id.rv_wlist)
    RecyclerView rvWlist;
    WlistAdapter adapter;
    LinearLayoutManager manager;

    /**
     * time goes out with every request; it is taken from a non-empty first-page response and reset
     * to 0 on refresh, so later pages send the value page 1 returned.
     */
    long page = 1L, time = 0L;
    boolean loading = false;
    /**
     * Only the scroll path checks finish; a refresh loads page 1 regardless and recomputes it on
     * success.
     */
    boolean finish = false;

    /**
     * Sent unchanged with every request; nothing here changes them from empty.
     */
    String start = "", end = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_list);
        // Must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this.nowActivity());
        ininUI();
    }

    public void toBack(View view) {
        finish();
    }

    private void ininUI() {
        adapter = new WlistAdapter(this);

        manager = new LinearLayoutManager(nowActivity(), RecyclerView.VERTICAL, false);
        rvWlist.setAdapter(adapter);
        rvWlist.setLayoutManager(manager);
        rvWlist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no records the count is 1 for the placeholder, so showing row 0 already
                // meets this test.
                if (manager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    // During a refresh, reaching the end never advances page, so the reset to page
                    // 1 is not overtaken.
                    if (slWlist.isRefreshing()) {//刷新重置数据时
                        adapter.notifyItemRemoved(adapter.getItemCount());
                        return;
                    }

                    if (loading || finish) {
                        return;
                    }

                    // Advanced before the request; the error callbacks step it back so the next
                    // scroll asks for the same page again.
                    page++;
                    doLoadAmt();
                }
            }
        });

        slWlist.setOnRefreshListener(() -> {
            page = 1;
            time = 0;

            doLoadAmt();
        });

        doLoadAmt();
    }

    void doLoadAmt() {
        // A call made while a request is in flight is dropped, not queued (a refresh runs again
        // once that request ends, in doFinish).
        if (loading) {
            return;
        }

        // Ten records per page, matching the appended chunk size.
        Http.Param param = Http.Param.create();
        param.add("page", page);
        param.add("size", 10);
        param.add("time", time);
        param.add("start", start);
        param.add("end", end);

        loading = true;
        // A pull-to-refresh while a later page loads puts page back to 1 before this answer comes.
        long requested = page;

        X.showLoading(nowActivity(), "正在刷新数据...");
        Http.create("/app/wallet/withdraw/list").param(param).get(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result result) {
                // The refresh that came meanwhile loads page 1 in doFinish instead.
                if (page != requested) return;
                // With pnum 3, page 2 leaves finish false and page 3 sets it true; a missing pnum
                // reads as 0, which makes every page final.
                finish = page >= result.getData().optInt("pnum");
                if (page == 1L) {
                    // Page 1 replaces the whole list; any later page is appended.
                    adapter.setDatas(result.getDatas());
                    if (result.getDatas().length() > 0) {
                        time = result.getData().optLong("time");
                    } else {
                        time = 0L;
                    }
                } else {
                    adapter.appendDatas(result.getDatas());
                }
            }

            @Override
            public void doBizError(Http.Result result) {
                // page never drops below 1.
                if (page > 1L) {
                    page--;
                }
            }

            @Override
            public void doNetError(RuntimeException e) {
                if (page > 1L) {
                    page--;
                }
            }

            // Runs after success or error: clears the loading flag and stops the refresh spinner,
            // or loads page 1 for a refresh that came meanwhile.
            @Override
            public void doFinish() {
                X.hideLoading();
                loading = false;

                // The null check guards against views already cleared by unbinding.
                if ((slWlist != null) && slWlist.isRefreshing()) {
                    if (page != requested) {
                        doLoadAmt();
                    } else {
                        slWlist.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Turns the record list into rows, using one placeholder row in place of an empty list.
     */
    public static class WlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int ITEM_EMTPY = 0;
        private static final int ITEM_NEW = 1;

        private final List<JSONObject> datas = new ArrayList<>();
        private final WithdrawListActivity activity;

        public WlistAdapter(WithdrawListActivity activity) {
            this.activity = activity;
        }

        public void appendDatas(JSONArray arr) {
            for (int i = 0; i < arr.length(); i++) {
                datas.add(arr.optJSONObject(i));
            }
            // A full refresh also covers the switch between the placeholder and real rows, whose
            // counts and types differ.
            notifyDataSetChanged();
        }

        public void setDatas(JSONArray arr) {
            datas.clear();
            appendDatas(arr);
        }

        @Override
        public int getItemCount() {
            // Zero records still give a count of 1, the placeholder row.
            return Math.max(datas.size(), 1);
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on emptiness, so every row is of one type at a time.
            return datas.isEmpty() ? ITEM_EMTPY : ITEM_NEW;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_EMTPY) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wlist_empty, parent, false)) {};
            }
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wlist_info, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The placeholder row has nothing to fill.
            if (!(holder instanceof ItemViewHolder)) {
                return;
            }

            JSONObject data = datas.get(position);
            ItemViewHolder myholder = (ItemViewHolder) holder;
            myholder.itemView.setTag(position);
            myholder.tvAmt.setText(String.format("¥ %s", data.optString("amt")));
            myholder.tvTime.setText(data.optString("time"));
            // "Finish" and "Abort" get their own label and colour; any other value, including a
            // missing state (optString gives ""), shows as in progress.
            if (data.optString("state").equals("Finish")) {
                myholder.tvState.setText("已办理");
                myholder.tvState.setTextColor(Color.parseColor("#000000"));
            } else if (data.optString("state").equals("Abort")) {
                myholder.tvState.setText("已拒绝");
                myholder.tvState.setTextColor(Color.parseColor("#E1150A"));
            } else {
                myholder.tvState.setText("处理中");
                myholder.tvState.setTextColor(Color.parseColor("#000000"));
            }
        }


        /**
         * Its three fields are filled by ButterKnife.bind through the generated binding class for
         * this holder.
         */
        static class ItemViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_amt)
            TextView tvAmt;
            @BindView(R.id.tv_time)
            TextView tvTime;
            @BindView(R.id.tv_state)
            TextView tvState;

            ItemViewHolder(View v) {
                super(v);

                ButterKnife.bind(this, v);
            }
        }
    }
}
