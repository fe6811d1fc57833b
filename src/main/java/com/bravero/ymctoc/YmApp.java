/*
 * Sets up process-wide state when the app starts. onCreate first stores the application in a
 * static field and creates a main-thread Handler, then fills SysConstant's device, version and
 * channel fields. After that it registers WeChat and QQ, routes push SDK logs to Logcat, hooks the
 * activity lifecycle monitor and configures the image loader, the Qiniu upload manager and the
 * finance SDK. The static getters read fields set in onCreate, so calling them earlier gives null
 * or a NullPointerException. onTrimMemory frees the image memory cache when memory pressure is
 * high.
 */
package com.bravero.ymctoc;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.mcxiaoke.packer.helper.PackerNg;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.ui.activity.MainActivity;
import com.bravero.ymctoc.ui.util.ActivityLifeMonitor;
import com.bravero.ymctoc.utility.ActivityCollector;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmLog;
import com.bravero.ymsdk.utility.thirdparty.qq.QQUtility;
import com.bravero.ymsdk.utility.thirdparty.wx.WXUtility;
import com.bravero.ymsdk.widget.image.ImageHelper;
import com.minofen.finance.common.FinanceInitor;

public class YmApp extends Application {

    public static final String TAG = "com.bravero.ymctoc";
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    /**
     * Set at the start of onCreate and null before that. Every static getter below goes through
     * it.
     */
    private static YmApp instance;
    /**
     * Created lazily by getWXAPI, not in onCreate.
     */
    private IWXAPI wxApi;
    private Handler mainHandler;
    private UploadManager uploadManager;

    /**
     * Unread counts kept in memory only. This returns null until setUnReadMsgCount is called, and
     * the value is lost when the process ends.
     */
    public UnReadMsgCount getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(UnReadMsgCount unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    private UnReadMsgCount unReadMsgCount;

    private void initFinance() {
        FinanceInitor.initFinance(this, false, 1);
    }

    /**
     * Creates the WeChat API handle with signature checking on and registers the app id. onCreate
     * passes the same id string to WXUtility, so both must change together.
     */
    private void initWxApi(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initLogger() {
        // Sends every push SDK log line to Logcat at debug level under TAG. setTag does nothing,
        // so SDK-supplied tags are dropped.
        Logger.setLogger(this, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String message, Throwable throwable) {
                Log.d(TAG, message, throwable);
            }

            @Override
            public void log(String message) {
                Log.d(TAG, message);
            }
        });
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(ActivityLifeMonitor.getInstance());
    }

    /**
     * 初始化设备信息
     */
    private void initDeviceInfo() {
        // The package name is set first because ConfigUtils.initPreferences below uses it. Each
        // later field reads the device through DeviceInfoUtils.
        SysConstant.PACKAGE_NAME = DeviceInfoUtils.getPackageName(this);
        SysConstant.VERSION_CODE = DeviceInfoUtils.getVersionCode(this);
        SysConstant.VERSION_NAME = DeviceInfoUtils.getVersionName(this);
        SysConstant.DEVICEID = DeviceInfoUtils.getDeviceId(this);
        SysConstant.MAC_ADDRESS = DeviceInfoUtils.getLocalMacAddress(this);
        SysConstant.SCREENDENSITY = DeviceInfoUtils.getScreenDensity(this);
        SysConstant.SCREENWIDTH = DeviceInfoUtils.getScreenWidth(this);
        SysConstant.SCREENHEIGHT = DeviceInfoUtils.getScreenHeight(this);
        SysConstant.SCREENDENSITYDPI = DeviceInfoUtils.getScreenDensityDpi(this);
        SysConstant.SCREENSCALEDDENSIT = DeviceInfoUtils.getScreenScaledDensity(this);

        initChannel();
        ConfigUtils.initPreferences(this, SysConstant.PACKAGE_NAME);
        YmLog.d("DeviceInfo", getResources().getDisplayMetrics().toString());
    }

    private void initChannel() {
        // Reads the market channel written into the APK. TextUtils.isEmpty covers both null and
        // "", and either case falls back to the fixed channel string before Baidu stats receives
        // it.
        SysConstant.CHANNEL = PackerNg.getMarket(this);
        if (TextUtils.isEmpty(SysConstant.CHANNEL)) {
            SysConstant.CHANNEL = "5001.1000.1001";
        }
        StatService.setAppChannel(SysConstant.CHANNEL);
    }

    /**
     * Throws a NullPointerException if called before onCreate has set instance.
     */
    public static Handler getHandler() {
        return instance.mainHandler;
    }

    public static YmApp getInstance() {
        return instance;
    }

    public static UploadManager getUploadManager() {
        return instance.uploadManager;
    }


    /**
     * Creates the handle on first use, so callers always get a registered instance.
     */
    public static IWXAPI getWXAPI() {
        if (getInstance().wxApi == null) {
            getInstance().initWxApi(getInstance());
        }
        return getInstance().wxApi;
    }

    /**
     * True only while ActivityCollector still holds a MainActivity.
     */
    public boolean isAppAlive() {
        MainActivity mainActivity = (MainActivity) ActivityCollector.getActivity(MainActivity.class);
        if (mainActivity != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and mainHandler are assigned before any setup step, so code run during the
        // steps below can already use getInstance and getHandler.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // Runs before the SDK setup below, so SysConstant's device and channel fields are filled
        // before those steps.
        initDeviceInfo();
        WXUtility.getInstance().registerToWeiXin(this, "YOUR_WECHAT_APP_ID");
        QQUtility.getInstance().registerToQQ(this, "YOUR_QQ_APP_ID");
        initLogger();
        registerActivityCallbacks();
        ImageHelper.initConfig(this);
        qiNiuInit();
        initFinance();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_MODERATE is 60, so only levels 60 and 80 (COMPLETE) clear the cache. For
        // example, 40 (BACKGROUND) or 20 (UI_HIDDEN) leaves it in place.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            ImageHelper.clearMemoryCache();
        }
    }

    public void qiNiuInit() {
        // With these sizes, a 1 MiB file is above the 512 KiB threshold and is sent in four 256
        // KiB chunks, while a 300 KiB file goes up in one request.
        Configuration builder = new Configuration.Builder()
                .chunkSize(256 * 1024)//分片上传时，每片的大小 256K
                .putThreshhold(512 * 1024)  // 启用分片上传阀值 512K
                .connectTimeout(10)// 链接超时 10秒
                .responseTimeout(60) // 服务器响应超时 60秒
                .zone(Zone.zone1)
                .build();
        // Replaces the shared manager. Calling this public method again changes what
        // getUploadManager returns from then on.
        uploadManager = new UploadManager(builder);
    }
}
