/*
 * Lets the driver pick a point for a station, either from the station's recommended points or from
 * an AMap keyword search, and returns the chosen name and a "lng,lat" string to the caller as an
 * activity result. On start it loads the station detail, which supplies the recommended list,
 * whether searching is allowed, and the area polygons. Both sources become JSONObjects with name,
 * loc, addr and rmd keys, shown by the shared PointAdapter. A tapped point is accepted only if
 * isContains places it inside one of the loaded polygons; the adapter then writes addr and loc
 * into the activity and finishes it.
 */
package com.raldelia.driver.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.ToastKit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PoiQueryActivity extends AbstActivity implements PoiSearch.OnPoiSearchListener {

    @BindView(R.id.rv_point)
    RecyclerView rvPoint;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.et_keyword)
    EditText etKeyword;


    String lid = "";
    String sid = "";
    String scope;
    /**
     * Passed as the city argument of each PoiSearch.Query built in the keyword watcher.
     */
    String code = "";
    String name = "";
    /**
     * addr and loc hold the accepted choice; the adapter sets them on a valid tap, and doEnter
     * refuses to return while either is blank.
     */
    String addr = "";
    String loc = "";

    PointAdapter adapter;

    /**
     * Kept apart from the adapter's list so doCancelSearch can show it again after search results
     * replaced the display.
     */
    List<JSONObject> recommendedPoints = new ArrayList<>();

    /**
     * One vertex list per "area" entry; an empty list contains nothing, and with no lists at all
     * every tap is rejected.
     */
    List<List<LatLonPoint>> areaPolygons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_query);
        // Binding must precede initUI, which uses every bound field.
        ButterKnife.bind(nowActivity());

        initUI();
    }

    private void initUI() {
        this.lid = getIntent().getStringExtra("lid");
        this.sid = getIntent().getStringExtra("sid");
        this.code = getIntent().getStringExtra("code");
        this.name = getIntent().getStringExtra("name");

        tvCity.setText(name);

        adapter = new PointAdapter(this);
        rvPoint.setAdapter(adapter);
        rvPoint.setLayoutManager(new LinearLayoutManager(nowActivity(), RecyclerView.VERTICAL, false));

        // The detail request runs once per screen open; until it answers, areaPolygons is empty
        // and any tapped point is rejected.
        Http.create("/app/cj/base/station/detail")
                .param(Http.Param.create("sid", sid).add("lid", lid))
                .get(new Http.Cb(nowActivity()) {
                    @Override
                    public void doSuccess(Http.Result r) throws JSONException {
                        JSONObject json;

                        JSONArray point = r.getData().optJSONArray("point");
                        if (point != null && point.length() > 0) {
                            for (int i = 0; i < point.length(); i++) {
                                json = point.optJSONObject(i);
                                if (json != null) {
                                    JSONObject js = new JSONObject();
                                    js.put("name", json.optString("name"));
                                    js.put("loc", json.optString("loc"));
                                    // The server's "memo" field becomes addr, the same key that
                                    // search results fill from the snippet.
                                    js.put("addr", json.optString("memo"));
                                    // rmd true makes onBindViewHolder show the row's tvRmd label.
                                    js.put("rmd", true);
                                    recommendedPoints.add(js);
                                }
                            }
                        }
                        // setDatas copies into the adapter's own list, so later searches do not
                        // alter recommendedPoints itself.
                        adapter.setDatas(recommendedPoints);

                        // A false or missing "pickup" flag hides the search bar, leaving only the
                        // recommended points.
                        if (r.getData().optBoolean("pickup")) {
                            llSearch.setVisibility(View.VISIBLE);
                        } else {
                            llSearch.setVisibility(View.GONE);
                        }
                        JSONArray areas = r.getData().getJSONArray("area");
                        if (areas != null && areas.length() > 0) {
                            for (int i = 0; i < areas.length(); i++) {
                                List<LatLonPoint> latLonPointList = new ArrayList<>();
                                // Each locs string is a colon-separated list of "lng,lat" pairs,
                                // e.g. "120.1,30.2:120.3,30.2:120.2,30.4" gives three vertices;
                                // LatLonPoint takes latitude first, hence index 1 before index 0.
                                String locs = areas.optJSONObject(i).optString("locs");
                                if (StringUtils.isNotBlank(locs)) {
                                    for (String s : locs.split(":")) {
                                        latLonPointList.add(new LatLonPoint(Double.parseDouble(s.split(",")[1]), Double.parseDouble(s.split(",")[0])));
                                    }
                                }
                                // The list is added even when locs is blank, keeping one entry per
                                // area.
                                areaPolygons.add(latLonPointList);
                            }
                        }
                    }
                });

        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A search starts only when the text is non-blank and at least two characters
                // long; each qualifying edit launches a new asynchronous query.
                if (StringUtils.isNotBlank(s) && s.length() > 1) {
                    PoiSearch.Query query = new PoiSearch.Query(s.toString(), "", code);
                    // Only the first page, of up to 30 results, is requested.
                    query.setPageSize(30);
                    query.setPageNum(1);
                    PoiSearch poiSearch = new PoiSearch(nowActivity(), query);
                    poiSearch.setOnPoiSearchListener(PoiQueryActivity.this);
                    poiSearch.searchPOIAsyn();
                }
            }
        });

    }

    public void toBack(View view) {
        // Cancelling returns no extras, so the caller must not read addr or loc on
        // RESULT_CANCELED.
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    public void doEnter(View view) {
        // Blank addr or loc means no tap has been accepted yet; the user is prompted and stays on
        // the screen.
        if (StringUtils.isBlank(addr) || StringUtils.isBlank(loc)) {
            ToastKit.showToastShort(nowActivity(), "请选择地点");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("addr", addr);
        intent.putExtra("loc", loc);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    public void doCancelSearch(View view) {
        // Restores the recommended list and clears the check mark, because setDatas resets opened;
        // the typed keyword stays in the field.
        adapter.setDatas(recommendedPoints);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // A null or empty result leaves the current list unchanged instead of showing an empty
        // one.
        if (poiResult.getPois() != null && poiResult.getPois().size() > 0) {
            List<JSONObject> items = new ArrayList<>();
            for (PoiItem item : poiResult.getPois()) {
                // Items without coordinates are dropped, since loc must hold a parsable pair for
                // the tap check.
                if (item.getLatLonPoint() != null) {
                    try {
                        JSONObject js = new JSONObject();
                        js.put("name", item.getTitle());
                        // ROUND_DOWN truncates toward zero at six decimals: longitude 116.3974289
                        // and latitude 39.9088237 give loc "116.397428,39.908823", longitude
                        // first.
                        js.put("loc", BigDecimal.valueOf(item.getLatLonPoint().getLongitude()).setScale(6, BigDecimal.ROUND_DOWN).toString()
                                + "," +
                                BigDecimal.valueOf(item.getLatLonPoint().getLatitude()).setScale(6, BigDecimal.ROUND_DOWN).toString());
                        // The snippet becomes addr, shown in the row's address line.
                        js.put("addr", item.getSnippet());
                        js.put("rmd", false);
                        items.add(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Covers the case where every returned item lacked coordinates, which keeps the
            // previous list.
            if (!items.isEmpty()) {
                adapter.setDatas(items);
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    /**
     * 判单点在多边型区域内
     *
     * @param pointList 多边形坐标点列表（按顺时针或逆时针顺序）
     * @param point     待判断点
     */
    public static boolean isContains(List<LatLonPoint> pointList, LatLonPoint point) {
        int n, i, j;
        double xi, yi, xj, yj;
        double crossY;
        // Ray casting: counts the polygon edges crossed by a ray from the point toward larger
        // latitude, and an odd count means inside; an empty list gives zero crossings and returns
        // false.
        n = pointList.size();
        int sum = 0;
        for (i = 0; i < n; i++) {
            // j wraps to 0 on the last vertex, so the closing edge back to the first vertex is
            // tested too.
            j = (i + 1) % n;
            xi = pointList.get(i).getLongitude();  //多边型第i顶点的横坐标
            yi = pointList.get(i).getLatitude();   //多边型第i顶点的纵坐标
            xj = pointList.get(j).getLongitude();  //多边型第j顶点的横坐标
            yj = pointList.get(j).getLatitude();   //多边型第j顶点的纵坐标
            if (xi == xj) {  //若多边型某一边与纵轴平行
                continue;
            }
            if (point.getLongitude() < Math.min(xi, xj)) { //被测点横坐标在该边左侧
                continue;
            }
            // The half-open range min <= longitude < max counts a vertex shared by two edges only
            // once.
            if (point.getLongitude() >= Math.max(xi, xj)) { //被测点横坐标在该边右侧
                continue;
            }

            //求交点的纵坐标
            crossY = (point.getLongitude() - xi) * (yj - yi) / (xj - xi) + yi;
            // With vertices (0,0),(10,0),(10,10),(0,10) as lng,lat and point (5,5), the bottom
            // edge gives crossY 0 and the top gives 10, both vertical edges are skipped, so sum is
            // 1 and the point is inside; for (5,15) neither crossY exceeds 15, so the result is
            // false. A crossing exactly at the point's latitude is not counted.
            if (crossY > point.getLatitude()) {  //只统计单边交点
                sum++;
            }
        }
        return sum % 2 == 1;
    }

    /**
     * Shows point rows with a check mark and, on tap, tests the point against the activity's
     * polygons, writing an accepted choice straight into the activity's fields.
     */
    public static class PointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int ITEM_NEW = 1;

        private final PoiQueryActivity activity;

        /**
         * Position of the checked row, or -1 when none; every setDatas call resets it.
         */
        private int opened = -1;

        private final List<JSONObject> datas = new ArrayList<>();

        public PointAdapter(PoiQueryActivity activity) {
            this.activity = activity;
        }

        public void setDatas(List<JSONObject> items) {
            this.datas.clear();
            this.opened = -1;
            this.datas.addAll(items);
            // A full refresh is used because the new list may differ entirely in length and
            // content.
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.datas.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PointAdapter.ItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poi_addr, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof PointAdapter.ItemViewHolder)) {
                return;
            }

            JSONObject json = datas.get(position);

            PointAdapter.ItemViewHolder vhs = (PointAdapter.ItemViewHolder) holder;

            // The click listener reads the position from this tag, so it uses the position from
            // the row's latest bind.
            vhs.itemView.setTag(position);

            vhs.tvName.setText(json.optString("name"));
            vhs.tvAddr.setText(json.optString("addr"));
            if (json.optBoolean("rmd")) {
                vhs.tvRmd.setVisibility(View.VISIBLE);
            } else {
                vhs.tvRmd.setVisibility(View.GONE);
            }

            if (opened == position) {
                X.loadImage(vhs.ivCheck, R.mipmap.ic_selected_check_mark);
            } else {
                X.loadImage(vhs.ivCheck, R.mipmap.ic_waiting_box);
            }

            // The divider is hidden only under the last row.
            if (position == this.datas.size() - 1) {
                vhs.vSplit.setVisibility(View.GONE);
            } else {
                vhs.vSplit.setVisibility(View.VISIBLE);
            }

            vhs.itemView.setOnClickListener(view -> {
                int pos = (int) view.getTag();
                // Tapping the row that is already checked does nothing.
                if (pos == opened) {
                    return;
                }

                JSONObject item = PointAdapter.this.datas.get(pos);

                // loc is "lng,lat", so index 1 is passed as latitude; a loc without a comma makes
                // this line throw.
                LatLonPoint point = new LatLonPoint(Double.parseDouble(item.optString("loc").split(",")[1]), Double.parseDouble(item.optString("loc").split(",")[0]));
                if (activity.areaPolygons.size() > 0) {
                    for (int i = 0; i < activity.areaPolygons.size(); i++) {
                        // The first polygon containing the point wins: the row is checked, addr
                        // gets the item's name rather than its address line, and RESULT_OK is
                        // returned with the same extras doEnter would send.
                        if (isContains(activity.areaPolygons.get(i), point)) {
                            int old = opened;
                            opened = pos;
                            notifyItemChanged(old);
                            notifyItemChanged(opened);
                            activity.addr = item.optString("name");
                            activity.loc = item.optString("loc");
                            Intent intent = new Intent();
                            intent.putExtra("addr", activity.addr);
                            intent.putExtra("loc", activity.loc);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                            return;
                        }
                    }
                    // Reached when no polygon contains the point; with no polygons at all, the
                    // else branch shows the same message.
                    ToastKit.showToastLong(activity, "选择的点不在范围内");
                } else {
                    ToastKit.showToastLong(activity, "选择的点不在范围内");
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // There is one row type only, so every position uses ItemViewHolder.
            return ITEM_NEW;
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.tv_rmd)
            TextView tvRmd;
            @BindView(R.id.tv_name)
            TextView tvName;
            @BindView(R.id.tv_addr)
            TextView tvAddr;
            @BindView(R.id.iv_check)
            ImageView ivCheck;
            @BindView(R.id.v_split)
            View vSplit;

            ItemViewHolder(@NonNull View itemView) {
                super(itemView);

                // Fields are bound once per created holder; onBindViewHolder then only updates
                // their contents.
                ButterKnife.bind(this, itemView);
            }
        }

    }


}
