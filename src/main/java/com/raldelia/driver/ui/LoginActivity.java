/*
 * Phone-number and SMS-code login screen. On create it binds views, prefills the last successful
 * mobile, wires field watchers and starts an XUpdate check whose parser picks the Android entry
 * from the config response. Requesting a code posts the mobile, keeps the returned vinfo token and
 * starts a countdown that blocks resending. Logging in posts vinfo, mobile and code, then saves
 * the session to SP, opens MainActivity, starts TcpService one second later and finishes. The
 * shared loadding flag keeps requests from overlapping.
 */
package com.raldelia.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldelia.driver.R;
import com.raldelia.driver.X;
import com.raldelia.driver.bean.UpdateAPKBean;
import com.raldelia.driver.kit.Http;
import com.raldelia.driver.kit.RegexpKit;
import com.raldelia.driver.kit.SP;
import com.raldelia.driver.kit.ToastKit;
import com.raldelia.driver.tcp.TcpService;
import com.raldelia.driver.utils.GsonUtil;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class LoginActivity extends AbstActivity {

	@BindView(R.id.et_mob)
	EditText etMob;

	@BindView(R.id.et_vcode)
	EditText etVcode;

	@BindView(R.id.btn_vcode)
	TextView btnVcode;

	@BindView(R.id.btn_login)
	Button btnLogin;

	@BindView(R.id.iv_clear_vcode)
	ImageView ivClearVcode;

	/**
	 * Set true before each request and cleared in doFinish. While it is true, every click handler
	 * returns early.
	 */
	boolean loadding = false;

	/**
	 * Token from the captcha response, cleared at the start of each code request. Login refuses to
	 * run while it is blank, so a code must have been requested successfully in this activity
	 * instance.
	 */
	String vinfo;

	/**
	 * Current resend countdown, replaced on each successful code request and cancelled on login
	 * and in onDestroy.
	 */
	VcodeCDT cdt;

	/**
	 * The login button is enabled only when both flags are true. Each watcher recomputes its own
	 * flag and reads the other.
	 */
	boolean mobVerify = false;
	boolean codeVerify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// Must run before initUI, which uses the bound views.
		ButterKnife.bind(nowActivity());
		initUI();
        XUpdate.newBuild(this)
                .updateUrl(com.raldelia.driver.BuildConfig.API_URL + "/app/base/info/config")
                .updateParser(new CustomUpdateParser())
                .update();
        // Opens the privacy policy, with its URL from resources, in WebViewActivity.
        findViewById(R.id.tv_pact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url",getResources().getString(R.string.privacy_rul_open));
                intent.putExtra("title","隐私政策");
                startActivity(intent);
            }
        });
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it no longer updates the button after the activity is gone.
		if (cdt != null) {
			cdt.cancel();
		}
		super.onDestroy();
	}
    /**
     * Because isAsyncParser returns false, XUpdate uses the String-returning parseJson; the
     * callback overload is left empty.
     */
    public class CustomUpdateParser implements IUpdateParser {
        /**
         * 是否异步解析
         */
        @Override
        public boolean isAsyncParser() {
            return false;
        }

        @Override
        public void parseJson(String content, IUpdateParseCallback callback) throws Exception {
        }

        /**
         * 解析json
         */
        @Override
        public UpdateEntity parseJson(String json) throws Exception {
            // A null result means no update entity.
            if (TextUtils.isEmpty(json)){
                return null;
            }
            UpdateAPKBean bean=GsonUtil.GsonToBean(json,UpdateAPKBean.class);
            if (bean!=null&&bean.getVer()!=null&&bean.getVer().size()>0){
                for (UpdateAPKBean.VerBean verBean:bean.getVer()){
                    // The first entry with tag Android and the matching type decides. For example,
                    // a server code of 12 against an installed code of 11 gives hasUpdate true,
                    // and equal codes give false.
                    if ("Android".equals(verBean.getTag())&&verBean.getType().equals("Quanmin_CJD")){
                        boolean hasUpdate = verBean.getCode()>UpdateUtils.getVersionCode(LoginActivity.this);
                        if (!hasUpdate) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("UpdateCheck", "run: 已经是最新版本，无需要更新！");
                                }
                            });
                        }
                        // The update can never be ignored by the user; whether it is forced comes
                        // from the server entry.
                        return new UpdateEntity()
                                .setHasUpdate(hasUpdate)
                                .setForce(verBean.isForce())
                                .setIsIgnorable(false)
                                .setVersionCode(verBean.getCode())
                                .setVersionName(verBean.getName())
                                .setUpdateContent(verBean.getDesc())
                                .setDownloadUrl(verBean.getUrl())
                                .setSize(14530);
                    }else if ("Android".equals(verBean.getTag())&&verBean.getType().equals("Pinke_CJD")){
                    }
                }
            }

            // Reached when the body parses but has no matching entry.
            return null;
        }
    };
	void initUI() {
		// The text is set before the watcher is attached, so no regex check runs. Any non-empty
		// saved value marks the mobile as valid.
		etMob.setText(SP.getString(this, SP.Key.LAST_USER, ""));
		if (SP.getString(this, SP.Key.LAST_USER, "").length() > 0) {
			mobVerify = true;
		}

		etMob.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mobVerify = StringUtils.isNotBlank(s) && RegexpKit.verifyMobile(s.toString());

				if (mobVerify && codeVerify) {
					btnLogin.setEnabled(true);
					btnLogin.setClickable(true);
				} else {
					btnLogin.setEnabled(false);
					btnLogin.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Caps input at 4 characters, matching the length that codeVerify requires.
		etVcode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		etVcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// "1234" passes, while "12a4" fails the parse check and "12" fails the length
				// check.
				codeVerify = StringUtils.isNotBlank(s)
						&& s.toString().length() == 4
						&& NumberUtils.isParsable(s.toString());

				if (mobVerify && codeVerify) {
					btnLogin.setEnabled(true);
					btnLogin.setClickable(true);
				} else {
					btnLogin.setEnabled(false);
					btnLogin.setClickable(false);
				}

				if (StringUtils.isNotBlank(s)) {
					ivClearVcode.setVisibility(View.VISIBLE);
				} else {
					ivClearVcode.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Clearing the text also fires the watcher, which resets codeVerify.
	 */
	public void onIvClearVcodeClick(View v) {
		if (loadding) {
			return;
		}

		etVcode.setText("");
		ivClearVcode.setVisibility(View.GONE);
		btnLogin.setEnabled(false);
		btnLogin.setClickable(false);
	}

	public void onBtnVcodeClick(View v) {
		if (loadding) {
			ToastKit.showToastShort(nowActivity(), "正在请求中，请稍后再试");
			return;
		}

		String mob = etMob.getText().toString();
		if (StringUtils.isBlank(mob)) {
			ToastKit.showToastShort(nowActivity(), "请填写正确的手机号");
			etMob.requestFocus();
			return;
		}
		if (!RegexpKit.verifyMobile(mob)) {
			ToastKit.showToastShort(nowActivity(), "请填写正确的手机号");
			etMob.requestFocus();
			return;
		}

		// The code button stays disabled until the request errors or the countdown finishes.
		loadding = true;

		btnVcode.setClickable(false);
		btnVcode.setEnabled(false);

		// Reset so a failed request leaves no token from an earlier request.
		vinfo = "";
		X.showLoading(nowActivity());

		Http
			.create("/comm/base/sms/captcha")
			.param(Http.Param.create("type", "Login")
							 .add("mob", mob))
			.post(new Http.Cb(nowActivity()) {

				@Override
				public void doSuccess(Http.Result result) {
					vinfo = result.getData().optString("vinfo");

					// When the response carries the code, it is filled in, which triggers the
					// watcher and can enable login.
					if (result.getData().has("vcode")) {
						ToastKit.showToastShort(nowActivity(), "测试环境已默认读取验证码信息");

						etVcode.setText(result.getData().optString("vcode", ""));
					}

					// limit is in seconds. For example, 60 becomes 60000 ms ticking every 1000 ms.
					// A missing limit gives 0, so the countdown ends at once and re-enables the
					// button.
					cdt = new VcodeCDT(result.getData().optInt("limit") * 1000, 1000);
					cdt.start();
				}

				@Override
				public void doError(Http.Result result, RuntimeException e) {
					btnVcode.setClickable(true);
					btnVcode.setEnabled(true);
				}

				@Override
				public void doFinish() {
					loadding = false;
					X.hideLoading();
				}
			});
	}

	public void onBtnLoginClick(View v) {
		if (loadding) {
			ToastKit.showToastShort(nowActivity(), "正在请求中，请稍后再试");
			return;
		}

		final String mob = etMob.getText().toString();
		String vcode = etVcode.getText().toString();

		if (StringUtils.isBlank(mob)) {
			ToastKit.showToastShort(nowActivity(), "请填写手机号");
			etMob.requestFocus();
			return;
		}
		if (!RegexpKit.verifyMobile(mob)) {
			ToastKit.showToastShort(nowActivity(), "请填写正确的手机号");
			etMob.requestFocus();
			return;
		}
		if (StringUtils.isBlank(vcode)) {
			ToastKit.showToastShort(nowActivity(), "请填写验证码");
			etVcode.requestFocus();
			return;
		}
		// Blank here means no code request has succeeded yet.
		if (StringUtils.isBlank(vinfo)) {
			ToastKit.showToastShort(nowActivity(), "请填写验证码");
			return;
		}

		// Only the label is reset. The code button stays disabled unless the login request fails.
		if (cdt != null) {
			cdt.cancel();
			btnVcode.setText("获取验证码");
		}

		loadding = true;

		btnLogin.setClickable(false);
		btnLogin.setEnabled(false);

		X.showLoading(nowActivity());

		Http
			.create("/app/user/mob/signin")
			.param(Http.Param.create("vinfo", vinfo)
							 .add("mob", mob)
							 .add("vcode", vcode))
			.post(new Http.Cb(nowActivity()) {

				@Override
				public void doSuccess(Http.Result result) {
					// Session values for later screens. LAST_USER is what initUI prefills on the
					// next visit.
					SP.setString(nowActivity(), SP.Key.USER_TOKEN, result.getData().optString("token"));
					SP.setString(nowActivity(), SP.Key.USER_ID, result.getData().optString("uid"));
					SP.setString(nowActivity(), SP.Key.USER_NAME, result.getData().optString("name"));
					SP.setString(nowActivity(), SP.Key.USER_AVATAR, result.getData().optString("avatar"));
					SP.setString(nowActivity(), SP.Key.USER_MOB, mob);
					SP.setString(nowActivity(), SP.Key.LAST_USER, mob);
                    X.hideLoading();

                    startActivity(new Intent(nowActivity(), MainActivity.class));

                    //启动tcp链接
					Timer timer = new Timer();
					// The TimerTask runs once, on the timer's own thread, one second after
					// scheduling, then cancels its timer.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							System.err.println("建立连接");
							startService(new Intent(getBaseContext(), TcpService.class));
							timer.cancel();
						}
					}, 1000);

					finish();
				}

				@Override
				public void doError(Http.Result result, RuntimeException e) {
					// Clearing the code afterwards fires the watcher, which disables login again
					// until a new 4-digit code is entered.
					btnVcode.setText("获取验证码");
					btnVcode.setClickable(true);
					btnVcode.setEnabled(true);

					btnLogin.setEnabled(true);
					btnLogin.setClickable(true);

					etVcode.setText("");
				}

				@Override
				public void doFinish() {
					loadding = false;
					X.hideLoading();
				}
			});
	}

	/**
	 * Drives the resend label on btnVcode and re-enables the button when time runs out.
	 */
	class VcodeCDT extends CountDownTimer {

		private VcodeCDT(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59800 ms remaining shows 59.
			btnVcode.setText(String.format("%d秒后重发", millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			btnVcode.setText("获取验证码");
			btnVcode.setClickable(true);
			btnVcode.setEnabled(true);
		}
	}
}
