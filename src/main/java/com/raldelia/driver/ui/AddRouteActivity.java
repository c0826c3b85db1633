/*
 * Lets a driver create a departure between the two places passed in the intent. The user picks a
 * day, can reverse the direction with doSwitch, and then either confirms a timetable entry fetched
 * from /app/cj/du/route/plan or sets a manual departure and pickup window in doSelectTime. The two
 * paths share depart, pickup, isPlan, pid and the des_ fields. The manual path clears the
 * timetable flag, and a change of day or direction clears both choices. doSave checks this state
 * and posts to /app/cj/du/route/add for a timetable entry or to /app/cj/du/route/create for a
 * manual window. On success it posts RouteRunningRefresh and finishes.
 */
package com.raldelia.driver.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.bean.TimetableBean;
import com.raldelia.driver.define.Event;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.ToastKit;
import com.raldelia.driver.widget.dhmpicker.DatePicker;
import com.raldelia.driver.widget.dhmpicker.TimePicker_filter;
import com.raldelia.driver.widget.dhmpicker.TimetablePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddRouteActivity extends AbstActivity {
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
    @BindView(R.id.act_main)
    LinearLayout llActMain;
    @BindView(R.id.tv_timetable)
    TextView tv_timetable;
    @BindView(R.id.iv_isplan)
    ImageView iv_isPlan;

    /**
     * Place names from the intent extras. doSwitch only swaps which label shows each one and never
     * changes these values.
     */
    String sname = "";
    String tname = "";

    /**
     * True while a save request is in flight, so further taps on save are rejected until doFinish
     * clears it.
     */
    boolean loadding = false;
    /**
     * Travel direction, where false is the sname to tname order shown at start. Timetable entries
     * are filtered on it, and both save requests send it as back.
     */
    boolean back = false;
    /**
     * Sent as book only by the manual create request; the timetable request always sends false.
     */
    boolean book = true;
    /**
     * depart and pickup hold the chosen day, a space and an HH:mm time. doSave requires depart,
     * and requires pickup only when no timetable entry is chosen.
     */
    String depart = "";
    String pickup = "";
    String memo = "";
    /**
     * isPlan becomes true once a timetable entry is confirmed. isToday records whether _selectDate
     * is the current day and decides whether past times are filtered or rejected.
     */
    boolean isPlan = false;
    boolean isToday = true;
    /**
     * Date held by the date popup until its confirm button copies it into _selectDate; cancelling
     * leaves _selectDate unchanged.
     */
    String _selectDate_ok;

    /**
     * 选择的日期，默认今天
     */
    String _selectDate = DateFormatUtils.format(Calendar.getInstance().getTime(), "yyyy-MM-dd");
    /**
     * Pending timetable choice while its popup is open. des_ is depart_ and pick_ joined with a
     * tilde for display.
     */
    String des_ = ""; //选择的时刻表
    String depart_ = ""; //选择的时刻表
    String pick_ = ""; //选择的时刻表
    /**
     * Route id from the plan response, sent as pid when a timetable entry is saved.
     */
    private String pid;
    LinearLayoutManager layoutManager;
    ArrayList<TimetableBean> dateList = new ArrayList<>();

    /**
     * currentHour and currentMinute hold the clock time when the time popup opened, and serve as
     * the earliest start allowed for today.
     */
    int currentHour;
    int currentMinute;
    int selectHour_start;
    int selectMinute_start;
    int selectHour_end;
    int selectMinute_end;
    String selectTime_start;
    String selectTime_end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_route);
        ButterKnife.bind(nowActivity());

        initUI();
    }

    /**
     * 返回
     */
    public void toBack(View view) {
        finish();
    }


    /**
     * Runs after ButterKnife.bind in onCreate, so the bound views exist. The label shows today,
     * which matches the default value of _selectDate.
     */
    void initUI() {

        sname = getIntent().getStringExtra("sname");
        tname = getIntent().getStringExtra("tname");

        tvSource.setText(sname);
        tvTarget.setText(tname);
        tvDepart.setText(DateFormatUtils.format(new Date(), "yyyy年MM月dd日") + " (今天)");
        back = false;


        initListener();
    }

    private void initListener() {
        tvDepart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                View view = View.inflate(AddRouteActivity.this, R.layout.dialog_time_day, null);
                TextView tv_title = view.findViewById(R.id.tv_title);
                tv_title.setText("选择出发时间");
                // Each time the popup opens, the pending date resets to today rather than to the
                // day chosen before, so confirming without scrolling picks today.
                _selectDate_ok = DateFormatUtils.format(cal.getTime(), "yyyy-MM-dd");
                DatePicker datePicker = view.findViewById(R.id.dp_test);
                // Month and day are zero padded to match the yyyy-MM-dd form of _selectDate. For
                // example, month 3 and day 7 give -03-07.
                datePicker.setOnChangeListener((year, month, day, dayOfWeek) -> _selectDate_ok = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
                PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(0x77000000));  //要为popWindow设置一个背景才有效
                popupWindow.showAtLocation(llActMain, Gravity.BOTTOM, 0, 0);
                // Dims the activity while the popup shows. The dismiss listener restores full
                // opacity whichever button closes the popup.
                chageWindown(0.4f);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        chageWindown(1f);
                    }
                });

                view.findViewById(R.id.tv_enter).setOnClickListener(view1 -> {
                    _selectDate = _selectDate_ok;
                    tvDepart.setText(com.raldelia.driver.utils.DateFormatUtils.getChi(_selectDate));
                    // A new day invalidates any timetable entry and pickup window chosen for the
                    // old one, so both branches clear them and hide the timetable badge.
                    des_ = "";
                    depart_ = ""; //选择的时刻表
                    pick_ = ""; //选择的时刻表
                    // Compared as yyyy-MM-dd strings against the current date; isToday then
                    // controls the time filtering and checks that follow.
                    if (_selectDate.equals(DateFormatUtils.format(Calendar.getInstance().getTime(), "yyyy-MM-dd"))) {
                        //选择的是今天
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
                view.findViewById(R.id.tv_cancel).setOnClickListener(view1 -> {
                    popupWindow.dismiss();
                });

            }
        });


        tv_timetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                X.showLoading(nowActivity());
                // Cleared before each request so entries from an earlier response are not offered
                // again; the plan is requested for the selected day.
                dateList.clear();
                Http.Param param = Http.Param.create();
                param.add("day", _selectDate);

                Http.create("/app/cj/du/route/plan")
                        .param(param)
                        .get(new Http.Cb(nowActivity()) {
                            @Override
                            public void doSuccess(Http.Result result) {
                                JSONObject jo = result.getData();
                                if (jo != null) {
                                    jo.optString("name");
                                    jo.optString("memo");
                                    // The route id is captured here but is stored in pid only when
                                    // the user confirms an entry.
                                    String routeId = jo.optString("id");
                                    JSONArray ja = jo.optJSONArray("conf");
                                    if (ja != null && ja.length() > 0) {
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject item = ja.optJSONObject(i);
                                            String departTime = item.optString("depart");
                                            // When the day is today, entries for which
                                            // compareHHMMNowTime returns true for their depart
                                            // time are skipped before the direction check.
                                            if (isToday && com.raldelia.driver.utils.DateFormatUtils.compareHHMMNowTime(departTime)) {
                                                continue;
                                            }
                                            // Only entries whose back flag matches the current
                                            // direction are kept. With back false, an entry marked
                                            // back true is dropped.
                                            if (back == item.optBoolean("back")) {
                                                TimetableBean timetableBean = new TimetableBean();
                                                timetableBean.setBack(item.optBoolean("back"));
                                                timetableBean.setDepart(item.optString("depart"));
                                                timetableBean.setPick(item.optString("pick"));
                                                timetableBean.setRc(item.optInt("rc"));
                                                dateList.add(timetableBean);
                                            }
                                        }
                                        // If filtering leaves nothing, the user sees a toast and
                                        // no popup. A null data object or an empty conf array
                                        // shows neither.
                                        if (dateList.size() <= 0) {
                                            ToastKit.showToastLong(AddRouteActivity.this, "没有符合条件的时刻表");
                                            return;
                                        }
                                        View view = View.inflate(AddRouteActivity.this, R.layout.dialog_timetable, null);
                                        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                        popupWindow.setFocusable(true);
                                        popupWindow.setOutsideTouchable(true);
                                        popupWindow.setBackgroundDrawable(new ColorDrawable(0x77000000));  //要为popWindow设置一个背景才有效
                                        popupWindow.showAtLocation(llActMain, Gravity.BOTTOM, 0, 0);
                                        chageWindown(0.4f);
                                        TimetablePicker timetablePicker = view.findViewById(R.id.tp_timetable);
                                        timetablePicker.setDateList(AddRouteActivity.this, dateList, isToday, back);
                                        // The picker's starting values are read at once, so
                                        // confirming without moving it still fills the choice. For
                                        // example, depart 08:00 and pick 09:30 give 08:00~09:30.
                                        depart_ = timetablePicker.getDepart();
                                        pick_ = timetablePicker.getPick();
                                        des_ = depart_ + "~" + pick_;
                                        timetablePicker.setOnChangeListener(new TimetablePicker.OnChangeListener() {
                                            @Override
                                            public void onChange(String timetableTitle, String depart, String pickup, boolean isBack) {
                                                des_ = depart + "~" + pickup;
                                                depart_ = depart;
                                                pick_ = pickup;
                                            }
                                        });
                                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                chageWindown(1f);
                                            }
                                        });

                                        view.findViewById(R.id.tv_enter).setOnClickListener(view1 -> {
                                            tvPinkup.setText(des_);
                                            // Confirming marks the choice as a timetable entry.
                                            // depart becomes the selected day plus the entry's
                                            // time, and pickup is left untouched because doSave
                                            // does not require it when isPlan is true.
                                            isPlan = true;
                                            iv_isPlan.setVisibility(View.VISIBLE);
                                            pid = routeId; //代表是时刻表
                                            depart = _selectDate + " " + depart_;
                                            popupWindow.dismiss();
                                        });
                                        view.findViewById(R.id.tv_cancel).setOnClickListener(view1 -> {
                                            popupWindow.dismiss();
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
     * 反转
     */
    public void doSwitch(View view) {
        // Reversing the route swaps the shown names and drops the timetable choice and pickup
        // window, because timetable entries are filtered by direction.
        back = !back;
        des_ = "";
        depart_ = ""; //选择的时刻表
        pick_ = ""; //选择的时刻表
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
     * 保存发车
     */
    public void doSave(View view) {

        // Checks run in this order: a request still in flight, then a missing departure, then a
        // missing pickup window, which is required only for manual entries.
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
        loadding = true;
        X.showLoading(nowActivity());
        memo = etMemo.getText().toString();
        // A timetable save needs both isPlan and a non-empty pid; otherwise the manual create
        // request is sent with the pickup window.
        if (isPlan && !TextUtils.isEmpty(pid)) {
            //使用时刻表
            Http.Param param = Http.Param.create();
            param.add("pid", pid);//路线id
            param.add("back", back);//是否反向发车
            param.add("book", false);//是否预约
            param.add("depart", depart);//出发时间
            param.add("memo", memo);//留言
            Http.create("/app/cj/du/route/add")
                    .param(param)
                    .post(new Http.Cb(nowActivity()) {
                        @Override
                        public void doSuccess(Http.Result result) {
                            // Posted before finish so that RouteRunningRefresh listeners can
                            // reload their route lists.
                            EventBus.getDefault().post(new Event.RouteRunningRefresh());
                            X.hideLoading();
                            finish();
                        }

                        @Override
                        public void doFinish() {
                            // Cleared here so that after a failed request the user can try saving
                            // again.
                            loadding = false;
                            X.hideLoading();
                        }
                    });
        } else {
            Http.Param param = Http.Param.create();
            param.add("back", back);//是否反向发车
            param.add("book", book);//是否预约
            param.add("depart", depart);//出发时间
            param.add("pick", pickup);//客人接客时间 不能为空
            param.add("memo", memo);//留言
            Http.create("/app/cj/du/route/create")
                    .param(param)
                    .post(new Http.Cb(nowActivity()) {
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
     * 选择时间
     */
    public void doSelectTime(View view) {
        Calendar cal = Calendar.getInstance();
        View dialogView = View.inflate(this, R.layout.dialog_time_sel, null);
        currentHour = cal.get(Calendar.HOUR_OF_DAY);
        selectHour_start = cal.get(Calendar.HOUR_OF_DAY);
        selectHour_end = cal.get(Calendar.HOUR_OF_DAY);
        currentMinute = cal.get(Calendar.MINUTE);
        selectMinute_start = cal.get(Calendar.MINUTE);
        // The default start is rounded down to the ten minutes and then moved ten minutes ahead.
        // For example, 14:37 gives 14:40, and the end starts at the same value.
        selectMinute_start = selectMinute_start / 10 * 10 + 10;
        selectMinute_end = selectMinute_start;
        TimePicker_filter startPicker = dialogView.findViewById(R.id.tp_test_start);
        TimePicker_filter endPicker = dialogView.findViewById(R.id.tp_test_end);
        startPicker.setHourAndMins(selectHour_start, selectMinute_start, isToday, true);
        endPicker.setHourAndMins(selectHour_end, selectMinute_end, isToday, false);
        // Read back from the pickers after seeding, so the fields hold what the pickers display
        // rather than the raw defaults.
        selectHour_start = startPicker.getHourOfDay();
        selectMinute_start = startPicker.getMinute();
        selectTime_start = String.format("%02d", selectHour_start) + ":" + String.format("%02d", selectMinute_start);

        selectHour_end = endPicker.getHourOfDay();
        selectMinute_end = endPicker.getMinute();
        selectTime_end = String.format("%02d", selectHour_end) + ":" + String.format("%02d", selectMinute_end);


        startPicker.setOnChangeListener((hours, minute) -> {
            selectHour_start = hours;
            selectMinute_start = minute;
            selectTime_start = String.format("%02d", selectHour_start) + ":" + String.format("%02d", selectMinute_start);

            // Each change of the start reseeds the end picker at the new start and reads it back,
            // so the end follows the start.
            endPicker.setHourAndMins(selectHour_start, selectMinute_start, isToday, false);


            selectHour_end = endPicker.getHourOfDay();
            selectMinute_end = endPicker.getMinute();
            selectTime_end = String.format("%02d", selectHour_end) + ":" + String.format("%02d", selectMinute_end);
        });
        endPicker.setOnChangeListener((hours, minute) -> {
            selectHour_end = hours;
            selectMinute_end = minute;
            selectTime_end = String.format("%02d", selectHour_end) + ":" + String.format("%02d", selectMinute_end);
        });
        PopupWindow popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x77000000));  //要为popWindow设置一个背景才有效
        popupWindow.showAtLocation(llActMain, Gravity.BOTTOM, 0, 0);
        chageWindown(0.4f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                chageWindown(1f);
            }
        });

        dialogView.findViewById(R.id.tv_enter).setOnClickListener(view2 -> {
            // For today, the start may not be earlier than the time captured when the popup
            // opened, compared by hour and then by minute. For example, at 14:37 a start of 14:30
            // is rejected.
            if (isToday) {
                if (selectHour_start < currentHour) {
                    ToastKit.showToastShort(nowActivity(), "不可选择过去时间");
                    return;
                }
                if (selectHour_start == currentHour) {
                    if (selectMinute_start < currentMinute) {
                        ToastKit.showToastShort(nowActivity(), "不可选择过去时间");
                        return;
                    }
                }

            }
            // The end may not come before the start, using the same hour-then-minute comparison.
            // 10:30 to 10:20 is rejected, while 10:30 to 10:30 is allowed.
            if (selectHour_end < selectHour_start) {
                ToastKit.showToastShort(nowActivity(), "接客时间不能小于出发时间");
                return;
            }
            if (selectHour_end == selectHour_start) {
                if (selectMinute_end < selectMinute_start) {
                    ToastKit.showToastShort(nowActivity(), "接客时间不能小于出发时间");
                    return;
                }
            }

            // Both times are joined with the selected day to form the values doSave sends.
            // Clearing isPlan makes doSave use the create request.
            depart = _selectDate + " " + selectTime_start;
            pickup = _selectDate + " " + selectTime_end;

            isPlan = false;
            des_ = "";
            depart_ = ""; //选择的时刻表
            pick_ = ""; //选择的时刻表
            iv_isPlan.setVisibility(View.GONE);

            tvPinkup.setText(selectTime_start + "~" + selectTime_end);

            popupWindow.dismiss();
        });
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(view2 -> {
            popupWindow.dismiss();
        });


    }

    /**
     * The alpha applies to the whole activity window. Callers pass 0.4 when a popup opens and 1
     * when it closes, and the dim-behind flag is added on every call.
     */
    private void chageWindown(float alpha) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(attributes);
    }

}
