/*
 * Shows paged month-rent orders from the "amonthrent/orders" endpoint in a list that supports
 * pull-to-refresh and load-more through a BGARefreshLayout. onCreateView inflates the view and
 * sets up the refresh header, bindViews wires a MonthCardAdapter to the orders list, and initViews
 * fires the first refresh. Each refresh sets pageIndex to 1 and calls loadOrders. The reply is
 * parsed as an OrderListResponse2, whose items replace the list on page 1 or are appended on later
 * pages. Both indicators then stop.
 */
package com.valmero.bitmore.fragments.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.wmore.app.R;
import com.valmero.bitmore.adapter.MonthCardAdapter;
import com.valmero.bitmore.fragments.BaseFragment;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.model.order.OrderListResponse2;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListFragment2 extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MonthCardAdapter adapter;
    private View emptyView;

    /**
     * The adapter reads this same list instance, so it is cleared and extended in place rather
     * than replaced.
     */
    private List<OrderListResponse2.OrderListItem> orders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_order_list, null);
        refreshLayout = view.findViewById(R.id.srlayout);
        initRefreshLayout();
        return view;
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv);
        emptyView = view.findViewById(R.id.empty_llayout);
        setUpList();
    }

    private void setUpList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new MonthCardAdapter(orders, new MonthCardAdapter.MonthCardActionListener() {

            @Override
            public void onPrimaryAction(OrderBean bean, int position) {

            }

            @Override
            public void onSecondaryAction(OrderBean bean, int position) {

            }

            @Override
            public void onTertiaryAction(OrderBean bean, int position) {

            }
        });
        // The adapter gets the host activity here, before it is set on the RecyclerView.
        adapter.setActivity(getActivity());

        recyclerView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        // Passing true enables the load-more footer that calls onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
        refreshLayout.setDelegate(this);
        // The reply touches the adapter and emptyView, so bindViews must have run before this
        // refresh starts.
        refreshLayout.beginRefreshing();
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty view reloads from the first page.
                refreshLayout.beginRefreshing();
            }
        });
    }


    private void loadOrders() {
        Map<String, String> params = new HashMap<>();
        // Only paging values go out, built from pageIndex and pageSize; no filter is sent.
        params.put("page", "" + pageIndex);
        params.put("size", "" + pageSize);
        HttpManager.getExistingInstance().postFormData("amonthrent/orders", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                OrderListResponse2 response = JsonUtils.fromJson(result, OrderListResponse2.class);

                if (pageIndex == 1) {
                    // Old items stay on screen until the first page has actually arrived.
                    orders.clear();
                }

                // Any of a null response, a null list or an empty list counts as an empty page.
                if (response != null && response.getLists() != null && response.getLists().size() > 0) {
                    orders.addAll(response.getLists());
                    emptyView.setVisibility(View.GONE);
                    // The counter moves only past pages that held items: after loading page 1 it
                    // is 2, and an empty page 2 leaves it at 2 for the next load-more.
                    pageIndex++;
                } else {
                    if (orders.size() == 0) {
                        // The empty view appears only when the list holds nothing; an empty later
                        // page keeps earlier items.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                adapter.notifyDataSetChanged();
                finishRefreshing();
            }

            @Override
            public void onError(String msg) {
                // Errors stop the animations but keep the items, page counter and empty view
                // unchanged.
                finishRefreshing();
            }
        });
    }

    private void finishRefreshing() {
        refreshLayout.endRefreshing();
        // Ends both animations because loadOrders serves both gestures.
        refreshLayout.endLoadingMore();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Treats the coming reply as page 1, so it replaces the list.
        pageIndex = 1;
        loadOrders();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        loadOrders();
        // Returning true leaves the layout loading more until endLoadingMore runs in the callback.
        return true;
    }
}
