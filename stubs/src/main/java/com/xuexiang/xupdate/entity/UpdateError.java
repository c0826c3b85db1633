// Stand-in for com.xuexiang:XUpdate (not served by any registry here), not the library: an update failure (code + message).
package com.xuexiang.xupdate.entity;

public class UpdateError {

    /** No http service was set at init. */
    public static final int CHECK_NO_HTTP_SERVICE = 2001;
    /** The version request failed. */
    public static final int CHECK_NET_REQUEST = 2002;
    /** The parser threw. */
    public static final int CHECK_PARSE = 2003;
    /** The apk download failed. */
    public static final int DOWNLOAD_FAILED = 4000;

    private final int code;
    private final String message;

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", message=" + message + "}";
    }
}
