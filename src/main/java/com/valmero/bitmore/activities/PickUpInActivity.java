/*
 * Drives the screen where a parking robot takes a car into storage, for either parking (type 1) or
 * after pickup (type 2), and shows the user's default car and a banner that scrolls by itself. On
 * confirm it sends a push request to the server. On success it polls the current order every five
 * seconds from a background scheduler, which posts message 2 to the main-thread handler. Each poll
 * result either finishes the screen, reports an obstacle, asks the user to confirm completion, or
 * keeps polling until the count limit. Both schedulers post to the shared handler, and the banner
 * index is guarded by locking on the pager.
 */
package com.valmero.bitmore.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wmore.app.R;
import com.valmero.bitmore.adapters.order.HeaderPagerAdapter;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.video.SampleCoverVideo;
import com.valmero.bitmore.widget.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The base activity's hooks fill this screen: intent data, UI lookup, data setup and listeners.
 * initData relies on the views found in initUi.
 */
public class PickUpInActivity extends BaseActivity implements View.OnClickListener{
	private TextView pickUpTv;
	private ViewPager bannerPager;
	private HeaderPagerAdapter bannerAdapter;
	private List<View> bannerViews = new ArrayList<View>();
	private ScheduledExecutorService bannerScheduler;
	/**
	 * Written by the banner scheduler thread and by the page listener, both while holding the
	 * pager lock; read on the main thread when message 1 arrives.
	 */
	private int currentBannerIndex = 0;
	private Handler messageHandler;
	private TextView carNameTv;
	private TextView carTypeTv;
	private TextView carMileageTv;
	private TextView carPlateTv;
	private TextView defaultTv;
	private TextView processExplainTv;
	private TextView mainExplainTv;
	private SimpleDraweeView headImageView;
	private int pickUpType;
	private int orderId;
	/**
	 * Non-null only while polling is active; the handler uses this to ignore tick messages queued
	 * after polling stopped.
	 */
	private ScheduledExecutorService timeoutScheduler;
	private MediaPlayer promptPlayer; 
	private MediaPlayer takeInPlayer; 
	/**
	 * With a first delay of 5 s and a limit of 8, polls run at 5, 10 … 40 s, and the tick at 45 s
	 * reports the timeout.
	 */
	private static final int POLL_INTERVAL = 5; 
	private static final int MAX_TIMEOUT_COUNT = 8; 
	private int timeoutCount = 0; 
	private SampleCoverVideo coverVideoPlayer; 
	private String currentVideoUrl = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_up_in);

		// 1: advance the banner, 2: poll the order status while the robot parks
		messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs on the main thread, so both cases may touch views even though the messages
				// come from executor threads.
				switch (msg.what) {
				case 1:
					bannerPager.setCurrentItem(currentBannerIndex);
					break;
				case 2: 
					if (timeoutScheduler != null) {
						if (coverVideoPlayer != null) {
							coverVideoPlayer.startPlayLogic();
						}
						// The count grows from 0 to 8 over eight ticks, each starting a polling
						// query; the ninth tick finds it at 8 and takes the else branch.
						if (timeoutCount < MAX_TIMEOUT_COUNT) {
							timeoutCount++;
							startLoading();
							queryOrderStatus(true);
						} else {
							endLoading();
							stopTimeoutPolling();
							showAlertDialog("提示", "设备入库超时，请重新入库！");
						}
					}
					break;
				}
			}
		};
	}

	@Override
	protected void initUi() {
		super.initUi();
		bannerPager = (ViewPager) findViewById(R.id.banner_vp);
		pickUpTv = (TextView) findViewById(R.id.pick_up_tv);
		bannerPager = (ViewPager) findViewById(R.id.banner_vp);
		carNameTv = (TextView) findViewById(R.id.car_name_tv);
		carTypeTv = (TextView) findViewById(R.id.car_type_tv);
		carMileageTv = (TextView) findViewById(R.id.car_mileage_tv);
		carPlateTv = (TextView) findViewById(R.id.car_plate_tv);
		defaultTv = (TextView) findViewById(R.id.default_tv);
		processExplainTv = (TextView) findViewById(R.id.process_explain_tv);
		mainExplainTv = (TextView) findViewById(R.id.main_explain_tv);
		headImageView = (SimpleDraweeView)findViewById(R.id.head_iv);
		// Gives the banner a fixed 151:850 aspect ratio; a 1080 px wide screen yields 1080*151/850
		// = 191 px after integer division.
		ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
		params.height = ScreenUtils.getScreenWidth()*151/850;
	}

	/**
	 * Stores the URL, then sets the player up for lazy loading with its title, back and fullscreen
	 * controls hidden and touch gestures off, and starts playback.
	 */
	private void playVideo(String videoUrl) {
		if (StringUtils.isEmpty(currentVideoUrl)) {
			return; 
		}
		currentVideoUrl = videoUrl; 
		LogUtil.log("url->", currentVideoUrl);
		coverVideoPlayer.setUpLazy(currentVideoUrl, true, null, null, "");
		coverVideoPlayer.getTitleTextView().setVisibility(View.GONE);
		coverVideoPlayer.getBackButton().setVisibility(View.GONE);
		coverVideoPlayer.getFullscreenButton().setVisibility(View.GONE); 
		coverVideoPlayer.setAutoFullWithSize(true);
		coverVideoPlayer.setReleaseWhenLossAudio(false);
		coverVideoPlayer.setShowFullAnimation(true);
		coverVideoPlayer.setIsTouchWiget(false);
		coverVideoPlayer.startPlayLogic();
	}

	@Override
	protected void getIntentData() {
		// Both extras default to 0. With type 0, no case in initData or onClick matches, so no
		// text or prompt sound is set and the button does nothing.
		pickUpType = getIntent().getIntExtra("type", 0);
		orderId = getIntent().getIntExtra("order_id", 0);
	}

	@Override
	protected void doConfig() {

	}

	@Override
	protected void initData() {
		super.initData();
		// The adapter has to be attached before loadBannerImages calls notifyDataSetChanged on it.
		initBannerAdapter();
		loadBannerImages();
		switch (pickUpType) {
		case 1:
			processExplainTv.setText("停车机器人出库完成，请驾车开上机器人，熄火拉手刹，拿好物品，并下车至安全区域后，点击“入库”，等待停车机器人自动入库。");
			mainExplainTv.setText("如遇紧急情况，可按下机器上“急停”按钮，停车机器人立即停止，请联系管理员处理。");
			titleTv.setText("停车入库");
			// The prompt player is kept in a field so that sendPushRequest and onDestroy can stop
			// and release it.
			promptPlayer = MediaPlayer.create(this, R.raw.parking_in);
			promptPlayer.setLooping(false); 
			promptPlayer.start();
			break;
		case 2:
			processExplainTv.setText("停车机器人出库完成，请倒车至红线安全区域后，点击“入库”，等待停车机器人自动入库。");
			mainExplainTv.setText("如遇紧急情况，可按下机器上“急停”按钮，停车机器人立即停止，请联系管理员处理。");
			titleTv.setText("取车入库");
			promptPlayer = MediaPlayer.create(this, R.raw.pickup_in);
			promptPlayer.setLooping(false); 
			promptPlayer.start();
			break;
		}
	}

	private void initBannerAdapter() {
		bannerAdapter = new HeaderPagerAdapter(bannerViews, new HeaderPagerAdapter.OnPageClickListener() {
			@Override
			public void onPageClicked(int index) {
			}
		});
		bannerPager.setAdapter(bannerAdapter);
	}

	/**
	 * Fills the car card from the user's default car. Called from onResume, so the card is fetched
	 * again on each return to this screen.
	 */
	private void loadUserDefaultCar() {
		startLoading();
		UserInfo userInfo = UserStore.getUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", userInfo.getToken());

		String url = "app/autos/userDefaults";
		HttpManager.getExistingInstance().postFormData(url, params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String result, String message) {
				CarInfo carInfo = JsonUtils.fromJson(result, CarInfo.class);
				carNameTv.setText(carInfo.getBrand_name());
				carTypeTv.setText(carInfo.getModel_name());
				carMileageTv.setText("行驶里程："+carInfo.getRoad_haul()+"km");
				carPlateTv.setText("车牌号："+carInfo.getPlate_no());
				headImageView.setImageURI("https://api.parking.example/"+carInfo.getIcon());
				// Only a flag of 1 shows the default badge; any other value hides it.
				if (carInfo.getIf_default() == 1){
					defaultTv.setVisibility(View.VISIBLE);
				}else {
					defaultTv.setVisibility(View.GONE);
				}
				endLoading();
			}

			@Override
			public void onError(String message) {
				endLoading();
			}
		});
	}

	/**
	 * Sends order id, token and type to the push endpoint. The loading indicator started here
	 * stays up on success and is closed later by the polling results.
	 */
	private void sendPushRequest() {
		startLoading();
		UserInfo userInfo = UserStore.getUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId+"");
		params.put("token", userInfo.getToken());
		params.put("type", pickUpType+"");
		String url = "app/socket/push";
		HttpManager.getExistingInstance().postFormData(url, params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String result, String message) {
				// The prompt audio is released and nulled on success, so onDestroy will not touch
				// it again.
				if (promptPlayer != null) {
					promptPlayer.stop(); 
					promptPlayer.release(); 
					promptPlayer = null;
				}
				// Releasing the previous take-in player before creating a new one keeps a second
				// push from leaving the first player allocated.
				if (takeInPlayer != null) {
					takeInPlayer.release();
				}
				takeInPlayer = MediaPlayer.create(PickUpInActivity.this,R.raw.takein);
				takeInPlayer.setLooping(false); 
				takeInPlayer.start();
				startTimeoutPolling();
			}

			@Override
			public void onError(String message) {
				endLoading();
				// A non-polling status query only closes loading and may post the timeout event;
				// it does not start polling.
				queryOrderStatus(false);
				ToastUtils.show(message, ToastUtils.TYPE_ERROR);
			}
		});
	}

	private void startTimeoutPolling() {
		// Cancels any earlier scheduler and resets the count, so a repeated push starts a fresh
		// run of 8 polls.
		stopTimeoutPolling();
		timeoutScheduler = Executors.newScheduledThreadPool(1);
		timeoutScheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				messageHandler.sendEmptyMessage(2);
			}
		}, 5, POLL_INTERVAL, TimeUnit.SECONDS);
	}

	private void stopTimeoutPolling() {
		timeoutCount = 0;
		if (timeoutScheduler != null) {
			timeoutScheduler.shutdown();
			timeoutScheduler = null;
		}
	}

	/**
	 * Fetches the current order. With isPolling false it only handles the timeout flag. With
	 * isPolling true, order status 4, the delivery code and the delivery status decide whether
	 * polling stops.
	 */
	private void queryOrderStatus(final boolean isPolling) {
		UserInfo userInfo = UserStore.getUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", userInfo.getToken());
		String url = "app/orders/current";
		HttpManager.getExistingInstance().postFormData(url, params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String result, String message) {
				try {
					OrderBean order = JsonUtils.fromJson(result, OrderBean.class);
					if (order != null) {
						// A timeout flag of 1 posts a CountFlag(2, false) event in both modes; in
						// polling mode the checks below still run.
						if (isPolling && order.getTimeout()==1) {
							EventBus.getDefault().post(new CountFlag(2, false));
						}
						if (!isPolling) {
							endLoading();
							if (order.getTimeout()==1) {
								EventBus.getDefault().post(new CountFlag(2, false));
							}
							return;
						}
						// Status 4 ends polling. Only type 1 treats it as success, closing the
						// screen and posting CountFlag(0, false); other types show an error toast.
						if (order.getOrder_status()==4) {
							stopTimeoutPolling();
							endLoading();
							if (pickUpType != 1) {
								ToastUtils.show("机器人未动作，请重新操作。", ToastUtils.TYPE_ERROR);
							}else {
								ToastUtils.show("停车完成");
								finish();
								EventBus.getDefault().post(new CountFlag(0, false));
							}
							return;
						}
						// A delivery code of 1 stops polling and shows the obstacle alert.
						// Delivery status "3" leaves the decision to the user through the confirm
						// dialog, which stops polling itself.
						if (order.getDelivery_code() == 1) {
							stopTimeoutPolling();
							endLoading();
							showAlertDialog("提示", "设备检测有障碍物，请排除后重新入库!");
						} else if (order.getDelivery_status() != null && order.getDelivery_status().equals("3")) {
							endLoading();
							showPromptDialog("提示", "请确认机器人是否入库完成！");
						}
					} else {
						endLoading();
					}
				} catch (Exception e) {
					endLoading();
				}
			}

			@Override
			public void onError(String message) {
				// A network error while polling ends polling. Type 2 counts it as completion and
				// closes the screen; other types show an error toast.
				if (isPolling) {
					stopTimeoutPolling();
					if (pickUpType != 2) {
						ToastUtils.show("机器人未动作，请重新操作。", ToastUtils.TYPE_ERROR);
					}else {
						ToastUtils.show("停车机器人入库完成，感谢您的使用");
						finish();
						EventBus.getDefault().post(new CountFlag(0, false));
					}
				}
				endLoading();
			}
		});
	}

	private void showPromptDialog(String title, String message) {
		// Polling stops before the dialog opens, so no later tick can open a second dialog or
		// alert on top of it.
		stopTimeoutPolling();
		DialogUtil.showConfirmDialog(this, title, message, null, new DialogUtil.DialogCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				confirmOrder();
			}
		});
	}

	/**
	 * Only the order id is sent. On success, both type 1 and type 2 close the screen and post
	 * CountFlag(0, false); on error only loading is closed.
	 */
	private void confirmOrder() {
		startLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId+"");
		String url = "app/services/confirmOrder";
		HttpManager.getExistingInstance().postFormData(url, params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String result, String message) {
				endLoading();
				switch (pickUpType) {
				case 1:
					ToastUtils.show("停车完成");
					finish();
					EventBus.getDefault().post(new CountFlag(0, false));
					break;
				case 2:
					ToastUtils.show("停车机器人入库完成，感谢您的使用");
					finish();
					EventBus.getDefault().post(new CountFlag(0, false));
					break;
				}
			}

			@Override
			public void onError(String message) {
				endLoading();
			}
		});
	}

	@Override
	protected void initListener() {
		super.initListener();
		pickUpTv.setOnClickListener(this);
		bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Locks on the same pager object as the scheduler's increment, so a user swipe and
				// an automatic step don't interleave their index updates.
				synchronized (bannerPager) {
					currentBannerIndex = position;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// wrap around to the first page after the last one
				if ((position == currentBannerIndex) && (position == (bannerViews.size() - 1))) {
					// Jumping without animation makes the move from the last page back to the
					// first look seamless.
					bannerPager.setCurrentItem(0, false);  
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void loadBannerImages(){

		SimpleDraweeView imgView01 = (SimpleDraweeView) LayoutInflater.from(this).inflate(R.layout.item_image, null);
		imgView01.setImageURI("https://api.parking.example/data/upload/img/abanner01.jpg");
		bannerViews.add(imgView01);
		SimpleDraweeView imgView02 = (SimpleDraweeView) LayoutInflater.from(this).inflate(R.layout.item_image, null);
		imgView02.setImageURI("https://api.parking.example/data/upload/img/abanner02.jpg");
		bannerViews.add(imgView02);
		SimpleDraweeView imgView03 = (SimpleDraweeView) LayoutInflater.from(this).inflate(R.layout.item_image, null);
		imgView03.setImageURI("https://api.parking.example/data/upload/img/abanner01.jpg");
		bannerViews.add(imgView03);

		// The pager reads the list the adapter was built with, so it must be told about the three
		// views added here.
		bannerAdapter.notifyDataSetChanged();
		startBannerAutoScroll();
	}

	private void startBannerAutoScroll() {
		if (bannerViews.size() == 0) {
			return;
		}

		// Shutting down any earlier scheduler keeps repeated calls, such as onResume after
		// initData, from stacking several auto-scrollers.
		if (bannerScheduler != null) {
			bannerScheduler.shutdown();
		}

		bannerScheduler = Executors.newSingleThreadScheduledExecutor();
		bannerScheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				synchronized (bannerPager) {
					if (bannerViews.size() != 0) {
						// The index wraps modulo the page count, so with 3 pages the order is 1,
						// 2, 0, 1 and so on; message 1 then shows that page on the main thread.
						currentBannerIndex = (currentBannerIndex + 1) % bannerViews.size();
						messageHandler.sendEmptyMessage(1);
					}
				}
			}
		}, 5, 5, TimeUnit.SECONDS);
	}

	/**
	 * Stops auto-scroll and pauses video while the screen is hidden; onResume starts a new
	 * scheduler.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (bannerScheduler != null) {
			bannerScheduler.shutdown();
		}
		com.shuyu.gsyvideoplayer.GSYVideoManager.onPause();
	}

	/**
	 * Restarts the banner and reloads the car and order status each time the screen returns, even
	 * when polling is active.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startBannerAutoScroll();
		loadUserDefaultCar();
		queryOrderStatus(false);
	}

	/**
	 * Releases both audio players, the video players, the banner scheduler and the polling
	 * scheduler, so no tick reaches the handler after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos();
		if (promptPlayer != null) {
			promptPlayer.stop();
			promptPlayer.release();
		}
		if (takeInPlayer != null) {
			takeInPlayer.stop();
			takeInPlayer.release();
		}
		if (bannerScheduler != null) {
			bannerScheduler.shutdown();
		}
		stopTimeoutPolling();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pick_up_tv:
			// Types 1 and 2 show different safety checks before the push; the push request only
			// goes out after the user confirms.
			switch (pickUpType) {
			case 1:
				showPushConfirmDialog("机器人入库确认","请确认已拿好物品，机器人准备入库！");
				break;
			case 2:
				showPushConfirmDialog("机器人入库确认","请确认已倒车至红线安全区域，机器人准备入库！");
				break;
			}
			break;
		}
	}

	/**
	 * The push happens only on confirm; cancel leaves the screen idle and nothing is sent.
	 */
	private void showPushConfirmDialog(String title,String message) {
		DialogUtil.showConfirmDialog(this, title, message, null, new DialogUtil.DialogCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				sendPushRequest();
			}
		});
	}

	/**
	 * An information-only dialog: both callbacks are empty, so closing it changes no state.
	 */
	private void showAlertDialog(String title, String message) {
		DialogUtil.showTipDialog(this, title, message, "确定", new DialogUtil.DialogCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
			}
		});
	}
}
