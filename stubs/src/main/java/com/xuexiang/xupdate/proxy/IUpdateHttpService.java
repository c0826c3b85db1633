// Stand-in for com.xuexiang:XUpdate (not served by any registry here), not the library: the http service the app supplies at init.
package com.xuexiang.xupdate.proxy;

import java.util.Map;

public interface IUpdateHttpService {

    /**
     * GET url with params as the query string; the body goes to callback (any thread).
     */
    void asyncGet(String url, Map<String, Object> params, Callback callback);

    /**
     * POST params as a form to url; the body goes to callback (any thread).
     */
    void asyncPost(String url, Map<String, Object> params, Callback callback);

    /**
     * Saves url to the file path/fileName; onSuccess gets the file's path (any thread).
     */
    void download(String url, String path, String fileName, Callback callback);

    /**
     * Stops a running download of url.
     */
    void cancelDownload(String url);

    interface Callback {

        void onSuccess(String result);

        void onError(Throwable error);
    }
}
