/*
 * Shows the member's review state for three items and opens the screen for each one. doLoad
 * fetches /app/base/info/member on create and on every resume, and stores the result in user.
 * initUI then turns the ida, driver and ins strings into a label and a color for each row, and
 * decides whether rlState is shown. The back row does not just finish: it calls SP.clear and
 * starts LoginActivity.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.SP;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AuthInfoActivity extends AbstActivity {

  @BindView(R.id.tv_idc_state)TextView tvIdcState;
  @BindView(R.id.tv_dvc_state)TextView tvDvcState;
  @BindView(R.id.tv_ins_state)TextView tvInsState;
  @BindView(R.id.rl_back)RelativeLayout rl_back;
  @BindView(R.id.rl_state) RelativeLayout rlState;
  /**
   * Null until the first doSuccess; initUI reads it without a check, so initUI runs only from
   * there.
   */
  JSONObject user;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auth_info);
    // Must follow setContentView, since the bound views are looked up in the inflated layout.
    ButterKnife.bind(nowActivity());
    this.doLoad();
    // After SP.clear this closes the screen and starts LoginActivity, so leaving here lands on
    // login instead of the previous screen.
    rl_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SP.clear(AuthInfoActivity.this);
        Intent intent = new Intent(AuthInfoActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloading here refreshes the rows after returning from one of the three audit screens opened
    // below.
    this.doLoad();
  }

  void doLoad() {
    X.showLoading(nowActivity(), "正在更新数据...");
    Http
        .create("/app/base/info/member")
        .get(new Http.Cb(nowActivity()) {
          @Override
          public void doSuccess(Http.Result rst) {
            X.hideLoading();
            user = rst.getData();
            initUI();
          }
          @Override
          public void doFinish() {
            X.hideLoading();
          }
        });
  }

  void initUI() {
    // Each key maps None, Pass, Reject and Wait to its own text and color. A missing key reads as
    // None through the default, and any other value leaves the row unchanged.
    if (user.optString("ida", "None").equals("None")) {
      tvIdcState.setText("未认证");
      tvIdcState.setTextColor(getResources().getColor(R.color.auditNone));
    } else if (user.optString("ida", "None").equals("Pass")) {
      tvIdcState.setText("已认证");
      tvIdcState.setTextColor(getResources().getColor(R.color.auditPass));
    } else if (user.optString("ida", "None").equals("Reject")) {
      tvIdcState.setText("未通过");
      tvIdcState.setTextColor(getResources().getColor(R.color.auditReject));
    } else if (user.optString("ida", "None").equals("Wait")) {
      tvIdcState.setText("认证中");
      tvIdcState.setTextColor(getResources().getColor(R.color.auditWait));
    }

    if (user.optString("driver", "None").equals("None")) {
      tvDvcState.setText("未认证");
      tvDvcState.setTextColor(getResources().getColor(R.color.auditNone));
    } else if (user.optString("driver", "None").equals("Pass")) {
      tvDvcState.setText("已认证");
      tvDvcState.setTextColor(getResources().getColor(R.color.auditPass));
    } else if (user.optString("driver", "None").equals("Reject")) {
      tvDvcState.setText("未通过");
      tvDvcState.setTextColor(getResources().getColor(R.color.auditReject));
    } else if (user.optString("driver", "None").equals("Wait")) {
      tvDvcState.setText("认证中");
      tvDvcState.setTextColor(getResources().getColor(R.color.auditWait));
    }

    if (user.optString("ins", "None").equals("None")) {
      tvInsState.setText("未认证");
      tvInsState.setTextColor(getResources().getColor(R.color.auditNone));
    } else if (user.optString("ins", "None").equals("Pass")) {
      tvInsState.setText("已认证");
      tvInsState.setTextColor(getResources().getColor(R.color.auditPass));
    } else if (user.optString("ins", "None").equals("Reject")) {
      tvInsState.setText("未通过");
      tvInsState.setTextColor(getResources().getColor(R.color.auditReject));
    } else if (user.optString("ins", "None").equals("Wait")) {
      tvInsState.setText("认证中");
      tvInsState.setTextColor(getResources().getColor(R.color.auditWait));
    } else if (user.optString("ins", "None").equals("Expire")) {
      tvInsState.setText("已过期");
      tvInsState.setTextColor(getResources().getColor(R.color.auditExpire));
    }

    // && binds before ||, so rlState is hidden when cj has a non-blank lid, or when ida or driver
    // is not Pass. ida=Pass, driver=Pass and no cj gives VISIBLE; ida=Pass with driver=Wait gives
    // GONE.
    if (user.optJSONObject("cj") != null && !StringUtils.isBlank(Objects.requireNonNull(user.optJSONObject("cj")).optString("lid")) ||
        !user.optString("ida", "None").equals("Pass") || !user.optString("driver", "None").equals("Pass")) {
      rlState.setVisibility(View.GONE);
    } else {
      rlState.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The single View parameter is the form that layout onClick handlers take. Changes made in the
   * opened screen show up here through onResume.
   */
  public void toIdcAudit(View view) {
    Intent i = new Intent(this, AuthIdcActivity.class);
    startActivity(i);
  }

  public void toDvcAudit(View view) {
    Intent i = new Intent(this, AuthDvcActivity.class);
    startActivity(i);
  }

  public void toInsAudit(View view) {
    Intent i = new Intent(this, AuthInsActivity.class);
    startActivity(i);
  }
}
