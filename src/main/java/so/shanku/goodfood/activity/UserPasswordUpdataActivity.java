/*
 * Password change screen with two panes switched by a radio group. The phone pane sends and checks
 * a verification code, and the password pane takes the old, new and confirm passwords. onCreate
 * shows the phone pane and fetches the current user's name and phone to fill the fields used by
 * the code requests. All four web service calls share one callback and are told apart by the what
 * value set on each queue. A successful send starts a 120-second countdown on the send button. A
 * correct code switches to the password pane, and a successful update shows the server message and
 * closes the screen.
 */
package so.shanku.goodfood.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

public class UserPasswordUpdataActivity extends AymActivity {
	/**
	 * These are request tags compared with entity.what in the shared callback. The handler treats
	 * every message it gets as one countdown tick and does not check what.
	 */
	private final int what_flushTime = 1;
	private final int what_sendMsg = 2;
	private final int what_yanZhengCode = 3;
	private final int what_fogetUserPwd = 4;
	private final int what_getUserInfo = 5;
	/** 验证码 */
	private String yanzhenma;
	/** 验证码剩余秒 */
	private int yanzhenmakeyongmiao = 120;
	/** 定时器 */
	private Timer timer;

	/** 用户名称 */
	@ViewInject(id = R.id.forget1_et_uname)
	private TextView so_et_uname;
	/** 用户手机 */
	@ViewInject(id = R.id.forget1_et_uphone)
	private TextView so_et_uphone;
	/** 用户验证 */
	@ViewInject(id = R.id.forget1_et_uyanzheng)
	private EditText so_et_uyanzheng;
	/** 验证码 */
	@ViewInject(id = R.id.forget1_ib_sentyanzheng, click = "sendYanZheng")
	private Button user_bt_code;
	/** 下一步 */
	@ViewInject(id = R.id.forget1_bt_config, click = "nextStep")
	private Button so_bt_nextstep;
	/** 旧密码 */
	@ViewInject(id = R.id.forget1_et_oldpwd)
	private EditText st_et_oldpwd;
	/** 新密码 */
	@ViewInject(id = R.id.forget1_et_newpwd)
	private EditText st_et_newpwd;
	/** 确认密码 */
	@ViewInject(id = R.id.forget1_confirmpassword)
	private EditText st_et_renpwd;
	/** 提交修改密码 */
	@ViewInject(id = R.id.forget1_SubmitData1, click = "commitForgetPwd")
	private Button st_bt_config;
	//切换旧密码区域和验证码的RadioButton.
	@ViewInject(id=R.id.forgetpassword1_comfirm)
	private RadioButton user_rb_mobile;
	//切换旧密码区域和验证码的RadioButton.
	@ViewInject(id=R.id.forgetpassword1_password)
	private RadioButton user_rb_dentity;
	//切换旧密码区域和验证码的RG.
		@ViewInject(id=R.id.forgetpassword1_rg)
		private RadioGroup user_rg_rg;
	//验证码的区域的ll.
		@ViewInject(id=R.id.forget1_ll11)
		private LinearLayout user_ll_moile;
		//旧密码的区域的ll.
				@ViewInject(id=R.id.forget1_ll12)
				private LinearLayout user_ll_confirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_updata_password);
		initActivityTitle(R.string.u_p_u_title, true);
		// The listener is attached before setChecked, so checking the mobile button runs it and
		// sets up the phone pane's visibility and colours.
		user_rg_rg.setOnCheckedChangeListener(listener);
		timer = new Timer();
		user_rb_mobile.setChecked(true);
		user_bt_code.setEnabled(true);
		getData_userInfo();
	}
	
	/**
	 * 获取用户信息
	 */
	private void getData_userInfo() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		// Looks the user up by the id the application object holds, which the login screen set
		// from the server's UserName.
		params.put("userName", getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetUserInfoByuserName");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getUserInfo);
		getDataUtil.getData(queue);
	}
	
	private void flustUserInfo(JsonMap<String, Object> info) {
		// This reply uses lower-case keys userName and phone, unlike the login reply's UserName
		// and Phone.
		String username = info.getStringNoNull("userName");
		String phone = info.getStringNoNull("phone");
		so_et_uname.setText(username);
		so_et_uphone.setText(phone);
	}

	/**
	 * 用于重置验证码时间和重新发送的计时器
	 */
	private class FulshTime extends TimerTask {

		@Override
		public void run() {
			// The TimerTask runs on the timer's own thread, so it only forwards the tick to the
			// Handler, which updates the button on the main thread.
			handler.sendEmptyMessage(what_flushTime);
		}
	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Visibility, text colour and group background all switch together: the selected side
			// is black and the other gray.
			switch (checkedId) {
			case R.id.forgetpassword1_comfirm: {
				user_ll_moile.setVisibility(View.VISIBLE);
				user_ll_confirm.setVisibility(View.GONE);
				user_rb_mobile.setTextColor(Color.BLACK);
				user_rb_dentity.setTextColor(getResources().getColor(R.color.textcolorgray2));
				user_rg_rg.setBackgroundResource(R.drawable.forgetpassword_b1);
				break;
			}
			case R.id.forgetpassword1_password: {
				user_ll_moile.setVisibility(View.GONE);
				user_ll_confirm.setVisibility(View.VISIBLE);
				user_rb_mobile.setTextColor(getResources().getColor(R.color.textcolorgray2));
				user_rb_dentity.setTextColor(Color.BLACK);
				user_rg_rg.setBackgroundResource(R.drawable.forgetpassword_b2);
				break;
			}
			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from reaching the handler after the screen is gone. timer
		// may already be null if a countdown has finished.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * 发送验证码事件
	 * 
	 * @param v
	 */
	public void sendYanZheng(View v) {
		// These fields are filled from the fetched user info, so they stay empty if that fetch
		// fails or returns no record.
		if (!TextUtils.isEmpty(so_et_uname.getText().toString())
				&& !TextUtils.isEmpty(so_et_uphone.getText().toString())) {
			getData_sendMsg(so_et_uname.getText().toString(), so_et_uphone
					.getText().toString());
		} else {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		}
	}

	/**
	 * 下一步事件
	 * 
	 * @param v
	 */
	public void nextStep(View v) {
		if (!TextUtils.isEmpty(so_et_uname.getText().toString())
				&& !TextUtils.isEmpty(so_et_uphone.getText().toString())) {
			// The entered code is sent to the server along with the name and phone, and the server
			// does the checking.
			if (TextUtils.isEmpty(so_et_uyanzheng.getText().toString())) {
				toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
			} else {
				getData_yanZhengCode(so_et_uname.getText().toString(),
						so_et_uyanzheng.getText().toString(), so_et_uphone
								.getText().toString());
			}
		} else {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		}
	}

	/**
	 * 更改密码提交事件
	 * 
	 * @param v
	 */
	public void commitForgetPwd(View v) {
		// Checks run in this order: old and new are non-empty, then new and confirm are at least 6
		// characters, then the trimmed confirm is non-empty and equals the trimmed new. For
		// example, "abc123" in both passes, while "abc12" stops at the length check.
		if (!TextUtils.isEmpty(st_et_oldpwd.getText().toString())
				&& !TextUtils.isEmpty(st_et_newpwd.getText().toString())) {
			if (st_et_newpwd.length() >= 6 && st_et_renpwd.length() >= 6) {
				if (!TextUtils.isEmpty(st_et_renpwd.getText().toString().trim())
						&& st_et_newpwd.getText().toString().trim()
								.equals(st_et_renpwd.getText().toString().trim())) {
					// The account sent is the stored user id rather than the name shown on screen.
					getData_fogetUserPwd(getMyApplication().getUserIdNoNull(), st_et_oldpwd.getText().toString(), st_et_newpwd.getText().toString());
				} else {
					toast.showToast(R.string.u_p_u_alerm_renpwd);
				}
			} else {
				toast.showToast("密码" + getString(R.string.user_reg_numbershort));
			}
		} else {
			toast.showToast(R.string.u_p_u_alerm_pwd);
		}
	}

	/**
	 * 发送验证码
	 * 
	 * @param uname
	 *            用户名
	 * @param shouji
	 *            手机
	 */
	private void getData_sendMsg(String uname, String shouji) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", uname);
		params.put("phone", shouji);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SendMessagePasswrod");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_sendMsg);
		getDataUtil.getData(queue);
	}

	/**
	 * 比较验证码
	 * 
	 * @param uname
	 *            用户名
	 * @param code
	 *            验证码
	 * @param shouji
	 *            手机
	 */
	private void getData_yanZhengCode(String uname, String code, String shouji) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", uname);
		params.put("phone", shouji);
		params.put("code", code);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SubmitPassWrod");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_yanZhengCode);
		getDataUtil.getData(queue);
	}

	/**
	 * 更改密码
	 * 
	 * @param uname
	 *            用户名
	 * @param oldpwd
	 *            旧密码
	 * @param newpwd
	 *            新密码
	 */
	private void getData_fogetUserPwd(String uname, String oldpwd, String newpwd) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", uname);
		params.put("passWrod", oldpwd);
		params.put("xinpassWrod", newpwd);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdateUserPassword");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_fogetUserPwd);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// A failed request shows the network error. A reply that isOkAndCodeIsNot1 rejects
			// gets no further handling here. In every case the loader is dismissed at the end.
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(
						UserPasswordUpdataActivity.this, entity.getInfo())) {
					if (entity.what == what_getUserInfo) {
						List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						// An empty Info array is reported as a network error, and the name and
						// phone fields stay blank.
						if (list.size() == 0) {
							ShowGetDataError.showNetError(UserPasswordUpdataActivity.this);
						} else {
							JsonMap<String, Object> info = list.get(0);
							flustUserInfo(info);
						}
					} else if (entity.what == what_sendMsg) {
						// timer is null after an earlier countdown ended, so it is recreated here.
						// While a countdown runs, the send button stays disabled.
						if (timer == null) {
							timer = new Timer();
						}
						// The first tick comes after one second and then every second. Starting
						// from 120, the button reads 120s, 119s and so on down to 1s, then
						// re-enables on the 120th tick.
						timer.schedule(new FulshTime(), 1000, 1000);
						yanzhenmakeyongmiao = 120;
						user_bt_code.setText(yanzhenmakeyongmiao + "s");
						user_bt_code.setEnabled(false);
					} else if (entity.what == what_fogetUserPwd) {
						// The reply's Msg attribute is shown as the toast text before the screen
						// closes.
						toast.showToast(JsonParseHelper.getAttribute(
								entity.getInfo(), new String[] { "Msg" }));
						finish();
					} else if (entity.what == what_yanZhengCode) {
						// A passed code moves the user to the password pane, the same state the
						// radio listener sets for that button.
						user_rb_dentity.setChecked(true);
						user_ll_moile.setVisibility(View.GONE);
						user_ll_confirm.setVisibility(View.VISIBLE);
					}

				}
			} else {
				ShowGetDataError.showNetError(UserPasswordUpdataActivity.this);
			}
			loadingToast.dismiss();
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick lowers the counter. At zero it restores the send label, re-enables the
			// button, and cancels and drops the timer so the next send builds a new one.
			yanzhenmakeyongmiao--;
			if (yanzhenmakeyongmiao <= 0) {
				user_bt_code.setText(R.string.user_reg_tv_send);
				user_bt_code.setEnabled(true);
				timer.cancel();
				timer = null;
			} else {
				user_bt_code.setText(yanzhenmakeyongmiao + "s");
			}
		};
	};
}
