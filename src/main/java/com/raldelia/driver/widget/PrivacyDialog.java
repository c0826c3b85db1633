/*
 * Builds a title-less dialog from the privacy layout, requesting the window feature before
 * setContentView as Android requires; neither the back key nor an outside touch closes it.
 */
package com.raldelia.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.raldelia.driver.R;

/**
 * 隐私政策弹窗: 内容视图在构造时就已设置，调用方可在 show() 之前 findViewById
 * (tv_privacy_tips, btn_exit, btn_enter)。只能通过按钮关闭。
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
