/*
 * Shows the spots of one parking lot as a category menu on the left and a filtered spot list on
 * the right, with an ad banner and the lot's distance above them. On each resume it reloads the
 * spot list through the pull-to-refresh layout, closes the page if the user already has a current
 * order, and starts a location fix. The `resumed` flag decides what that fix is for: the first
 * result after a resume only refreshes the distance, while a spot tap clears the flag and asks for
 * a new fix. That fix runs checkDistanceAndEnter, which checks the distance and the spot before
 * opening the parking page or requesting a car code. With the "order" flag, a tap skips location
 * and verifies the spot directly.
 */
package com.valmero.bitmore.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.c.alert.AlertDialogBuilder;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.adapter.ObjectListWrapperAdapter;
import com.valmero.bitmore.adapter.OnItemClickListener;
import com.valmero.bitmore.adapters.order.ParkingSpotDelegate;
import com.valmero.bitmore.adapters.order.MenuAdapter;
import com.valmero.bitmore.adapters.order.TitleItemDelegate;
import com.valmero.bitmore.activities.map.image.ShowMapActivity;
import com.valmero.bitmore.activities.zbar.WeChatCaptureActivity;
import com.valmero.bitmore.location.LocationHelper;
import com.valmero.bitmore.model.AdBean;
import com.valmero.bitmore.model.SpotCategory;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.event.LocationCache;
import com.valmero.bitmore.model.event.TextHolder;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.valmero.bitmore.model.order.ServiceInfo;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.PermissionUtil;
import com.valmero.bitmore.utils.RoundImageView;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.json.PrefsHelper;
import com.valmero.bitmore.widget.multitype.MultiTypeAdapter;
import com.valmero.bitmore.widget.multitype.binder.AdapterBinder;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the refresh layout's delegate, so every pull-down or beginRefreshing call reloads the
 * spots through loadParkingCars.
 */
public class ParkingBitListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{

	/**
	 * 刷新控件
	 */
	private BGARefreshLayout refreshLayout;

	/**
	 * 左边 menu
	 */
	private RecyclerView leftRecyclerView;

	/**
	 * 右边类目
	 */
	private RecyclerView rightRecyclerView;

	/**
	 * 左边菜单 适配器
	 */
	private MenuAdapter leftAdapter;

	private Banner banner;
	/**
	 * 右边菜单适配器
	 */
	private MultiTypeAdapter multiTypeAdapter;

	/**
	 * 右边内容（头部 + 内容数据）
	 */
	private ObjectListWrapperAdapter rightAdapter;

	/**
	 *右边LayoutManager
	 */
	private LinearLayoutManager rightLayoutManager;

	/**
	 * Lot name, distance and the "more" action. The distance view is rewritten by each details
	 * response.
	 */
	private TextView parkingNameTv,parkingDistanceTv,moreTv;

	/**
	 * Lot passed in the "parkingLotBean" extra. Its id keys every spot and distance request, and
	 * loadParkingCars and openMap do nothing when it is null.
	 */
	ParkingLot parkingLot;

	/**
	 * Spot tapped last outside the "order" flow, held until the location result arrives and
	 * checkDistanceAndEnter verifies it by id.
	 */
	ParkingLocation parkingCar;

	/**
	 * From the "near" extra. When it is non-empty, the "more" action opens the lot list; otherwise
	 * it opens the lot map.
	 */
	private String nearFlag;

	/**
	 * menu按类名存放的类型
	 */
	private Map<String, Integer> typeIndexMap = new HashMap<>();

	/**
	 * 菜单分类的数据，展示左边的menu
	 */
	private List<SpotCategory> leftItems = new ArrayList<>();

	/**
	 * 右边显示的集合，根据 menu 过滤
	 */
	private List<Object> rightItems = new ArrayList<>();
	/**
	 * Full spot list from the last load. filterByMenu rebuilds rightItems from it, so it must hold
	 * only ParkingLocation objects.
	 */
	private List<Object> allItems = new ArrayList<>();

	/**
	 * 菜单位置
	 */
	private int menuPosition = 0;

