/*
 * Shows a driver's running routes as a list and lets the driver act on them. On create it fetches
 * the member record: without a "cj" object holding a non-blank "lid" it moves to AuthInfoActivity,
 * otherwise it builds the list and loads routes. Reloads come from swipe-to-refresh, scrolling to
 * the last row, two EventBus events and each successful start, finish or cancel request. All of
 * them pass through doLoadRoutes, whose loading flag keeps one request in flight. RouteAdapter
 * holds the route JSON objects, expands at most one row to show its actions, and checks each
 * action against the row's state first.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.define.Event;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.ToastKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AbstActivity {

    @BindView(R.id.rl_route)
    RelativeLayout rlRoute;
    @BindView(R.id.tv_cno)
    TextView tvCno;
    @BindView(R.id.sl_route)
    SwipeRefreshLayout slRoute;
    @BindView(R.id.rv_route)
    RecyclerView rvRoute;
    /**
     * Member record from the last successful info request; it stays null until that request
     * succeeds, and toUcenter and toAddRoute read it without a null check.
     */
    JSONObject user;

    RouteAdapter routeAdapter;
    /**
     * Created in initUI and read by the scroll listener to find the last visible row.
     */
    LinearLayoutManager layoutManager;

    /**
     * True from the start of a route request until its doFinish callback, and checked by every
     * reload path so that requests do not overlap.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because the binding searches the
        // window's decor view for the annotated ids.
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        ButterKnife.bind(nowActivity());
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // The list is not built here; initUI runs only after the member record arrives and passes
        // the "cj" check.
        doLoadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so that a destroyed activity receives no more
        // refresh events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteRefresh(Event.RouteRunningRefresh event) {
        // Both refresh events ignore a load already in flight rather than queuing another one.
        if (!loading) doLoadRoutes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderRefresh(Event.OrderListRefresh event) {
        if (!loading) doLoadRoutes();
    }

    public void toUcenter(View view) {
        Intent intent = new Intent(nowActivity(), MeActivity.class);
        // The member record travels as a JSON string because an Intent extra cannot hold a
        // JSONObject directly.
        intent.putExtra("user", user.toString());
        startActivity(intent);
    }

    public void toAddRoute(View view) {
        Intent intent = new Intent(nowActivity(), AddRouteActivity.class);
        // requireNonNull throws a NullPointerException when the record has no "cj" object, so this
        // path relies on the check already done in doLoadUserInfo.
        intent.putExtra("sname", Objects.requireNonNull(user.optJSONObject("cj")).optString("sname"));
        intent.putExtra("tname", Objects.requireNonNull(user.optJSONObject("cj")).optString("tname"));
        startActivity(intent);
    }


    /**
     * Must run before any doLoadRoutes call, because the success callback there uses routeAdapter
     * and the scroll listener uses layoutManager.
     */
    void initUI() {
        layoutManager = new LinearLayoutManager(nowActivity(), LinearLayoutManager.VERTICAL, false);
        routeAdapter = new RouteAdapter(this);
        rvRoute.setAdapter(routeAdapter);
        rvRoute.setLayoutManager(layoutManager);
        rvRoute.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last row is visible when its index plus one equals the item count; with
                // three routes, index 2 gives 2 + 1 == 3 and a reload starts. Because doLoadRoutes
                // replaces the list through setDatas, reaching the end reloads the whole list and
                // adds no extra page.
                if (layoutManager.findLastVisibleItemPosition() + 1 == routeAdapter.getItemCount()) {
                    // 已滑动到最后一项
                    if (slRoute.isRefreshing()) {
                        routeAdapter.notifyItemRemoved(routeAdapter.getItemCount());
                        return;
                    }
                    if (!loading) doLoadRoutes();
                }
            }
        });
        // A swipe during a running load returns at the loading guard; the spinner is then stopped
        // by that load's doFinish.
        slRoute.setOnRefreshListener(this::doLoadRoutes);
        doLoadRoutes();
    }

    /*****************************/
    // Data Interaction
    /*****************************/
    void doLoadUserInfo() {
        // The "cj" check runs before any list setup, so a record that fails it finishes this
        // activity without building the list.
        X.showLoading(nowActivity(), "正在更新数据...");
        Http.create("/app/base/info/member")
                .get(new Http.Cb(nowActivity()) {
                    @Override
                    public void doSuccess(Http.Result result) {
                        user = result.getData();
                        // A missing "cj" object and a blank "lid" both count as incomplete, and
                        // each leads to AuthInfoActivity.
                        if (user.optJSONObject("cj") == null || StringUtils.isBlank(Objects.requireNonNull(user.optJSONObject("cj")).optString("lid"))) {
                            X.hideLoading();
                            startActivity(new Intent(MainActivity.this, AuthInfoActivity.class));
                            finish();
                        } else {
                            // The "route" flag inside "cj" decides whether the route panel is
                            // shown; optBoolean reads a missing flag as false, which hides the
                            // panel.
                            if (user.has("cj")) {
                                if (user.optJSONObject("cj").optBoolean("route")) {
                                    rlRoute.setVisibility(View.VISIBLE);
                                } else {
                                    rlRoute.setVisibility(View.GONE);
                                }
                            }
                            initUI();
                            // The car number comes from the "car" object, and requireNonNull
                            // throws if the record has none.
                            tvCno.setText(Objects.requireNonNull(user.optJSONObject("car")).optString("cno"));
                        }
                    }

                    @Override
                    public void doFinish() {
                        // Hides the dialog opened at the start of the request; the auth branch has
                        // already hidden it once.
                        X.hideLoading();
                    }
                });
    }

    void doLoadRoutes() {
        // Set before the request and cleared only in doFinish, so a second call made while a
        // request is running returns here.
        if (loading) return;
        loading = true;
        X.showLoading(nowActivity(), "正在刷新行程数据...");
        Http.create("/app/cj/du/route/running")
                .get(new Http.Cb(nowActivity()) {
                    @Override
                    public void doSuccess(Http.Result result) {
                        // Replaces the adapter contents in full and also collapses any expanded
                        // row.
                        routeAdapter.setDatas(result.getDatas());
                    }

                    @Override
                    public void doFinish() {
                        loading = false;
                        // The spinner is stopped whether the load came from a swipe or another
                        // trigger; slRoute is checked for null before use.
                        if (slRoute != null && slRoute.isRefreshing()) slRoute.setRefreshing(false);
                        X.hideLoading();
                    }
                });

    }

    /*****************************/
    // Adapter
    /*****************************/
    public static class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View-type ids: ITEM_EMTPY is used for the single placeholder row shown when there are no
         * routes, ITEM_NEW for every row when routes exist.
         */
        private static final int ITEM_EMTPY = 0;
        private static final int ITEM_NEW = 1;

        /**
         * Route objects in display order; the row position is the index into this list.
         */
        private final List<JSONObject> datas;
        /**
         * Index of the one expanded row, or -1 when none is expanded.
         */
        private int opened;
        final MainActivity activity;

        public RouteAdapter(MainActivity activity) {
            this.activity = activity;
            this.datas = new ArrayList<>();
            opened = -1;
        }

        public void appendDatas(JSONArray array) {
            for (int i = 0; i < array.length(); i++) {
                this.datas.add(array.optJSONObject(i));
            }
            // The whole list is redrawn, so every row is rebound and its click tags are refreshed
            // with its new position.
            notifyDataSetChanged();
        }

        public void setDatas(JSONArray array) {
            this.datas.clear();
            // Resetting opened stops an old index from expanding an unrelated route in the new
            // data.
            this.opened = -1;
            appendDatas(array);
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one row, so the placeholder layout appears; with four
            // routes the count is 4.
            return Math.max(datas.size(), 1);
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list is empty, so every position shares one
            // type at any time.
            return datas.isEmpty() ? ITEM_EMTPY : ITEM_NEW;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_EMTPY) {
                // The placeholder uses an anonymous ViewHolder because it shows fixed content and
                // has no fields to bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_route_empty, parent, false)){};
            } else {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_route_info, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The placeholder holder fails this test, so an empty list never reaches datas.get
            // below.
            if (!(holder instanceof ItemViewHolder)) return;
            JSONObject data = datas.get(position);
            JSONObject source = data.optJSONObject("source"), target = data.optJSONObject("target");
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The position is stored as a tag on the row and on each action view, so each listener
            // reads its route index from the clicked view.
            itemHolder.itemView.setTag(position);
            itemHolder.llStart.setTag(position);
            itemHolder.llFinish.setTag(position);
            itemHolder.llPlist.setTag(position);
            itemHolder.llPadd.setTag(position);
            itemHolder.llCancel.setTag(position);
            itemHolder.llShare.setTag(position);

            // requireNonNull throws if a route has no "source" or "target" object.
            itemHolder.tvSource.setText(Objects.requireNonNull(source).optString("name"));
            itemHolder.tvTarget.setText(Objects.requireNonNull(target).optString("name"));
            // The "back" flag switches the colour of both place names and the direction icon; a
            // missing flag is read as false.
            if (data.optBoolean("back")) {
                itemHolder.tvSource.setTextColor(Color.parseColor("#ff000000"));
                itemHolder.tvTarget.setTextColor(Color.parseColor("#ff000000"));
                X.loadImage(itemHolder.ivDirec, R.mipmap.ic_black_direction);
            } else {
                itemHolder.tvSource.setTextColor(Color.parseColor("#ff2f75fe"));
                itemHolder.tvTarget.setTextColor(Color.parseColor("#ff2f75fe"));
                X.loadImage(itemHolder.ivDirec, R.mipmap.ic_direction);
            }

            // The date comes from "dtime", and the time span runs from "dtime" to "ptime", both
            // formatted by the activity's helpers.
            itemHolder.tvDate.setText(activity.time2Day(data.optLong("dtime")));
            itemHolder.tvTime.setText(String.format("%s - %s", activity.time2hm(data.optLong("dtime")), activity.time2hm(data.optLong("ptime"))));
            itemHolder.tvSeat.setText(String.format("已订%s人，余%s座", data.optString("count"), data.optString("seats")));

            // Only the row at index opened shows its action bar with the up arrow; every other row
            // collapses, which resets views reused from another position.
            if (opened == position) {
                itemHolder.llActions.setVisibility(View.VISIBLE);
                X.loadImage(itemHolder.ivArrow, R.mipmap.ic_arrow_up);
            } else {
                X.loadImage(itemHolder.ivArrow, R.mipmap.ic_arrow_down);
                itemHolder.llActions.setVisibility(View.GONE);
            }

            // Start is offered only in "Wait" and finish only in "Start".
            if (data.optString("state").equals("Wait")) {
                itemHolder.llStart.setVisibility(View.VISIBLE);
                itemHolder.llFinish.setVisibility(View.GONE);
            } else if (data.optString("state").equals("Start")) {
                itemHolder.llFinish.setVisibility(View.VISIBLE);
                itemHolder.llStart.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the finish button's space in the row, while GONE removes the
                // start button's space.
                itemHolder.llFinish.setVisibility(View.INVISIBLE);
                itemHolder.llStart.setVisibility(View.GONE);
            }

            // Tapping a row toggles its expansion. With row 2 open, tapping row 5 sets opened to 5
            // and redraws rows 2 and 5; tapping row 5 again sets opened to -1 and redraws row 5
            // only.
            itemHolder.itemView.setOnClickListener(v -> {
                int tag = (int) v.getTag();
                int previous = opened;
                if (tag == previous) {
                    opened = -1;
                    notifyItemChanged(tag);
                } else {
                    opened = tag;
                    notifyItemChanged(previous);
                    notifyItemChanged(opened);
                }
            });

            itemHolder.llStart.setOnClickListener(v -> {
                int tag = (int)v.getTag();
                // The route is read from datas when the tap happens, so the state check below uses
                // the latest loaded data.
                JSONObject route = datas.get(tag);
                if (route == null) return;
                if (!"Wait".equals(route.optString("state"))) {
                    ToastKit.showToastShort(activity, "行程已经开始");
                    return;
                }
                // The request is sent only after the confirmation dialog's positive callback runs.
                X.showAlertDialog(activity, "提示", "是否现在开始行程？", (dialog, which) -> {
                    X.showLoading(activity, "正在提交请求");
                    Http.create("/app/cj/du/route/start")
                            .param(Http.Param.create("id", route.optString("id")))
                            .post(new Http.Cb(activity) {
                                @Override
                                public void doSuccess(Http.Result result) {
                                    // A successful start reloads the list so that the row shows
                                    // its new state and the finish button.
                                    activity.doLoadRoutes();
                                }

                                @Override
                                public void doFinish() {
                                    X.hideLoading();
                                }
                            });
                });
            });

            itemHolder.llFinish.setOnClickListener(v -> {
                int tag = (int)v.getTag();
                JSONObject route = datas.get(tag);
                if (route == null) return;
                // Finishing needs the "Start" state; any other state shows a toast and sends no
                // request.
                if (!"Start".equals(route.optString("state"))) {
                    ToastKit.showToastShort(activity, "当前状态无法完成行程");
                    return;
                }
                X.showAlertDialog(activity, "提示", "是否完成行程？", (dialog, which) -> {
                    X.showLoading(activity, "正在提交请求");
                    Http.create("/app/cj/du/route/finish")
                            .param(Http.Param.create("id", route.optString("id")))
                            .post(new Http.Cb(activity) {
                                @Override
                                public void doSuccess(Http.Result result) {
                                    activity.doLoadRoutes();
                                }

                                @Override
                                public void doFinish() {
                                    X.hideLoading();
                                }
                            });
                });
            });

            itemHolder.llPlist.setOnClickListener(v -> {
                int tag = (int)v.getTag();
                JSONObject route = datas.get(tag);
                if (route == null) return;
                // optInt reads a missing "count" as 0, so such a route also gets the no-orders
                // toast.
                if (route.optInt("count") == 0) {
                    ToastKit.showToastShort(activity, "暂无乘客订单");
                    return;
                }
                Intent intent = new Intent(activity, RoutePuserListActivity.class);
                intent.putExtra("route", route.toString());
                activity.startActivity(intent);
            });

            itemHolder.llPadd.setOnClickListener(v -> {
                int tag = (int)v.getTag();
                JSONObject route = datas.get(tag);
                if (route == null) return;
                // A route with no seats left, or with no "seats" field, cannot take more
                // passengers.
                if (route.optInt("seats") == 0) {
                    ToastKit.showToastShort(activity, "乘客订单已满，无法添加乘客");
                    return;
                }
                Intent intent = new Intent(activity, RoutePuserAddActivity.class);
                intent.putExtra("route", route.toString());
                activity.startActivity(intent);
            });

            itemHolder.llCancel.setOnClickListener(v -> {
                int tag = (int)v.getTag();
                JSONObject route = datas.get(tag);
                if (route == null) return;
                // Cancel is accepted in "Wait" or "Start"; every other state is rejected before
                // the dialog opens.
                if (!"Wait".equals(route.optString("state")) && !"Start".equals(route.optString("state"))) {
                    ToastKit.showToastShort(activity, "当前状态无法取消");
                    return;
                }
                X.showAlertDialog(activity, "提示", "是否取消当前行程？", (dialog, which) -> {
                    X.showLoading(activity, "正在提交请求");
                    Http.create("/app/cj/du/route/cancel")
                            .param(Http.Param.create("id", route.optString("id")))
                            .post(new Http.Cb(activity) {
                                @Override
                                public void doSuccess(Http.Result result) {
                                    activity.doLoadRoutes();
                                }

                                @Override
                                public void doFinish() {
                                    X.hideLoading();
                                }
                            });
                });
            });

            itemHolder.llShare.setOnClickListener(v -> {
                // This action only shows a toast and sends no request.
                ToastKit.showToastShort(activity, "暂未开放分享功能");
            });
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_source)
            TextView tvSource;
            @BindView(R.id.iv_dirce)
            ImageView ivDirec;
            @BindView(R.id.tv_target)
            TextView tvTarget;
            @BindView(R.id.tv_date)
            TextView tvDate;
            @BindView(R.id.tv_time)
            TextView tvTime;
            @BindView(R.id.tv_seat)
            TextView tvSeat;
            @BindView(R.id.iv_arrow)
            ImageView ivArrow;
            @BindView(R.id.ll_actions)
            LinearLayout llActions;
            @BindView(R.id.ll_start)
            LinearLayout llStart;
            @BindView(R.id.ll_finish)
            LinearLayout llFinish;
            @BindView(R.id.ll_plist)
            LinearLayout llPlist;
            @BindView(R.id.ll_padd)
            LinearLayout llPadd;
            @BindView(R.id.ll_cancel)
            LinearLayout llCancel;
            @BindView(R.id.ll_share)
            LinearLayout llShare;

            ItemViewHolder(View view) {
                super(view);
                // ButterKnife.bind fills the annotated fields above from the row view through the
                // matching ViewBinding class.
                ButterKnife.bind(this, view);
            }
        }
    }
}
