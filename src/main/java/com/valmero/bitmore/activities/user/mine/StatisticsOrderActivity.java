/*
 * Shows a paged list of profit-share records fetched from "membership/dividend" in a
 * pull-to-refresh RecyclerView. initUi finds the views and builds the refresh header and the
 * adapter. initListener uses those views, so it must run after initUi; it registers this activity
 * as the refresh delegate and starts the first refresh. A pull-to-refresh resets mPage to 1 before
 * loading, while load-more requests whatever mPage currently holds. Each successful non-empty
 * response appends to orderList and advances mPage, and both the refresh and load-more indicators
 * are ended after every response.
 */
package com.valmero.bitmore.activities.user.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.wmore.app.R;
import com.valmero.bitmore.adapter.IncomeAdapter;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.model.order.OrderListResponse2;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsOrderActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{

    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyLayout;
    private IncomeAdapter adapter;

    /**
     * This is the list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged. It is cleared only when a page-1 response arrives, so old rows stay
     * visible during a refresh and after a failed one.
     */
    private List<OrderListResponse2.OrderListItem> orderList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_order);
    }

    @Override
    protected void initUi() {
        super.initUi();
        titleTv.setText("分润明细");

        refreshLayout = (BGARefreshLayout) findViewById(R.id.srlayout);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        emptyLayout = findViewById(R.id.empty_llayout);

        initRefreshViewHolder();
        initAdapter();
    }


    private void initAdapter(){
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Every action callback is empty, so the row actions do nothing on this screen.
        adapter = new IncomeAdapter(orderList, new IncomeAdapter.IncomeActionListener() {
            @Override
            public void onPrimaryAction(OrderBean orderBean, int position) {
            }

            @Override
            public void onSecondaryAction(OrderBean orderBean, int position) {
            }

            @Override
            public void onTertiaryAction(OrderBean orderBean, int position) {
            }
        });
        adapter.setActivity(this);
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshViewHolder() {
        // The true argument turns on the load-more footer, which is what leads to
        // onBGARefreshLayoutBeginLoadingMore.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    protected void initListener() {
        super.initListener();
        refreshLayout.setDelegate(this);
        // Starting the refresh calls onBGARefreshLayoutBeginRefreshing, which sets mPage to 1 and
        // does the first load.
        refreshLayout.beginRefreshing();
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Tapping the empty view retries from page 1 through the same refresh path.
                refreshLayout.beginRefreshing();
            }
        });
    }

    private void loadOrders() {
        Map<String, String> map = new HashMap<>();
        map.put("page", mPage + "");
        map.put("size", pageSize + "");


        HttpManager.getExistingInstance().postFormData("membership/dividend", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                OrderListResponse2 orderResponse = JsonUtils.fromJson(response, OrderListResponse2.class);
                // Clearing happens here rather than when the refresh starts, so a failed refresh
                // keeps the rows already shown.
                if (mPage == 1) {
                    orderList.clear();
                }
                // Only a non-empty page advances mPage: page 1 with rows gives mPage 2, while an
                // empty page leaves mPage as it is, so the next load-more asks for the same page
                // again. The empty view is shown only when nothing has been loaded at all.
                if (orderResponse != null && orderResponse.getLists() != null && orderResponse.getLists().size() > 0) {
                    orderList.addAll(orderResponse.getLists());
                    emptyLayout.setVisibility(View.GONE);
                    mPage++;
                } else if(orderList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                // One callback serves both refresh and load-more, so both indicators are ended.
                finishRefreshing();
            }

            @Override
            public void onError(String error) {
                // On error the list and mPage stay unchanged, so a later load-more retries the
                // same page.
                finishRefreshing();
            }
        });
    }

    private void finishRefreshing() {
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void getIntentData() {

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        mPage = 1;
        loadOrders();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        loadOrders();
        // Returning true tells the layout a load is in progress; finishRefreshing ends it once the
        // response arrives.
        return true;
    }
}
