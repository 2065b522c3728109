/*
 * Lists parking lots and hands a tapped one on to the bay list. getIntentData has to run before
 * initUi, because the row delegate copies the flag when it is built. A single list object feeds
 * the adapter. loadParkingLots posts the cached coordinates, clears and refills that list on
 * success, and toggles the empty view, which also works as a retry button. Subclasses change only
 * the title and the row delegate.
 */
package com.valmero.bitmore.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.adapter.OrderParkingDelegate;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.event.LocationCache;
import com.valmero.bitmore.model.event.TextHolder;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.widget.multitype.MultiTypeAdapter;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parking lots around the last known location ("app/home/lists"), nearest first. The "flag"
 * extra is "order" to book a bay and anything else (usually "park") to park now; a tapped lot
 * opens its bay list with that flag. Closes like the bay list when a parking flow ends.
 */
public class ParkingListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private View emptyView;
    private MultiTypeAdapter adapter;
    /**
     * Cleared and refilled in place by each load and never replaced, so the list given to the
     * adapter stays the one it shows.
     */
    private final List<ParkingLot> lots = new ArrayList<>();
    /**
     * Null when the extra is missing; the rows and the tap intents get it unchanged.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_list);
    }

    @Override
    protected void doConfig() {
    }

    @Override
    protected void getIntentData() {
        flag = getIntent().getStringExtra("flag");
    }

    @Override
    protected void initUi() {
        super.initUi();
        titleTv.setText("附近停车场");
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        emptyView = findViewById(R.id.empty_llayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MultiTypeAdapter();
        // createRowDelegate is overridable; ParkingListFeeActivity supplies annual-fee rows that
        // open payment instead.
        adapter.register(ParkingLot.class, createRowDelegate());
        adapter.setItems(lots);
        recyclerView.setAdapter(adapter);
    }

    /** The rows; a tapped lot opens its bay list with the flag. */
    protected ItemDelegate<ParkingLot> createRowDelegate() {
        // The delegate gets flag's current value here, while the click listener reads the field at
        // tap time.
        return new OrderParkingDelegate(flag, new OrderParkingDelegate.LocationClickListener() {
            @Override
            public void onLocationClick(ParkingLot item, int position) {
                Intent intent = new Intent(ParkingListActivity.this, ParkingBitListActivity.class);
                intent.putExtra("parkingLotBean", item);
                intent.putExtra("flag", flag);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        // A tap on the empty view reloads, so it is the retry after an empty or failed load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadParkingLots();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        loadParkingLots();
    }

    private void loadParkingLots() {
        // Each load shows the loader, and both callbacks end it before touching the list.
        startLoading();
        Map<String, String> params = new HashMap<>();
        params.put("longitude", LocationCache.getCachedLongitude());
        params.put("latitude", LocationCache.getCachedLatitude());
        HttpManager.getExistingInstance().postFormData("app/home/lists", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String json, String msg) {
                endLoading();
                List<ParkingLot> list = JsonUtils.jsonToList(json, new TypeToken<List<ParkingLot>>() {
                }.getType());
                // Clearing first makes a reload replace the rows instead of adding to them; a null
                // parse result leaves the list empty and shows the empty view.
                lots.clear();
                if (list != null) {
                    lots.addAll(list);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(lots.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String msg) {
                endLoading();
                ToastUtils.show(msg);
                // A failed load keeps the rows already shown, so the empty view appears only if
                // none were loaded before.
                emptyView.setVisibility(lots.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void onEventMainThread(TextHolder event) {
        // Only the event type matters; its contents are not read.
        finish();
    }

    public void onEventMainThread(CountFlag event) {
        finish();
    }
}
