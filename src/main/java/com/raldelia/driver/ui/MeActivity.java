/*
 * Shows the driver's profile screen: it parses a user JSON passed in the launching intent, fills
 * the line, phone and version labels, and wires rows for a version check, the privacy page, route
 * history, income, dialing service and logout. The version row starts an XUpdate check, and the
 * inner CustomUpdateParser reads that response. The parser picks one entry from the server's
 * version list and compares it with the installed version code. Logout posts a sign-out request,
 * and only on success does it reset stored values and open the login screen. initUI must run after
 * view binding, since every label and listener it sets uses the bound views.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.bean.UpdateAPKBean;
import com.raldelia.driver.kit.ActivityKit;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.SP;
import com.raldelia.driver.kit.ToastKit;
import com.raldelia.driver.tcp.TcpClient;
import com.raldelia.driver.utils.GsonUtil;
import com.raldelia.driver.utils.SMSUtil;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends AbstActivity {

    /**
     * Parsed once in initUI from the "user" extra; doCallService reads its "cj" object later, so
     * it must hold one by then.
     */
    JSONObject user;

    @BindView(R.id.tv_line)
    TextView tvLine;
    @BindView(R.id.tv_mob)
    TextView tvMob;
    @BindView(R.id.tv_socket)
    TextView tv_socket;
    @BindView(R.id.ll_pact)
    LinearLayout llPact;
    @BindView(R.id.ll_version)
    LinearLayout llversion;
    @BindView(R.id.tv_version)
    TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_me);
        // Binding has to happen before initUI, which writes to these fields; without it they would
        // still be null there.
        ButterKnife.bind(nowActivity());

        initUI();
    }

    void initUI() {
        try {
            // A missing "user" extra makes requireNonNull throw NullPointerException, which does
            // not reach the JSONException branch below; only malformed JSON shows the toast and
            // closes the screen.
            user = new JSONObject(Objects.requireNonNull(getIntent().getStringExtra("user")));
        } catch (JSONException e) {
            ToastKit.showToastShort(nowActivity(), "加载数据失败");
            // Returning here stops the rest of initUI, which would otherwise dereference the
            // still-null user.
            finish();
            return;
        }

        tv_version.setText("V" + SMSUtil.getVersion(MeActivity.this));
        // The user object must contain a "cj" object, or requireNonNull throws; a missing "line"
        // key gives an empty string from optString.
        tvLine.setText(Objects.requireNonNull(user.optJSONObject("cj")).optString("line"));
        tvMob.setText(SP.getString(nowActivity(), SP.Key.USER_MOB, ""));
        // The socket label is hidden on every open, and nothing in this class shows it again.
        tv_socket.setVisibility(View.GONE);
        llversion.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check runs on each tap: XUpdate fetches the config URL and passes
                        // the body to CustomUpdateParser, which decides whether an update exists.
                        XUpdate.newBuild(MeActivity.this)
                                .updateUrl(com.raldelia.driver.BuildConfig.API_URL + "/app/base/info/config")
                                .updateParser(new CustomUpdateParser())
                                .update();
                    }
                }
        );
        llPact.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(MeActivity.this, WebViewActivity.class);
                        it.putExtra("url", getResources().getString(R.string.privacy_rul_open));
                        it.putExtra("title", "隐私政策");
                        MeActivity.this.startActivity(it);
                    }
                });

    }

    public void toBack(View view) {
        finish();
    }

    public void toHistoryRoute(View view) {
        startActivity(new Intent(nowActivity(), RouteHistoryActivity.class));
    }

    public void toMineIncome(View view) {
        startActivity(new Intent(nowActivity(), AmountActivity.class));
    }

    public void doCallService(View view) {
        Intent it = new Intent(Intent.ACTION_DIAL);
        // Dials the "htel" value of the same "cj" object; ACTION_DIAL only pre-fills the number,
        // so the user still places the call.
        it.setData(Uri.parse("tel:" + Objects.requireNonNull(user.optJSONObject("cj")).optString("htel")));
        startActivity(it);
    }

    public void doLogout(View view) {
        // Nothing is sent until the dialog's confirm listener fires; the sign-out POST then runs,
        // and local state is reset only in doSuccess.
        X.showAlertDialog(nowActivity(), "提示", "是否注销当前用户", (dialog, which) -> Http.create("/app/user/mob/signout")
                .post(new Http.Cb(nowActivity()) {
                    @Override
                    public void doSuccess(Http.Result r) {
                        // The mobile value is read before SP.clear and written back under
                        // LAST_USER afterwards; swapping these two steps would read it after the
                        // clear.
                        String mob = SP.getString(context, SP.Key.USER_MOB, "");

                        SP.clear(context);
                        SP.setString(context, SP.Key.LAST_USER, mob);

                        ActivityKit.clear();

                        MeActivity.this.startActivity(new Intent(MeActivity.this.nowActivity(), LoginActivity.class));
                        TcpClient.close();
                    }
                }));
    }


    /**
     * Synchronous parser for the version-check response; isAsyncParser returns false, so XUpdate
     * calls the single-argument parseJson.
     */
    public class CustomUpdateParser implements IUpdateParser {

        @Override
        public void parseJson(String json, IUpdateParseCallback callback) throws Exception {
        }

        /**
         * 解析json返回更新实体类
         *
         * @param json 后台返回的json数据
         * @return 更新实体类
         * @throws Exception 解析异常
         */
        @Override
        public UpdateEntity parseJson(String json) throws Exception {
            // Returns null for an empty body, a null bean, an empty version list or no matching
            // entry, so no update entity is produced in those cases.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            UpdateAPKBean softUpdateBean = GsonUtil.GsonToBean(json, UpdateAPKBean.class);
            if (softUpdateBean != null) {
                List<UpdateAPKBean.VerBean> ver = softUpdateBean.getVer();
                if (ver != null && ver.size() > 0) {
                    for (UpdateAPKBean.VerBean softVersion : ver) {
                        // Only the first entry tagged "Android" with the expected type is used;
                        // any later match is never reached because this branch returns.
                        if ("Android".equals(softVersion.getTag())) {
                            if (softVersion.getType().equals("Quanmin_CJD")) {
                                // Strictly greater: server code 12 against installed 11 gives
                                // true, while equal codes 11 and 11 give false.
                                boolean hasUpdate = softVersion.getCode() > UpdateUtils.getVersionCode(MeActivity.this);
                                if (!hasUpdate) {
                                    // When nothing newer exists the toast goes through
                                    // runOnUiThread, and the entity below is still returned with
                                    // hasUpdate false.
                                    MeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastKit.showToastLong(MeActivity.this, "已经是最新版本，无需要更新！");
                                        }
                                    });
                                }
                                // The size sent to the update dialog is fixed, not read from the server.
                                return new UpdateEntity()
                                        .setHasUpdate(hasUpdate)
                                        .setForce(softVersion.isForce())
                                        .setIsIgnorable(false)
                                        .setVersionCode(softVersion.getCode())
                                        .setVersionName(softVersion.getName())
                                        .setUpdateContent(softVersion.getDesc())
                                        .setDownloadUrl(softVersion.getUrl())
                                        .setSize(14530L);
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * @return 是否执行异步解析
         */
        @Override
        public boolean isAsyncParser() {
            return false;
        }

    }
}
