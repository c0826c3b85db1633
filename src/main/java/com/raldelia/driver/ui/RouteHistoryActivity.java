/*
 * Shows the driver's route history as a paged, pull-to-refresh list with passenger and amount
 * totals above it. Every request goes through doLoadRoutes, which sends page, size 10, the time
 * value, start and end to the route list endpoint. Page 1 replaces the adapter's rows and updates
 * the totals and time, while later pages are appended. Scrolling to the last row raises page, and
 * a refresh resets page and time. The loading flag keeps one request in flight, finish stops
 * paging at the server's page count, and failed requests roll page back.
 */
package com.raldelia.driver.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteHistoryActivity extends AbstActivity {

    @BindView(R.id.sl_route)
    SwipeRefreshLayout slRoute;
    @BindView(R.id.rv_route)
    RecyclerView rvRoute;
    @BindView(R.id.tv_adult)
    TextView tvAdult;
    @BindView(R.id.tv_child)
    TextView tvChild;
    @BindView(R.id.tv_thing)
    TextView tvThing;
    @BindView(R.id.tv_amt)
    TextView tvAmt;


    RouteAdapter routeAdapter;
    /**
     * The scroll listener reads this to find the last visible row.
     */
    LinearLayoutManager manager;


    /**
     * Page numbers start at 1. The scroll listener raises page before a request, and the error
     * callbacks lower it again.
     */
    long page = 1;
    /**
     * Zero for a fresh first page. After a non-empty page 1 it holds that response's time and is
     * sent unchanged with later pages until a refresh zeroes it.
     */
    long time = 0;
    /**
     * Set just before a request and cleared in doFinish. While it is true, doLoadRoutes returns at
     * once.
     */
    boolean loading = false; // 刷新锁
    /**
     * Recomputed on each successful answer. For example, with pnum 3, loading page 3 sets it true
     * and scrolling stops asking for more pages.
     */
    boolean finish = false; // 分页

    /**
     * Both are sent with every request, and nothing in this class changes them.
     */
    String start = "";
    String end = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_history);
        ButterKnife.bind(nowActivity());

        initUI();
    }

    void initUI() {
        routeAdapter = new RouteAdapter(this);
        manager = new LinearLayoutManager(nowActivity(), RecyclerView.VERTICAL, false);
        rvRoute.setAdapter(routeAdapter);
        rvRoute.setLayoutManager(manager);
        rvRoute.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 10 rows loaded and row 9 visible, 9 + 1 == 10 triggers the next page. With
                // no rows the count is 1 and the placeholder sits at position 0, so it can trigger
                // as well.
                int last = manager.findLastVisibleItemPosition();
                System.err.println("last : " + last + " count : " + routeAdapter.getItemCount());
                if (last + 1 == routeAdapter.getItemCount()) {
                    System.err.println("sl refresh :" + slRoute.isRefreshing());
                    // No further page is requested while a refresh is running.
                    if (slRoute.isRefreshing()) {
                        routeAdapter.notifyItemRemoved(routeAdapter.getItemCount());
                    } else {
                        System.err.println("loading : " + loading + " finish:" + finish);
                        if (!loading && !finish) {
                            // If this request fails, the error callbacks undo the increment, so
                            // the next scroll asks for the same page again.
                            page += 1;
                            doLoadRoutes();
                        }
                    }
                }
            }
        });
        slRoute.setOnRefreshListener(() -> {
            // If a request is already running, doLoadRoutes returns immediately. doFinish then
            // sees that refreshing is still on and issues this page-1 load.
            page = 1;
            time = 0;
            doLoadRoutes();
        });

        doLoadRoutes();
    }

    public void toBack(View view) {
        finish();
    }

    /**
     * Builds one request from the current paging fields. The callbacks below update those fields
     * and the adapter, so calls must stay on the thread that runs the callbacks.
     */
    void doLoadRoutes() {
        if (loading) {
            return;
        }

        Http.Param param = Http.Param.create();
        param.add("page", page);
        param.add("size", 10);
        param.add("time", time);
        param.add("start", start);
        param.add("end", end);

        loading = true;
        // A pull-to-refresh while a later page loads puts page back to 1 before this answer comes.
        long requested = page;
        // The loading dialog is hidden again in doFinish.
        X.showLoading(nowActivity(), "正在刷新行程数据...");
        Http.create("/app/cj/du/route/list").param(param)
                .get(new Http.Cb(nowActivity()) {
                    @Override
                    public void doSuccess(Http.Result result) {
                        // The refresh that came meanwhile loads page 1 in doFinish instead.
                        if (page != requested) return;
                        // optInt gives 0 when pnum is missing, so finish then becomes true from
                        // page 1 on.
                        finish = page >= result.getData().optInt("pnum");
                        if (page == 1) {
                            // setDatas clears the old rows before adding these, so a refresh never
                            // keeps rows from an earlier list.
                            routeAdapter.setDatas(result.getDatas());
                            if (result.getDatas().length() > 0) {
                                // time is taken only from a non-empty page 1. An empty result
                                // resets it to 0.
                                time = result.getData().optLong("time");
                            } else {
                                time = 0;
                            }
                            // The totals come only with page 1. optString gives an empty string
                            // for a missing key.
                            tvAmt.setText(result.getData().optString("cin"));
                            tvAdult.setText(result.getData().optString("adult"));
                            tvChild.setText(result.getData().optString("child"));
                            tvThing.setText(result.getData().optString("thing"));
                        } else {
                            routeAdapter.appendDatas(result.getDatas());
                        }
                    }

                    @Override
                    public void doBizError(Http.Result result) {
                        // Page 1 is never lowered, so a failed refresh still leaves page at 1.
                        if (page > 1) {
                            page -= 1;
                        }
                    }

                    @Override
                    public void doNetError(RuntimeException e) {
                        if (page > 1) {
                            page -= 1;
                        }
                    }

                    @Override
                    public void doFinish() {
                        X.hideLoading();
                        loading = false;
                        // The binding may have been cleared by the time the callback arrives,
                        // hence the null check. A refresh that came while a later page loaded
                        // runs now.
                        if (slRoute != null && slRoute.isRefreshing()) {
                            if (page != requested) {
                                doLoadRoutes();
                            } else {
                                slRoute.setRefreshing(false);
                            }
                        }
                    }
        });
    }

    /**
     * Keeps the route rows as JSON objects and always reports at least one item, so an empty
     * history shows a single placeholder row.
     */
    public static class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<JSONObject> datas = new ArrayList<>();
        private RouteHistoryActivity activity;


        private final static int ITEM_EMTPY = 0;
        private final static int ITEM_NEW = 1;


        public RouteAdapter(RouteHistoryActivity activity) {
            this.activity = activity;
        }

        /**
         * notifyDataSetChanged rebinds the whole list, not only the new rows.
         */
        public void appendDatas(JSONArray array) {
            for (int i = 0; i < array.length(); i++) {
                datas.add(array.optJSONObject(i));
            }
            notifyDataSetChanged();
        }

        public void setDatas(JSONArray array) {
            datas.clear();
            this.appendDatas(array);
        }

        @Override
        public int getItemCount() {
            // Example: 0 rows give a count of 1 (the placeholder), and 7 rows give 7.
            return Math.max(datas.size(), 1);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type depends only on whether any rows exist. With data every position is a
            // route row, and with none the single position is the placeholder.
            if (datas.isEmpty()) {
                return ITEM_EMTPY;
            } else {
                return ITEM_NEW;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_EMTPY) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_route_empty, parent, false)){

                };
            } else {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_route_info, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The placeholder has nothing to bind. This return also keeps datas.get(0) from
            // running on an empty list.
            if ( ! (holder instanceof  ItemViewHolder)) {
                return ;
            }
            JSONObject route = datas.get(position);
            JSONObject source = route.optJSONObject("source");
            JSONObject target = route.optJSONObject("target");
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.itemView.setTag(position);
            // Shows the date of dtime followed by "dtime - ptime" as hours and minutes, both
            // formatted by the activity's helpers.
            itemHolder.tvTimes.setText(activity.time2Ymd(route.optLong("dtime")) + " "+ String.format("%s - %s", activity.time2hm(route.optLong("dtime")), activity.time2hm(route.optLong("ptime"))));

            // Example: adult 2, child 0, thing 1 gives "成人 2 人 货物 1 件 " with a trailing space, and
            // a total of 0 shows "0 人".
            int count = route.optInt("adult") + route.optInt("child") + route.optInt("thing");
            if (count == 0) {
                itemHolder.tvSeat.setText("0 人");
            } else {
                String seatText = "";
                if (route.optInt("adult") > 0) {
                    seatText = "成人 " + route.optInt("adult") + " 人 ";
                }

                if (route.optInt("child") > 0) {
                    seatText += "儿童 " + route.optInt("child") + " 人 ";
                }

                if (route.optInt("thing") > 0) {
                    seatText += "货物 " + route.optInt("thing") + " 件 ";
                }

                itemHolder.tvSeat.setText(seatText);
            }
            // requireNonNull throws if a row has no source or target object.
            itemHolder.tvSource.setText(Objects.requireNonNull(source).optString("name"));
            itemHolder.tvTarget.setText(Objects.requireNonNull(target).optString("name"));

            // A state other than these four matches no case, so tvState is not set during this
            // bind.
            switch (route.optString("state")) {
                case "Wait":
                    itemHolder.tvState.setText("未开始");
                    itemHolder.tvState.setTextColor(Color.parseColor("#FF950B"));
                    break;
                case "Start":
                    itemHolder.tvState.setText("进行中");
                    itemHolder.tvState.setTextColor(Color.parseColor("#13B0FF"));
                    break;
                case "Finish":
                    itemHolder.tvState.setText("已完成");
                    itemHolder.tvState.setTextColor(Color.parseColor("#00C803"));
                    break;
                case "Cancel":
                    itemHolder.tvState.setText("已取消");
                    itemHolder.tvState.setTextColor(Color.parseColor("#666666"));
                    break;
            }
            itemHolder.tvAmt.setText(String.format("¥ %s", route.optString("cin")));
        }

        /**
         * The constructor fills these fields through ButterKnife from the row view it is given.
         */
        static class ItemViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_times)
            TextView tvTimes;
            @BindView(R.id.tv_state)
            TextView tvState;
            @BindView(R.id.tv_source)
            TextView tvSource;
            @BindView(R.id.tv_target)
            TextView tvTarget;
            @BindView(R.id.tv_seat)
            TextView tvSeat;
            @BindView(R.id.tv_amt)
            TextView tvAmt;


            ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
