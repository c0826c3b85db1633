/*
 * Gates the web view screen's camera and album actions behind Android runtime permissions. Each
 * WithPermissionCheck method runs the action at once when every permission in its set is held.
 * When the system says an explanation should be shown, it hands a rationale callback to the
 * activity; otherwise it asks the system directly under a fixed request code. The activity must
 * forward its permission results to onRequestPermissionsResult, which maps the request code back
 * to the same permission set and chooses between running the action, the denied callback and the
 * never-ask callback.
 */
package com.raldelia.driver.ui;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WebViewActivityPermissionsDispatcher {
    /**
     * Request codes must stay distinct, because onRequestPermissionsResult tells the camera and
     * album flows apart only by these values: 0 for the album and 1 for the camera.
     */
    private static final int REQUEST_OPENALBUM = 0;

    private static final String[] PERMISSION_OPENALBUM = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_OPENCAMERA = 1;

    /**
     * The camera set holds every album permission plus CAMERA, so once the camera flow is fully
     * granted, the album check also passes.
     */
    private static final String[] PERMISSION_OPENCAMERA = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private WebViewActivityPermissionsDispatcher() {
    }

    static void openCameraWithPermissionCheck(WebViewActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
            // The rationale callback receives a request object; the activity must call proceed to
            // ask the system or cancel to report a denial, or the flow stops there.
            target.openCameraRationale(new WebViewActivityOpenCameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }
    }

    static void openAlbumWithPermissionCheck(WebViewActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENALBUM)) {
            target.openAlbum();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENALBUM)) {
            target.openAlbumRationale(new WebViewActivityOpenAlbumPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENALBUM, REQUEST_OPENALBUM);
        }
    }

    /**
     * Request codes other than the two above hit default and are ignored, so unrelated results
     * passing through the activity callback are left alone.
     */
    static void onRequestPermissionsResult(WebViewActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                } else {
                    // After a refusal, a false rationale answer means further prompts are blocked,
                    // so openCameraNever runs; a true answer is a plain denial that can be asked
                    // again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
                        target.openCameraNever();
                    } else {
                        target.openCameraDenied();
                    }
                }
                break;
            case REQUEST_OPENALBUM:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openAlbum();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENALBUM)) {
                        target.openAlbumNever();
                    } else {
                        target.openAlbumDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class WebViewActivityOpenAlbumPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale dialog does not keep a finished activity reachable;
         * if it has been collected, proceed and cancel return without doing anything.
         */
        private final WeakReference<WebViewActivity> weakTarget;

        private WebViewActivityOpenAlbumPermissionRequest(WebViewActivity target) {
            this.weakTarget = new WeakReference<WebViewActivity>(target);
        }

        @Override
        public void proceed() {
            WebViewActivity target = weakTarget.get();
            if (target == null) return;
            // Uses the same code as the direct request, so the answer is routed through
            // onRequestPermissionsResult exactly like a request made without a rationale.
            ActivityCompat.requestPermissions(target, PERMISSION_OPENALBUM, REQUEST_OPENALBUM);
        }

        @Override
        public void cancel() {
            WebViewActivity target = weakTarget.get();
            if (target == null) return;
            target.openAlbumDenied();
        }
    }

    private static final class WebViewActivityOpenCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<WebViewActivity> weakTarget;

        private WebViewActivityOpenCameraPermissionRequest(WebViewActivity target) {
            this.weakTarget = new WeakReference<WebViewActivity>(target);
        }

        @Override
        public void proceed() {
            WebViewActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }

        @Override
        public void cancel() {
            WebViewActivity target = weakTarget.get();
            if (target == null) return;
            target.openCameraDenied();
        }
    }
}
