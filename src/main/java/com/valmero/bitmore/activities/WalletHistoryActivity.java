/*
 * Paged list of the user's wallet recharge records with pull-to-refresh and load-more.
 * initListener starts the first refresh. A pull-down resets mPage to 1 and calls loadRecords,
 * while load-more calls it with the current mPage. loadRecords posts the token, page and pageSize,
 * clears the list only for page 1, appends returned records and advances mPage. It shows the empty
 * view when no records are held, and tapping that view refreshes again.
 */
package com.valmero.bitmore.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.adapter2.WalletHistoryBinder;
import com.valmero.bitmore.adapter.ObjectListWrapperAdapter;
import com.valmero.bitmore.model.order.WalletRecord;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.widget.multitype.binder.AdapterBinder;
import com.valmero.bitmore.widget.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletHistoryActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout refreshLayout;    // 下拉刷新组件
    private RecyclerView recyclerView;
    private MultiTypeAdapter multiTypeAdapter;      // recyclerView适配
    private ObjectListWrapperAdapter rvAdapter;

    private View emptyView;

    /**
     * Shared with both adapters and kept across pages; only a page-1 response clears it.
     */
    private List<Object> records = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
    }

    @Override
    protected void initUi() {
        super.initUi();

        refreshLayout = (BGARefreshLayout) findViewById(R.id.srlayout);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        emptyView = findViewById(R.id.empty_llayout);
        setupRefreshView();
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        multiTypeAdapter = new MultiTypeAdapter();
        multiTypeAdapter.register(WalletRecord.class, new WalletHistoryBinder());
        rvAdapter = new ObjectListWrapperAdapter(this, multiTypeAdapter);

        multiTypeAdapter.setItems(this.records);
        recyclerView.setAdapter(rvAdapter);
        AdapterBinder.create().setAdapter(rvAdapter).setRecyclerView(recyclerView).bind();
    }

    private void setupRefreshView() {
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
    }

    @Override
    protected void doConfig() {
    }

    @Override
    protected void initListener() {
        super.initListener();
        refreshLayout.setDelegate(this);
        // Runs after setDelegate so the first refresh reaches onBGARefreshLayoutBeginRefreshing;
        // it also needs refreshLayout and emptyView from initUi.
        refreshLayout.beginRefreshing();
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.beginRefreshing();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        titleTv.setText("充值记录");
    }

    @Override
    protected void getIntentData() {

    }

    private void loadRecords() {
        UserInfo info = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("token", info.getToken());
        params.put("page", "" + mPage);
        params.put("size", "" + pageSize);
        HttpManager.getExistingInstance().postFormData("app/wallets/record", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                List<WalletRecord> beans = JsonUtils.jsonToList(result, new TypeToken<List<WalletRecord>>() {
                }.getType());
                // Example: page 1 returns 10 records, so the list holds 10 and mPage becomes 2; a
                // load-more returning none keeps the 10 and leaves mPage at 2, so the next attempt
                // asks for page 2 again.
                if (mPage == 1)
                    records.clear();
                if (beans != null && beans.size() > 0) {
                    records.addAll(beans);
                    emptyView.setVisibility(View.GONE);
                    mPage++;
                } else {
                    // The empty view appears only when no records are held at all; an empty later
                    // page keeps what is shown.
                    if (records.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                refreshList();
                finishRefresh();
            }

            @Override
            public void onError(String msg) {
                // On failure records and mPage stay as they were, so the next request repeats the
                // same page.
                finishRefresh();
            }
        });
    }

    private void refreshList() {
        multiTypeAdapter.setItems(records);
        rvAdapter.setItems(records);
        rvAdapter.notifyDataSetChanged();
        multiTypeAdapter.notifyDataSetChanged();
    }

    private void finishRefresh() {
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Restarting at page 1 makes loadRecords replace the list instead of appending.
        mPage = 1;
        loadRecords();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        loadRecords();
        // Returning true tells the layout a load is under way; finishRefresh's endLoadingMore
        // closes it.
        return true;
    }
}
