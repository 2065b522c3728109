/*
 * Shows the user's current membership card and lets them buy an upgrade, either by picking a card
 * item and paying through WeChat or Alipay, or by scanning a code. initUi wires both selection
 * grids and then fires two independent requests: one for the card items on sale and one for the
 * member's own details. The card category from the details decides how the card is styled and
 * whether the first item on sale is dropped. Account fields are refetched on every resume and
 * attached to payment requests when present. Alipay results come back through payHandler and
 * WeChat results through a WxEvent subscription, and a success on either path closes the screen.
 */
package com.valmero.bitmore.activities.user.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.wmore.app.R;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;
import com.valmero.bitmore.adapters.generic.GenericAdapter;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.activities.zbar.UpCaptureActivity;
import com.valmero.bitmore.model.AlipayOrder;
import com.valmero.bitmore.model.MemberCard;
import com.valmero.bitmore.model.MemberDetail;
import com.valmero.bitmore.model.PaymentResult;
import com.valmero.bitmore.model.event.WxEvent;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.model.order.AlipayResult;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.pay.AlipayHelper;
import com.valmero.bitmore.utils.pay.WxPayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberUpHeiDetailActivity extends BaseActivity{

    View rootView;
    View aliLayout;
    View wxLayout;
    View payView, payLayout1;
    View bottomLayout, bottomLayout1;
    TextView nameTv, memberTv, dateTv, discountTv, addressTv;
    Button payButton, scanBtn;
    TextView desTv, moneyTv,ktTv;
    /**
     * Card items on sale, filled by loadCardItems. selectedItemIndex indexes into this list, so
     * removing an item can leave that index past the end, which the pay click checks for.
     */
    List<MemberCard> itemList = new ArrayList<>();
    GenericAdapter<MemberCard> itemAdapter;
    RecyclerView itemRecycler;
    TextView aliTv, wxTv;
    View payBtn;
    RecyclerView cardRecycler;
    GenericAdapter<String> yearAdapter;
    List<String> yearList = new ArrayList<>();
    /**
     * Set by loadUserInfo on each resume. It stays null until the first response arrives, and
     * until then upgrade requests go out without name, phone and address.
     */
    AccountDetails userInfo;

    /**
     * Index into itemList of the card whose description and price are shown. It starts at the
     * first item and changes only when an item in the grid is tapped.
     */
    private int selectedItemIndex = 0;
    private int selectedYearIndex = 0;

    /**
     * Passed to AlipayHelper.pay with each Alipay order. Only messages with what == 1 are handled,
     * and their obj must be the string map that AlipayResult is built from.
     */
    private Handler payHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                AlipayResult ar = new AlipayResult((Map<String, String>) msg.obj);

                ar.getResult();
                // status "9000" means the Alipay payment succeeded
                if(TextUtils.equals(ar.getResultStatus(), "9000")){
                    ToastUtils.show("支付成功");
                    finish();
                }else{
                    // On failure the memo text is shown and the screen stays open, so the user can
                    // pick a method and pay again.
                    ToastUtils.show(ar.getMemo(), ToastUtils.TYPE_ERROR);
                }
            }
        }
    };

    private String note = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_up_hei_detail);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void initUi() {
        super.initUi();
        rootView = findViewById(R.id.root_view);
        payButton = findViewById(R.id.btn);

        nameTv = findViewById(R.id.name_tv);
        memberTv = findViewById(R.id.member_tv);
        discountTv = findViewById(R.id.discount_tv);
        addressTv = findViewById(R.id.address_tv);
        desTv = findViewById(R.id.des_tv);
        moneyTv = findViewById(R.id.money_tv);
        dateTv = findViewById(R.id.date_tv);

        scanBtn = findViewById(R.id.scan_btn);

        aliTv = findViewById(R.id.ali_tv);
        wxTv = findViewById(R.id.wx_tv);
        payView = findViewById(R.id.pay_view);
        wxLayout = findViewById(R.id.wx_ll);
        bottomLayout = findViewById(R.id.bottom_ll);
        ktTv = findViewById(R.id.kt_tv);
        cardRecycler = findViewById(R.id.rv);
        itemRecycler = findViewById(R.id.rv1);
        aliLayout = findViewById(R.id.ali_ll);
        payBtn = findViewById(R.id.pay_btn);
        bottomLayout1 = findViewById(R.id.bottom_ll1);
        payLayout1 = findViewById(R.id.pay_ll1);



        payButton.setSelected(true);
        setTitle("升级");


        // The adapters must exist before loadCardItems runs, because its callback calls
        // itemAdapter.notifyDataSetChanged.
        setupAdapters();
        loadCardItems();

        // The payment method lives only in the selected state of aliTv and wxTv. Alipay is the
        // default, and the pay click reads wxTv to choose the request.
        wxTv.setSelected(false);
        aliTv.setSelected(true);

        titleTv.setText("会员升级");
        // Nothing orders this request against loadCardItems. For category 1 the first-item removal
        // is split between their callbacks, so it happens once whichever reply lands first.
        loadMemberDetail();
    }

    @Override
    protected void initListener() {
        super.initListener();

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is hidden before the check, so an invalid selection closes it and
                // shows an error. For example, with four items and index 3 selected, a category-1
                // removal leaves size 3, and this guard stops the out-of-range get.
                payView.setVisibility(View.GONE);
                if (selectedItemIndex >= itemList.size()) {
                    ToastUtils.show("请选择会员卡", ToastUtils.TYPE_ERROR);
                    return;
                }
                if (wxTv.isSelected()) {
                    upgradeByWechat();
                }else{
                    upgradeByAlipay();
                }
            }
        });
        // aliLayout and wxLayout act as a radio pair: each tap sets both flags, so exactly one
        // method stays selected.
        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxTv.setSelected(false);
                aliTv.setSelected(true);
            }
        });
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxTv.setSelected(true);
                aliTv.setSelected(false);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only opens the payment sheet; the upgrade request is sent from payBtn.
                payView.setVisibility(View.VISIBLE);
            }
        });
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberUpHeiDetailActivity.this, UpCaptureActivity.class);
                // Request code 1 is the value onActivityResult matches before it reads the scanned
                // text.
                startActivityForResult(intent, 1);

            }
        });
    }


    /**
     * Builds the two selection grids. The item grid drives the description and price shown; the
     * year grid holds only a single duration.
     */
    private void setupAdapters() {
        itemRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        itemAdapter = new GenericAdapter<>(itemList, new GenericAdapter.ItemBinder<MemberCard>() {
            @Override
            public void bindItem(final MemberCard item, BaseViewHolder holder, int viewType, final int position) {
                // Binding the selected position is what writes desTv and moneyTv. The description
                // therefore changes only when notifyDataSetChanged rebinds the rows.
                if (position == selectedItemIndex) {
                    // Removes all whitespace, then puts a line break before each 》 so that
                    // Html.fromHtml shows each clause on its own line. For example, "A 》B" becomes
                    // "A》B" and then "A<br/>》B".
                    String text = item.getDesc().replaceAll("\\s*|\r|\n|\t","");
                    text = text.replace("》", "<br/>》");
                    desTv.setText(Html.fromHtml(text));
                    moneyTv.setText("¥" + item.getAmount());
                    holder.findView(R.id.choose_tv).setSelected(true);
                }else{
                    holder.findView(R.id.choose_tv).setSelected(false);
                }
                holder.findView(R.id.choose_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured when the row is bound. The price is set at once,
                        // and the full refresh moves the highlight and lets the selected row's
                        // rebind update the description.
                        selectedItemIndex = position;
                        moneyTv.setText("¥" + item.getAmount());
                        itemAdapter.notifyDataSetChanged();
                    }
                });
                holder.setText(R.id.choose_tv, item.getName());

            }
            @Override
            public int getLayoutRes(int viewType) {
                return R.layout.item_choose_nian;
            }
        });
        itemRecycler.setAdapter(itemAdapter);

        // The single entry is pre-selected because selectedYearIndex starts at 0.
        yearList.add("一年");

        cardRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        yearAdapter = new GenericAdapter<>(yearList, new GenericAdapter.ItemBinder<String>() {
            @Override
            public void bindItem(String s, BaseViewHolder holder, int viewType, final int position) {
                if (position == selectedYearIndex) {
                    holder.findView(R.id.choose_tv).setSelected(true);
                }else{
                    holder.findView(R.id.choose_tv).setSelected(false);
                }
                holder.findView(R.id.choose_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedYearIndex = position;
                        yearAdapter.notifyDataSetChanged();
                    }
                });
                holder.setText(R.id.choose_tv, s);

            }

            @Override
            public int getLayoutRes(int viewType) {
                return R.layout.item_choose_nian;
            }
        });
        cardRecycler.setAdapter(yearAdapter);

    }

    private void loadMemberDetail() {
        HttpManager.getExistingInstance().postFormData(
                "v_shop/membership/users/details",
                null, new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String data, String extra) {
                        MemberDetail detail = JsonUtils.fromJson(data, MemberDetail.class);

                        // The scan button appears as soon as details load; category 2 hides it
                        // again below.
                        scanBtn.setVisibility(View.VISIBLE);
                        // Non-zero stated shows the card name, expiry and description, then styles
                        // by card_cat. Zero, or no details, falls back to the ic_card3 style.
                        if (detail != null && detail.getStated() != 0) {
                            memberTv.setText(detail.getCard_name() + "会员");
                            dateTv.setText("有效期："+detail.getExpires_time());
                            // Same cleanup as for item descriptions: whitespace is stripped and a
                            // break is put before each 》.
                            String text =detail.getCard_desc().replaceAll("\\s*|\r|\n|\t","");

                            text=text.replace("》", "<br/>》");
                            discountTv.setText(Html.fromHtml(text));

                            // Kept in a field because loadCardItems also reads it if its reply
                            // lands after this one.
                            cardCategory = detail.getCard_cat();
                            if (cardCategory == 1) {

                                nameTv.setShadowLayer(1, 1, 4, getResources().getColor(R.color.shadow_member21));
                                memberTv.setShadowLayer(1, 1, 4, getResources().getColor(R.color.shadow_member21));
                                rootView.setBackgroundResource(R.mipmap.ic_card2);

                                addressTv.setTextColor(getResources().getColor(R.color.address_color2));
                                // If the items are already loaded, the first one is dropped here.
                                // If they are not loaded yet, the list is empty and loadCardItems
                                // drops it when its reply arrives.
                                if (itemList != null && itemList.size() > 0) {

                                    itemList.remove(0);
                                    itemAdapter.notifyDataSetChanged();
                                }
                            }else if (cardCategory == 2) {
                                // Category 2 hides the scan button and both purchase layouts,
                                // which leaves this screen with no upgrade path.
                                scanBtn.setVisibility(View.GONE);
                                nameTv.setShadowLayer(1, 1, 4, getResources().getColor(R.color.shadow_member41));
                                memberTv.setShadowLayer(1, 1, 4, getResources().getColor(R.color.shadow_member41));
                                rootView.setBackgroundResource(R.mipmap.ic_card4);
                                addressTv.setTextColor(getResources().getColor(R.color.address_color4));
                                bottomLayout1.setVisibility(View.GONE);
                                payLayout1.setVisibility(View.GONE);
                            }
                        } else   {
                            nameTv.setShadowLayer(1, 1, 4, getResources().getColor(R.color.shadow_member21));
                            memberTv.setShadowLayer(1, 1, 4, getResources().getColor(R.color.shadow_member21));
                            rootView.setBackgroundResource(R.mipmap.ic_card3);
                            addressTv.setTextColor(getResources().getColor(R.color.address_color3));
                        }
                    }

                    // Errors are ignored: the card keeps its layout defaults and the scan button
                    // is not made visible.
                    @Override
                    public void onError(String errMsg) {

                    }
                });
    }

    private void loadCardItems() {
        HttpManager.getExistingInstance().postFormData(
                "v_shop/membership/card/items",
                null, new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String data, String extra) {
                        List<MemberCard> temp = JsonUtils.jsonToList(data, new TypeToken<List<MemberCard>>() {}.getType());
                        // The list is cleared before refilling so that a reload cannot duplicate
                        // entries. An empty or unparsed reply leaves the grid empty.
                        itemList.clear();


                        if (temp != null && temp.size() > 0) {

                            itemList.addAll(temp);
                            try {
                                // Covers the case where member details arrived first with category
                                // 1. If the details arrive later, loadMemberDetail does the
                                // removal instead, so only one item is dropped.
                                if (cardCategory == 1) {
                                    itemList.remove(0);
                                }
                            }catch (Exception e){};

                        }
                        itemAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(String errMsg) {

                    }
                });
    }

    /**
     * Asks the server for a WeChat payment order for the selected card and hands it to
     * WxPayHelper.
     */
    private void upgradeByWechat(){
        startLoading();
        Map<String, String> params = new HashMap<>();
        // Relies on the pay click having checked that selectedItemIndex is within itemList. The id
        // is sent as text.
        params.put("card_id", itemList.get(selectedItemIndex).getId() + "");
        if (userInfo != null) {
            params.put("name", userInfo.getUsername());
            params.put("phone", userInfo.getMobile_phone());
            params.put("address", userInfo.getAddress());

        }
        params.put("package", "app");
        // package_type is the only field that differs from the Alipay request, and it selects
        // which payment payload the endpoint returns.
        params.put("package_type", "wechat");

        HttpManager.getExistingInstance().postFormData(
                "membership/upgrade", params, new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String data, String extra) {
                        endLoading();
                        PaymentResult result = JsonUtils.fromJson(data, PaymentResult.class);
                        if (result == null) {
                            ToastUtils.show("支付失败", ToastUtils.TYPE_ERROR);
                            return;
                        }
                        // The result of the payment does not come back here. It arrives later as a
                        // WxEvent handled by onEventMainThread.
                        WxPayHelper.pay(MemberUpHeiDetailActivity.this, result);
                    }

                    @Override
                    public void onError(String errMsg) {
                        ToastUtils.show(errMsg, ToastUtils.TYPE_ERROR);
                        endLoading();
                    }
                });
    }


    /**
     * Same request as upgradeByWechat but for Alipay. The returned payinfo string goes to
     * AlipayHelper together with payHandler, which receives the result map.
     */
    private void upgradeByAlipay(){
        startLoading();
        Map<String, String> params = new HashMap<>();
        params.put("card_id", itemList.get(selectedItemIndex).getId() + "");
        if (userInfo != null) {
            params.put("name", userInfo.getUsername());
            params.put("phone", userInfo.getMobile_phone());
            params.put("address", userInfo.getAddress());

        }
        params.put("package", "app");
        params.put("package_type", "alipay");

        HttpManager.getExistingInstance().postFormData(
                "membership/upgrade", params, new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String data, String extra) {
                        endLoading();
                        AlipayOrder result = JsonUtils.fromJson(data, AlipayOrder.class);
                        if (result == null) {
                            ToastUtils.show("支付失败", ToastUtils.TYPE_ERROR);
                            return;
                        }
                        AlipayHelper.pay(MemberUpHeiDetailActivity.this, result.getPayinfo(), payHandler);
                    }

                    @Override
                    public void onError(String errMsg) {
                        ToastUtils.show(errMsg, ToastUtils.TYPE_ERROR);
                        endLoading();
                    }
                });
    }
    /**
     * Fetches the account details whose name, phone and address the upgrade requests attach.
     */
    private void loadUserInfo() {

        HttpManager.getExistingInstance().postFormData(
                "app/account/details", null,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String data, String extra) {
                        // Replaces any earlier value. Because onError does nothing, a failed
                        // refresh keeps the previous value.
                        userInfo = JsonUtils.fromJson(data, AccountDetails.class);

                    }

                    @Override
                    public void onError(String errMsg) {

                    }
                });
    }

    @Override
    protected void doConfig() {

    }
    /**
     * Stays 0 until details with a non-zero stated arrive. Values 1 and 2 get special styling and
     * list handling; other values only get the card text.
     */
    private int cardCategory=0;
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including return from the scanner or a payment app, so the account
        // fields sent with an upgrade stay current.
        loadUserInfo();

    }


    @Subscribe
    public void onEventMainThread(WxEvent event){
        if (event.isSuccess()) {
            ToastUtils.show("支付成功");
            finish();
        }else{
            ToastUtils.show(event.getMsg(), ToastUtils.TYPE_ERROR);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the scanner request is handled; a cancelled scan does
        // nothing.
        if(resultCode == Activity.RESULT_OK && requestCode == 1){
            // The text under the "scan" extra is logged and then sent as the password of a
            // scan-code upgrade.
            String url = data.getStringExtra("scan");
            Log.e("onActivityResult->", url);

            upgradeByScanCode(url);

        }
    }

    /**
     * Redeems a scanned code for an upgrade with no payment step.
     */
    private void upgradeByScanCode(String code) {
        startLoading();

        Map<String, String> params = new HashMap<>();

        params.put("password", code);
        HttpManager.getExistingInstance().postFormData(
                "membership/scancodeupgrade", params, new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String data, String extra) {
                        // Any successful response counts as a completed upgrade; the response body
                        // is not read.
                        endLoading();
                        ToastUtils.show("升级成功");
                        finish();
                    }

                    @Override
                    public void onError(String errMsg) {
                        ToastUtils.show(errMsg, ToastUtils.TYPE_ERROR);
                        endLoading();
                    }
                });
    }
}
