/*
 * Lets the user pick a car brand and, where the data has them, a series, and returns them as
 * "brand" and "model" extras. onCreate binds the views, initUI wires two pinned-header lists, and
 * doLoad fetches the brands and builds two things: a flat brand list with fc headers in items, and
 * a per-brand series list in corpall. Tapping a brand either opens the right drawer with its
 * series from corpall or finishes at once; tapping a series finishes with both values. Both
 * adapters tell headers from entries by which JSON key is blank, and report the tapped position
 * from the row view's tag.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.widget.pinnedheader.PinnedHeaderAdapter;
import com.raldelia.driver.widget.pinnedheader.PinnedHeaderItemDecoration;
import com.raldelia.driver.widget.pinnedheader.PinnedHeaderRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandActivity extends AbstActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null until then, so initUI must run after
     * binding.
     */
    @BindView(R.id.rv_brand) PinnedHeaderRecyclerView rvBrand;
    @BindView(R.id.rv_corp) PinnedHeaderRecyclerView rvCorp;
    @BindView(R.id.ll_right_menu) LinearLayout llRightMenu;
    @BindView(R.id.dl_main) DrawerLayout drawer;

    CarBrandAdapter brandAdapter;
    CarCorpAdapter corpAdapter;

    /**
     * The last tapped brand name; CarBrandAdapter compares rows against it to highlight one, and
     * both result paths put it into the returned intent.
     */
    String brand = "";//汽车品牌
    String model = "";//汽车车系

    /**
     * Raw server array; each element is read for id, name, fc and an optional corp array.
     */
    JSONArray brands = null;
    /**
     * Maps a brand id to its flattened series list: for each corp a header object holding only
     * name, followed by that corp's series objects.
     */
    Map<String,List<JSONObject>> corpall = new HashMap<String,List<JSONObject>>();
    /**
     * Rows shown in rvBrand: header objects holding only fc, mixed with the brand objects
     * themselves.
     */
    List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Series list of the brand shown in the drawer; the series click handler indexes into it, so
     * it must be the same list corpAdapter displays.
     */
    List<JSONObject> corps = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand);
        // Binding an activity searches its window's decor view, so this must follow setContentView
        // or the required views are not found.
        ButterKnife.bind(nowActivity());

        initUI();//初始化界面
    }

    public void toBack(View view){
        setResult(RESULT_CANCELED);
        finish();
    }

    void initUI(){
        // Locking closed stops the user from swiping the drawer open; it opens only through
        // openDrawer when a brand with series is tapped.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        brandAdapter = new CarBrandAdapter();
        corpAdapter = new CarCorpAdapter();

        brandAdapter.setOnItemClickListener((view, position) -> {
            // Header rows carry no id, so taps on them do nothing.
            if(StringUtils.isNotBlank(items.get(position).optString("id"))){
                brand = items.get(position).optString("name");

                // Example: a brand with one corp holding two series maps to three rows and opens
                // the drawer; a brand whose corp array is missing maps to an empty list, and an id
                // absent from corpall gives null, and both finish with only the brand extra.
                corps = corpall.get(items.get(position).optString("id"));
                if(corps!=null&&!corps.isEmpty()) {
                    System.out.println(new JSONArray(corps).toString());
                    corpAdapter.setDatas(corps);
                    drawer.openDrawer(llRightMenu);
                }else{
                    Intent data = new Intent();
                    data.putExtra("brand", brand);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        corpAdapter.setOnItemClickListener((view, position) -> {

            // Corp header rows have no full, so only series rows return a result; model takes the
            // series name, not its full label.
            if(StringUtils.isNotBlank(corps.get(position).optString("full"))){
                model = corps.get(position).optString("name");
                Intent data = new Intent();
                data.putExtra("brand", brand);
                data.putExtra("model", model);
                setResult(RESULT_OK, data);
                drawer.closeDrawers();
                finish();
            }
        });

        rvBrand.setLayoutManager(new LinearLayoutManager(nowActivity()));
        rvBrand.addItemDecoration(new PinnedHeaderItemDecoration());
        rvBrand.setAdapter(brandAdapter);

        rvCorp.setLayoutManager(new LinearLayoutManager(nowActivity()));
        rvCorp.addItemDecoration(new PinnedHeaderItemDecoration());
        rvCorp.setAdapter(corpAdapter);

        //加载
        doLoad();
    }

    //加载
    void doLoad(){
        // The loading indicator stays up until doFinish hides it.
        X.showLoading(nowActivity(), "正在请求数据...");

        Http.create("/comm/data/plat/car/brand").get(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result result) throws JSONException {

                // First pass fills corpall for every brand before any brand row is built, so a
                // tapped brand's series are already there.
                brands = result.getDatas();
                for(int i=0;i<brands.length();i++){
                    JSONObject json = brands.optJSONObject(i);

                    JSONArray corp = json.optJSONArray("corp");
                    List<JSONObject> models = new ArrayList<>();
                    if(corp!=null){
                        for(int j=0;j<corp.length();j++){
                            JSONObject info = corp.optJSONObject(j);
                            if(info!=null){
                                // This header has a name but no full, which is how CarCorpAdapter
                                // recognises it as a header.
                                JSONObject title = new JSONObject();
                                title.put("name",info.optString("name"));
                                models.add(title);
                                JSONArray series = info.optJSONArray("series");
                                if(series!=null){
                                    for(int k=0;k<series.length();k++){
                                        models.add(series.optJSONObject(k));
                                    }
                                }
                            }
                        }
                    }
                    // Each brand gets an entry even when empty; a repeated id overwrites the
                    // earlier list.
                    corpall.put(json.optString("id"),models);
                }
                // Records each fc value already given a header, joined as ",A,B".
                StringBuilder fcstr = new StringBuilder();
                for(int i=0;i<brands.length();i++){
                    JSONObject json = brands.optJSONObject(i);
                    String name = json.optString("name");
                    String fc = json.optString("fc");
                    //查重
                    if(!fcstr.toString().contains(fc)){
                        fcstr.append(",").append(fc);
                        //添加
                        JSONObject title = new JSONObject();
                        title.put("fc",fc);
                        items.add(title);
                    }
                    items.add(json);
                }
                // The adapter holds this same list, so positions in the brand click handler index
                // exactly the rows shown.
                brandAdapter.setDatas(items);
            }
            @Override
            public void doFinish() {
                X.hideLoading();
            }
        });
    }




    /**
     * Header row holder used by both adapters, bound from item_brand_title.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title) TextView tvTitle;
        TitleHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    /**
     * Entry row holder used by both adapters, bound from item_brand_info.
     */
    static class InfoHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_info) TextView tvInfo;
        InfoHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /***************************************** 车系信息 *****************************************/
    public static class CarCorpAdapter extends PinnedHeaderAdapter<RecyclerView.ViewHolder> {
        /**
         * Series adapter, static because it reads nothing from the activity; a row with a
         * non-blank full is a series entry, any other row is a corp header.
         */
        private static final int VIEW_TYPE_ITEM_TITLE = 0;
        private static final int VIEW_TYPE_ITEM_INFO = 1;

        private List<JSONObject> datas;
        private OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Keeps the given list itself and redraws every row.
         */
        public void setDatas(List<JSONObject> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM_TITLE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_title, parent, false);
                // The position comes from the tag set in onBindViewHolder, so a recycled view
                // reports the row it was last bound to.
                itemView.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, (Integer) itemView.getTag());
                    }
                });
                return new TitleHolder(itemView);
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_info, parent, false);
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, (Integer) itemView.getTag());
                }
            });
            return new InfoHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The click listeners read this tag back as the position.
            holder.itemView.setTag(position);
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_ITEM_TITLE) {
                ((TitleHolder)holder).tvTitle.setText(datas.get(position).optString("name"));
            }else {
                ((InfoHolder)holder).tvInfo.setText(datas.get(position).optString("full"));
            }
        }

        @Override
        public int getItemCount() {
            // Until setDatas runs the list is null and no rows are shown.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A corp header object holds only name, so its blank full marks it as a header.
            if(StringUtils.isNotBlank(datas.get(position).optString("full"))){
                return VIEW_TYPE_ITEM_INFO;
            }else {
                return VIEW_TYPE_ITEM_TITLE;
            }
        }

        @Override
        public boolean isPinnedPosition(int position) {
            // True only for header rows.
            return getItemViewType(position) == VIEW_TYPE_ITEM_TITLE;
        }
    }

    /***************************************** 品牌信息 *****************************************/
    public class CarBrandAdapter extends PinnedHeaderAdapter<RecyclerView.ViewHolder> {
        /**
         * Brand adapter, an inner class because binding reads the activity's brand field; a row
         * with a non-blank name is a brand, an object holding only fc is a header.
         */
        private static final int VIEW_TYPE_ITEM_TITLE = 0;
        private static final int VIEW_TYPE_ITEM_INFO = 1;

        private List<JSONObject> datas;
        private OnItemClickListener onItemClickListener;

        public void setDatas(List<JSONObject> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM_TITLE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_title, parent, false);
                itemView.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, (Integer) itemView.getTag());
                    }
                });
                return new TitleHolder(itemView);
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_info, parent, false);
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, (Integer) itemView.getTag());
                }
            });
            return new InfoHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Read back as the position by the click listeners set in onCreateViewHolder.
            holder.itemView.setTag(position);
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_ITEM_TITLE) {
                ((TitleHolder)holder).tvTitle.setText(datas.get(position).optString("fc"));
            }else {
                ((InfoHolder)holder).tvInfo.setText(datas.get(position).optString("name"));
                // The matching brand gets the highlight color and every other row is reset to the
                // default color, since a recycled row keeps whatever color it had.
                if(datas.get(position).optString("name").equals(brand)){
                    ((InfoHolder)holder).tvInfo.setTextColor(Color.parseColor("#ff0099ff"));
                }else {
                    ((InfoHolder)holder).tvInfo.setTextColor(Color.parseColor("#ff333333"));
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Header objects hold only fc, so their blank name makes them headers.
            if(StringUtils.isNotBlank(datas.get(position).optString("name"))){
                return VIEW_TYPE_ITEM_INFO;
            }else {
                return VIEW_TYPE_ITEM_TITLE;
            }
        }

        @Override
        public boolean isPinnedPosition(int position) {
            return getItemViewType(position) == VIEW_TYPE_ITEM_TITLE;
        }
    }

    /**
     * Callback for both adapters; position is the adapter index read from the tapped row's tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
