/*
 * Runs the app's process-wide setup as a Tinker application delegate. A static block registers
 * SmartRefreshLayout defaults when the class loads, onBaseContextAttached installs MultiDex and
 * then Tinker, and onCreate stores the static instance and Application before it initializes
 * WebView, notifications, xUtils, the saved session, location, the Baidu map, JPush, Bugly and
 * EasyHttp in that order. Session fields such as token and userId are public, are filled from
 * shared preferences by getSharedData, and are read by other code through getContext(). Both
 * static getters return null until onCreate has run.
 */
package com.brivivo.delivery.place.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.brivivo.delivery.place.BuildConfig;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.jpush.NotificationUtils;
import com.brivivo.delivery.place.utils.DynamicTimeFormat;
import com.brivivo.delivery.place.utils.LocationService;
import com.brivivo.delivery.place.utils.PackageUtils;
import com.brivivo.delivery.place.utils.SharedUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.ui.UILifecycleListener;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.model.HttpHeaders;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class SampleApplicationLike extends DefaultApplicationLike {

    static{
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Runs once when the class loads, so these defaults exist before any SmartRefreshLayout is
        // built; as the note below says, they have the lowest priority, and a layout's own
        // settings override them.
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            //在这使用Builder进行布局设置，将会设置到每个刷新头和刷新尾
            //全局设置（优先级最低）
            layout.setEnableAutoLoadMore(true);
            layout.setEnableOverScrollDrag(false);
            layout.setEnableOverScrollBounce(true);
            layout.setEnableLoadMoreWhenContentNotFull(true);
            layout.setEnableScrollContentWhenRefreshed(true);
            //实现后，Header Footer中将不能再次设定主色
            layout.setPrimaryColorsId(R.color.color_f5, R.color.color_666);//全局设置主题颜色
        });
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            //指定为经典Header，默认是 贝塞尔雷达Header
            return new ClassicsHeader(context).setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            //指定为经典Footer，默认是 BallPulseFooter
            return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
        });
    }

    public static final String TAG = "Tinker.SampleApplicationLike";

    /**
     * Assigned in onCreate and null before that, so callers of getInstance must run after the
     * application is created.
     */
    private static Application context;
    private static SampleApplicationLike instance;
    /**
     * True only when the stored siteUserType is exactly PROBATION; getSharedData refreshes it.
     */
    public boolean isTrial;
    public String token;
    public String userId;
    // 新系统ID和商家ID
    public String newUserId;
    public String partnerId;
    public String siteId;
    public String roleCode;

    /**
     * Returns this delegate rather than an Android Context, and returns null before onCreate.
     */
    public static SampleApplicationLike getContext() {
        return instance;
    }

    public SampleApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }


    public  static Application getInstance(){
        return context;
    }
    public LocationService locationService;
    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics must be assigned first: initWebView reads the static context to look up the
        // process name, and the later initializers receive it.
        instance = this;
        context  = getApplication();
        initWebView();
        NotificationUtils notificationUtils = new NotificationUtils(context);
        notificationUtils.initChannel();

        x.Ext.init(context);
        x.Ext.setDebug(BuildConfig.DEBUG); // 是否输出debug日志
        AppContext.initContext(context);
        // Loads the saved session before the network setup, so the public fields hold the last
        // stored values or empty strings.
        this.getSharedData();
        locationService=new LocationService(context);

        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(context);
        //使用BD09LL坐标
        SDKInitializer.setCoordType(CoordType.BD09LL);
        // 开启JPush调试模式
        JPushInterface.setDebugMode(true);
        // 初始化JPush
        JPushInterface.init(context);
        // Bugly
        initBugly();



        //EasyHttp
        EasyHttp.init(context);
        // Configures the EasyHttp singleton, which depends on the EasyHttp.init call just above.
        setHttp();

    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed before Tinker, so classes in secondary dex files can load while
        // Tinker sets up.
        MultiDex.install(base);

        /* 安装tinker */
        Beta.installTinker(this);
    }
    /**
     * Routes lifecycle callbacks to the real Application, since this delegate is not itself an
     * Application.
     */
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        //getApplication得到上下文对象
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }
    /**
     * Bugly相关配置
     */
    private void initBugly() {
        //设置是否开启热更新能力，默认为true(该开关只有在初始化Beta之前有效)
        Beta.enableHotfix = true;
        //设置是否自动下载补丁(该开关只有在初始化Beta之前有效)
        Beta.canAutoDownloadPatch = true;
        //设置是否自动合成补丁(该开关只有在初始化Beta之前有效)
        Beta.canAutoPatch = true;
        //设置用户是否自重启
        Beta.canNotifyUserRestart = true;

        // Marks the device as a development device only when the version name contains "dev" or
        // "bate"; any other version name leaves Bugly's default.
        if (PackageUtils.getAppVersionName(getApplication()).contains("dev") ||
                PackageUtils.getAppVersionName(getApplication()).contains("bate"))
            Bugly.setIsDevelopmentDevice(getApplication(), true);              //开启开发设备（即开启Logcat日志输出，发布时需关闭）

        //自定义升级弹窗布局
        Beta.upgradeDialogLayoutId = R.layout.show_update_upgrade_layout;

        Beta.tipsDialogLayoutId = R.layout.show_update_tip_layout;

        //设置监听器
        Beta.upgradeDialogLifecycleListener = new UILifecycleListener<UpgradeInfo>() {
            @Override
            public void onCreate(Context context, View view, UpgradeInfo upgradeInfo) {
                // 注：可通过Beta.getUpgradeInfo获取下载信息
                LogUtil.d("Application--BUGLY--upgradeDialogLifecycleListener  :onCreate");
                // 弹窗页面布局的宽比例
                LinearLayout update_allLayout = view.findViewById(R.id.update_allLayout);
                TextView update_cancelBtn = view.findViewById(R.id.update_cancelBtn);
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)update_allLayout.getLayoutParams();
                // The dialog width is 85% of the screen width, truncated to an int: on a
                // 1080-pixel screen, 1080 × 0.85 = 918.
                linearParams.width = (int)(DensityUtil.getScreenWidth() * 0.85);
                update_allLayout.setLayoutParams(linearParams);


                // When the upgrade type is 2, the cancel button is set to GONE, so it is hidden
                // and takes no space.
                if(Beta.getUpgradeInfo().upgradeType ==2)
                {
                    update_cancelBtn.setVisibility(View.GONE);
                }

            }

            // The remaining lifecycle callbacks only log the stage name.
            @Override
            public void onStart(Context context, View view, UpgradeInfo upgradeInfo) {
                // 注：可通过Beta.getUpgradeInfo获取下载信息
                LogUtil.d("Application--BUGLY--upgradeDialogLifecycleListener  :onStart");
            }

            @Override
            public void onResume(Context context, View view, UpgradeInfo upgradeInfo) {
                // 注：可通过Beta.getUpgradeInfo获取下载信息
                LogUtil.d("Application--BUGLY--upgradeDialogLifecycleListener  :onResume");
            }

            @Override
            public void onPause(Context context, View view, UpgradeInfo upgradeInfo) {
                // 注：可通过Beta.getUpgradeInfo获取下载信息
                LogUtil.d("Application--BUGLY--upgradeDialogLifecycleListener  :onPause");
            }

            @Override
            public void onStop(Context context, View view, UpgradeInfo upgradeInfo) {
                // 注：可通过Beta.getUpgradeInfo获取下载信息
                LogUtil.d("Application--BUGLY--upgradeDialogLifecycleListener  :onStop");
            }

            @Override
            public void onDestroy(Context context, View view, UpgradeInfo upgradeInfo) {
                // 注：可通过Beta.getUpgradeInfo获取下载信息
                LogUtil.d("Application--BUGLY--upgradeDialogLifecycleListener  :onDestory");
            }
        };
        //这里实现SDK初始化，appId替换成你的在Bugly平台申请的appId
        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Reads each session value from the UserShared preferences file, with an empty-string default
     * for missing keys; the method is public, so it can be called again to refresh the fields
     * after the stored values change.
     */
    public void getSharedData() {
        userId = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.USER_ID, "");
        newUserId = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.USER_NEW_ID, "");
        token = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.USER_TOKEN, "");
        partnerId = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.PARTNER_ID, "");
        siteId = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.SITE_ID, "");
        roleCode = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.roleCode, "");
        String trialUser = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.siteUserType, "");
        // Any value other than exactly PROBATION, including a missing one, clears isTrial.
        if (trialUser.equals("PROBATION")) {
            isTrial = true;
        } else {
            isTrial = false;
        }
    }

    /**
     * 设置简单参数.
     */
    private void setHttp() {
        HttpHeaders headers = new HttpHeaders();
        // Every request carries the header app=PARTNER.
        headers.put("app", "PARTNER");
        // Requests resolve against BASE_NET_URL as read at this moment; a failed request is
        // retried up to 3 times, with a 500 ms base delay and a 500 ms increase set for the
        // retries.
        EasyHttp.getInstance()
                .setBaseUrl(AppConfig.BASE_NET_URL)
                .debug("(L:EasyHttp ", BuildConfig.DEBUG)
                .setRetryCount(3)
                .setRetryDelay(500)
                .setRetryIncreaseDelay(500)
                .addCommonHeaders(headers);
    }

    /**
     * 多进程下为WebView设置不同的数据目录
     */
    private void initWebView(){
        // From Android P on, one WebView data directory cannot be shared across processes, so each
        // non-main process gets a suffix named after that process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(SampleApplicationLike.context);
            // The package name is the name of the main process, so only other processes get a
            // suffix.
            if (!"com.brivivo.delivery.place".equals(processName)) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
    /**
     * Finds this process's name by matching its pid in the list of running processes; returns null
     * when the context is null, when no entry matches, or when the lookup throws.
     */
    private static String getProcessName(Context context) {
        if (context == null)
            return null;
        try {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager
                    .getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
