/*
 * Screen where a driver adds a trip between two places whose names come from the Intent. The trip
 * is built either by joining a timetable entry fetched from the server or by picking a free
 * departure and pickup time. A date popup sets _selectDate first. Then either the timetable popup
 * or doSelectTime fills depart, pickup, isPlan and pid. The back flag swaps which name is shown as
 * source, filters timetable rows and is sent with the request. doSave posts to one of two
 * endpoints depending on isPlan, broadcasts RouteRunningRefresh through EventBus on success and
 * closes the screen.
 */
package com.raldelia.driver.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.define.Event;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.ToastKit;
import com.raldelia.driver.widget.dhmpicker.DatePicker;
import com.raldelia.driver.widget.dhmpicker.TimePicker_filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All selection state lives in plain fields that the popups and click handlers read and overwrite,
 * so the order in which the user opens popups decides what doSave sends.
 */
public class AddRouteActivity_ extends AbstActivity {
    /**
     * Shown only while a timetable entry is the current choice; every path that sets isPlan to
     * false also hides it.
     */
    @BindView(R.id.iv_isplan)
    ImageView iv_isPlan;

    @BindView(R.id.act_main)
    LinearLayout llActMain;
    @BindView(R.id.tv_timetable)
    TextView tv_timetable;
    @BindView(R.id.tv_source)
    TextView tvSource;
    @BindView(R.id.tv_target)
    TextView tvTarget;
    @BindView(R.id.tv_depart)
    TextView tvDepart;
    @BindView(R.id.tv_pinkup)
    TextView tvPinkup;
    @BindView(R.id.et_memo)
    AppCompatEditText etMemo;
    /**
     * Replaced with a new instance each time the timetable loads, together with a new popup.
     */
    private AddRouteAdapter routeAdapter;
    LinearLayoutManager layoutManager;

    /**
     * HH:mm strings kept in step with the two time pickers in doSelectTime; they reach depart and
     * pickup only when the user confirms.
     */
    String selectTime_start;
    String selectTime_end;

    /**
     * Names as given by the Intent, never swapped; doSwitch only changes which label shows which.
     */
    String sname = "";
    String tname = "";

    /**
     * True while a save request is in flight, so a second tap on save is refused; doFinish clears
     * it.
     */
    boolean loadding = false;
    /**
     * Direction flag: false shows sname as source, true shows tname as source. Picking a timetable
     * row overwrites it with that row's own back value.
     */
    boolean back = false;
    /**
     * Sent only on the create path; the timetable path always sends false.
     */
    boolean book = true;
    /**
     * The selected date, a space and a time; doSave refuses to send while it is blank.
     */
    String depart = "";
    /**
     * Filled only by doSelectTime, so it stays blank after a timetable row is picked.
     */
    String pickup = "";
    String memo = "";

    /**
     * True when the current choice came from the timetable; doSave uses it to pick the endpoint.
     */
    boolean isPlan = false;
    /**
     * Id from the timetable response, stored only when one of its rows is picked.
     */
    private String pid;
    /**
     * Whether _selectDate is today; it makes both pickers and the adapter leave out past times.
     */
    boolean isToday = true;

