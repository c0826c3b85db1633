/*
 * Base activity for the app's screens. On creation it puts the status bar in light mode, registers
 * the instance with ActivityKit and sets TAG to the subclass's simple name. Runtime permission
 * results go to EasyPermissions, which then calls onPermissionsGranted or onPermissionsDenied
 * here. It also gives subclasses helpers that format timestamps given in seconds, and getResources
 * is overridden so every resource lookup runs with a default configuration.
 */
package com.raldelia.driver.ui;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jaeger.library.StatusBarUtil;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.ActivityKit;
import com.raldelia.driver.kit.ToastKit;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class AbstActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Set in onCreate to the concrete subclass's simple name, so it is null until super.onCreate
     * has run.
     */
    protected String TAG; // log tag ,子类可用

    /**
     * 权限列表
     */
    protected final String[] perms = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setLightMode(nowActivity());
        ActivityKit.add(this);

        TAG = getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        X.hideLoading(this);
        super.onDestroy();
    }


    /**
     * 处理权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将结果转发给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The perms used in this method is the list of denied permissions, which hides the field
        // of the same name. The toast shows on every denial, while the settings dialog opens only
        // if at least one permission was denied with "don't ask again".
        ToastKit.showToastLong(this, "您已禁用本软件需要的权限，请到系统设置中启用所需权限");

        // (可选) 检查用户是否拒绝任何权限并选中 “不在询问”
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 引导用户到应用程序设置
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * java中时间戳到时分转换
     *
     * @param timestamp 秒
     */
    protected String time2hm(long timestamp) {
        // Seconds are multiplied by 1000 because Date takes milliseconds. For example, 3600
        // becomes 3600000, which is one hour after the epoch, printed in the device's default time
        // zone.
        return DateFormatUtils.format(new Date(timestamp * 1000), "HH:mm");
    }

    protected String time2Day(long timestamp) {
        Date date = new Date(timestamp * 1000);
        if (DateUtils.isSameDay(new Date(), date)) {
            return "今天";
        }
        return DateFormatUtils.format(date, "yyyy-MM-dd");
    }

    /**
     * java中时间戳到年月日转换
     *
     * @param timestamp 秒
     */
    protected String time2Ymd(long timestamp) {
        return DateFormatUtils.format(new Date(timestamp * 1000), "yyyy-MM-dd");
    }


    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // A fresh Configuration reset with setToDefaults has a font scale of 1, so the system font
        // size does not change text sizes. This runs on every getResources call.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }


    public AbstActivity nowActivity() {
        return this;
    }

}
