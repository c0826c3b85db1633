/*
 * Edits the payout account used for withdrawals: it prefills the name and account fields from the
 * member info, requires both to be non-blank, and posts them to the profile endpoint. A successful
 * save shows a toast and finishes with RESULT_OK. That is the signal WithdrawActivity waits for
 * under request code 8888 before reloading its account display.
 */
package com.raldelia.driver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.ToastKit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class WithdrawConfActivity extends AbstActivity {

    @BindView(R.id.et_aname) EditText etAname;
    @BindView(R.id.et_akey)  EditText etAkey;

    boolean loading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_conf);
        ButterKnife.bind(nowActivity());
        doLoadUserInfo();
    }

    void doLoadUserInfo() {
        Http.create("/app/base/info/member").get(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result res) {
                if (res.getCode() == 0) {
                    JSONObject withdraw = res.getData().optJSONObject("withdraw");
                    // With no withdraw object the fields stay empty, so a first account can be
                    // entered.
                    if (withdraw != null) {
                        etAname.setText(withdraw.optString("aname"));
                        etAkey.setText(withdraw.optString("akey"));
                    }
                }
            }
        });
    }

    public void toBack(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void doSubmit(View v) {
        String aname = etAname.getText().toString();
        if (StringUtils.isBlank(aname)) {
            ToastKit.showToastShort(nowActivity(), "请填写认证名称");
            return;
        }
        String akey = etAkey.getText().toString();
        if (StringUtils.isBlank(akey)) {
            ToastKit.showToastShort(nowActivity(), "请填写支付宝账号");
            return;
        }

        // The blank checks come first, so an invalid form never sets the flag; once it is set,
        // repeated taps are ignored until doFinish clears it.
        if (loading) return;
        loading = true;

        Http.Param params = Http.Param.create();
        params.add("aname", aname);
        params.add("akey", akey);

        X.showLoading(nowActivity(), "正在更新提现设置");
        Http.create("/app/user/profile/withdraw").param(params).post(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result res) {
                // Any non-zero code keeps the screen open with the typed values, so the user can
                // retry.
                if (res.getCode() == 0) {
                    X.hideLoading();
                    ToastKit.showToastShort(nowActivity(), "更新成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void doFinish() {
                loading = false;
                X.hideLoading();
            }
        });
    }
}
