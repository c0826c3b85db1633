/*
 * Lets the user fill in vehicle details, upload three document photos and submit them for review.
 * onCreate binds the views and then calls initUI, which calls doLoad to fetch earlier data from
 * "/app/user/auth/dvc/info" and fill the form. Each photo tap opens an ImageSelectorKit, and the
 * path it returns goes to doUpload, which posts the file and stores the returned URL. Brand and
 * colour come back from CarBrandActivity and CarColorActivity through onActivityResult. doSubmit
 * validates brand, model, color, seats and the three URLs and posts them, and the loadding flag
 * blocks a second submit while one is pending.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class AuthDvcActivity extends AbstActivity {

    @BindView(R.id.container)
    View container;
    @BindView(R.id.tv_brand)
    TextView tvBrand;
    @BindView(R.id.tv_color)
    TextView tvColor;
    @BindView(R.id.iv_dlca)
    ImageView ivDlca;
    @BindView(R.id.rb_2)
    RadioButton rb2;
    @BindView(R.id.rg_seat)
    RadioGroup rgSeat;
    @BindView(R.id.iv_vlca)
    ImageView ivVlca;
    @BindView(R.id.iv_vlcb)
    ImageView ivVlcb;
    @BindView(R.id.ll_result)
    LinearLayout llResult;
    @BindView(R.id.tv_cno)
    TextView tvCno;
    @BindView(R.id.tv_seat)
    TextView tvSeat;
    @BindView(R.id.tv_fget)
    TextView tvFget;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * True from the moment doSubmit sends its request until that request's doFinish runs; while it
     * is set, doSubmit only shows a toast.
     */
    boolean loadding = false;
    /**
     * These hold the URLs returned by doUpload for "dlca", "vlca" and "vlcb". They start empty and
     * doLoad never sets them, so doSubmit rejects the form until all three photos are uploaded on
     * this screen.
     */
    String dpica = "";
    String vpica = "";
    String vpicb = "";
    String brand = "";
    String model = "";
    String color = "";
    /**
     * Starts at 7, which matches the rb_1 mapping in initUI. The radio listener only ever sets 5
     * or 7, but doLoad may copy any integer from the server.
     */
    private int seats = 7;

    /**
     * Holds the most recent selector so onActivityResult can forward results to it; each photo tap
     * replaces it with a new one.
     */
    ImageSelectorKit imageSelector;

    /**
     * Request codes that let onActivityResult tell the brand picker's result from the colour
     * picker's.
     */
    final int BRAND_REQUEST_CODE = 2000;
    final int COLOR_REQUEST_CODE = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 渲染视图
        setContentView(R.layout.activity_auth_dvc);
        // 绑定事件
        ButterKnife.bind(nowActivity());
        // 初始化控件
        initUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the current selector first, whatever its request code, before this
        // screen checks for its own codes.
        if (null != imageSelector) {
            imageSelector.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here without touching brand, model or color, so earlier
        // choices stay.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // 车辆品牌
        if (requestCode == BRAND_REQUEST_CODE) {
            // Both extras replace the stored values; for example brand "A" and model "B" are shown
            // as "A B".
            brand = data.getStringExtra("brand");
            model = data.getStringExtra("model");
            tvBrand.setText(String.format("%s %s", brand, model));
        }
        // 车辆颜色
        else if (requestCode == COLOR_REQUEST_CODE) {
            color = data.getStringExtra("color");
            tvColor.setText(color);
        }
    }

    void initUI() {
        // 获取数据
        doLoad();
        // 座位数选项卡
        rgSeat.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_1) {
                seats = 7;
            } else if (checkedId == R.id.rb_2) {
                seats = 5;
            }
        });
        // 驾驶证正面照
        ivDlca.setOnClickListener(v -> {
            // A new selector is made on each tap and tied to one upload type, so the path it
            // returns is uploaded under "dlca".
            imageSelector = ImageSelectorKit.create(nowActivity(), p -> {
                doUpload("dlca", p);
            });
            imageSelector.show();
        });
        // 行驶证正面照
        ivVlca.setOnClickListener(v -> {
            imageSelector = ImageSelectorKit.create(nowActivity(), p -> {
                doUpload("vlca", p);
            });
            imageSelector.show();
        });
        // 行驶证副本
        ivVlcb.setOnClickListener(v -> {
            imageSelector = ImageSelectorKit.create(nowActivity(), p -> {
                doUpload("vlcb", p);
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
        Http.create("/app/user/auth/dvc/info").get(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result result) {
                // Each of the three sections is optional and a missing one is skipped; inside a
                // section, only non-blank values overwrite the form.
                JSONObject car = result.getData().optJSONObject("car");
                JSONObject dlc = result.getData().optJSONObject("dlc");
                JSONObject vlc = result.getData().optJSONObject("vlc");
                if (null != car) {
                    // Brand and model are taken only as a pair, so a record holding just one of
                    // them leaves both fields unchanged.
                    if (StringUtils.isNotBlank(car.optString("brand"))
                            && StringUtils.isNotBlank(car.optString("model"))) {
                        brand = car.optString("brand");
                        model = car.optString("model");
                        tvBrand.setText(String.format("%s %s", brand, model));
                    }
                    if (StringUtils.isNotBlank(car.optString("color"))) {
                        color = car.optString("color");
                        tvColor.setText(color);
                    }
                    if (StringUtils.isNotBlank(car.optString("cno"))) {
                        llResult.setVisibility(View.VISIBLE);
                        tvCno.setText(car.optString("cno"));
                    }
                    // Seats is read as text for display and as an int for state. For example "5"
                    // selects rb_2, while any other value leaves the radio group as it is.
                    if (StringUtils.isNotBlank(car.optString("seats"))) {
                        llResult.setVisibility(View.VISIBLE);
                        tvSeat.setText(car.optString("seats"));
                        seats = car.optInt("seats");
                        if (seats == 5) {
                            rgSeat.check(rb2.getId());
                        }
                    }
                }
                if (null != dlc) {
                    if (StringUtils.isNotBlank(dlc.optString("pica"))) {
                        X.loadImage(ivDlca, dlc.optString("pica"));
                    }
                    if (StringUtils.isNotBlank(dlc.optString("fget"))) {
                        llResult.setVisibility(View.VISIBLE);
                        tvFget.setText(dlc.optString("fget"));
                    }
                }
                if (null != vlc) {
                    // Saved picture URLs are only displayed here and are not copied into vpica or
                    // vpicb.
                    if (StringUtils.isNotBlank(vlc.optString("pica"))) {
                        X.loadImage(ivVlca, vlc.optString("pica"));
                    }
                    if (StringUtils.isNotBlank(vlc.optString("picb"))) {
                        X.loadImage(ivVlcb, vlc.optString("picb"));
                    }
                }
                // The button is hidden only when both dlc and vlc report state "Pass". car has no
                // state check, and if either section is missing the button stays.
                if (null != dlc && null != vlc && "Pass".equals(dlc.optString("state"))
                        && "Pass".equals(vlc.optString("state"))) {
                    btnSubmit.setVisibility(View.GONE);
                }
                // The form container is made visible only after a successful load.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void doFinish() {
                X.hideLoading();
            }
        });
    }

    /**
     * Posts the chosen file with its type tag. The response's "url" goes into the field for that
     * type and into its image view, and one recognised value goes to the result panel. A type
     * other than the three known tags changes nothing.
     */
    void doUpload(String type, String path) {
        X.showLoading(nowActivity(), "正在识别证件");
        Http.create("/comm/base/image/upload").param(Http.Param.create("type", type)
                .add("file", new File(path))).post(new Http.Cb(nowActivity()) {
                    @Override
                    public void doSuccess(Http.Result result) {
                        // An unreadable photo comes back without "ocr": its fields stay blank.
                        JSONObject ocr = result.getData().optJSONObject("ocr");
                        if (ocr == null) ocr = new JSONObject();
                        if ("dlca".equals(type)) {
                            llResult.setVisibility(View.VISIBLE);
                            dpica = result.getData().optString("url");
                            X.loadImage(ivDlca, result.getData().optString("url"));
                            tvFget.setText(ocr.optString("fget"));
                        } else if ("vlca".equals(type)) {
                            llResult.setVisibility(View.VISIBLE);
                            vpica = result.getData().optString("url");
                            X.loadImage(ivVlca, result.getData().optString("url"));
                            tvCno.setText(ocr.optString("cno"));
                        } else if ("vlcb".equals(type)) {
                            llResult.setVisibility(View.VISIBLE);
                            vpicb = result.getData().optString("url");
                            X.loadImage(ivVlcb, result.getData().optString("url"));
                            tvSeat.setText(ocr.optString("seats"));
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
        // The checks run in a fixed order and stop at the first failure, so the user sees one
        // toast at a time: pending request, then brand, model, colour and the three uploads.
        if (loadding) {
            ToastKit.showToastShort(nowActivity(), "正在请求中，请稍后再试");
            return;
        }
        if (StringUtils.isBlank(brand)) {
            ToastKit.showToastShort(nowActivity(), "请选择车辆品牌");
            return;
        }
        if (StringUtils.isBlank(model)) {
            ToastKit.showToastShort(nowActivity(), "请选择车辆型号");
            return;
        }
        if (StringUtils.isBlank(color)) {
            ToastKit.showToastShort(nowActivity(), "请选择车身颜色");
            return;
        }
        if (StringUtils.isBlank(dpica)) {
            ToastKit.showToastShort(nowActivity(), "请上传驾驶证正本");
            return;
        }
        if (StringUtils.isBlank(vpica)) {
            ToastKit.showToastShort(nowActivity(), "请上传行驶证正本");
            return;
        }
        if (StringUtils.isBlank(vpicb)) {
            ToastKit.showToastShort(nowActivity(), "请上传行驶证副本");
            return;
        }
        // 开始请求接口
        loadding = true;
        btnSubmit.setClickable(false);
        btnSubmit.setEnabled(false);
        // 设置参数
        Http.Param param = Http.Param.create();
        param.add("dpica", dpica);
        param.add("vpica", vpica);
        param.add("vpicb", vpicb);
        param.add("brand", brand);
        param.add("model", model);
        param.add("color", color);
        // seats is sent as its current int: 7 unless rb_2 was chosen or the server supplied
        // another value.
        param.add("seats", seats);
        // 请求接口
        Http.create("/app/user/auth/dvc/submit").param(param).post(new Http.Cb(nowActivity()) {
            @Override
            public void doSuccess(Http.Result result) {
                // After success the button stays disabled. The reload shows fresh data and hides
                // the button if both documents pass.
                doLoad();
            }

            @Override
            public void doError(Http.Result result, RuntimeException e) {
                // Only a failed submit re-enables the button, so the user can retry.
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

    // 选择车辆品牌
    public void toSelectBrand(View view) {
        // The current brand and model go to the picker, and its answer comes back through
        // onActivityResult under BRAND_REQUEST_CODE.
        Intent intent = new Intent(nowActivity(), CarBrandActivity.class);
        intent.putExtra("brand", brand);
        intent.putExtra("model", model);
        startActivityForResult(intent, BRAND_REQUEST_CODE);
    }

    // 选择车辆颜色
    public void toSelectColor(View view) {
        // The current colour goes to the picker, and the choice returns under COLOR_REQUEST_CODE.
        Intent intent = new Intent(nowActivity(), CarColorActivity.class);
        intent.putExtra("color", color);
        startActivityForResult(intent, COLOR_REQUEST_CODE);
    }

}
