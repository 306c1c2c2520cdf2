/*
 * Runs a short-lived Bluetooth door-opening attempt. On creation it starts the lock library, loads
 * the locally saved door devices into it as the key list, and fetches the user's current device
 * list from the server so that later runs find it saved locally. Each start command registers the
 * result callback, asks the library to open a nearby door one second later, and stops the service
 * after the same second. The callback unregisters itself and resets the scan mode on its first
 * result, and it reports a successful opening to the server.
 */
package com.ixsatia.community.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ixsatia.community.data.DataManager;
import com.ixsatia.community.data.bean.BLEDevice;
import com.ixsatia.community.data.bean.User;
import com.ixsatia.community.data.bean.UserAt;
import com.ixsatia.community.data.http.HttpManager;
import com.ixsatia.community.ui.widget.DialogFactory;
import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class OpendoorService extends Service {
	/**
	 * Set by scanDeviceCallBack when any lock is seen during a scan and never reset here; it only
	 * changes which message a -9 result logs.
	 */
	private boolean hasScannedDaHaoLock;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Created during field setup when the system builds the service on the main thread, so
	 * everything posted here also runs on the main thread.
	 */
	private Handler handler=new Handler();
	private BlueLockPub blueLockPub;
	private LockCallBack lockCallback;
	private User mUser;
	/**
	 * Posted by openDoor only after lockCallback is registered, so the outcome of this open
	 * request reaches openCloseDeviceCallBack.
	 */
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			blueLockPub.oneKeyOpenDevice(null, null, null);
		}
	};
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public OpendoorService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.e("OpendoorService开启了");
		initOpendoor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// openDoor posts its request with a 1000 ms delay before this stop is posted with the same
		// delay, and Android's message queue runs equal-time messages in the order they were
		// posted, so the open request is sent first and stopSelf follows.
		openDoor();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				OpendoorService.this.stopSelf();
			}
		},1000);
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * initMyLockKeyList runs bleInit before it sets the key list, and it reads only devices saved
	 * locally. loadUserAt then refreshes that local copy asynchronously, so new devices are used
	 * only the next time the service is created.
	 */
	private void initOpendoor() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); //获取蓝牙适配器
		blueLockPub = BlueLockPub.bleLockInit(this);
		lockCallback = new LockCallBack();
		mUser = DataManager.getInstance().getLocalUser();
		initMyLockKeyList();
		loadUserAt();
	}
	/**
	 * 开门
	 */
	protected void openDoor() {
		// When Bluetooth is off, nothing is registered or posted, and onStartCommand still stops
		// the service after one second.
		if (mBluetoothAdapter.isEnabled()) {
			blueLockPub.addResultCallBack(lockCallback);
			handler.postDelayed(runnable, 1000*1);
		}
	}
	public void removeBleCallBack() {
		blueLockPub.removeResultCallBack(lockCallback);
		LogUtil.e("blueLockPub.removeResultCallBack()");
		stopScanDevice();
	}

	/**
	 * 把搜索模式改成正常搜索模式
	 */
	public void stopScanDevice() {
		// Called from removeBleCallBack after a result arrives, which replaces mode 1 and the key
		// list that initMyLockKeyList set.
		blueLockPub.setLockMode(2, null, false);
		LogUtil.e("blueLockPub.stopScanDevice()");
	}

	/**
	 * 初始化钥匙的id的列表信息
	 */
	public void initMyLockKeyList() {
		int result = blueLockPub.bleInit(this);
		LogUtil.e("result:" + result);
		// Any non-zero result from bleInit leaves the library with no key list.
		if (result == 0) {
			List<BLEDevice> bleDevices = DataManager.getInstance().getBLEDevicesFromeLocal();
			Log.e("bleDevices", bleDevices + "");
			if (bleDevices!=null){
				List<LEDevice> list = new ArrayList<LEDevice>();
				for (BLEDevice bleDevice : bleDevices) {
					LEDevice tempDev = new LEDevice();
					tempDev.setDeviceId(bleDevice.getAccount());
					tempDev.setDevicePsw(bleDevice.getPwd());
					// Every key starts with the same RSSI of -100 dBm, because no scan has
					// measured it yet.
					tempDev.setRssi(-100);
					list.add(tempDev);
				}
				LogUtil.e("initMyLockKeyList:"+list.size());
				blueLockPub.setLockMode(1,list, true);
			}

		}
	}
	class LockCallBack extends BlueLockPubCallBackBase {

		@Override
		public void openCloseDeviceCallBack(int result, int battery, String ... lockIds) {
			// Removing the callback first means one open attempt is reported at most once, and a
			// later start command registers it again.
			removeBleCallBack();
			DialogFactory.hideProgressLoadingDialog();
			LogUtil.e(" =============openCloseDeviceCallBack result: " + result);
			if (null != lockIds && lockIds.length > 0) {
				LogUtil.e(" ============device Id: " + lockIds[0]);
			}
			// Only result 0 is sent to the server as an opening; 11 is ignored, while -9 and -6
			// are only logged.
			if (0 == result) {
				LogUtil.e("开门成功");
				HttpManager.getInstance().commitOpenRecord(lockIds[0],true);
			}
			else if (11 == result) {

			}
			else if (-9 == result) {
				// For -9, a lock seen during the scan means the attempt itself failed; no lock
				// seen means no door device was in range.
				if (hasScannedDaHaoLock){
					LogUtil.e("开门失败"+result);
				}else{
					LogUtil.e("没有扫描到门禁设备");
				}
			}
			else if (-6 == result) {
				LogUtil.e("开门失败"+result);
			}
		}
		@Override
		public void scanDeviceCallBack(LEDevice bleDev, int rssi, int qrModeNextOpenTime) {
			hasScannedDaHaoLock=true;
		}
	}
	public void loadUserAt(){
		Map<String,String> map=new HashMap<>();
		map.put("userId", mUser.get_id());
		Log.e("userId",mUser.get_id());
		HttpManager.getInstance().getUserAt(new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				// The response is parsed into a UserAt, and its allAt list of ids is passed
				// straight on to loadBLEDevice.
				UserAt userAt =DataManager.getInstance().getGson().fromJson(result.toString(), UserAt.class);
				LogUtil.e(DataManager.getInstance().getGson().toJson(userAt .getAllAt()));
				loadBLEDevice(userAt.getAllAt());
				Log.e("userAt",userAt.getAllAt()+"");
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		},map);
	}

	/**
	 * 加载门禁设备列表并保存到本地。
	 * @param allAt
	 */
	public void loadBLEDevice(ArrayList<String> allAt) {
		Map<String,String> map=new HashMap<>();
		// The ids are sent as one JSON array string, for example allAt of a1 and a2 gives
		// ["a1","a2"] as the value of this $in filter.
		map.put("filter[at][$in]", DataManager.getInstance().getGson().toJson(allAt));
		HttpManager.getInstance().getBleDeviceList(new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e(result);
				Type listType = new TypeToken<ArrayList<BLEDevice>>() {}.getType();
				ArrayList<BLEDevice> list = DataManager.getInstance().getGson().fromJson(result, listType);
				// Gson returns null for an empty response body, and in that case the devices
				// already saved locally are kept.
				if (list!=null){
					DataManager.getInstance().saveBLEDevicesToLocal(list);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e(ex.getMessage()+"");
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		},map);
	}
}
