/*
 * Application subclass whose onCreate sets up shared services in order: logging, MMKV storage,
 * device info and toasts, then Umeng pre-init, the WeChat API handle, the camera service creator,
 * and OpenCV native loading. The static fields hold the WeChat id and API object for the rest of
 * the app, plus a flag guarding pre-init.
 */
package com.obrilix.doka.config;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.obrilix.doka.camerabase.CameraFactory;
import com.obrilix.doka.library.util.DeviceUtil;
import com.obrilix.doka.library.util.LogUtil;
import com.obrilix.doka.library.util.MMKVUtil;
import com.obrilix.doka.library.util.ToastUtil;

import org.opencv.android.OpenCVLoader;

import app.camera.typemap.CameraServiceFactory;

public final class BaseApplication extends Application {
    public static boolean isPreInitialized;
    public static String wxAppId;
    public static IWXAPI wxApi;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.INSTANCE.init(false);
        MMKVUtil.INSTANCE.init(this, false);
        DeviceUtil.Companion.init(this);
        ToastUtil.INSTANCE.init(this);

        // 关闭友盟Log
        UMConfigure.setLogEnabled(false);
        // 避免重复初始化的预初始化
        if (!isPreInitialized) {
            // The static flag makes preInit run at most once per process.
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Xiaomi");
            isPreInitialized = true;
        }
        //微信
        wxAppId = "YOUR_WECHAT_APP_ID";
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), wxAppId, true);
        // registerApp is called only when createWXAPI returned an object.
        if (wxApi != null) {
            wxApi.registerApp(wxAppId);
        }

        setupCameraFactory();

        //Opencv
        if (!OpenCVLoader.initDebug()) {
            // Handle initialization error
            try {
                // 尝试加载opencv_java4库
                System.loadLibrary("opencv_java4");
            } catch (UnsatisfiedLinkError e) {
                // A failed fallback load is only printed, and startup goes on without OpenCV.
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives CameraFactory the creator held in CameraServiceFactory.FACTORY; onCreate calls this
     * after the WeChat setup and before loading OpenCV.
     */
    private void setupCameraFactory() {
        LogUtil.MLogger.INSTANCE.d("setupCameraFactory: Starting...");
        // 注册相机服务创建器
        CameraFactory.INSTANCE.setCameraServiceCreator(CameraServiceFactory.FACTORY);
    }
}
