/*
 * Shows a back-camera preview with CameraX and saves one photo on request to the app's external
 * cache. The photo's absolute path goes back to the caller in the file extra with RESULT_OK.
 * initCamera builds the Preview and ImageCapture use cases and keeps the capture rotation
 * following the device. It binds both to this activity's lifecycle once the camera provider is
 * ready. toBack returns RESULT_CANCELED, and a failed capture keeps the screen open.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.util.concurrent.ListenableFuture;
import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.ToastKit;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class CameraActivity extends AbstActivity implements CameraXConfig.Provider {

  @BindView(R.id.view_finder) PreviewView viewFinder;

  private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
  private ProcessCameraProvider cameraProvider;
  private CameraSelector cameraSelector;
  /**
   * Main-thread executor, shared by the provider listener and the capture callbacks so that they
   * may touch views.
   */
  private Executor executor;
  private Preview preview;
  private ImageCapture imageCapture;
  private OrientationEventListener orientationEventListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera);
    ButterKnife.bind(nowActivity());
    initCamera();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    orientationEventListener.disable();
    // cameraProvider is still null if the provider future never completed, hence the check.
    if (cameraProvider != null) {
      cameraProvider.unbindAll();
    }
  }

  public void toBack(View view) {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void doTake(View view) {
    // The tapped view stays unclickable until a save or error callback re-enables it, so only one
    // capture runs at a time.
    view.setClickable(false);
    X.showLoading(nowActivity(), "正在处理照片");
    // Named by the current time in milliseconds, so each capture gets its own file.
    File photo = new File(getExternalCacheDir()+"/"+ System.currentTimeMillis() +".jpg");
    ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photo).build();
    imageCapture.takePicture(outputFileOptions, executor, new ImageCapture.OnImageSavedCallback() {
      @Override
      public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        view.setClickable(true);
        X.hideLoading();
        Log.i(TAG,"path: "+photo.getAbsolutePath());
        Log.i(TAG, "size: "+photo.length());
        Intent intent = new Intent();
        intent.putExtra("file", photo.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
      }
      @Override
      public void onError(ImageCaptureException exception) {
        view.setClickable(true);
        X.hideLoading();
        ToastKit.showToastShort(nowActivity(), "拍摄错误，"+exception.getMessage());
        Log.e(TAG, exception.getMessage(), exception);
      }
    });
  }

  @Override
  public CameraXConfig getCameraXConfig() {
    return Camera2Config.defaultConfig();
  }

  private void initCamera() {
    executor = ContextCompat.getMainExecutor(this);
    cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    preview = new Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build();
    imageCapture =
        new ImageCapture.Builder()
            .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .build();
    // Keep the capture rotation in line with the device orientation
    orientationEventListener = new OrientationEventListener(this) {
      @Override
      public void onOrientationChanged(int nowRotation) {
        int rotation;
        // nowRotation is the device turn in degrees clockwise. For example, 90 falls in 45..134
        // and maps to ROTATION_270. Values under 45, values from 315 up, and the unknown value -1
        // all map to ROTATION_0.
        if (nowRotation >= 45 && nowRotation < 135) {
          rotation = Surface.ROTATION_270;
        } else if (nowRotation >= 135 && nowRotation < 225) {
          rotation = Surface.ROTATION_180;
        } else if (nowRotation >= 225 && nowRotation < 315) {
          rotation = Surface.ROTATION_90;
        } else {
          rotation = Surface.ROTATION_0;
        }
        imageCapture.setTargetRotation(rotation);
      }
    };
    orientationEventListener.enable();
    cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
    // Runs on the main executor once the provider is available. Unbinding first removes any
    // earlier use cases before preview and capture are bound to this activity's lifecycle.
    cameraProviderFuture.addListener(() -> {
      try {
        cameraProvider = cameraProviderFuture.get();
        cameraProvider.unbindAll();
        preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
        cameraProvider.bindToLifecycle(CameraActivity.this, cameraSelector, imageCapture, preview);
      } catch (ExecutionException | InterruptedException e) {
        Log.e(TAG, e.getMessage(), e);
      }
    }, executor);
  }
}
