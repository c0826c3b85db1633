/*
 * Implements the update library's network interface on its own OkHttpClient. asyncGet and
 * asyncPost share enqueueText, which hands the whole reply to the callback as one string. download
 * streams a response into path/fileName and records the Call by url so that cancelDownload can
 * stop it. Bad urls and directory errors are reported on the calling thread before any request is
 * made.
 */
package com.raldelia.driver.kit.apkupdate;

import android.content.Context;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * XUpdate's http service over OkHttp. Callbacks come on OkHttp's threads.
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    private final Context context;

    /**
     * Separate from Http's shared client, so these timeouts apply only to update traffic, and the
     * 30-second read timeout limits each read rather than the whole download.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Running downloads by url, for cancelDownload.
     */
    private final Map<String, Call> downloads = new ConcurrentHashMap<>();

    public OKHttpUpdateHttpService(Context context) {
        this.context = context;
    }

    @Override
    public void asyncGet(String url, Map<String, Object> params, IUpdateHttpService.Callback callback) {
        // A null url is treated like an unparseable one and goes to onError before any request is
        // made.
        HttpUrl base = url == null ? null : HttpUrl.parse(url);
        if (base == null) {
            callback.onError(new IllegalArgumentException("bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = base.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Unlike Http, null values are not skipped here, so String.valueOf sends them as
                // the text null.
                builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        enqueueText(new Request.Builder().url(builder.build()).get().build(), callback);
    }

    @Override
    public void asyncPost(String url, Map<String, Object> params, IUpdateHttpService.Callback callback) {
        HttpUrl base = url == null ? null : HttpUrl.parse(url);
        if (base == null) {
            callback.onError(new IllegalArgumentException("bad url: " + url));
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        enqueueText(new Request.Builder().url(base).post(form.build()).build(), callback);
    }

    @Override
    public void download(String url, String path, String fileName, IUpdateHttpService.Callback callback) {
        HttpUrl base = url == null ? null : HttpUrl.parse(url);
        if (base == null) {
            callback.onError(new IllegalArgumentException("bad url: " + url));
            return;
        }
        File dir = new File(path);
        // mkdirs runs only when the directory is missing, and if it fails the download is not
        // started.
        if (!dir.exists() && !dir.mkdirs()) {
            callback.onError(new IOException("can't create " + path));
            return;
        }
        File file = new File(dir, fileName);
        Call call = client.newCall(new Request.Builder().url(base).get().build());
        // Keyed by url, so a second download of the same url replaces the earlier entry, and
        // cancelDownload then reaches only the later call.
        downloads.put(url, call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The entry is removed on both outcomes before the callback runs, so a finished
                // url can no longer be cancelled.
                downloads.remove(url);
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                downloads.remove(url);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // Non-2xx or bodyless responses take the same IOException path as a broken
                        // stream.
                        throw new IOException("HTTP " + response.code());
                    }
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                } catch (IOException e) {
                    // Removes the partial file after any failure, including a cancel during
                    // transfer, which surfaces here as an IOException.
                    file.delete();
                    callback.onError(e);
                    return;
                }
                // Called only after both streams have closed, so the whole file is on disk when
                // onSuccess receives its path.
                callback.onSuccess(file.getPath());
            }
        });
    }

    @Override
    public void cancelDownload(String url) {
        // Removing and cancelling in one step means an unknown or already finished url does
        // nothing.
        Call call = downloads.remove(url);
        if (call != null) call.cancel();
    }

    private void enqueueText(Request request, IUpdateHttpService.Callback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // string reads the whole reply into memory, so this path suits small text
                    // replies and not file downloads.
                    text = body.string();
                } catch (IOException e) {
                    callback.onError(e);
                    return;
                }
                // onSuccess sits outside the try, so an exception thrown by the callback is not
                // reported back as onError.
                callback.onSuccess(text);
            }
        });
    }
}
