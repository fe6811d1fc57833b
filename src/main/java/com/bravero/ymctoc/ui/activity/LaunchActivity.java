/*
 * Shows a launch screen, starts app-wide services, then after a short delay routes to the next
 * screen. onCreate clears old search history on upgrade, records the current version code, and
 * calls initApp. initApp starts analytics, a location lookup, push registration, a background
 * user-info refresh, and area and device-id requests, none of which hold back the routing. When
 * the timer finishes, the intent picks the target in this order: a VIEW URI, then a push URI
 * extra, then the guide if this version has not shown it, else the main screen. shouldShowGuide
 * and guideShowed share the stored guide version.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.AreaApis;
import com.bravero.ymctoc.liequnet.api.NearbyApis;
import com.bravero.ymctoc.liequnet.api.SMDeviceApis;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.AreaResult;
import com.bravero.ymctoc.net.http.response.CityNameResult;
import com.bravero.ymctoc.thread.WorkingHandlerThread;
import com.bravero.ymctoc.utility.NetworkUtils;
import com.bravero.ymctoc.utility.modal.YmLocationInfo;
import com.bravero.ymsdk.location.LocModel;
import com.bravero.ymsdk.location.LocationManager;
import com.bravero.ymsdk.location.LocationUpdateListener;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;

public class LaunchActivity extends BaseActivity{

	/**
	 * Started in onCreate and cancelled in onDestroy, so a screen that is already gone never
	 * routes onward.
	 */
	private CountDownTimer mLaunchTimer;

	/**
	 * True on first run (no stored version) or after any change of VERSION_NAME; e.g. a stored
	 * "2.0" against a current "2.1" gives true, so the guide shows once per version.
	 */
	private static boolean shouldShowGuide() {
		final String version = ConfigUtils.getString("guide_version");
		return TextUtils.isEmpty(version) || !version.equals(SysConstant.VERSION_NAME);
	}

	
	/**
	 * Only ACTION_VIEW counts, and an intent with no action yields false instead of throwing on
	 * the null.
	 */
	private boolean isViewIntent(final Intent intent) {
		final String action = intent.getAction();
		return action != null && action.equals(Intent.ACTION_VIEW);
	}
	
	private boolean hasPushUri(){
		return !TextUtils.isEmpty(getIntent().getStringExtra("push_uri"));
	}

	/**
	 * Records the current version name, which makes shouldShowGuide return false until
	 * VERSION_NAME changes.
	 */
	public static void guideShowed() {
		ConfigUtils.putString("guide_version", SysConstant.VERSION_NAME);
	}
	
	public static void startActivity(final Context context, String pushUri) {
		final Intent intent = new Intent(context, LaunchActivity.class);
		intent.putExtra("push_uri",pushUri);
		context.startActivity(intent);
	}
	
	public static void startActivityFromPush(final Context context, String pushUri) {
		final Intent intent = new Intent(context, LaunchActivity.class);
		intent.putExtra("push_uri",pushUri);
		// NEW_TASK is needed because a push can start this from a non-activity context, and
		// Android requires a new task in that case.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
        this.baseFlag = 1;
        //版本更新 清除搜索历史记录
        int savedVerCode = ConfigUtils.getInt("versioncode", 0);
        // The default of 0 means a fresh install also takes this branch; e.g. a saved code of 200
        // clears the history once, then the put below stores the current code for the next launch
        // to compare against.
        if (savedVerCode < 210){
        	ConfigUtils.remove("com.bravero.ym.ui.activity.BrandSearchActivity.history");
        }
        ConfigUtils.putInt("versioncode", SysConstant.VERSION_CODE);
        //initialize app
        initApp();

		// The 20000 ms interval exceeds the 1200 ms total, so onTick is not reached and onFinish
		// runs once after about 1.2 seconds.
		mLaunchTimer = new CountDownTimer(1200, 20000) {
			public void onFinish() { 
				// A VIEW intent that carries a URI wins; one without data falls through to the
				// push and guide checks.
				if (isViewIntent(getIntent())) {
					Uri uri=getIntent().getData();
					if(uri != null){
						MainActivity.startActivity(LaunchActivity.this,uri.toString());
						LaunchActivity.this.finish();
						return;
					}
				}
				
				// The push URI outranks the guide, so a tapped notification goes straight to
				// MainActivity.
				if(hasPushUri()){
					String uri= getIntent().getStringExtra("push_uri");
					MainActivity.startActivity(LaunchActivity.this,uri);
					LaunchActivity.this.finish();
				}else{
					if (shouldShowGuide()) {
						// Marked before the guide starts, so leaving the guide early still keeps
						// it from showing again for this version.
						guideShowed();
						GuideActivity.startActivity(LaunchActivity.this);
						LaunchActivity.this.finish();
					} else {
						MainActivity.startActivity(LaunchActivity.this,0);
						LaunchActivity.this.finish();
					}
				}
			}
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a pending onFinish from starting another screen after the user has
		// backed out.
		if (mLaunchTimer != null) {
			mLaunchTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Each call here is fire-and-forget, and the timer routes on without waiting for any of them.
	 */
	private void initApp() {
		//YM统计
		YmAnalysisUtils.init(this);
		
		//定位
		if(NetworkUtils.isConnected()) {
            // Location is only requested when online; a fix is passed to requestCityName, and
            // errors are ignored.
            LocationManager.getInstance(YmApp.getInstance()).getLocation(new LocationUpdateListener() {
                @Override
                public void OnLocationUpdateSuccess(LocModel locModel) {
                	requestCityName(locModel);
                }

                @Override
                public void OnLocationFailedWithError(String error) {
                }
            });
        }

		MiPushClient.registerPush(YmApp.getInstance(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		// The login check and the user-info request run on the shared worker thread, not the UI
		// thread, and nothing is requested for a logged-out user.
		Runnable r = new Runnable(){
			@Override
			public void run() {
			    if(LoginUserManager.getInstance().isLogin()) {
			    	UserApis.requestUserInfo(LaunchActivity.this,null);
			    }
			}
		};
		WorkingHandlerThread.getInstance().execute(r);

		//请求区域列表
		loadAreaList();

		//请求神马设备id
		SMDeviceApis.getSMDeviceid();
	}

	/**
	 * Resolves a city for the fix and saves it with that fix's coordinates; on failure or an
	 * unsuccessful result nothing is saved, and no toast appears because no context is given and
	 * isShowErrorToast returns false.
	 */
	private void requestCityName(final LocModel locModel){
		 NearbyApis.getCityName(locModel.getLatitude(), locModel.getLongitude(),locModel.getCity(), new ResponseCallbackImpl(CityNameResult.class) {
			@Override
			public void onFailed(Throwable throwable, int code) {
			}

			@Override
			public void onSuccess(Object data) {
				handleCityName((CityNameResult)data);
			}
			 
			private void handleCityName(CityNameResult cityNameResult){
				if (cityNameResult != null && cityNameResult.isSucceeded()){
					YmLocationInfo.saveLocationInfo(cityNameResult, locModel.getLatitude(), locModel.getLongitude());
				}
			} 
			
			@Override
			public Object getContextOrFragment() {
				return null;
			}
			
			@Override
			public boolean isShowErrorToast() {
				return false;
			}			
			
			@Override
			public void onFinish(){
				super.onFinish();
			}
		 });
	}
	
	private void loadAreaList() {
		// Failures are dropped silently; no context is passed and error toasts are turned off.
		AreaApis.requestAreaList(new ResponseCallbackImpl(AreaResult.class) {
			@Override
			public void onFailed(Throwable throwable, int code) {
			}

			@Override
			public void onSuccess(Object data) {
				handleAreaResult((AreaResult)data);
			}
			
			private void handleAreaResult(AreaResult areaList){
			}

			@Override
			public Object getContextOrFragment() {
				return null;
			}

			@Override
			public boolean isShowErrorToast() {
				return false;
			}
		});
	}

}