    /**
     * Confirmed date as yyyy-MM-dd. It is the day sent to the timetable query and the date prefix
     * of depart and pickup.
     */
    String _selectDate;
    /**
     * Pending date while the date popup is open. It is copied to _selectDate only on confirm, so
     * cancelling keeps the old date.
     */
    String _selectDate_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_route);
        // Binding has to follow setContentView so the views exist, and precede initUI, which
        // writes to them.
        ButterKnife.bind(nowActivity());
        initUI();
    }

    public AddRouteActivity_() {
        // Seeds the date with today so the timetable and time picker work before any date is
        // picked, matching the today label set in initUI.
        _selectDate = DateFormatUtils.format(Calendar.getInstance().getTime(), "yyyy-MM-dd");
    }

    public void toBack(View v) {
        finish();
    }

    void initUI() {
        // The names are shown in forward order, and back is reset below so the shown order and the
        // flag agree.
        sname = getIntent().getStringExtra("sname");
        tname = getIntent().getStringExtra("tname");

        tvSource.setText(sname);
        tvTarget.setText(tname);
        // The Chinese suffix marks the date as today.
        tvDepart.setText(DateFormatUtils.format(new Date(), "yyyy年MM月dd日") + " (今天)");
        back = false;
        initListener();
    }

    private void initListener() {
        tvDepart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // A fresh picker and popup are built on every tap.
                View viewdatePicker = View.inflate(AddRouteActivity_.this, R.layout.dialog_time_day, null);
                ((TextView) viewdatePicker.findViewById(R.id.tv_title)).setText("选择出发时间");
                // Starts from today, not the last confirmed date, so confirming without moving the
                // picker sets the date back to today.
                _selectDate_ok = DateFormatUtils.format(cal.getTime(), "yyyy-MM-dd");
                DatePicker datePicker = viewdatePicker.findViewById(R.id.dp_test);
                datePicker.setOnChangeListener((year, month, day, dayOfWeek) -> {
                    // Month and day are zero-padded so the string has the yyyy-MM-dd form compared
                    // on confirm; month 3 and day 7 become 03 and 07.
                    _selectDate_ok = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
                });
                PopupWindow popupWindow = new PopupWindow(viewdatePicker, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setFocusable(true);// 设置允许在外点击消失
                popupWindow.setOutsideTouchable(true);// 设置外部点击关闭ppw窗口
                popupWindow.setBackgroundDrawable(new ColorDrawable(0x77000000));

                popupWindow.showAtLocation(llActMain, Gravity.BOTTOM, 0, 0);

                // Dims the activity while the popup is up; the dismiss listener restores full
                // alpha however the popup closes.
                chageWindown(0.4f);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        chageWindown(1f);
                    }
                });
                View tvEnter = viewdatePicker.findViewById(R.id.tv_enter);
                View tvCancel = viewdatePicker.findViewById(R.id.tv_cancel);
                tvEnter.setOnClickListener(view12 -> {
                    _selectDate = _selectDate_ok;
                    tvDepart.setText(com.raldelia.driver.utils.DateFormatUtils.getChi(_selectDate));
                    // isToday is recomputed against the current day. Both branches clear pickup
                    // and isPlan, so a choice made for the old date cannot be saved. depart keeps
                    // its old value, but doSave then stops at the pickup check.
                    if (_selectDate.equals(DateFormatUtils.format(Calendar.getInstance().getTime(), "yyyy-MM-dd"))) {
                        isToday = true;
                        isPlan = false;
                        pickup = "";
                        tvPinkup.setText("");
                        iv_isPlan.setVisibility(View.GONE);
                    } else {
                        isToday = false;
                        isPlan = false;
                        pickup = "";
                        tvPinkup.setText("");
                        iv_isPlan.setVisibility(View.GONE);
                    }
                    popupWindow.dismiss();
                });
                tvCancel.setOnClickListener(view1 -> {
                    popupWindow.dismiss();
                });
            }
        });

        tv_timetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the timetable for the confirmed date and, if it has entries, opens a list
                // of them for the current direction.
                X.showLoading(nowActivity());
                Http.Param params = Http.Param.create();
                params.add("day", _selectDate);
                // doFinish also hides the loading indicator, so it is hidden whether or not data
                // arrives.
                Http.create("/app/cj/du/route/plan").param(params).get(new Http.Cb(nowActivity()) {
                    @Override
                    public void doSuccess(Http.Result result) {
                        JSONObject data = result.getData();
                        if (data != null) {
                            data.optString("name");
                            data.optString("memo");
                            // Captured here but copied into pid only when a row is picked.
                            String id = data.optString("id");
                            JSONArray jsonArray = data.optJSONArray("conf");
                            // Nothing opens when conf is empty. If every entry is filtered out by
                            // the adapter, the popup still opens and shows the empty row.
                            if (jsonArray.length() > 0) {
                                View viewStarttime = View.inflate(AddRouteActivity_.this, R.layout.dialog_time_start, null);

                                PopupWindow popupWindow = new PopupWindow(viewStarttime, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                popupWindow.setFocusable(true);// 设置允许在外点击消失
                                popupWindow.setOutsideTouchable(true);// 设置外部点击关闭ppw窗口
                                popupWindow.setBackgroundDrawable(new ColorDrawable(0x77000000));

                                popupWindow.showAtLocation(llActMain, Gravity.BOTTOM, 0, 0);

                                chageWindown(0.4f);
                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        chageWindown(1f);
                                    }
                                });

                                RecyclerView recyclerView = viewStarttime.findViewById(R.id.ry_start_time);
                                layoutManager = new LinearLayoutManager(AddRouteActivity_.this, LinearLayoutManager.VERTICAL, false);
                                recyclerView.addItemDecoration(new DividerItemDecoration(AddRouteActivity_.this, LinearLayoutManager.VERTICAL));
                                recyclerView.setLayoutManager(layoutManager);
                                // The adapter keeps only entries whose back equals the current
                                // direction and, when the date is today, drops past ones.
                                routeAdapter = new AddRouteAdapter(AddRouteActivity_.this, jsonArray, back, isToday);
                                recyclerView.setAdapter(routeAdapter);

                                routeAdapter.setOnItemClickListener(new AddRouteAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position, String time_text, JSONObject jo) {
                                        tvPinkup.setText(time_text);
                                        isPlan = true;
                                        iv_isPlan.setVisibility(View.VISIBLE);
                                        pid = id;
                                        back = jo.optBoolean("back");
                                        depart = _selectDate + " " + jo.optString("depart");
                                        popupWindow.dismiss();
                                    }
                                });
                            }
                        }
                        X.hideLoading();
                    }

                    @Override
                    public void doFinish() {
                        X.hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Flips the direction and clears any chosen row or pickup time, because timetable rows are
     * tied to one direction. depart is not cleared, but doSave then stops at the pickup check.
     */
    public void doSwitch(View v) {
        back = !back;
        isPlan = false;
        pickup = "";
        tvPinkup.setText("");
        iv_isPlan.setVisibility(View.GONE);
        if (back) {
            tvTarget.setText(sname);
            tvSource.setText(tname);
        } else {
            tvSource.setText(sname);
            tvTarget.setText(tname);
        }
    }

    /**
     * Guards run in order: a request already in flight, a blank depart, then a blank pickup
     * outside timetable mode. On success a RouteRunningRefresh event is posted before the screen
     * closes.
     */
    public void doSave(View v) {
        if (loadding) {
            ToastKit.showToastShort(nowActivity(), "正在请求中，请稍后再试");
            return;
        }

        if (StringUtils.isBlank(depart)) {
            ToastKit.showToastShort(nowActivity(), "请选择出发时间");
            return;
        }
        if (StringUtils.isBlank(pickup) && !isPlan) {
            ToastKit.showToastShort(nowActivity(), "请选择接客时间");
            return;
        }
        // Set before the request starts, so a fast second tap is refused by the first guard.
        loadding = true;
        X.showLoading(nowActivity());
        memo = etMemo.getText().toString();
        // Timetable mode posts to route/add with pid, book false and no pick. If isPlan is set but
        // pid is empty, the create path below runs instead.
        if (isPlan && !TextUtils.isEmpty(pid)) {
            Http.Param param = Http.Param.create();
            param.add("pid", pid);
            param.add("back", back);
            param.add("book", false);
            param.add("depart", depart);
            param.add("memo", memo);
            Http.create("/app/cj/du/route/add").param(param).post(new Http.Cb(nowActivity()) {
                @Override
                public void doSuccess(Http.Result result) {
                    EventBus.getDefault().post(new Event.RouteRunningRefresh());
                    X.hideLoading();
                    finish();
                }

                @Override
                public void doFinish() {
                    loadding = false;
                    X.hideLoading();
                }
            });
        } else {
            // Free-time mode posts to route/create with the book field and the pickup time.
            Http.Param param = Http.Param.create();
            param.add("back", back);
            param.add("book", book);
            param.add("depart", depart);
            param.add("pick", pickup);
            param.add("memo", memo);
            Http.create("/app/cj/du/route/create").param(param).post(new Http.Cb(nowActivity()) {
                @Override
                public void doSuccess(Http.Result result) {
                    EventBus.getDefault().post(new Event.RouteRunningRefresh());
                    X.hideLoading();
                    finish();
                }

                @Override
                public void doFinish() {
                    loadding = false;
                    X.hideLoading();
                }
            });
        }
    }

    /**
     * Opens two linked pickers, start for departure and end for pickup, seeded near the current
     * time. Their values live in fields so the confirm handler can check them.
     */
    public void doSelectTime(View v) {
        Calendar cal = Calendar.getInstance();
        View viewTime = View.inflate(this, R.layout.dialog_time_sel, null);
        // currentHour and currentMinute keep the real time for the past-time check on confirm.
        currentHour = selectHour_start = selectHour_end = cal.get(Calendar.HOUR_OF_DAY);
        currentMinute = selectMinute_start = cal.get(Calendar.MINUTE);
        // round down to the ten-minute mark, then move to the next one
        selectMinute_end = selectMinute_start = selectMinute_start / 10 * 10 + 10;

        TimePicker_filter tpTestStart = viewTime.findViewById(R.id.tp_test_start);
        TimePicker_filter tpTestEnd = viewTime.findViewById(R.id.tp_test_end);
        tpTestStart.setHourAndMins(selectHour_start, selectMinute_start, isToday, true);
        tpTestEnd.setHourAndMins(selectHour_end, selectMinute_end, isToday, false);
        // Reads the values back from the pickers so the fields and strings match what the pickers
        // show, not just the requested numbers.
        selectHour_start = tpTestStart.getHourOfDay();
        selectMinute_start = tpTestStart.getMinute();
        selectTime_start = String.format("%02d", selectHour_start) + ":" + String.format("%02d", selectMinute_start);
        selectHour_end = tpTestEnd.getHourOfDay();
        selectMinute_end = tpTestEnd.getMinute();
        selectTime_end = String.format("%02d", selectHour_end) + ":" + String.format("%02d", selectMinute_end);

        tpTestStart.setOnChangeListener((hourOfDay, minute) -> {
            selectHour_start = hourOfDay;
            selectMinute_start = minute;
            selectTime_start = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);

            // Moving the start picker re-seeds the end picker from the new start, so pickup
            // follows departure and any earlier end choice is replaced.
            tpTestEnd.setHourAndMins(hourOfDay, minute, isToday, false);
            selectHour_end = tpTestEnd.getHourOfDay();
            selectMinute_end = tpTestEnd.getMinute();
            selectTime_end = String.format("%02d", selectHour_end) + ":" + String.format("%02d", selectMinute_end);
        });

        tpTestEnd.setOnChangeListener((hourOfDay, minute) -> {
            selectHour_end = hourOfDay;
            selectMinute_end = minute;
            selectTime_end = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
        });

        PopupWindow popupWindow = new PopupWindow(viewTime, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);// 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);// 设置外部点击关闭ppw窗口
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x77000000));

        popupWindow.showAtLocation(llActMain, Gravity.BOTTOM, 0, 0);

        chageWindown(0.4f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                chageWindown(1f);
            }
        });
        View tvEnter = viewTime.findViewById(R.id.tv_enter);
        View tvCancel = viewTime.findViewById(R.id.tv_cancel);
        tvEnter.setOnClickListener(view -> {
            // Example: at 14:37 with today selected, a start of 14:30 is refused because 30 < 37
            // in the same hour.
            if (isToday) {
                if (selectHour_start < currentHour || (selectHour_start == currentHour && selectMinute_start < currentMinute)) {
                    ToastKit.showToastShort(nowActivity(), "不可选择过去时间");
                    return;
                }
            }
            // An end equal to the start passes. Only an earlier end is refused: start 15:20 with
            // end 15:10 fails.
            if (selectHour_end < selectHour_start || (selectHour_end == selectHour_start && selectMinute_end < selectMinute_start)) {
                ToastKit.showToastShort(nowActivity(), "接客时间不能小于出发时间");
                return;
            }

            // Both values get the same confirmed date prefix, and timetable mode is cleared so
            // doSave takes the create path.
            depart = _selectDate + " " + selectTime_start;
            pickup = _selectDate + " " + selectTime_end;
            isPlan = false;
            iv_isPlan.setVisibility(View.GONE);
            tvPinkup.setText(selectTime_start + "~" + selectTime_end);
            popupWindow.dismiss();
        });
        tvCancel.setOnClickListener(view -> {
            popupWindow.dismiss();
        });
    }

    /**
     * Sets the alpha of the whole activity window: 0.4 while a popup is open, 1 on dismiss.
     * FLAG_DIM_BEHIND is added on every call and never cleared here.
     */
    private void chageWindown(float alpha) {
        WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
        wlBackground.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(wlBackground);
    }

    /**
     * Used only by doSelectTime and its handlers; hours come from HOUR_OF_DAY, so they run 0 to
     * 23.
     */
    int currentHour;
    int currentMinute;
    int selectHour_start;
    int selectMinute_start;
    int selectHour_end;
    int selectMinute_end;

    /**
     * Lists timetable entries for one direction, with a single placeholder row when none qualify.
     */
    public static class AddRouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int ITEM_NEW = 1;
        private static final int ITEM_EMTPY = 0;
        private final List<JSONObject> datas = new ArrayList<>();
        private final AddRouteActivity_ activity;

        /**
         * Filters once, at construction. For today, entries for which compareHHMMNowTime returns
         * true are skipped, and only entries whose back matches the given direction are kept.
         * Later changes to the activity's flags do not refilter.
         */
        public AddRouteAdapter(AddRouteActivity_ activity, JSONArray jsonArray, boolean back, boolean isToday) {
            this.activity = activity;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                String departTime = jo.optString("depart");
                if (isToday && com.raldelia.driver.utils.DateFormatUtils.compareHHMMNowTime(departTime)) {
                    continue;
                }
                if (back == jo.optBoolean("back")) {
                    datas.add(jo);
                }
            }
        }

        private AddRouteAdapter.OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }


        @Override
        public int getItemCount() {
            // Always at least one row so the empty layout can show. Position 0 then has no data,
            // which is why onBindViewHolder skips holders that are not item holders.
            return Math.max(datas.size(), 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (datas.isEmpty()) {
                return ITEM_EMTPY;
            }
            return ITEM_NEW;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case ITEM_NEW:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addroute_item, parent, false));
                case ITEM_EMTPY:
                    // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                    return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_route_empty, parent, false)) {
                    };
                default:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addroute_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof ItemViewHolder)) {
                return;
            }
            // Safe to index here because an ItemViewHolder is only created when datas is
            // non-empty.
            JSONObject jo = datas.get(position);
            String pick = jo.optString("pick");
            String depart = jo.optString("depart");
            int rc = jo.optInt("rc");
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.itemView.setTag(position);

            // rc is the number of cars already on the entry; zero or a missing value shows the
            // no-vehicle text.
            if (rc <= 0) {
                viewHolder.tv_car_num.setText("暂无车辆");
            } else {
                viewHolder.tv_car_num.setText("已有" + rc + "个车");
            }
            viewHolder.tv_time_des.setText(depart + "~" + pick);
            // The listener captures position, depart, pick and jo at bind time. datas is filled
            // only in the constructor, so these stay valid.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // The label passed up is the same depart~pick text shown in the row.
                        onItemClickListener.onItemClick(position, depart + "~" + pick, jo);
                    }
                }
            });
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_time_des)
            TextView tv_time_des;
            @BindView(R.id.tv_car_num)
            TextView tv_car_num;

            ItemViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        /**
         * Gets the row's position, its shown time range and the raw entry, from which the activity
         * reads back and depart.
         */
        public interface OnItemClickListener {
            void onItemClick(int positin, String time_text, JSONObject jo);
        }
    }


}