	/**
	 * 来源标识，"order"表示点击车位后直接校验并进入停车页
	 */
	private String flag ="";

	/**
	 * Created lazily by startLocation and released in onDestroy.
	 */
	private LocationHelper locationHelper;

	Handler handler = new Handler();

	/**
	 * Last distance parsed from a details response, compared against 0.3 before a spot may be
	 * used.
	 */
	float distance = 0;

	/**
	 * Set on each resume and cleared after every location result or spot tap. While it is true,
	 * the next result only refreshes the distance.
	 */
	private boolean resumed = false;
	private int parkingMode=0;  //停车模式，为2时直接请求车位码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_bit_list);
	}

	/**
	 * Reads parkingLot, so the intent data must already be loaded. Sizes the banner, builds the
	 * adapters, then starts the banner and distance requests.
	 */
	@Override
	protected void initUi() {
		super.initUi();
		refreshLayout = findViewById(R.id.srlayout);
		leftRecyclerView = findViewById(R.id.rv);
		rightRecyclerView = findViewById(R.id.right_rv);
		banner=findViewById(R.id.banner_vp);
		parkingNameTv=findViewById(R.id.parking_name_tv);
		parkingDistanceTv=findViewById(R.id.parking_distance_tv);
		moreTv=findViewById(R.id.more_tv);
		parkingNameTv.setText(parkingLot.getName());
		if(StringUtils.isNotEmpty(parkingLot.getDistance())){
			parkingDistanceTv.setText(""+parkingLot.getDistance()+"");
		}
		//banner高度为(屏幕宽度-30dp)的1/3
		int screenWidth = ScreenUtils.getScreenWidth();
		int bannerWidth = screenWidth - ScreenUtils.dpToPx(this, 30.0F);
		// Example: a screen 1080 px wide at density 3 loses 90 px for 30 dp, giving 990 px wide
		// and 330 px high after integer division.
		int bannerHeight = bannerWidth * 1 / 3;
		// The height is written into the banner's existing params object rather than a new one.
		ViewGroup.LayoutParams para = banner.getLayoutParams();
		para.height = bannerHeight;
		if(StringUtils.isNotEmpty(nearFlag)){
			moreTv.setText("");
		}else{
			moreTv.setText("");
		}
		// 设置下拉刷新和上拉加载更多的风格
		initRefreshViewHolder();
		// adapters
		initAdapters();
		loadBanners();
		loadDistance();
	}

	//根据菜单项筛选出当前右侧显示的内容
	private void filterByMenu() {
		rightItems.clear();
		Log.e("allRightList->", "menuPosition->"+menuPosition+allItems.toString());
		switch (menuPosition) {
			case 0:
				rightItems.addAll(allItems);
				break;
			case 1:
				for (int i = 0; i < allItems.size(); i++) {
					// The cast relies on allItems being filled only from the spot response.
					ParkingLocation parkingLocation = (ParkingLocation) allItems.get(i);
					if(parkingLocation.getShow_type()!=1){
						rightItems.add(parkingLocation);
					}
				}
				break;
			case 2:
				for (int i = 0; i < allItems.size(); i++) {
					ParkingLocation parkingLocation = (ParkingLocation) allItems.get(i);
					if(parkingLocation.getShow_type()==1){
						rightItems.add(parkingLocation);
					}
				}
				break;
		}
		// Pushes the filtered list to both right-side adapters and redraws the menu.
		refreshAdapters();
	}

	@Override
	protected void initListener() {
		super.initListener();
		refreshLayout.setDelegate(this);
		moreTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isNotEmpty(nearFlag)){
					// Reuses the incoming intent, so its extras, including the lot, reach the list
					// page unchanged.
					Intent intent=getIntent();
					intent.setClass(ParkingBitListActivity.this, ParkingListActivity.class);
					startActivity(intent);
				}else {
					openMap();
				}
			}
		});
	}

	/**
	 * 打开停车场地图
	 */
	private void openMap(){
		if(parkingLot!=null){
			Intent intent=new Intent(this, ShowMapActivity.class);
			intent.putExtra("bean",parkingLot);
			startActivity(intent);
		}
	}


	//加载距离
	private void loadDistance(){
		UserInfo userInfo=UserStore.getUserInfo();
		Map<String,String> params=new HashMap<>();
		params.put("token",userInfo.getToken());
		params.put("automat_id",""+parkingLot.getId());
		params.put("longitude", LocationCache.getCachedLongitude());
		params.put("latitude",LocationCache.getCachedLatitude());
		HttpManager.getExistingInstance().postFormData("app/home/details", params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String response, String msg) {
				endLoading();
				// This local shadows the field, so the lot passed in is left as it was.
				ParkingLot parkingLot=JsonUtils.fromJson(response,ParkingLot.class);
				parkingDistanceTv.setText(""+parkingLot.getDistance()+"");
				try{
					distance=Float.valueOf(parkingLot.getDistance());
				}catch(Exception e){}
			}

			@Override
			public void onError(String errorInfo) {
				ToastUtils.show(errorInfo);
			}
		});
	}

	//距离不超过0.3时校验车位，可用则进入停车流程
	private void checkDistanceAndEnter(){
		UserInfo userInfo=UserStore.getUserInfo();
		Map<String,String> params=new HashMap<>();
		params.put("token",userInfo.getToken());
		params.put("automat_id",""+parkingLot.getId());
		params.put("longitude", LocationCache.getCachedLongitude());
		params.put("latitude",LocationCache.getCachedLatitude());
		HttpManager.getExistingInstance().postFormData("app/home/details", params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String response, String msg) {
				endLoading();
				ParkingLot parkingLot=JsonUtils.fromJson(response,ParkingLot.class);
				parkingDistanceTv.setText(""+parkingLot.getDistance()+"");
				try{
					distance=Float.valueOf(parkingLot.getDistance());
				}catch(Exception e){
					// An unknown distance is not near: the user is asked to enter the lot first.
					distance=Float.MAX_VALUE;
				}
				if(distance<=0.3){
					UserInfo userInfo=UserStore.getUserInfo();
					Map<String,String> params=new HashMap<>();
					params.put("token",userInfo.getToken());
					params.put("cars_id",""+parkingCar.getId());
					// Asks for the tapped spot's live service state by its id. Only deploy 0 lets
					// the user continue.
					HttpManager.getExistingInstance().postFormData("app/services/details", params, new HttpManager.HttpCallback() {
						@Override
						public void onSuccess(String response, String msg) {
							endLoading();
							ServiceInfo serviceInfo=JsonUtils.fromJson(response,ServiceInfo.class);
							if (serviceInfo.getDeploy() == 0) {
								// Mode 2, taken from the spot list response, requests a car code
								// instead of opening the parking page.
								if(parkingMode==2){
									requestCarCode(parkingCar);
								}else {
									// Forwards the incoming intent and its extras, adding the spot
									// named after the lot. The explicit outer reference is needed
									// because a local parkingLot shadows the field here.
									Intent intent = getIntent();
									intent.setClass(ParkingBitListActivity.this, ParkingCarActivity.class);
									parkingCar.setPark_name(ParkingBitListActivity.this.parkingLot.getName());
									intent.putExtra("parkingLocationBean", parkingCar);
									startActivity(intent);
								}
							} else {
								ToastUtils.show("车位暂时不能使用", ToastUtils.TYPE_ERROR);
								// Reloads the list so the spot's changed state shows.
								refreshLayout.beginRefreshing();
							}
						}
						@Override
						public void onError(String errorInfo) {
							endLoading();
							ToastUtils.show("车位暂时不能使用", ToastUtils.TYPE_ERROR);
							refreshLayout.beginRefreshing();
						}
					});
				}else{
					new AlertDialogBuilder(ParkingBitListActivity.this)
							.setStyle(AlertDialogBuilder.Style.NORMAL)
							.setMessage("入场后，方可操作设备!")
							.setPositiveButton("",new View.OnClickListener(){
								@Override
								public void onClick(View v){

								}
							}).show();
				}
			}

			@Override
			public void onError(String errorInfo) {
				ToastUtils.show(errorInfo);
			}
		});
	}


	/**
	 * Asks for type "2" ads. An empty list, unparsable data or an error all fall back to
	 * showBanners(null).
	 */
	private void loadBanners() {
		Map<String, String> maps = new HashMap<>();
		maps.put("type", "2");
		HttpManager.getExistingInstance().postFormData("v_shop/parking/adv", maps, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String response, String msg) {
				List<AdBean> medias = JsonUtils.jsonToList(response, new TypeToken<List<AdBean>>() {}.getType());
				if (medias != null && medias.size() > 0) {
					showBanners(medias);
				} else {
					showBanners(null);
				}
			}

			@Override
			public void onError(String errorInfo) {
				showBanners(null);
			}
		});
	}

	/**
	 * With ads, each page loads one picture URL. Without them, a one-entry list keeps a single
	 * page, built with the same loader, style and timing.
	 */
	private void showBanners(List<AdBean> medias) {
		if(medias != null && medias.size() > 0) {
			List<String> images = new ArrayList<String>();
			for (int i = 0; i < medias.size(); i++) {
				images.add(medias.get(i).getPicture());
			}
			banner.setImages(images).setImageLoader(new ImageLoader() {
				@Override
				public void displayImage(Context context, Object path, ImageView imageView) {
					try {
						// Placeholder, fallback and error all use the same load-fail image. FIT_XY
						// stretches the image into the banner's fixed one-to-three box.
						RequestOptions options = new RequestOptions()
								.placeholder(R.mipmap.ic_load_fail2)
								.fallback(R.mipmap.ic_load_fail2)
								.error(R.mipmap.ic_load_fail2);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						// Glide is bound to this activity, so loads follow its lifecycle. Any
						// exception is only logged, leaving the page blank.
						Glide.with(ParkingBitListActivity.this).load(path).apply(options).into(imageView);
					} catch (Exception e) {
						LogUtil.error("Exception->", e.getMessage(), e);
					}

				}

				@Override
				public ImageView createImageView(Context context) {
					// Each banner page is drawn in a RoundImageView.
					return new RoundImageView(context);
				}
			}).setBannerAnimation(Transformer.Default)
					.setBannerStyle(1)
					.setDelayTime(3000).setIndicatorGravity(6).start();
		} else {
			List<String> images = new ArrayList<String>();
			images.add("");
			banner.setImages(images).setImageLoader(new ImageLoader() {
				@Override
				public void displayImage(Context context, Object path, ImageView imageView) {
					try {
						RequestOptions options = new RequestOptions()
								.placeholder(R.mipmap.ic_load_fail2)
								.fallback(R.mipmap.ic_load_fail2)
								.error(R.mipmap.ic_load_fail2);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						Glide.with(ParkingBitListActivity.this).load(path).apply(options).into(imageView);
					} catch (Exception e) {
						LogUtil.error("Exception->", e.getMessage(), e);
					}

				}

				@Override
				public ImageView createImageView(Context context) {
					return new RoundImageView(context);
				}
			}).setBannerAnimation(Transformer.Default)
					.setBannerStyle(1)
					.setDelayTime(3000).setIndicatorGravity(6).start();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		resumed=true;
		refreshLayout.beginRefreshing();
		checkCurrentOrder();
		if (isGpsEnabled()) {
			startLocation();
		} else {
			showLocationDialog();
		}
	}

	/**
	 * Any order that parses to a non-null object closes this page with a toast. Parse exceptions
	 * and request errors are ignored, and the page stays open.
	 */
	private void checkCurrentOrder() {
		UserInfo userInfo = UserStore.getUserInfo();
		Map<String, String> params = new HashMap<>();
		params.put("token", userInfo.getToken());
		HttpManager.getExistingInstance().postFormData("app/orders/current", params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String response, String msg) {
				try {
					OrderBean orderBean = JsonUtils.fromJson(response, OrderBean.class);
					if (orderBean != null) {
						ToastUtils.show("您已有订单！", ToastUtils.TYPE_ERROR);
						finish();
					}
				}catch(Exception e){

				}
			}

			@Override
			public void onError(String errorInfo) {

			}
		});
	}

	/**
	 * The dialog cannot be cancelled. The positive button opens the system location settings, and
	 * returning from there runs onResume again, which checks GPS once more.
	 */
	private void showLocationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage("需开启定位服务");
		builder.setCancelable(false);
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		builder.show();
	}

	/**
	 * Checks only the GPS provider, so network location alone still counts as disabled.
	 */
	public boolean isGpsEnabled() {
		LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		return alm.isProviderEnabled(LocationManager.GPS_PROVIDER);//是否为GPS位置控制器
	}

	private void initAdapters() {
		// 左边菜单adapter
		leftRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		leftAdapter = new MenuAdapter(leftItems, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, Object data, int position) {
				leftAdapter.setSelectedPosition(position);
				leftAdapter.notifyDataSetChanged();
				// A category name missing from typeIndexMap makes get return null, and unboxing it
				// throws. The catch leaves -1, which filterByMenu turns into an empty list and
				// which also skips the scroll.
				int index = -1;
				try {
					index = typeIndexMap.get(((SpotCategory) data).getProtypename());
				} catch (Exception e) {

				}
				menuPosition = index;
				filterByMenu();
				if (index != -1) {
					rightLayoutManager.scrollToPositionWithOffset(index, 0);
				}
			}
		});
		leftRecyclerView.setAdapter(leftAdapter);

		// 右边菜单adapter
		rightLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		rightRecyclerView.setLayoutManager(rightLayoutManager);
		//分类适配器
		multiTypeAdapter = new MultiTypeAdapter();
		multiTypeAdapter.register(SpotCategory.class, new TitleItemDelegate());
		// The delegate receives the source flag as well as the click handler.
		ParkingSpotDelegate spotDelegate = new ParkingSpotDelegate(flag,new ParkingSpotDelegate.OnSpotClickListener() {
			@Override
			public void onItemClick(ParkingLocation data, int position) {
				// deploy is compared as the string "0". The "order" flow verifies the spot at
				// once; otherwise the spot is kept and a fresh fix decides.
				if(data.getDeploy().equals("0")){
					if ("order".equals(flag)){
						checkCarAndGo(data);
					}else{
						parkingCar=data;
						// The next result is this tap's, even when the one asked for on resume has not come.
						resumed=false;
						startLocation();
					}
				}else{
					ToastUtils.show("车位暂时不能使用", ToastUtils.TYPE_ERROR);
				}
			}

		});
		multiTypeAdapter.register(ParkingLocation.class, spotDelegate);
		rightAdapter = new ObjectListWrapperAdapter(this,multiTypeAdapter);
		multiTypeAdapter.setItems(leftItems);
		rightRecyclerView.setAdapter(rightAdapter);

		AdapterBinder.create().setAdapter(rightAdapter).setRecyclerView(rightRecyclerView).bind();
	}

	/**
	 * Verifies the spot through the same service endpoint, parsing the reply as a ParkingLocation,
	 * with no distance check. Deploy "0" opens the parking page with the incoming intent and the
	 * named spot; anything else toasts and reloads.
	 */
	private void checkCarAndGo(ParkingLocation data){
		UserInfo userInfo=UserStore.getUserInfo();
		Map<String, String> params  = new HashMap<>();
		params.put("token", userInfo.getToken());
		params.put("cars_id", ""+data.getId());
		HttpManager.getExistingInstance().postFormData("app/services/details", params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String response, String msg) {
				ParkingLocation parkingLocation=JsonUtils.fromJson(response,ParkingLocation.class);
				if ("0".equals(parkingLocation.getDeploy())) {
					Intent intent = getIntent();
					intent.setClass(ParkingBitListActivity.this, ParkingCarActivity.class);
					data.setPark_name(parkingLot.getName());
					intent.putExtra("parkingLocationBean", data);
					startActivity(intent);
				} else {
					ToastUtils.show("车位暂时不能使用", ToastUtils.TYPE_ERROR);
					refreshLayout.beginRefreshing();
				}
			}
			@Override
			public void onError(String errorInfo) {
				ToastUtils.show("车位暂时不能使用", ToastUtils.TYPE_ERROR);
				refreshLayout.beginRefreshing();
			}
		});
	}

	private void openCaptureActivity() {
		Intent intent = new Intent();
		intent.setClass(ParkingBitListActivity.this, WeChatCaptureActivity.class);
		startActivity(intent);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 is the only one handled. An empty result array, as after a cancelled
		// prompt, goes to the denied path.
		if (requestCode == 1) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCaptureActivity();
			} else {
				PermissionUtil.showPermissionDenied(this, "");
			}
		}
	}

	//收到事件后关闭本页
	public void onEventMainThread(TextHolder event){
		this.finish();
	}

	//收到事件后关闭本页
	public void onEventMainThread(CountFlag event){
		this.finish();
	}

	/**
	 * Posts only the spot id, without a token, to app/services/codeCars. Success goes on to check
	 * the current order, and errors toast the server message.
	 */
	private void requestCarCode(ParkingLocation parkingLocation) {
		startLoading();
		Map<String, String> params = new HashMap<>();
		params.put("cars_id", "" + parkingLocation.getId());
		HttpManager.getExistingInstance().postFormData("app/services/codeCars", params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String response, String msg) {
				endLoading();
				checkMutexAndOpenPickUp();
			}
			@Override
			public void onError(String errorInfo) {
				endLoading();
				ToastUtils.show(errorInfo, ToastUtils.TYPE_ERROR);
			}
		});
	}

	private void sendRobotStatus(ParkingLocation parkingLocation) {
		startLoading();
		loadingDialog.setMessage("机器人响应中");
		Map<String, String> params = new HashMap<>();
		params.put("", "" + parkingLocation.getId());
		params.put("status", "3");
		HttpManager.getExistingInstance().postFormData("push/operation", params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String response, String msg) {
			}

			@Override
			public void onError(String errorInfo) {
				ToastUtils.show(errorInfo, ToastUtils.TYPE_ERROR);
			}
		});
	}

	/**
	 * Fetches the current order. Mutex 1 stops with a wait message, show_type 1 opens the
	 * parking-out pick-up page, a null order toasts, and any other order opens the scan control
	 * page. Exceptions are swallowed.
	 */
	private void checkMutexAndOpenPickUp() {
		startLoading();
		UserInfo userInfo = UserStore.getUserInfo();
		Map<String, String> params = new HashMap<>();
		params.put("token", userInfo.getToken());
		HttpManager.getExistingInstance().postFormData("app/orders/current", params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String response, String msg) {
				endLoading();
				try {
					OrderBean orderBean = JsonUtils.fromJson(response, OrderBean.class);
					if (orderBean != null && orderBean.getMutex() == 1) {
						ToastUtils.show("有机器人正在使用，请稍等！", ToastUtils.TYPE_ERROR);
						return;
					}
					if (orderBean!=null&&orderBean.getShow_type() == 1) {
						Intent intent = new Intent(ParkingBitListActivity.this, PickUpOutActivity.class);
						intent.putExtra("type", PickUpOutActivity.TYPE_PARKING_OUT);
						intent.putExtra("order_id", orderBean.getId());
						startActivity(intent);
					} else if (orderBean == null) {
						ToastUtils.show("订单数据异常", ToastUtils.TYPE_ERROR);
					} else {
						Intent intent = new Intent(ParkingBitListActivity.this, ControlPickUpOutActivity.class);
						intent.putExtra("type", ControlPickUpOutActivity.TYPE_SCAN);
						intent.putExtra("order_id", orderBean.getId());
						startActivity(intent);
					}
				} catch (Exception e) {

				}

			}

			@Override
			public void onError(String errorInfo) {
				endLoading();
			}
		});
	}

	private void initRefreshViewHolder() {
		// The second argument enables the load-more footer view.
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		refreshLayout.setRefreshViewHolder(refreshViewHolder);
	}

	@Override
	protected void initData() {
		super.initData();
		titleTv.setText("");
	}

	/**
	 * flag and nearFlag are null when their extras are absent. The "order".equals(flag) checks
	 * tolerate that.
	 */
	@Override
	protected void getIntentData() {
		flag = getIntent().getStringExtra("flag");
		nearFlag=getIntent().getStringExtra("near");
		parkingLot=(ParkingLot) getIntent().getSerializableExtra("parkingLotBean");
	}

	@Override
	protected void doConfig() {

	}

	/**
	 * A null lot ends the refresh at once, so the spinner does not hang. The three lists are
	 * cleared before refilling, so repeated refreshes never duplicate rows.
	 */
	private void loadParkingCars() {
		if(parkingLot==null){
			endRefreshing();
			return;
		}
		UserInfo userInfo=UserStore.getUserInfo();
		Map<String,String> params=new HashMap<>();
		params.put("token",userInfo.getToken());
		params.put("parking_id",""+parkingLot.getId());
		HttpManager.getExistingInstance().postFormData("app/services/parking", params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String response,String msg) {

				List<ParkingLocation> parkingLocations = JsonUtils.jsonToList(response, new TypeToken<List<ParkingLocation>>() {}.getType());
				rightItems.clear();
				allItems.clear();
				leftItems.clear();
				try{
					// The response message carries the parking mode. Example: "2" sends verified
					// spots to requestCarCode, and an unparsable message keeps the previous mode.
					parkingMode=Integer.valueOf(msg);
				}catch(Exception e){}
				if (parkingLocations != null && parkingLocations.size() > 0) {
					typeIndexMap.put("", 0);
					typeIndexMap.put("", 1);
					typeIndexMap.put("", 2);

					SpotCategory shelter = new SpotCategory();
					shelter.setProtypename("");
					SpotCategory robot = new SpotCategory();
					robot.setProtypename("");
					SpotCategory manual = new SpotCategory();
					manual.setProtypename("");
					leftItems.add(shelter);
					leftItems.add(robot);
					leftItems.add(manual);
					rightItems.addAll(parkingLocations);
					allItems.addAll(parkingLocations);
				}
				// Reapplies the current menuPosition, so a refresh keeps the chosen filter.
				filterByMenu();
				endRefreshing();
			}

			@Override
			public void onError(String errorInfo) {
				// On error the spot list is emptied, but the three menu entries are still rebuilt.
				rightItems.clear();
				allItems.clear();
				leftItems.clear();
				typeIndexMap.put("", 0);
				typeIndexMap.put("", 1);
				typeIndexMap.put("", 2);

				SpotCategory shelter = new SpotCategory();
				shelter.setProtypename("");
				SpotCategory robot = new SpotCategory();
				robot.setProtypename("");
				SpotCategory manual = new SpotCategory();
				manual.setProtypename("");
				leftItems.add(shelter);
				leftItems.add(robot);
				leftItems.add(manual);
				filterByMenu();
				endRefreshing();
			}
		});
	}

	/**
	 * Both right-side adapters share the rightItems list. The left adapter is redrawn for its
	 * selection highlight.
	 */
	private void refreshAdapters() {
		multiTypeAdapter.setItems(rightItems);
		rightAdapter.setItems(rightItems);

		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
		multiTypeAdapter.notifyDataSetChanged();

	}

	/**
	 * Ends both the refresh and the load-more states, whichever is active.
	 */
	private void endRefreshing() {
		refreshLayout.endRefreshing();
		refreshLayout.endLoadingMore();
	}


	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		//刷新状态
		loadParkingCars();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returning false means there is nothing more to load, because the spots arrive in a
		// single request.
		return false;
	}

	/**
	 * 初始化百度定位
	 */
	private void startLocation() {
		// One client for the screen, registered once and released in onDestroy; each start brings
		// one result.
		if (locationHelper == null) {
			locationHelper = new LocationHelper(getApplicationContext());
			//注册监听
			locationHelper.registerListener(locationListener);
		}
		locationHelper.startLocation();
	}

	@Override
	public void onDestroy() {
		// Unregisters before stopping, so no result arrives after the page is gone.
		super.onDestroy();
		if (locationHelper != null) {
			locationHelper.unregisterListener(locationListener);
			locationHelper.stopLocation();
		}
	}

	/*****
	 *
	 * 定位结果回调，在此方法中处理定位结果
	 *
	 */
	private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or type 167 only ends loading and logs. Neither posts coordinates
			// nor starts any request.
			if (location != null && location.getLocType() != 167) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nlocType : ");// 定位类型
				sb.append(location.getLocType());
				sb.append("\nlocType description : ");// *****对应的定位类型说明*****
				sb.append(location.getLocTypeDescription());
				sb.append("\nlatitude : ");// 纬度
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");// 经度
				sb.append(location.getLongitude());
				// Coordinates go out as strings in a LocationCache event. The details requests
				// read them through LocationCache's static getters.
				EventBus.getDefault().post(new LocationCache(""+location.getLatitude(), ""+location.getLongitude()));
				sb.append("\nradius : ");// 半径
				sb.append(location.getRadius());
				sb.append("\nCountryCode : ");// 国家码
				sb.append(location.getCountryCode());
				sb.append("\nCountry : ");// 国家名称
				sb.append(location.getCountry());
				sb.append("\ncitycode : ");// 城市编码
				sb.append(location.getCityCode());
				sb.append("\ncity : ");// 城市
				sb.append(location.getCity());
				// The city is written with commit, which saves synchronously on this thread.
				PrefsHelper.getInstance().put("city",location.getCity()).commit();
				sb.append("\nDistrict : ");// 区
				sb.append(location.getDistrict());
				sb.append("\nStreet : ");// 街道
				sb.append(location.getStreet());
				sb.append("\naddr : ");// 地址信息
				sb.append(location.getAddrStr());
				sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
				sb.append(location.getUserIndoorState());
				sb.append("\nDirection(not all devices have value): ");
				sb.append(location.getDirection());// 方向
				sb.append("\nlocationdescribe: ");
				sb.append(location.getLocationDescribe());// 位置语义化信息
				sb.append("");
				if (location.getPoiList() != null && location.getPoiList().isEmpty() == false) {
					for (int i = 0; i < location.getPoiList().size(); i++) {
						Poi poi = location.getPoiList().get(i);
						sb.append(poi.getName() + ";");
					}
				}
				// These type branches only add text to the log and change no state.
				if (location.getLocType() == 61) {// GPS定位结果
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());// 速度
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());// 卫星数目
					sb.append("\nheight : ");
					sb.append(location.getAltitude());// 海拔高度
					sb.append("\ngps status : ");
					sb.append(location.getGpsAccuracyStatus());// *****gps质量判断*****
					sb.append("\ndescribe : ");
					sb.append("");
				} else if (location.getLocType() == 161) {// 网络定位结果
					if (location.hasAltitude() == true) {
						sb.append("\nheight : ");
						sb.append(location.getAltitude());// 单位：米
					}
					sb.append("\noperationers : ");// 运营商信息
					sb.append(location.getOperators());
					sb.append("\ndescribe : ");
					sb.append("网络定位成功");
				} else if (location.getLocType() == 66) {
					sb.append("\ndescribe : ");
					sb.append("离线定位成功，离线定位结果也是有效的");
				} else if (location.getLocType() == 167) {
					sb.append("\ndescribe : ");
					sb.append("");
				} else if (location.getLocType() == 63) {
					sb.append("\ndescribe : ");
					sb.append("网络不同导致定位失败，请检查网络是否通畅");
				} else if (location.getLocType() == 62) {
					sb.append("\ndescribe : ");
					sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				}
				// Example: a resume sets the flag, so its result calls loadDistance. A later tap
				// clears the flag, so that fix calls checkDistanceAndEnter.
				if(resumed){
					loadDistance();
				}else{
					checkDistanceAndEnter();
				}
				// Cleared after every handled result, so only the first result after a resume
				// counts as a distance refresh.
				resumed=false;
				Log.e("aaaaaaaaa", sb.toString());
			}else{
				// Ends any loading dialog even when the fix failed.
				endLoading();
				Log.e("aaaaaaaaa", ""+(location == null ? null : location.getLocType()));
			}
		}

	};

}
