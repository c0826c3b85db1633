/*
 * Lets an activity obtain one image file path, either from the camera screen or from the gallery.
 * The host's forwarded result is matched by request code. Gallery content is copied into the cache
 * because a content Uri is not a plain file path.
 */
package com.raldelia.driver.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.raldelia.driver.ui.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图: show() 让用户选 "拍照" (CameraActivity，取其 "file" 扩展) 或 "从相册选择"
 * (复制到 cacheDir 下的文件)；宿主 Activity 把 onActivityResult 转给 onActivityResult，
 * 得到的文件绝对路径交给回调。
 */
public class ImageSelectorKit {
    /**
     * The host must not reuse these codes for its own requests, or onActivityResult here would
     * treat those results as image picks.
     */
    public static final int REQUEST_CAMERA = 3101;
    public static final int REQUEST_ALBUM = 3102;

    public interface OnImageSelected {
        void onSelected(String path);
    }

    private final Activity activity;
    private final OnImageSelected callback;

    private ImageSelectorKit(Activity activity, OnImageSelected callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static ImageSelectorKit create(Activity activity, OnImageSelected callback) {
        return new ImageSelectorKit(activity, callback);
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    if (which == 0) {
                        activity.startActivityForResult(new Intent(activity, CameraActivity.class), REQUEST_CAMERA);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        activity.startActivityForResult(intent, REQUEST_ALBUM);
                    }
                })
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results are dropped silently, so the callback is not called at all
        // when the user backs out.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            String path = data.getStringExtra("file");
            if (path != null && !path.isEmpty()) {
                callback.onSelected(path);
            }
        } else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
            // The millisecond timestamp gives each pick its own file name, and the .jpg suffix is
            // fixed whatever the source format is.
            File file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            if (copy(data.getData(), file)) {
                callback.onSelected(file.getAbsolutePath());
            } else {
                ToastKit.showToastShort(activity, "读取图片失败");
            }
        }
    }

    private boolean copy(Uri uri, File file) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A null stream from the content resolver is treated as a failed read.
            if (in == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
