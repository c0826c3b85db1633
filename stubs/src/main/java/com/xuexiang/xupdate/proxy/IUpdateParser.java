// Stand-in for com.xuexiang:XUpdate (not served by any registry here), not the library: turns the version response into an UpdateEntity.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;

public interface IUpdateParser {

    /**
     * Used when isAsyncParser() is false. Null means no update entity.
     */
    UpdateEntity parseJson(String json) throws Exception;

    /**
     * Used when isAsyncParser() is true; the result goes to callback.
     */
    void parseJson(String json, IUpdateParseCallback callback) throws Exception;

    boolean isAsyncParser();
}
