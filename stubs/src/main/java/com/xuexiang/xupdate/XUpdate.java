// Stand-in for com.xuexiang:XUpdate (not served by any registry here), not the library: global config and the version-check builder.
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.util.HashMap;
import java.util.Map;

public class XUpdate {

    private static final String TAG = "XUpdate";

    private static final XUpdate INSTANCE = new XUpdate();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Application application;
    private boolean debug;
    // Kept as configured; this stand-in always prompts and never installs by itself.
    private boolean wifiOnly;
    private boolean get = true;
    private boolean autoMode;
    private boolean silentInstall;
    private OnUpdateFailureListener failureListener;
    private IUpdateHttpService httpService;

    private XUpdate() {
    }

    public static XUpdate get() {
        return INSTANCE;
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    /**
     * true: the version request is a GET, false: a POST.
     */
    public XUpdate isGet(boolean get) {
        this.get = get;
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    public XUpdate supportSilentInstall(boolean silentInstall) {
        this.silentInstall = silentInstall;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public void init(Application application) {
        this.application = application;
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    /**
     * Reports a failure on the main thread.
     */
    static void fail(int code, String message) {
        MAIN.post(() -> {
            if (INSTANCE.debug) Log.d(TAG, "failure " + code + ": " + message);
            if (INSTANCE.failureListener != null) {
                INSTANCE.failureListener.onFailure(new UpdateError(code, message));
            }
        });
    }

    /**
     * One version check: updateUrl, updateParser, then update().
     */
    public static class Builder {

        private final Context context;
        private String updateUrl;
        private IUpdateParser parser;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        /**
         * Fetches updateUrl through the http service, parses the body on the main thread and
         * prompts when the entity has an update.
         */
        public void update() {
            final IUpdateHttpService service = INSTANCE.httpService;
            if (service == null) {
                fail(UpdateError.CHECK_NO_HTTP_SERVICE, "no IUpdateHttpService set");
                return;
            }
            IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
                @Override
                public void onSuccess(String result) {
                    MAIN.post(() -> parse(result));
                }

                @Override
                public void onError(Throwable error) {
                    fail(UpdateError.CHECK_NET_REQUEST, String.valueOf(error));
                }
            };
            Map<String, Object> params = new HashMap<>();
            if (INSTANCE.get) {
                service.asyncGet(updateUrl, params, callback);
            } else {
                service.asyncPost(updateUrl, params, callback);
            }
        }

        private void parse(String body) {
            try {
                if (parser.isAsyncParser()) {
                    parser.parseJson(body, entity -> MAIN.post(() -> prompt(entity)));
                } else {
                    prompt(parser.parseJson(body));
                }
            } catch (Exception e) {
                fail(UpdateError.CHECK_PARSE, String.valueOf(e));
            }
        }

        private void prompt(UpdateEntity entity) {
            if (entity == null || !entity.isHasUpdate()) {
                if (INSTANCE.debug) Log.d(TAG, "no update");
                return;
            }
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            // A plain AlertDialog stands in for the real library's own update dialog. It shows
            // only the version name, the update text and one or two buttons, and a forced update
            // drops the second button and cannot be cancelled.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("是否升级到" + entity.getVersionName() + "版本？")
                    .setMessage(entity.getUpdateContent())
                    .setCancelable(!entity.isForce())
                    .setPositiveButton("更新", (dialog, which) -> download(entity));
            if (!entity.isForce()) {
                builder.setNegativeButton("以后再说", (dialog, which) -> dialog.dismiss());
            }
            builder.show();
        }

        private void download(UpdateEntity entity) {
            String url = entity.getDownloadUrl();
            String fileName = TextUtils.isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
            if (TextUtils.isEmpty(fileName)) fileName = "update.apk";
            String path = context.getCacheDir().getPath();
            INSTANCE.httpService.download(url, path, fileName, new IUpdateHttpService.Callback() {
                @Override
                public void onSuccess(String file) {
                    // Success is only logged. The file stays in the cache directory under the
                    // URL's last path segment, or under update.apk when there is none, and no
                    // listener is told about it.
                    Log.i(TAG, "downloaded " + file);
                }

                @Override
                public void onError(Throwable error) {
                    fail(UpdateError.DOWNLOAD_FAILED, String.valueOf(error));
                }
            });
        }
    }
}
