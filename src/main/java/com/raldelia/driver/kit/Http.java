/*
 * Builds and sends backend requests: create fixes the full url, param swaps in one Param, and get
 * or post turns its values into a query string, a multipart body when any value is a File, or a
 * url-encoded form. send enqueues the call on one shared OkHttpClient. Each outcome, including a
 * bad url caught before sending, reaches Cb.dispatch through deliver, which decides between
 * success, business error and network error.
 */
package com.raldelia.driver.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raldelia.driver.BuildConfig;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 后台接口调用: Http.create("/path").param(Http.Param...).get(cb) / post(cb).
 * 地址为 BuildConfig.API_URL + path；每个请求带 header "token"；回调都在主线程。
 * 值为 null 的参数不发送。
 */
public class Http {

    private static final String TAG = "Http";

    /**
     * One client serves every request, so OkHttp's connection pool and dispatcher threads are
     * shared instead of being created per call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    /**
     * Starts as an empty Param, so calling get or post without param sends no parameters.
     */
    private Param param = Param.create();

    private Http(String url) {
        this.url = url;
    }

    public static Http create(String path) {
        return new Http(BuildConfig.API_URL + path);
    }

    /**
     * A null argument keeps the current Param instead of clearing it, and a second call replaces
     * the first Param entirely rather than merging.
     */
    public Http param(Param param) {
        if (param != null) this.param = param;
        return this;
    }

