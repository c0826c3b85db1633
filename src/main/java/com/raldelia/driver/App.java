/*
 * Application subclass that, on process start, publishes itself through the static me field,
 * configures the in-app APK updater with an OkHttp-based HTTP service, and starts the crash-report
 * and upgrade-check SDK. When a login token is stored, it starts TcpService one second later from
 * a timer thread. getDeviceInfo builds a comma-joined description of the device from the platform
 * build fields and the default locale.
 */
package com.raldelia.driver;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.raldelia.driver.kit.SP;
import com.raldelia.driver.kit.apkupdate.OKHttpUpdateHttpService;
import com.raldelia.driver.tcp.TcpService;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class App extends Application {

    /**
     * Set in onCreate and null until then; updateAPK passes it to the HTTP service, and X reads
     * string resources through it.
     */
    public static App me;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before updateAPK, which hands App.me to OKHttpUpdateHttpService.
        me = this;

        updateAPK();

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG);
        Beta.init(getApplicationContext(), BuildConfig.DEBUG);
        Beta.autoCheckUpgrade = true;
        Beta.upgradeCheckPeriod = 60 * 1000;

        // A missing token reads as "Guest", the value taken to mean not logged in; the check below
        // ignores case.
        String token = SP.getString(App.this, SP.Key.USER_TOKEN, "Guest");
        if (!"Guest".equalsIgnoreCase(token)) {//如果已经登录就连接tcp服务
            Timer timer = new Timer();
            // Delayed by 1000 ms, and the Timer runs the task on its own thread rather than the
            // main thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    System.err.println("建立连接");
                    App.this.startService(new Intent(App.this.getBaseContext(), TcpService.class));
                }
            }, 1000);
        }

    }

    /**
     * Joins brand, model, release name, SDK level and language with commas; a device on release
     * 10, SDK 29 with a Chinese locale gives "Brand,Model,10,29,zh".
     */
    public String getDeviceInfo() {
        return Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT + "," + Locale.getDefault().getLanguage();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }



    /**
     * 更新APK
     */
    private void updateAPK() {
        //自动升级参数配置
        XUpdate.get()
                .debug(false)
                .isWifiOnly(false)
                .isGet(true)
                .isAutoMode(false)
                .setOnUpdateFailureListener(new OnUpdateFailureListener() {
                    @Override
                    public void onFailure(UpdateError error) {
                        Log.e("appupdate", "onFailure: " + error.toString());
                    }

                })
                .supportSilentInstall(true)
                .setIUpdateHttpService(new OKHttpUpdateHttpService(App.me))
                .init(this);
    }
}
