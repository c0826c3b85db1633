/*
 * Shows a driver's withdrawal screen: it loads the member's linked payout account and available
 * balance, masks the account for display, and submits a withdrawal amount after checking it
 * against the balance. The submit button stays disabled until the account load finds both an
 * account key and a name. Opening the settings screen with request code 8888 and getting RESULT_OK
 * back reloads the same data. A successful submission closes this screen and opens the success
 * screen, and the loading flag keeps a second submission from starting while one is in flight.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.RegexpKit;
import com.raldelia.driver.kit.ToastKit;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

public class WithdrawActivity extends AbstActivity {

    @BindView(R.id.rl_card)          RelativeLayout rlCard;
    @BindView(R.id.rl_nocard)        RelativeLayout rlNocard;
    @BindView(R.id.iv_w_icon)        ImageView      ivWicon;
    @BindView(R.id.tv_bank)          TextView       tvBank;
    @BindView(R.id.tv_card)          TextView       tvCard;
    @BindView(R.id.tv_name)          TextView       tvName;
    @BindView(R.id.tv_max)           TextView       tvMax;
    @BindView(R.id.tv_time)          TextView       tvTime;

    @BindView(R.id.et_amt)           EditText       etAmt;
    @BindView(R.id.btn_submit)       Button         btnSubmit;

    /**
     * Set before a submission starts and cleared on every early return and in doFinish, so a
     * second tap while a request runs is ignored.
     */
    boolean loading = false;
    // 最大提现额度（分）
    long max        = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        ButterKnife.bind(nowActivity());
        initUI();
    }

    void initUI() {
        // 先禁用提交按钮操作
        btnSubmit.setEnabled(false);

        Http.create("/app/base/info/member").get(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result res) {
                if (res.getCode() != 0) return;

                JSONObject withdraw = res.getData().optJSONObject("withdraw");
                // If either field is blank there is no usable account, so the no-card panel shows
                // and the button keeps the disabled state set at the start of this method.
                if (withdraw == null || StringUtils.isBlank(withdraw.optString("akey")) || StringUtils.isBlank(withdraw.optString("aname"))) {
                    rlNocard.setVisibility(View.VISIBLE);
                    rlCard.setVisibility(View.GONE);
                } else {
                    X.loadImage(ivWicon, R.mipmap.ic_tixian_img_alipay_sel);
                    tvBank.setText("支付宝账户");
                    // isBlank has already ruled out an empty name, so a first character exists; a
                    // name "Abc" displays as "A**".
                    tvName.setText(String.format("%s**", withdraw.optString("aname").substring(0, 1)));
                    String akey = withdraw.optString("akey");
                    if (RegexpKit.verifyMobile(akey)) {
                        tvCard.setText(String.format("手机尾号 %s", akey.substring(akey.length() - 4)));
                    } else if (akey.contains("@")) {
                        tvCard.setText(String.format("邮箱账号 @%s", akey.split("@", -1)[1]));
                    } else {
                        tvCard.setText(akey);
                    }
                    rlCard.setVisibility(View.VISIBLE);
                    rlNocard.setVisibility(View.GONE);
                    // 有账号才允许提交
                    btnSubmit.setEnabled(true);
                }

                tvMax.setText(res.getData().optString("amount"));

                // Converts the balance text to cents for the check in doSubmit; for example,
                // "12.34" becomes 1234.
                max = BigDecimal.valueOf(Double.parseDouble(res.getData().optString("amount"))).multiply(BigDecimal.valueOf(100)).intValue();
            }
        });
    }

    public void toBack(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void doSubmit(View v) {
        if (loading) return;
        loading = true;

        String amt = etAmt.getText().toString();
        if (StringUtils.isBlank(amt) || !NumberUtils.isParsable(amt)) {
            ToastKit.showToastShort(nowActivity(), "请填写提现金额");
            loading = false;
            return;
        }
        BigDecimal amount = BigDecimal.valueOf(Double.parseDouble(amt));
        // The entered amount is turned into whole cents by truncation before comparing; with max
        // 1234, "12.349" gives 1234 and passes, while "12.35" gives 1235 and is refused.
        if (amount.multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN).compareTo(BigDecimal.valueOf(max)) > 0) {
            ToastKit.showToastShort(nowActivity(), "账户余额不足，无法提现");
            loading = false;
            return;
        }

        X.showLoading(nowActivity(), "正在提交申请");
        // The amount is sent truncated to two decimals, so "12.349" goes out as "12.34", matching
        // the cents value checked above.
        Http.create("/app/wallet/withdraw/apply").param(Http.Param.create().add("amt", amount.setScale(2, RoundingMode.DOWN).toString())).post(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result res) {
                if (res.getCode() == 0) {
                    X.hideLoading();
                    setResult(RESULT_OK);
                    finish();
                    // Only code 0 closes the screen; any other code leaves the entered amount in
                    // place, and doFinish still hides the loading dialog.
                    startActivity(new Intent(nowActivity(), WithdrawSuccessActivity.class));
                }
            }

            @Override
            public void doFinish() {
                loading = false;
                X.hideLoading();
            }
        });
    }

    public void toConfig(View v) {
        startActivityForResult(new Intent(nowActivity(), WithdrawConfActivity.class), 8888);
    }

    public void toHistory(View v) {
        startActivity(new Intent(nowActivity(), WithdrawListActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8888 pairs with toConfig; the settings screen returns RESULT_OK only after a successful
        // save, so the account and balance reload only then.
        if (resultCode == RESULT_OK && requestCode == 8888) {
            initUI();
        }
    }
}
