/*
 * Entry point for card verification through a lazily created single instance. Each verify method
 * stores clientId, clientSecret and grantType in Constant, then creates a fresh VerifiedManager
 * for the activity and runs bank card or ID card detection. A static timestamp drops any call made
 * within one second of the last accepted one. Results come back through the activity's
 * onActivityResult under the given request code.
 */
package minofen.com.sdkManager;

import android.app.Activity;
import android.os.SystemClock;

import minofen.com.idbankcard.Constant;

public class ZAIDBankCardSDKManager {
	/**
	 * SDK行为如下：
	 * 1，初始化：必须要clientSecret，clientID，grant_type
	 */

	private static ZAIDBankCardSDKManager mInstance = null;

	public static final int ZA_DETECT_SUCCESS = 0;//检测成功
	public static int ZA_DETECT_NET_ERROR = 4;//网络异常
	public static int ZA_DETECT_INNER_ERROR = 2;//SDK 内部错误
	public static int ZA_DETECT_SDK_EXPIRED = 3;//AUTHID过期
	public static int ZA_DETECT_NO_AUTH = -17;//未进行过授权



	private static final String DEBUG_TAG = "info";
	public final static int REQUEST_CODE_ASK_PERMISSIONS = 100;
	public static final int RESULT_CAN_NOT_USE_CAMERA = 11;
	public static final int RESULT_NOT_VALID = 10;
	/**
	 * uptimeMillis of the last accepted call, or -1 before any. It is shared by bank card and ID
	 * card calls, so either kind blocks the other for a second.
	 */
	private static long preCallTimeStamp = -1;


	public final static int ZA_OCR_FAILURE = 5;


	public final static int SDK_VERSION = 1;

	private boolean isFront=false;//用来标记认证的是身份证的正面还是反面

	private ZAIDBankCardSDKManager() {

	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ZAIDBankCardSDKManager getInstance() {
		if (mInstance == null) {
			mInstance = new ZAIDBankCardSDKManager();
		}
		return mInstance;
	}





	private void idCardDetection(int requestCode, Activity activity,boolean isFront) {

		// A new VerifiedManager on every call, so its missingPermissions list starts empty each
		// time.
		VerifiedManager verifiedManager = new VerifiedManager(activity);
		//防止一秒内重复调用
		long currentTimeStamp = SystemClock.uptimeMillis();
		// With preCallTimeStamp at 5000, a call at 5800 (difference 800) is dropped with no
		// callback, while one at 6001 passes. A call at exactly 6000 is still dropped because the
		// test is strict.
		if (preCallTimeStamp == -1 || currentTimeStamp - preCallTimeStamp > 1000) {//大于一秒
			preCallTimeStamp = currentTimeStamp;

			verifiedManager.IDCardDetection(requestCode,isFront);
		}
	}


	/**
	 * Set before the one-second guard runs, so it changes even when the ID card call is dropped.
	 * verifyBankCard leaves it untouched.
	 */
	public boolean isFront() {
		return isFront;
	}

	/**
	 *	提供3个参数即可实现调用认证SDK进行银行卡识别,结果通过onActivityResult返回
	 */

	public void verifyBankCard(Activity activity,int requestCode,String clientId,String clientSecret,String grantType) {
		// Credentials are stored before the guard, so even a dropped call replaces them.
		Constant.setClientsecret(clientSecret);
		Constant.setClientId(clientId);
		Constant.setGrantType(grantType);
		VerifiedManager verifiedManager = new VerifiedManager(activity);
		//防止一秒内重复调用
		long currentTimeStamp = SystemClock.uptimeMillis();
		if (preCallTimeStamp == -1 || currentTimeStamp - preCallTimeStamp > 1000) {//大于一秒
			preCallTimeStamp = currentTimeStamp;
			verifiedManager.BankCardDetection(requestCode);
		}
	}

	public void verifyIDCardBack(Activity activity,int requestCode,String clientId,String clientSecret,String grantType) {
		Constant.setClientsecret(clientSecret);
		Constant.setClientId(clientId);
		Constant.setGrantType(grantType);
		isFront=false;//反面是false
		idCardDetection(requestCode, activity,false);
	}

	public void verifyIDCardFront(Activity activity,int requestCode,String clientId,String clientSecret,String grantType) {
		Constant.setClientsecret(clientSecret);
		Constant.setClientId(clientId);
		Constant.setGrantType(grantType);
		// isFront is set here and reset to false by verifyIDCardBack, so it reflects the latest
		// ID-card call.
		isFront=true;//正面是true
		idCardDetection(requestCode, activity,true);
	}
}
