/*
 * Shows a two-column grid of goods for one parking shop, lets the user choose quantities, and pays
 * for them by WeChat or Alipay. A pull-to-refresh started in initViews calls loadParkingGoods,
 * which fills the shared goodsItems list. Both adapters, updateTotal, submitPayment and the to-pay
 * click all read that list. The quantity buttons change each Goods num in place and recompute the
 * total shown in payLayout. Adding is blocked until loadAccountInfo, run on every resume, has
 * stored an account with an address. Payment posts the chosen goods, then hands the reply to
 * WxPayHelper or AlipayHelper; the result returns through a WxEvent or a message to handler.
 */
package com.valmero.bitmore.fragments.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.c.alert.AlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.valmero.bitmore.activities.goods.GoodsPayActivity;
import com.valmero.bitmore.activities.user.UserInfoActivity;
import com.valmero.bitmore.adapter.ObjectListWrapperAdapter;
import com.valmero.bitmore.adapters.order.PickUpGoodsDelegate;
import com.valmero.bitmore.fragments.BaseFragment;
import com.valmero.bitmore.model.AlipayOrder;
import com.valmero.bitmore.model.Goods;
import com.valmero.bitmore.model.GoodsPayParams;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.WxPayInfo2;
import com.valmero.bitmore.model.event.WxEvent;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.model.order.AlipayResult;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.MoneyUtils;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.pay.AlipayHelper;
import com.valmero.bitmore.utils.pay.WxPayHelper;
import com.valmero.bitmore.widget.multitype.MultiTypeAdapter;
import com.valmero.bitmore.widget.multitype.binder.AdapterBinder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省钱密道
 */

