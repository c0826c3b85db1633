/*
 * Lets the user upload both sides of an identity document and submit them for review. initUI calls
 * doLoad, which reads "/app/user/auth/idc/info" and shows saved pictures along with recognised
 * name, number and expiry. Each image tap opens an ImageSelectorKit whose chosen path goes to
 * doUpload. doUpload stores the returned URL in pica or picb and fills the result panel from its
 * "ocr" object. doSubmit needs both URLs, posts them and uses the loadding flag to block a second
 * submit while one is pending.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.ImageSelectorKit;
import com.raldelia.driver.kit.ToastKit;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AuthIdcActivity extends AbstActivity {

    @BindView(R.id.container)
    View container;
    @BindView(R.id.iv_idca)
    ImageView ivIdca;
    @BindView(R.id.iv_idcb)
    ImageView ivIdcb;
    @BindView(R.id.ll_result)
    LinearLayout llResult;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_idno)
    TextView tvIdno;
    @BindView(R.id.tv_expire)
    TextView tvExpire;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * Set while a submit request is pending; doSubmit refuses to send again until doFinish clears
     * it.
     */
    boolean loadding = false;
    /**
     * These hold the upload URLs from doUpload. doLoad only displays saved pictures and never
     * fills them, so both sides must be uploaded on this screen before submit passes.
     */
    String pica = "";
    String picb = "";

    ImageSelectorKit imageSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 渲染视图
        setContentView(R.layout.activity_auth_idc);
        // 绑定事件
        ButterKnife.bind(nowActivity());
        // 初始化控件
        initUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the most recent selector; this screen starts no other activity
        // for a result.
        if (null != imageSelector) {
            imageSelector.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void initUI() {
        // 获取数据
        doLoad();
        // 身份证正面照
        ivIdca.setOnClickListener(v -> {
            // A new selector is made on each tap and tied to "idca", and it replaces the previous
            // one, so results go to the latest.
            imageSelector = ImageSelectorKit.create(nowActivity(), p -> {
                doUpload("idca", p);
            });
            imageSelector.show();
        });
        // 身份证反面照
        ivIdcb.setOnClickListener(v -> {
            imageSelector = ImageSelectorKit.create(nowActivity(), p -> {
                doUpload("idcb", p);
            });
            imageSelector.show();
        });
    }

    // 返回
    public void toBack(View view) {
        finish();
    }

    // 获取资质信息
    void doLoad() {
        X.showLoading(nowActivity(), "正在请求数据...");
        Http.create("/app/user/auth/idc/info").get(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result result) {
                // Each field is optional and blank values leave their view unchanged. Any one
                // non-blank recognised field reveals the result panel.
                JSONObject data = result.getData();
                if (StringUtils.isNotBlank(data.optString("pica"))) {
                    X.loadImage(ivIdca, data.optString("pica"));
                }
                if (StringUtils.isNotBlank(data.optString("picb"))) {
                    X.loadImage(ivIdcb, data.optString("picb"));
                }
                if (StringUtils.isNotBlank(data.optString("name"))) {
                    llResult.setVisibility(View.VISIBLE);
                    tvName.setText(data.optString("name"));
                }
                if (StringUtils.isNotBlank(data.optString("sno"))) {
                    llResult.setVisibility(View.VISIBLE);
                    tvIdno.setText(data.optString("sno"));
                }
                if (StringUtils.isNotBlank(data.optString("expire"))) {
                    llResult.setVisibility(View.VISIBLE);
                    tvExpire.setText(data.optString("expire"));
                }
                // Submit is hidden only for state "Pass"; any other state, or none, leaves it
                // visible.
                if ("Pass".equals(data.optString("state"))) {
                    btnSubmit.setVisibility(View.GONE);
                }
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void doFinish() {
                X.hideLoading();
            }
        });
    }

    // 识别身份证
    void doUpload(String type, String path) {
        X.showLoading(nowActivity(), "正在识别证件");
        Http.create("/comm/base/image/upload").param(Http.Param.create("type", type)
                .add("file", new File(path))).post(new Http.Cb(nowActivity()) {
                    @Override
                    public void doSuccess(Http.Result result) {
                        // An unreadable photo comes back without "ocr": its fields stay blank.
                        JSONObject ocr = result.getData().optJSONObject("ocr");
                        if (ocr == null) ocr = new JSONObject();
                        // The front upload fills name and number, and the back upload fills
                        // expiry. Missing ocr values overwrite earlier text with empty strings.
                        if ("idca".equals(type)) {
                            llResult.setVisibility(View.VISIBLE);
                            pica = result.getData().optString("url");
                            X.loadImage(ivIdca, result.getData().optString("url"));
                            tvName.setText(ocr.optString("name"));
                            tvIdno.setText(ocr.optString("sno"));
                        } else if ("idcb".equals(type)) {
                            llResult.setVisibility(View.VISIBLE);
                            picb = result.getData().optString("url");
                            X.loadImage(ivIdcb, result.getData().optString("url"));
                            tvExpire.setText(ocr.optString("expire"));
                        }
                    }

                    @Override
                    public void doFinish() {
                        X.hideLoading();
                    }
                });
    }

    // 提交资质
    public void doSubmit(View view) {
        // Validation stops at the first failing check: pending request, then front picture, then
        // back picture.
        if (loadding) {
            ToastKit.showToastShort(nowActivity(), "正在请求中，请稍后再试");
            return;
        }
        if (StringUtils.isBlank(pica)) {
            ToastKit.showToastShort(nowActivity(), "请上传身份证人像面");
            return;
        }
        if (StringUtils.isBlank(picb)) {
            ToastKit.showToastShort(nowActivity(), "请上传身份证国徽面");
            return;
        }
        // 开始请求接口
        loadding = true;
        // Disabling the button before sending blocks a second submit from repeated taps.
        btnSubmit.setClickable(false);
        btnSubmit.setEnabled(false);
        // 提交表单
        Http.create("/app/user/auth/idc/submit").param(Http.Param.create("pica", pica).add("picb", picb))
                .post(new Http.Cb(nowActivity()) {
                    @Override
                    public void doSuccess(Http.Result result) {
                        // The reload refreshes the screen and hides the button if the state is now
                        // "Pass"; otherwise the button stays disabled after success.
                        doLoad();
                    }

                    @Override
                    public void doError(Http.Result result, RuntimeException e) {
                        // Only a failure re-enables the button for a retry.
                        btnSubmit.setEnabled(true);
                        btnSubmit.setClickable(true);
                    }

                    @Override
                    public void doFinish() {
                        // Clearing the flag here is what lets doSubmit send again.
                        loadding = false;
                        X.hideLoading();
                    }
                });
    }

}