    public void get(Cb cb) {
        // HttpUrl.parse returns null for a url it cannot parse, such as one without an http or
        // https scheme. The failure goes through deliver like any other, so doFinish still runs.
        HttpUrl base = HttpUrl.parse(url);
        if (base == null) {
            deliver(cb, null, new RuntimeException("bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = base.newBuilder();
        // Values are turned into text with String.valueOf, so true becomes "true" and 5 becomes
        // "5", and the LinkedHashMap keeps the order in which keys were added.
        for (Map.Entry<String, Object> e : param.values.entrySet()) {
            if (e.getValue() == null) continue;
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        send(new Request.Builder().url(builder.build()).get(), cb);
    }

    public void post(Cb cb) {
        HttpUrl base = HttpUrl.parse(url);
        if (base == null) {
            deliver(cb, null, new RuntimeException("bad url: " + url));
            return;
        }
        // A single File anywhere among the values switches the whole body to multipart; otherwise
        // a url-encoded form is used.
        boolean multipart = false;
        for (Object v : param.values.values()) {
            if (v instanceof File) {
                multipart = true;
                break;
            }
        }
        RequestBody body;
        if (multipart) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : param.values.entrySet()) {
                Object v = e.getValue();
                if (v == null) continue;
                if (v instanceof File) {
                    File file = (File) v;
                    // The content type is guessed from the file name alone, for example photo.jpg
                    // gives image/jpeg, and unknown extensions fall back to a generic binary type.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    if (type == null) type = "application/octet-stream";
                    // The file's bytes are read when the request body is written, so the file must
                    // still exist when the call actually runs.
                    mb.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MediaType.parse(type), file));
                } else {
                    mb.addFormDataPart(e.getKey(), String.valueOf(v));
                }
            }
            body = mb.build();
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, Object> e : param.values.entrySet()) {
                if (e.getValue() == null) continue;
                fb.add(e.getKey(), String.valueOf(e.getValue()));
            }
            body = fb.build();
        }
        send(new Request.Builder().url(base).post(body), cb);
    }

    private void send(Request.Builder builder, Cb cb) {
        // The token is read at send time, so a newly stored token applies to the next request, and
        // a Cb with a null context sends an empty token.
        String token = cb.context == null ? "" : SP.getString(cb.context, SP.Key.USER_TOKEN, "");
        builder.header("token", token == null ? "" : token);
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and cancellations arrive here on an OkHttp worker
                // thread and are wrapped so that Cb sees a RuntimeException.
                deliver(cb, null, new RuntimeException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody rb = response.body()) {
                    // Any status outside 200 to 299 counts as a network error for Cb, even if the
                    // server sent a JSON envelope with it.
                    if (!response.isSuccessful()) {
                        deliver(cb, null, new RuntimeException("HTTP " + response.code() + " " + url));
                        return;
                    }
                    // A missing body becomes empty text, which JSONObject rejects, so the request
                    // ends on the JSONException network-error path.
                    String text = rb == null ? "" : rb.string();
                    // Only a parseable JSON object reaches Result, and its business code is
                    // checked later in dispatch on the main thread.
                    deliver(cb, new Result(new JSONObject(text)), null);
                } catch (IOException | JSONException e) {
                    deliver(cb, null, new RuntimeException(e));
                }
            }
        });
    }

    private static void deliver(Cb cb, Result result, RuntimeException err) {
        // Posting through the main looper means Cb methods need no locking against UI code, and
        // they run only after the current main-thread work has finished.
        new Handler(Looper.getMainLooper()).post(() -> cb.dispatch(result, err));
    }

    /**
     * 请求参数；值可为 String(可为 null)、boolean、int、long 或 File。
     */
    public static class Param {
        /**
         * put on an existing key overwrites the earlier value, so adding the same key twice sends
         * it once, with the last value.
         */
        private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

        public static Param create() {
            return new Param();
        }

        public static Param create(String key, Object value) {
            return new Param().add(key, value);
        }

        public Param add(String key, Object value) {
            values.put(key, value);
            return this;
        }
    }

    /**
     * 返回信封: {"code":0,"msg":"...","data":{...},"datas":[...]}
     */
    public static class Result {
        private final JSONObject json;
        private final JSONObject data;
        private final JSONArray datas;

        /**
         * A missing or non-object data and a missing or non-array datas become empty containers,
         * so callers can read them without null checks.
         */
        public Result(JSONObject json) {
            this.json = json;
            JSONObject d = json.optJSONObject("data");
            this.data = d != null ? d : new JSONObject();
            JSONArray ds = json.optJSONArray("datas");
            this.datas = ds != null ? ds : new JSONArray();
        }

        public int getCode() {
            // A missing or non-numeric code reads as -1, which dispatch treats as a business error
            // rather than success.
            return json.optInt("code", -1);
        }

        public String getMsg() {
            // optString gives an empty string when msg is absent, and dispatch replaces a blank
            // message with a default text.
            return json.optString("msg");
        }

        public JSONObject getData() {
            return data;
        }

        public JSONArray getDatas() {
            return datas;
        }
    }

    /**
     * 回调(主线程): code 0 -> doSuccess；其他 code -> 提示 msg 后 doError(result, null)；
     * 无应答/HTTP 错误/坏 JSON -> 提示网络错误后 doError(null, e)；最后总是 doFinish。
     */
    public static abstract class Cb {
        /**
         * Used both to read the token in send and to show toasts in dispatch, and kept referenced
         * by this Cb until the callback runs.
         */
        protected Context context;

        public Cb(Context context) {
            this.context = context;
        }

        public abstract void doSuccess(Result result) throws JSONException;

        /**
         * Default routing: a Result means the server answered with a non-zero code, while null
         * means a transport or parse failure.
         */
        public void doError(Result result, RuntimeException e) {
            if (result != null) {
                doBizError(result);
            } else {
                doNetError(e);
            }
        }

        public void doBizError(Result result) {
        }

        public void doNetError(RuntimeException e) {
        }

        public void doFinish() {
        }

        void dispatch(Result result, RuntimeException err) {
            try {
                // Code 0 is the only success value. A JSONException from doSuccess is logged and
                // swallowed, so doFinish still runs.
                if (result != null && result.getCode() == 0) {
                    try {
                        doSuccess(result);
                    } catch (JSONException e) {
                        Log.e(TAG, "doSuccess", e);
                    }
                } else if (result != null) {
                    ToastKit.showToastShort(context, StringUtils.defaultIfBlank(result.getMsg(), "请求失败"));
                    doError(result, null);
                } else {
                    Log.e(TAG, "request failed", err);
                    ToastKit.showToastShort(context, "网络异常，请稍后再试");
                    doError(null, err);
                }
            } finally {
                // finally runs doFinish even when doSuccess or doError throws an unchecked
                // exception, and that exception still propagates.
                doFinish();
            }
        }
    }
}
