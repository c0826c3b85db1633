/*
 * Lists wallet entries ten at a time. It loads the next page when the list is scrolled to its end
 * and starts over from page 1 on pull-to-refresh. page, time, start and end are sent with each
 * request from doLoadAmt. The loading flag keeps one request in flight, and finish stops paging
 * once the server's page count is reached. On errors the callbacks step page back. doFinish either
 * ends the refresh spinner or starts the page-1 load that a refresh asked for while another page
 * was loading.
 */
package com.raldelia.driver.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.Http;

public class AmountMoreActivity extends AbstActivity {
    AmountActivity.AmtAdapter adapter;
    LinearLayoutManager manager;
    @BindView(R.id.sl_amt) SwipeRefreshLayout slAmt;
    @BindView(R.id.rv_amt) RecyclerView rvAmt;
    /**
     * time is 0 for the first page; page 1's response supplies the value sent with later pages
     * until a refresh resets it.
     */
    long page = 1, time = 0;
    boolean loading = false,finish = false;
    String start = "",end = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_more);
        ButterKnife.bind(nowActivity());
        ininUI();
    }

    private void ininUI() {
        adapter = new AmountActivity.AmtAdapter(this);
        manager = new LinearLayoutManager(nowActivity(), RecyclerView.VERTICAL, false);
        rvAmt.setAdapter(adapter);
        rvAmt.setLayoutManager(manager);
        rvAmt.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // reached the last item: load the next page
                if (manager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    if (slAmt.isRefreshing()) {
                        adapter.notifyItemRemoved(adapter.getItemCount());
                        return;
                    }
                    if (!loading&&!finish) {
                        // page is raised before the request, and the error callbacks lower it
                        // again so the same page is asked for on the next scroll.
                        page++;
                        doLoadAmt();
                    }
                }
            }
        });
        slAmt.setOnRefreshListener(() -> {
            // If a load is still running, doLoadAmt returns at once, and that load's doFinish
            // starts page 1 instead.
            page = 1;time = 0;
            doLoadAmt();
        });
        doLoadAmt();
    }

    void doLoadAmt() {
        if (loading) return;
        Http.Param p = Http.Param.create();
        p.add("page", page);
        p.add("size", 10);
        p.add("time", time);
        p.add("start", start);
        p.add("end", end);
        loading = true;
        // A pull-to-refresh while a later page loads puts page back to 1 before this answer comes.
        long requested = page;
        X.showLoading(nowActivity(), "正在刷新数据...");
        Http.create("/app/wallet/amount/list").param(p).get(new Http.Cb(nowActivity()) {
            @Override public void doSuccess(Http.Result result) {
                // The refresh that came meanwhile loads page 1 in doFinish instead.
                if (page != requested) return;
                // For example, with pnum 3, page 3 sets finish and the scroll listener stops
                // asking, while page 1 of 3 leaves it false.
                finish = page>=result.getData().optInt("pnum");
                if(page==1){
                    adapter.setDatas(result.getDatas());
                    if(result.getDatas().length()>0){
                        time = result.getData().optLong("time");
                    }else{
                        time = 0;
                    }
                }else{
                    adapter.appendDatas(result.getDatas());
                }
            }

            @Override public void doBizError(Http.Result result) {
                // page never drops under 1, so a failed first page stays at 1.
                if(page>1){
                    page--;
                }
            }

            @Override public void doNetError(RuntimeException err) {
                if(page>1){
                    page--;
                }
            }

            @Override public void doFinish() {
                X.hideLoading();
                loading = false;
                // slAmt may already be null if the views were unbound before the callback
                // finished. A refresh that came while a later page loaded runs now.
                if(slAmt!=null && slAmt.isRefreshing()){
                    if (page != requested) {
                        doLoadAmt();
                    } else {
                        slAmt.setRefreshing(false);
                    }
                }
            }
        });
    }

    public void toBack(View v) {
        finish();
    }
}