public class PickUpNewFragment extends BaseFragment implements View.OnClickListener,
    BGARefreshLayout.BGARefreshLayoutDelegate {
  /**
   * payType holds one of these two keys. submitPayment and selectPayType switch on them, and
   * submitPayment maps them to the server's pay_type values "1" and "2".
   */
  private static final String WX_PAY_TYPE = "wx";
  private static final String ALI_PAY_TYPE = "ali";
  private static final String TAG = "PickUpFragment";
  private RecyclerView recyclerView;
  private MultiTypeAdapter multiTypeAdapter;
  private ObjectListWrapperAdapter goodsAdapter;//装饰者模式
  private View emptyLayout;
  private TextView myMoneyTv;
  private ImageView emptyIv;
  private TextView emptyTv;
  private Button payButton;
  private View payLayout;
  private View payView;
  private TextView wxTv;
  private TextView aliTv;
  private View aliLayout;
  private View wxLayout;
  private TextView payMoneyTv;
  private TextView payMoneyTipsTv;
  private TextView toPayTv;
  private TextView titleTv;
  private BGARefreshLayout refreshLayout;

  /**
   * Single list shared by reference with both adapters. Goods entries are mutated in place, so
   * quantities chosen by the user live here until a page-1 reload clears the list.
   */
  private List<Object> goodsItems = new ArrayList<>();
  /**
   * Stays 0 until an Alipay submission sets it to 1, and nothing shown here resets it. With 0, an
   * Alipay success only shows a toast; with 1, it opens the success dialog.
   */
  private int payAction = 0;
  /**
   * Receives the Alipay outcome, because this handler is what submitPayment passes to
   * AlipayHelper.pay. Only messages with what == 1 are read, and their obj is cast unchecked to a
   * String map.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (msg.what == 1) {
        AlipayResult alipayResult = new AlipayResult((Map<String, String>) msg.obj);
        alipayResult.parse();
        // Only the status "9000" counts as success. Any other status shows the result memo as an
        // error toast.
        if (TextUtils.equals(alipayResult.getResultStatus(), "9000")) {
          // 支付成功
          if (payAction == 0) {
            ToastUtils.show("支付成功");
          } else {
            showPaySuccess();
          }
        } else {
          ToastUtils.show(alipayResult.getMemo(), ToastUtils.TYPE_ERROR);
        }
      }
    }
  };
  private String payType = WX_PAY_TYPE;
  /**
   * Set only when a WeChat payment is submitted. onEventMainThread acts on a WxEvent only while
   * this is true, so events arriving at other times are ignored.
   */
  private boolean waitingPayResult = false;
  GridLayoutManager layoutManager;
  /**
   * Filled by loadAccountInfo on each resume. It stays null until that request succeeds, and
   * onAddClick refuses to add goods while it is null or has no address.
   */
  AccountDetails userInfo;
  Dialog dialog;
  View dialogView;
  View bottomLayout;
  TextView nameTv;
  TextView pointsTv;
  TextView priceTv;
  Banner banner;
  TextView msgTv;
  /**
   * Set only by loadLatestOrder. When it is null, submitPayment sends no order_id.
   */
  OrderBean order;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    // Only the refresh layout is bound here so that initRefreshView can attach its view holder.
    // The other views are looked up in bindViews.
    final View view = inflater.inflate(R.layout.frag_pick_up_new, null);
    refreshLayout = view.findViewById(R.id.srlayout);
    initRefreshView();
    return view;
  }

  @Override protected void bindViews(final View view) {
    titleTv = view.findViewById(R.id.title_tv);
    toPayTv = view.findViewById(R.id.to_pay_tv);
    payMoneyTipsTv = view.findViewById(R.id.pay_money_tips_tv);
    payMoneyTv = view.findViewById(R.id.pay_money_tv);
    payView = view.findViewById(R.id.pay_view);
    wxLayout = view.findViewById(R.id.wx_ll);
    aliLayout = view.findViewById(R.id.ali_ll);
    wxTv = view.findViewById(R.id.wx_tv);
    aliTv = view.findViewById(R.id.ali_tv);
    payButton = view.findViewById(R.id.pay_btn);
    payLayout = view.findViewById(R.id.pay_ll);
    emptyTv = view.findViewById(R.id.empty_tv);
    emptyIv = view.findViewById(R.id.empty_iv);

    // Placeholder text and image shown whenever a page-1 load returns no goods.
    emptyTv.setText("亲，商品马上上新！");
    emptyIv.setVisibility(View.VISIBLE);

    recyclerView = view.findViewById(R.id.rv);
    emptyLayout = view.findViewById(R.id.empty_llayout);
    myMoneyTv = view.findViewById(R.id.my_money_tv);
    titleTv.setText("省钱密道");
    setupRecyclerView();
  }

  @Override
  protected void initData() {
    // Enables event-bus delivery, which is how WeChat results reach onEventMainThread.
    useEventBus = true;
  }

  /**
   * Asks for the current page of orders with types 0 and keeps only the first entry as order. An
   * empty list, a null list or an error leaves any earlier order unchanged.
   */
  private void loadLatestOrder() {
    Map<String, String> params = new HashMap<>();
    params.put("types", "0");
    params.put("page", "" + pageIndex);
    params.put("size", "" + pageSize);
    HttpManager.getExistingInstance()
        .postFormData("app/orders/lists", params, new HttpManager.HttpCallback() {
          @Override public void onSuccess(final String data, final String message) {
            List<OrderBean> orderList =
                JsonUtils.jsonToList(data, new TypeToken<List<OrderBean>>() {
                }.getType());
            if (orderList != null && orderList.size() > 0) {
              order = orderList.get(0);
            }
          }

          @Override public void onError(final String message) {

          }
        });
  }

  private void setupRecyclerView() {
    // Two spans per row. The span lookup below gives each Goods one span, and any other item the
    // whole row.
    layoutManager = new GridLayoutManager(getActivity(), 2);
    recyclerView.setLayoutManager(layoutManager);
    multiTypeAdapter = new MultiTypeAdapter();
    multiTypeAdapter.register(Goods.class,
        new PickUpGoodsDelegate(getActivity(), new PickUpGoodsDelegate.OnPickUpGoodsClickListener() {
          @Override public void onReduceClick(final Goods bean, final int position) {
            // Quantity never drops below zero. The view is refreshed and the total recomputed even
            // when nothing changed.
            if (bean.getNum() > 0) {
              bean.setNum(bean.getNum() - 1);
            }
            refreshAdapters();
            updateTotal();
          }

          @Override public void onAddClick(final Goods bean, final int position) {
            // A shipping address is required before any quantity can be raised. Without one, the
            // user is sent to UserInfoActivity instead.
            if (userInfo != null && StringUtils.isNotEmpty(userInfo.getAddress())) {
              // Capped at stock. For example, with stock 3 and num 3, a tap leaves num at 3.
              if (bean.getNum() < bean.getStock()) {
                bean.setNum(bean.getNum() + 1);
              }
              refreshAdapters();
              updateTotal();
            } else {
              ToastUtils.show("购物之前请先填写收货地址。", ToastUtils.TYPE_ERROR);
              navigateTo(getActivity(), UserInfoActivity.class);
            }
          }

          @Override public void onImageClick(final Goods bean, final int position) {
            showGoodsDialog(bean);
          }

          @Override public void onItemClick(final Goods bean, final int position) {
          }
        }));
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(final int position) {
        // Indexes goodsItems directly, so it relies on the adapter showing exactly this list in
        // the same order.
        if (goodsItems.get(position) instanceof Goods) {
          return 1;
        } else {
          return 2;
        }
      }
    });
    // goodsAdapter wraps multiTypeAdapter, and it is the wrapper that is attached to the
    // RecyclerView. Both are given goodsItems so they stay in step; see refreshAdapters.
    goodsAdapter = new ObjectListWrapperAdapter(getActivity(), multiTypeAdapter);
    multiTypeAdapter.setItems(goodsItems);
    recyclerView.setAdapter(goodsAdapter);
    AdapterBinder.create().setAdapter(goodsAdapter).setRecyclerView(recyclerView).bind();
  }

  /**
   * Sums num times shop price over every Goods with num above zero, using BigDecimal to avoid
   * float rounding. For example, 2 × 3.50 plus 1 × 10 gives 17.00, which is formatted by
   * MoneyUtils.
   */
  private void updateTotal() {
    boolean selected = false;
    BigDecimal total = new BigDecimal(0);
    for (int i = 0; i < goodsItems.size(); i++) {
      Object obj = goodsItems.get(i);
      if (obj instanceof Goods) {
        Goods goods = (Goods) obj;
        if (goods.getNum() > 0) {
          BigDecimal amount =
              new BigDecimal(goods.getNum()).multiply(new BigDecimal(goods.getShop_price()));
          total = total.add(amount);
          selected = true;
        }
      }
    }
    // The pay bar appears only when at least one item has a quantity. Otherwise it is hidden,
    // whatever total was shown before.
    if (selected) {
      payMoneyTv.setText(MoneyUtils.format(total));
      toPayTv.setText("立即支付");
      payLayout.setVisibility(View.VISIBLE);
    } else {
      payLayout.setVisibility(View.GONE);
    }
  }

  private void initRefreshView() {
    // 设置下拉刷新和上拉加载更多的风格
    refreshLayout.setRefreshViewHolder(
        new BGANormalRefreshViewHolder(getActivity(), true));
  }

  @Override
  protected void initViews() {
    toPayTv.setOnClickListener(this);
    payView.setOnClickListener(this);
    wxLayout.setOnClickListener(this);
    aliLayout.setOnClickListener(this);
    payButton.setOnClickListener(this);
    refreshLayout.setDelegate(this);
    // Triggers onBGARefreshLayoutBeginRefreshing, which performs the first goods load.
    refreshLayout.beginRefreshing();
    // Tapping the empty placeholder retries the load through the same refresh path.
    emptyLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View v) {
        refreshLayout.beginRefreshing();
      }
    });
  }

  /**
   * Collects the goods with num above zero and posts them with the pay type to v_shop/payment. On
   * success, the reply is parsed for the chosen channel and passed to its helper.
   */
  private void submitPayment() {
    List<Goods> goodsList = new ArrayList<>();
    boolean selected = false;
    for (int i = 0; i < goodsItems.size(); i++) {
      Object obj = goodsItems.get(i);
      if (obj instanceof Goods) {
        Goods goods = (Goods) obj;
        if (goods.getNum() > 0) {
          goodsList.add(goods);
          selected = true;
        }
      }
    }
    // With nothing chosen, only an alert is shown, and the method returns before any payment flag
    // is changed.
    if (!selected) {
      new AlertDialogBuilder(getActivity()).build()
          .setTitle("提示")
          .setMessage("选择商品免费停车")
          .setPositiveButton(new View.OnClickListener() {
            @Override public void onClick(final View v) {

            }
          }).show();
      return;
    }
    String pay_type = "";
    // The flag for the chosen channel is set before the request, so the result path is ready when
    // the payment SDK reports back.
    switch (payType) {
      case WX_PAY_TYPE:
        waitingPayResult = true;
        pay_type = "1";
        break;
      case ALI_PAY_TYPE:
        payAction = 1;
        pay_type = "2";
        break;
    }
    showLoading();
    Map<String, String> params = new HashMap<>();
    Gson gson = new Gson();
    if (order != null) {
      params.put("order_id", "" + order.getId());
    }
    params.put("package", "2");
    params.put("pay_type", pay_type);
    params.put("parking_id", "121");
    // The chosen Goods objects, with their current num, are serialized with Gson as the goods form
    // field.
    params.put("goods", gson.toJson(goodsList));
    HttpManager.getExistingInstance()
        .postFormData("v_shop/payment", params, new HttpManager.HttpCallback() {
          @Override public void onSuccess(final String data, final String message) {
            hideLoading();
            // Switches on payType again when the reply arrives. If the user changes the selection
            // while the request is in flight, the reply is parsed for the newly selected channel.
            switch (payType) {
              case WX_PAY_TYPE:
                WxPayInfo2 wxPayInfo2 = JsonUtils.fromJson(data, WxPayInfo2.class);
                WxPayHelper.pay(getActivity(), wxPayInfo2);
                break;
              case ALI_PAY_TYPE:
                AlipayOrder alipayOrder = JsonUtils.fromJson(data, AlipayOrder.class);
                AlipayHelper.pay(getActivity(), alipayOrder.getPayinfo(), handler);
                break;
            }
          }

          @Override public void onError(final String message) {
            hideLoading();
            ToastUtils.show(message, ToastUtils.TYPE_ERROR);
          }
        });
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    // Reloaded on every resume, so an address entered in UserInfoActivity takes effect when the
    // user comes back.
    loadAccountInfo();
  }

  private void loadAccountInfo() {
    showLoading();
    HttpManager.getExistingInstance()
        .postFormData("app/account/details", null, new HttpManager.HttpCallback() {
          @Override public void onSuccess(final String data, final String message) {
            hideLoading();
            // Replaces userInfo with the parsed account details, which onAddClick checks for an
            // address.
            userInfo = JsonUtils.fromJson(data, AccountDetails.class);
          }

          @Override public void onError(final String message) {
            hideLoading();
            ToastUtils.show(message, ToastUtils.TYPE_ERROR);
          }
        });
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override public void onClick(final View view) {
    Intent intent = new Intent();
    switch (view.getId()) {
      case R.id.to_pay_tv:
        // Collects the same selection rule as submitPayment, num above zero, and passes it in a
        // GoodsPayParams to GoodsPayActivity under the extra key "bean".
        List<Goods> goodsList = new ArrayList<>();
        for (int i = 0; i < goodsItems.size(); i++) {
          Object obj = goodsItems.get(i);
          if (obj instanceof Goods) {
            Goods goods = (Goods) obj;
            if (goods.getNum() > 0) {
              goodsList.add(goods);
            }
          }
        }
        GoodsPayParams params = new GoodsPayParams();
        params.setList(goodsList);
        intent.setClass(getActivity(), GoodsPayActivity.class);
        intent.putExtra("bean", params);
        startActivity(intent);
        break;
      case R.id.wx_ll:
        selectPayType(WX_PAY_TYPE);
        break;
      case R.id.ali_ll:
        selectPayType(ALI_PAY_TYPE);
        break;
      case R.id.pay_btn:
        submitPayment();
        // Hidden right after submitPayment returns, whether it sent a request or only showed the
        // nothing-selected alert.
        payView.setVisibility(View.GONE);
        break;
      case R.id.pay_view:
        payView.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Builds the dialog and finds its views on the first call, then reuses them. Later calls only
   * refill the name, text, points, price and banner. Tapping the root, the bottom area or the
   * message closes it.
   */
  private void showGoodsDialog(Goods bean) {
    if (dialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MessageDialogTheme);
      dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_goods, null);
      bottomLayout = dialogView.findViewById(R.id.bottom_ll);
      dialogView.findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      bottomLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      nameTv = dialogView.findViewById(R.id.name_tv);
      pointsTv = dialogView.findViewById(R.id.points_tv);
      priceTv = dialogView.findViewById(R.id.price_tv);
      banner = dialogView.findViewById(R.id.banner_vp);
      msgTv = dialogView.findViewById(R.id.msg_tv);

      nameTv.setText(bean.getName());
      msgTv.setText(bean.getContent());
      msgTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      // Zero points shows the no-points label. Otherwise points are divided by 100 to three
      // places, rounding down: 250 gives 2.500, and 1 gives 0.010.
      if (bean.getPoints() == 0) {
        pointsTv.setText("会员价，无积分");
      } else {
        String points = MoneyUtils.format(new BigDecimal(bean.getPoints()).divide(new BigDecimal(100), 3, BigDecimal.ROUND_DOWN));
        pointsTv.setText("赠送积分," + "可抵" + points + "元");
      }
      priceTv.setText(bean.getShop_price());
      if (bean.getPicture() != null && bean.getPicture().size() > 0) {
        banner
            .setImages(bean.getPicture())
            .setImageLoader(new ImageLoader() {
                 @Override
                 public void displayImage(Context context, Object path, ImageView imageView) {
                   try {
                     RequestOptions options = new RequestOptions()
                         .placeholder(R.mipmap.ic_load_fail1)
                         .fallback(R.mipmap.ic_load_fail1)
                         .error(R.mipmap.ic_load_fail1);
                     imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                     Glide.with(getActivity()).load(path).apply(options).into(imageView);
                   } catch (Exception e) {
                     LogUtil.error("Exception->", e.getMessage(), e);
                   }
                 }
               }
            ).setBannerAnimation(com.youth.banner.Transformer.Default)
            .setBannerStyle(1)
            .setDelayTime(3000)
            .setIndicatorGravity(6)
            .start();
      }
      dialog = builder.create();
    } else {
      nameTv.setText(bean.getName());
      msgTv.setText(bean.getContent());
      if (bean.getPoints() == 0) {
        pointsTv.setText("会员价，无积分");
      } else {
        String points = MoneyUtils.format(new BigDecimal(bean.getPoints()).divide(new BigDecimal(100), 3, BigDecimal.ROUND_DOWN));
        pointsTv.setText("赠送积分," + "可抵" + points + "元");
      }
      priceTv.setText(bean.getShop_price());
      if (bean.getPicture() != null && bean.getPicture().size() > 0) {
        banner
            .setImages(bean.getPicture())
            .setImageLoader(new ImageLoader() {
                 @Override
                 public void displayImage(Context context, Object path, ImageView imageView) {
                   try {
                     RequestOptions options = new RequestOptions()
                         .placeholder(R.mipmap.ic_load_fail1)
                         .fallback(R.mipmap.ic_load_fail1)
                         .error(R.mipmap.ic_load_fail1);
                     imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                     Glide.with(getActivity()).load(path).apply(options).into(imageView);
                   } catch (Exception e) {
                     LogUtil.error("Exception->", e.getMessage(), e);
                   }
                 }
               }
            ).setBannerAnimation(com.youth.banner.Transformer.Default)
            .setBannerStyle(1)
            .setDelayTime(3000)
            .setIndicatorGravity(6)
            .start();
      }
    }
    // The content view is set on the window after show(), so the inflated dialogView replaces the
    // builder's default content.
    dialog.show();
    dialog.getWindow().setContentView(dialogView);
  }

  /**
   * Clears both selection states and then marks the chosen one. An unknown type is still stored,
   * but it leaves both options unselected.
   */
  private void selectPayType(String type) {
    payType = type;
    wxTv.setSelected(false);
    aliTv.setSelected(false);
    switch (payType) {
      case WX_PAY_TYPE:
        wxTv.setSelected(true);
        break;
      case ALI_PAY_TYPE:
        aliTv.setSelected(true);
        break;
    }
  }

  public void onEventMainThread(WxEvent event) {
    // The flag is cleared before handling, so a second event for the same payment is ignored.
    if (waitingPayResult) {
      waitingPayResult = false;
      if (event.isSuccess()) {
        showPaySuccess();
      } else {
        ToastUtils.show(event.getMsg(), ToastUtils.TYPE_ERROR);
      }
    }
  }

  /**
   * Confirming the dialog reloads page 1, which clears goodsItems and with it every chosen
   * quantity.
   */
  private void showPaySuccess() {
    new AlertDialogBuilder(getActivity()).build()
        .setTitle("支付成功")
        .setMessage("支付成功,请取货")
        .setPositiveButton(new View.OnClickListener() {
          @Override public void onClick(final View v) {
            pageIndex = 1;
            loadParkingGoods();
          }
        }).show();
  }

  /**
   * Posts the stored user's token and a fixed parking_id. The result replaces the list when
   * pageIndex is 1 and appends to it otherwise.
   */
  private void loadParkingGoods() {
    UserInfo userInfo = UserStore.getUserInfo();
    Map<String, String> params = new HashMap<>();
    params.put("token", userInfo.getToken());
    params.put("parking_id", "121");
    HttpManager.getExistingInstance()
        .postFormData("v_shop/parking/goods", params, new HttpManager.HttpCallback() {
          @Override public void onSuccess(final String data, final String message) {
            List<Goods> goodsList = JsonUtils.jsonToList(data, new TypeToken<List<Goods>>() {
            }.getType());
            if (pageIndex == 1) {
              goodsItems.clear();
            }
            // A non-empty result advances pageIndex and hides the placeholder. An empty result
            // shows the placeholder only when the list is also empty.
            if (goodsList != null && goodsList.size() > 0) {
              goodsItems.addAll(goodsList);
              pageIndex++;
              emptyLayout.setVisibility(View.GONE);
            } else if (goodsItems.size() == 0) {
              emptyLayout.setVisibility(View.VISIBLE);
            }
            // Recomputed after the list changes, so the pay bar reflects the reloaded items, which
            // is usually hidden after a page-1 clear.
            updateTotal();
            refreshAdapters();
            endRefreshing();
          }

          @Override public void onError(final String message) {
            endRefreshing();
          }
        });
  }

  /**
   * Hands both adapters the same list and notifies each of them, since the wrapper and the inner
   * adapter each keep their own item reference.
   */
  private void refreshAdapters() {
    multiTypeAdapter.setItems(goodsItems);
    goodsAdapter.setItems(goodsItems);
    goodsAdapter.notifyDataSetChanged();
    multiTypeAdapter.notifyDataSetChanged();
  }

  private void endRefreshing() {
    // 加载完毕后结束下拉刷新
    refreshLayout.endRefreshing();
    refreshLayout.endLoadingMore();
  }

  @Override
  public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
    // Returning false means no load-more phase starts, so only pull-to-refresh or a retry triggers
    // a request here.
    return false;
  }

  /**
   * Every pull-to-refresh restarts from page 1, which clears the list on success.
   */
  @Override
  public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
    pageIndex = 1;
    loadParkingGoods();
  }

  @Override
  protected void loadData() {
  }

  @Override
  protected void initListeners() {
    super.initListeners();
  }
}
