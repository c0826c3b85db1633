/*
 * Collects an insurance expiry date and a policy photo and posts both to
 * /app/user/auth/ins/bins/submit. The photo is chosen through ImageSelectorKit and uploaded at
 * once by doUpload, and only the returned url is kept in pic; the date picker fills expire.
 * doSubmit refuses to send until both are non-blank. loadding and the disabled button keep out a
 * second submit while one is pending.
 */
package com.raldelia.driver.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.ImageSelectorKit;
import com.raldelia.driver.kit.ToastKit;

import java.io.File;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class AuthInsActivity extends AbstActivity {

  /**
   * True from the moment a submit is sent until its doFinish runs.
   */
  boolean loadding = false;
  @BindView(R.id.container)View container;
  @BindView(R.id.tv_date) TextView tvDate;
  @BindView(R.id.btn_submit) Button btnSubmit;
  @BindView(R.id.iv_insa) ImageView ivInsa;

  /**
   * Created on the first image tap, so it stays null until then and onActivityResult skips it.
   */
  ImageSelectorKit imageSelector;
  String pic = "";
  String expire = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auth_ins);
    ButterKnife.bind(nowActivity());
    initUI();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results are forwarded so the selector can hand the picked path to doUpload.
    if (imageSelector != null) {
      imageSelector.onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  void initUI() {
    doLoad();
    ivInsa.setOnClickListener(v -> {
      // A new selector replaces the old one on each tap.
      imageSelector = ImageSelectorKit.create(nowActivity(), (path) ->
          AuthInsActivity.this.doUpload(path));
      imageSelector.show();
    });
  }

  public void toBack(View view) {
    finish();
  }

  public void toSelectDate(View view) {
    Calendar calendar = Calendar.getInstance();
    // Calendar months are zero-based and DatePickerDialog passes them the same way, so day 5 of
    // month index 2 formats as yyyy-03-05.
    DatePickerDialog dialog = new DatePickerDialog(nowActivity(), (dp, y, m, d) -> {
      calendar.set(Calendar.YEAR, y);
      calendar.set(Calendar.MONTH, m);
      calendar.set(Calendar.DATE, d);
      expire = DateFormatUtils.format(calendar.getTime(),
          "yyyy-MM-dd");
      tvDate.setText(expire);
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    dialog.show();
  }

  void doLoad() {
    X.showLoading(nowActivity(), "正在请求数据...");
    Http.create("/app/user/auth/ins/info")
        .get(new Http.Cb(nowActivity()) {
          @Override
          public void doSuccess(Http.Result rst) {
            rst.getData().optJSONObject("car");
            rst.getData().optJSONObject("bins");
            // The container becomes visible only after a successful load.
            container.setVisibility(View.VISIBLE);
          }
          @Override
          public void doFinish() {
            X.hideLoading();
          }
        });
  }

  void doUpload(String file) {
    X.showLoading(nowActivity(), "正在识别证件");
    Http.create("/comm/base/image/upload")
        .param(Http.Param.create("type", "img").add("file", new File(file)))
        .post(new Http.Cb(nowActivity()) {
          @Override
          public void doSuccess(Http.Result rst) {
            // Only the url from the upload response is submitted later; the local file path is
            // not.
            pic = rst.getData().optString("url");
            X.loadImage(ivInsa, pic);
          }
          @Override
          public void doFinish() {
            X.hideLoading();
          }
        });
  }

  public void doSubmit(View view) {
    if (loadding) {
      ToastKit.showToastShort(nowActivity(), "正在请求中，请稍后再试");
      return;
    }
    if (StringUtils.isBlank(expire)) {
      ToastKit.showToastShort(nowActivity(), "请选择保险到期时间");
      return;
    }
    if (StringUtils.isBlank(pic)) {
      ToastKit.showToastShort(nowActivity(), "请上传保单照片");
      return;
    }
    // Set before the request so that taps during it hit the first check.
    loadding = true;
    btnSubmit.setClickable(false);
    btnSubmit.setEnabled(false);
    Http.Param param = Http.Param.create();
    param.add("pic", pic);
    param.add("expire", expire);
    Http.create("/app/user/auth/ins/bins/submit")
        .param(param)
        .post(new Http.Cb(nowActivity()) {
          @Override
          public void doSuccess(Http.Result rst) {
            // After success the button stays disabled and the screen reloads; only doError
            // re-enables it.
            doLoad();
          }
          @Override
          public void doError(Http.Result rst, RuntimeException err) {
            btnSubmit.setEnabled(true);
            btnSubmit.setClickable(true);
          }
          @Override
          public void doFinish() {
            loadding = false;
            X.hideLoading();
          }
        });
  }
}
