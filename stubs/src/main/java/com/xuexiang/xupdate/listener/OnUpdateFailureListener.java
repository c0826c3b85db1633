// Stand-in for com.xuexiang:XUpdate (not served by any registry here), not the library: told about every update failure.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

public interface OnUpdateFailureListener {

    void onFailure(UpdateError error);
}
