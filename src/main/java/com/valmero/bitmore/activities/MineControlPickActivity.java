/*
 * Shows a private parking space's device and lets the user send commands to it. The
 * ParkingLocation read from the "bean" extra supplies the id for every request, so getIntentData
 * must run before initData and before any click. initData starts two independent form POSTs: one
 * fills the name, serial, online state, sales figures and battery level, and the other overwrites
 * the name and serial. The five check buttons each send a numeric operation code through
 * pushOperation and show a hint dialog.
 */
package com.valmero.bitmore.activities;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.c.alert.AlertDialogBuilder;
import com.wmore.app.R;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.valmero.bitmore.model.order.ServiceInfo;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @说明 私人车位页面
 */
public class MineControlPickActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * status1 and status2 are alternatives: exactly one of them is made visible once the machine
	 * details arrive.
	 */
	private TextView positionTv,numTv,onlineTv,offlineTv,todayTv,yesterdayTv,weekTv,monthTv;
	private TextView electricTv,checkPowerTv,raiseQrTv,lowerQrTv,moveInTv,returnTv,lowBatteryTv;
	private CardView orderCard;
	private ParkingLocation parkingLocation;
	/**
	 * Filled only by a successful loadMachine response; it stays null until then.
	 */
	ParkingLocation machine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_pick_up);

	}

	@Override
	protected void initUi() {
		super.initUi();
		positionTv = (TextView) findViewById(R.id.position_tv);
		numTv =(TextView) findViewById(R.id.num_tv);
		onlineTv=(TextView) findViewById(R.id.status1);
		offlineTv=(TextView) findViewById(R.id.status2);
		orderCard=(CardView) findViewById(R.id.order_ll);
		todayTv=(TextView) findViewById(R.id.today_tv);
		yesterdayTv=(TextView) findViewById(R.id.yesterday_tv);
		weekTv=(TextView) findViewById(R.id.week_tv);
		monthTv=(TextView) findViewById(R.id.month_tv);
		lowBatteryTv=(TextView) findViewById(R.id.status3);
		
		checkPowerTv=(TextView) findViewById(R.id.check1);
		raiseQrTv=(TextView) findViewById(R.id.check2);
		lowerQrTv=(TextView) findViewById(R.id.check3);
		moveInTv=(TextView) findViewById(R.id.check4);
		returnTv=(TextView) findViewById(R.id.check5);
		electricTv = (TextView) findViewById(R.id.ele_tv);

	}


	@Override
	protected void getIntentData() {
		// If the extra is absent this is null, and the first request built from it throws.
		parkingLocation = (ParkingLocation) this.getIntent().getSerializableExtra("bean");
	}

	@Override
	protected void initData() {
		super.initData();
		titleTv.setText("私人车位");
		// Both requests are in flight together and both write positionTv and numTv, so whichever
		// response arrives last decides those texts; only the services response prefixes the
		// serial with "编号：".
		loadMachine();

		loadServiceDetails();

	}

	@Override
	protected void doConfig() {
	}

	@Override
	protected void initListener() {
		super.initListener();
		checkPowerTv.setOnClickListener(this);
		raiseQrTv.setOnClickListener(this);
		lowerQrTv.setOnClickListener(this);
		moveInTv.setOnClickListener(this);
		returnTv.setOnClickListener(this);
	}

	/**
	 * Reads the machine object, which arrives as a JSON string under "machine", plus per-period
	 * sales under "statistics", then fills the header, status and figures views.
	 */
	private void loadMachine() {
		Map<String, String> params = new HashMap<String, String>();
		// parkingLocation must already be read from the "bean" extra, because its id is used by
		// every request on this page.
		params.put("id", "" + parkingLocation.getId());
		HttpManager.getExistingInstance().postFormData("v_shop/personal/details", params, new HttpManager.HttpCallback() {

			@Override
			public void onSuccess(String result, String extra) {
				try {
					JSONObject json=new JSONObject(result);
					String mach=json.getString("machine");
					machine=JsonUtils.fromJson(mach, ParkingLocation.class);
					positionTv.setText(machine.getName());
					numTv.setText(machine.getSerial_number());
					// Any value other than 1 counts as offline, so both 0 and 2 show the offline
					// label.
					if(machine.getOnline()!=1){
						onlineTv.setVisibility(View.GONE);
						offlineTv.setVisibility(View.VISIBLE);
						offlineTv.setText("离线");
					}else{
						onlineTv.setVisibility(View.VISIBLE);
						offlineTv.setVisibility(View.GONE);
						onlineTv.setText("在线");
					}
					// If "statistics" or a period object is missing, optJSONObject yields null,
					// the chained call throws, and the catch below leaves the remaining views
					// unchanged.
					todayTv.setText("今日停车收费："+json.optJSONObject("statistics").optJSONObject("today").optString("sales"));
					yesterdayTv.setText("昨日停车收费："+json.optJSONObject("statistics").optJSONObject("yesterday").optString("sales"));
					weekTv.setText("本周停车收费："+json.optJSONObject("statistics").optJSONObject("week").optString("sales"));
					monthTv.setText("本月停车收费："+json.optJSONObject("statistics").optJSONObject("month").optString("sales"));
					//机器人电量的显示
					electricTv.setText(machine.getElectric() + "%");
					// An electric value of 19 shows "19%" with the low-battery label, while 20
					// shows "20%" and hides it.
					if (machine.getElectric() < 20) {
						lowBatteryTv.setVisibility(View.VISIBLE);
					}else {
						lowBatteryTv.setVisibility(View.GONE);
					}
					
					
				}catch (Exception e){

				}
			}

			@Override
			public void onError(String error) {
				endLoading();
				ToastUtils.show(error, ToastUtils.TYPE_ERROR);
			}
		});
	}
	
	/**
	 * 确定设备的状态
	 */
	private void loadServiceDetails() {

		// The token comes from the stored user session, and cars_id reuses the parking location
		// id.
		UserInfo userInfo = UserStore.getUserInfo();
		Map<String, String> params = new HashMap<>();
		params.put("token", userInfo.getToken());
		params.put("cars_id", "" + parkingLocation.getId());

		HttpManager.getExistingInstance().postFormData("app/services/details", params, new HttpManager.HttpCallback() {

			@Override
			public void onSuccess(String result, String extra) {
				endLoading();
				ServiceInfo serviceInfo = JsonUtils.fromJson(result, ServiceInfo.class);
				positionTv.setText(serviceInfo.getName());
				numTv.setText("编号：" + serviceInfo.getSerial_number());
				
			}
			
			@Override
			public void onError(String error) {
				endLoading();
				ToastUtils.show("车位暂时不能使用", ToastUtils.TYPE_ERROR);
				// A failure here closes the page, whereas a failure in loadMachine only shows a
				// toast.
				finish();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View view) {
		// Maps each button to an operation code: check1→5, check2→3, check3→4, check4→2, check5→1.
		// The hint dialog opens at once and does not wait for the server's reply.
		switch (view.getId()) {
			case R.id.check1:
				pushOperation(5);
				showHintDialog("检查电量！");
				break;
			case R.id.check2:
				pushOperation(3);
				showHintDialog("二维码抬起！");
				break;
			case R.id.check3:
				pushOperation(4);
				showHintDialog("二维码落下！");
				break;
			case R.id.check4:
				pushOperation(2);
				showHintDialog("正在移入！");
				break;
			case R.id.check5:
				pushOperation(1);
				showHintDialog("正在回位！");
				break;
			default:
				break;
		}
	}

	private void showHintDialog(String hint) {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.build().setTitle("提示").setMessage(hint).setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();
	}

	/**
	 * aid carries the same parking location id, and status carries the operation code. The loading
	 * indicator started here is cleared in both callbacks.
	 */
	private void pushOperation(int type) {
		startLoading();
		Map<String, String> params = new HashMap<>();
		params.put("aid", "" + parkingLocation.getId());
		params.put("status", "" + type);
		HttpManager.getExistingInstance().postFormData("push/operation", params, new HttpManager.HttpCallback() {
			@Override
			public void onSuccess(String result, String extra) {
				endLoading();

			}

			@Override
			public void onError(String error) {
				endLoading();
				ToastUtils.show(error, ToastUtils.TYPE_ERROR);
			}
		});
	}


}
