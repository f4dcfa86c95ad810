/*
 * Resets a forgotten password in two steps shown as two tabs of one radio group: the first panel
 * takes the phone number and an SMS code, the second takes the new password twice. sendYanZheng
 * requests an SMS, and nextStep asks the server to verify the code. Only a successful verification
 * checks the second radio button, whose listener swaps the visible panel. commitForgetPwd then
 * sends the phone, the new password and the same code. All three requests share one callback keyed
 * by what codes 2, 3 and 4, and after a send a Timer ticks each second so a Handler counts the
 * resend button down from 120.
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

/**
 * 
 * @ClassName: UserForgetPwdActivity
 * @Description:忘记密码的页面
 */

public class UserForgetPwdActivity extends AymActivity {
	@ViewInject(id = R.id.the_forget_ll11)
	private LinearLayout s_linerlayout;
	@ViewInject(id = R.id.the_forget_ll12)
	private LinearLayout s_linerlayout1;
	// 忘记密码的filedier
	@ViewInject(click = "nextStep", id = R.id.the_forget_SubmitData)
	private Button so_bt_nextstep;
	@ViewInject(id = R.id.the_forget_telephone)
	private EditText so_et_uphone;
	@ViewInject(id = R.id.the_forget_verificationcode2)
	private EditText so_et_uyanzheng;
	@ViewInject(click = "sendYanZheng", id = R.id.the_forget_codebuttons)
	private Button so_ib_sendyanzheng;

	// 下一步修改密码的Field
	@ViewInject(click = "commitForgetPwd", id = R.id.the_forget_SubmitData1)
	private Button st_bt_config;
	@ViewInject(id = R.id.the_forget_password)
	private EditText st_et_newpwd;
	@ViewInject(id = R.id.the_forget_confirmpassword)
	private EditText st_et_renpwd;
	// 验证选项框
	@ViewInject(id = R.id.the_forgetpassword_comfirm)
	private RadioButton user_rb_mobile;
	@ViewInject(id = R.id.the_forgetpassword_dentity)
	private RadioButton user_rb_dentity;

	@ViewInject(id = R.id.the_forgetpassword_rg)
	private RadioGroup user_rg_rg;
	/**
	 * what_flushTime is the tick message posted by FulshTime; the other three route server
	 * responses in callBack.
	 */
	private final int what_flushTime = 1;
	private final int what_sendMsg = 2;
	private final int what_yanZhengCode = 3;
	private final int what_fogetUserPwd = 4;
	// 验证码
	private String yanzhenma;
	/**
	 * Seconds left before the resend button is enabled again; reset to 120 on each successful
	 * send.
	 */
	private int yanzhenmakeyongmiao = 120;
	/**
	 * Created in onCreate and again in callBack when null; the Handler cancels and nulls it when
	 * the countdown ends, and onDestroy cancels it so no ticks arrive after the page is gone.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget_password);
		initActivityTitle(R.string.u_f_p_title, true);
		// Start on the phone and code panel; the password panel stays hidden until verification
		// succeeds.
		s_linerlayout.setVisibility(View.VISIBLE);
		s_linerlayout1.setVisibility(View.GONE);
		timer = new Timer();
		// The listener is attached before user_rb_mobile is checked, so if checking it changes the
		// state, the listener applies the first tab's colours and background.
		user_rg_rg.setOnCheckedChangeListener(listener);
		so_ib_sendyanzheng.setEnabled(true);
		user_rb_mobile.setChecked(true);
	}

	/**
	 * 页面销毁
	 */
	@Override
	protected void onDestroy() {
		// 页面销毁时关闭定时器
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void sendYanZheng(View v) {
		// Only emptiness is checked here; anything else about the number is left to the server.
		if (TextUtils.isEmpty(so_et_uphone.getText().toString())) {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		} else if (TextUtils.isEmpty(so_et_uphone.getText().toString())) {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		} else {
			// 发送短信
			getData_sendMsg(so_et_uphone.getText().toString());
		}
	}

	/**
	 * 下一步确定处理
	 * 
	 * @param v
	 */
	public void nextStep(View v) {
		if (TextUtils.isEmpty(so_et_uphone.getText().toString())) {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		} else if (TextUtils.isEmpty(so_et_uyanzheng.getText().toString())) {
			toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
		} else {
			// 验证码由服务器验证
			getData_yanZhengCode(so_et_uphone.getText().toString(), so_et_uyanzheng.getText().toString());
		}
	}

	/**
	 * 忘记密码下一步的确定 处理
	 * 
	 * @param v
	 */
	public void commitForgetPwd(View v) {
		if (TextUtils.isEmpty(st_et_newpwd.getText().toString())) {
			toast.showToast(R.string.u_p_u_alerm_pwd);
		} else if (TextUtils.isEmpty(st_et_renpwd.getText().toString())) {
			toast.showToast(R.string.u_p_u_alerm_pwd);
		} else if (!st_et_newpwd.getText().toString().equals(st_et_renpwd.getText().toString())) {
			toast.showToast(R.string.u_p_u_alerm_renpwd);
		} else {
			// Length counts the characters in each field, so "abc12" (5) is refused and "abc123"
			// (6) is accepted; both fields already match here.
			if (st_et_newpwd.length() < 6 || st_et_renpwd.length() < 6) {
				toast.showToast("密码" + getString(R.string.user_reg_numbershort));
			} else {
				// The phone is read from the first panel's field, which keeps its text while
				// hidden.
				getData_fogetUserPwd(so_et_uphone.getText().toString(), st_et_newpwd.getText().toString());
			}
		}
	}

	/**
	 * 选项卡监听事件
	 */
	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Fires both when the user taps a tab and when code checks a button, as after a
			// successful verification.
			switch (checkedId) {
			case R.id.the_forgetpassword_comfirm:
				s_linerlayout.setVisibility(View.VISIBLE);
				s_linerlayout1.setVisibility(View.GONE);
				user_rb_mobile.setTextColor(Color.BLACK);
				user_rb_dentity.setTextColor(getResources().getColor(R.color.textcolorgray2));
				user_rg_rg.setBackgroundResource(R.drawable.forgetpassword_b1);
				break;

			case R.id.the_forgetpassword_dentity:
				s_linerlayout.setVisibility(View.GONE);
				s_linerlayout1.setVisibility(View.VISIBLE);
				user_rb_mobile.setTextColor(getResources().getColor(R.color.textcolorgray2));
				user_rb_dentity.setTextColor(Color.BLACK);
				user_rg_rg.setBackgroundResource(R.drawable.forgetpassword_b2);
				break;

			default:
				break;

			}
		}
	};

	/********************************** 网络请求 ************************************************************/
	/**
	 * 发送短信
	 * 
	 * @param mobile
	 */
	private void getData_sendMsg(String mobile) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("phone", mobile);
		GetDataQueue entity = new GetDataQueue();
		entity.setActionName("/UserWebService.asmx/SendMessage");
		entity.setCallBack(callBack);
		entity.setParamsNoJson(params);
		entity.setWhat(what_sendMsg);
		getDataUtil.getData(entity);
	}

	/**
	 * 验证验证码
	 */
	private void getData_yanZhengCode(String mobile, String code) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("Phone", mobile);
		params.put("code", code);
		GetDataQueue entity = new GetDataQueue();
		entity.setActionName("/UserWebService.asmx/YanzhengCode");
		entity.setCallBack(callBack);
		entity.setParamsNoJson(params);
		entity.setWhat(what_yanZhengCode);
		getDataUtil.getData(entity);
	}

	/**
	 * 找回密码
	 */
	private void getData_fogetUserPwd(String mobile, String newPwd) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("Phone", mobile);
		// The code from the first panel is sent again along with the new password.
		params.put("passWrod", newPwd);
		params.put("code", so_et_uyanzheng.getText().toString());
		GetDataQueue entity = new GetDataQueue();
		entity.setActionName("/UserWebService.asmx/UpdatepasswordByphotoanduserName");
		entity.setCallBack(callBack);
		entity.setParamsNoJson(params);
		entity.setWhat(what_fogetUserPwd);
		getDataUtil.getData(entity);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// When isOkAndCodeIsNot1 fails, only verify and reset responses show the server's
				// Msg here; a refused SMS request shows nothing more from this method.
				if (ShowGetDataError.isOkAndCodeIsNot1(UserForgetPwdActivity.this, entity.getInfo())) {
					if (what_sendMsg == entity.what) {
						if (timer == null)
							timer = new Timer();
						// The first tick comes after 1 s, then every 1 s; each tick posts
						// what_flushTime to handler, so the button is updated on the main thread.
						timer.schedule(new FulshTime(), 1000, 1000);

						yanzhenmakeyongmiao = 120;
						so_ib_sendyanzheng.setText(yanzhenmakeyongmiao + "s");
						so_ib_sendyanzheng.setEnabled(false);
						List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),
								"Info");
						// An empty Info list is shown as a network error, although the countdown
						// has already started above.
						if (list.size() == 0) {
							ShowGetDataError.showNetError(UserForgetPwdActivity.this);
						} else {
							JsonMap<String, Object> success = list.get(0);
							yaznhengmaResult(success);

						}
					} else if (what_fogetUserPwd == entity.what) {
						// 关闭当前的页面
						UserForgetPwdActivity.this.finish();
					} else if (what_yanZhengCode == entity.what) {
						// Checking the second tab triggers the listener, which hides the phone
						// panel and shows the password panel.
						user_rb_dentity.setChecked(true);
					}
				} else if (what_yanZhengCode == entity.what) {
					toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" }));
				} else if (what_fogetUserPwd == entity.what) {
					toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" }));
				}
			} else {
				ShowGetDataError.showNetError(UserForgetPwdActivity.this);
			}
			// 关闭等待
			loadingToast.dismiss();
		}

		private void yaznhengmaResult(JsonMap<String, Object> success) {
			// Stores the Code value from the first Info entry of the SMS response.
			yanzhenma = success.getStringNoNull("Code");
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Each tick lowers the count by one, so from 120 the button reads 119s, 118s and so
			// on; at 0 it shows the send text, is enabled again, and the timer is cancelled and
			// set to null so the next send creates a fresh one.
			yanzhenmakeyongmiao--;
			if (yanzhenmakeyongmiao <= 0) {
				so_ib_sendyanzheng.setText(R.string.user_reg_tv_send);
				so_ib_sendyanzheng.setEnabled(true);
				timer.cancel();
				timer = null;
			} else {
				so_ib_sendyanzheng.setText(yanzhenmakeyongmiao + "s");
			}
		};
	};

	private class FulshTime extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only posts a message instead of
			// touching views.
			handler.sendEmptyMessage(what_flushTime);
		}
	}
}
