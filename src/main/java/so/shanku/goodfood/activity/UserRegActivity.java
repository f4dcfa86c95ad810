/*
 * Registers a user in two steps, then logs them in. In step one the user enters a phone number and
 * asks for an SMS code. The phone and code are then checked by the server. On success the radio
 * group switches to the account panel, where name and password are entered and sent together with
 * the stored phone and code. One callback handles every request by its what code. A successful
 * registration starts a login, and a successful login saves the user in the application and in
 * SharedPreferences, then finishes with RESULT_OK. A Timer ticks once a second and posts to a
 * Handler, which counts the send button down from 120.
 */
package so.shanku.goodfood.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import so.shanku.goodfood.util.StringUtil;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

/**
 * 我的注册
 * 注册成功后再进行登陆，登陆成功返回上一个页面。
 * */
public class UserRegActivity extends AymActivity {
	private final String TAG = getClass().getSimpleName();
	@ViewInject(id = R.id.forget_telephone) private EditText user_et_mobile;
	@ViewInject(id = R.id.forget_newpassword) private EditText user_et_name;
	@ViewInject(id = R.id.forget_password) private EditText user_et_password;
	@ViewInject(id = R.id.forget_confirmpassword) private EditText user_et_confirmpassword;
	@ViewInject(id = R.id.forget_verificationcode2) private EditText user_et_code;
	@ViewInject(id = R.id.forget_ll11) private LinearLayout user_ll_moile;
	@ViewInject(id = R.id.forget_ll12) private LinearLayout user_ll_confirm;
	@ViewInject(id = R.id.forget_codebuttons) private Button user_bt_code;
	@ViewInject(id = R.id.forgetpassword_comfirm) private RadioButton user_rb_mobile;
	@ViewInject(id = R.id.forgetpassword_password) private RadioButton user_rb_dentity;
	@ViewInject(id = R.id.forgetpassword_rg) private RadioGroup user_rg_rg;
	private String et_mobile, et_code, et_name, et_password, et_confirmpassword;
	private String yanzhenma; 	//服务器随机生成的验证码
	/**
	 * Seconds left before the send button is enabled again; reset to 120 on each successful send
	 * and decremented by the handler.
	 */
	private int yanzhenmakeyongmiao = 120; 	//验证码的可用时间
	private final int what_flushTime = 3;
	private String code = ""; 
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_reg1);
		initActivityTitle(R.string.user_reg_title, true);
		user_rg_rg.setOnCheckedChangeListener(listener);
		// Created here, then cancelled and nulled when a countdown ends; the send callback creates
		// a new one when needed.
		timer = new Timer();
		user_rb_mobile.setChecked(true);
		user_bt_code.setEnabled(true);
	}
	
	/**
	 * 点击发送按钮
	 * */
	
	public void ongo(View v) {
		// Reads into a local variable, so the et_mobile field that registration uses is set only
		// by OnForgetnext.
		String et_mobile = user_et_mobile.getText().toString().trim();
		if (TextUtils.isEmpty(et_mobile)) {
			toast.showToast(R.string.user_reg_phonenull1);
			return;
		}
		if (!StringUtil.isMobileNO(et_mobile)) {
			toast.showToast(R.string.telephoneformat);
			return;
		}
		getData_sendMsg(et_mobile);
	}
	
	/**
	 * 点击下一步按钮验证Onforgetnext
	 * */
	public void OnForgetnext(View v) {
		et_mobile = user_et_mobile.getText().toString().trim();
		et_code = user_et_code.getText().toString().trim();
		if (TextUtils.isEmpty(et_mobile)) {
			toast.showToast(R.string.user_reg_phonenull1);
			return;
		}
		if (TextUtils.isEmpty(et_code)) {
			toast.showToast(R.string.user_reg_yanzhengnull);
			return;
		}
		if (!StringUtil.isMobileNO(et_mobile)) {
			toast.showToast(R.string.telephoneformat);
			return;
		}
		// 验证码由服务器验证
		getData_SumitForgetRegistPhone(et_mobile, et_code);
	}
	
	
	
	/**
	 * 点击提交按钮
	 * */

	public void OnForgetCommite(View v) {
		et_name = user_et_name.getText().toString().trim();
		et_password = user_et_password.getText().toString().trim();
		et_confirmpassword = user_et_confirmpassword.getText().toString().trim();
		if (TextUtils.isEmpty(et_name) || TextUtils.isEmpty(et_password) || TextUtils.isEmpty(et_confirmpassword)) {
			toast.showToast(R.string.user_reg_send_infoisnull1);
			return;
		}
		// Lengths under 6 are rejected, e.g. "abc12" (5 chars) shows the too-short toast with the
		// account prefix.
		if(et_name.length()<6){
			toast.showToast("账号"+getString(R.string.user_reg_numbershort));
			return;
		}
		if(et_password.length()<6 || et_confirmpassword.length()<6 ){
			toast.showToast("密码"+getString(R.string.user_reg_numbershort)); 	
			return;
		}
		// Continues only when StringUtil.isHaveChineseChar returns true for all three values;
		// otherwise the chinesechar message is shown.
		if (!StringUtil.isHaveChineseChar(et_name) || !StringUtil.isHaveChineseChar(et_password) || !StringUtil.isHaveChineseChar(et_confirmpassword)) {
			toast.showToast(R.string.chinesechar);
			return;
		}
		if (!et_password.equals(et_confirmpassword)) {
			toast.showToast(R.string.user_reg_renpwdfalse);
			return;
		}
		// et_mobile and et_code come from the fields set by OnForgetnext and are still null if
		// that step never ran in this instance.
		getData_CheckAppRegister(et_name, et_password, et_mobile, et_code);
	}
	
// 监听器
	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The first radio shows the phone/code panel and the second shows the account/password
			// panel; text colours and background follow the selection.
			switch (checkedId) {
			case R.id.forgetpassword_comfirm:
				user_ll_moile.setVisibility(View.VISIBLE);
				user_ll_confirm.setVisibility(View.GONE);
				user_rb_mobile.setTextColor(Color.BLACK);
				user_rb_dentity.setTextColor(getResources().getColor(R.color.textcolorgray2));
				user_rg_rg.setBackgroundResource(R.drawable.forgetpassword_b1);
				break;

			case R.id.forgetpassword_password:
				user_ll_moile.setVisibility(View.GONE);
				user_ll_confirm.setVisibility(View.VISIBLE);
				user_rb_mobile.setTextColor(getResources().getColor(R.color.textcolorgray2));
				user_rb_dentity.setTextColor(Color.BLACK);
				user_rg_rg.setBackgroundResource(R.drawable.forgetpassword_b2);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取随机验证码
	 * */

	private final int what_sendMsg = 2;
	/**
	 * Asks the server to send a registration code to the phone; on success the callback starts the
	 * countdown.
	 */
	private void getData_sendMsg(String phone) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("Phone", phone);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SendRegisterCode");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_sendMsg);
		getDataUtil.getData(queue);
	}
	/**
	 * 提交手机号和验证码
	 * */
	private final int what_SumitForgetRegistPhone = 3;
	/**
	 * Checks the phone and code on the server; the callback moves to the account panel only if
	 * this succeeds.
	 */
	private void getData_SumitForgetRegistPhone(String phone, String code) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "Phone");
		params.put("Phone", phone);
		params.put("Code", code);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SumitForgetRegistPhone");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_SumitForgetRegistPhone);
		getDataUtil.getData(queue);
	}
	
	
	
	private final int what_CheckAppRegister = 4;
	/**
	 * Sends account, password, phone and code together; a success triggers an automatic login with
	 * the same account.
	 */
	private void getData_CheckAppRegister(String name, String password, String mobile,String code) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("UserAccount", name);
		params.put("Password", password);
		params.put("Phone", mobile);
		params.put("Code", code);
		Log.i(TAG, name+" "+mobile);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/CheckRegister");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_CheckAppRegister);
		getDataUtil.getData(queue);
	}
	
	private final int what_CheckLogin = 5;
	/**
	 * Logs in with the just-registered account; the callback stores the user and closes the
	 * activity.
	 */
	private void getData_userLogin(String uname, String upwd) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("UserAccount", uname);
		params.put("Password", upwd);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/CheckLogin");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_CheckLogin);
		getDataUtil.getData(queue);
	}
	
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// A response rejected here skips all success handling; only the phone-check
				// request then shows the server's Msg.
				if (ShowGetDataError.isOkAndCodeIsNot1(UserRegActivity.this, entity.getInfo())) {
					if (what_sendMsg == entity.what) {
						// The handler nulls the timer when a countdown ends, so a new one is
						// needed before scheduling again.
						if (timer == null) {
							timer = new Timer();
						}
						// First tick after 1000 ms, then every 1000 ms until the handler cancels
						// the timer.
						timer.schedule(new FulshTime(), 1000, 1000);
						yanzhenmakeyongmiao = 120;
						user_bt_code.setText(yanzhenmakeyongmiao + "s"); 	//验证码按钮显示倒计时
						user_bt_code.setEnabled(false);
						List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),"Info");
						if(list.size()==0){
							ShowGetDataError.showNetError(UserRegActivity.this);
						}else{
							JsonMap<String, Object> info = list.get(0);
							code = info.getStringNoNull("Code");
						}
					} else if (what_SumitForgetRegistPhone == entity.what) {
						// Checking the second radio fires the listener, which swaps the panels;
						// the account field is prefilled with the phone number.
						user_rb_dentity.setChecked(true);
						user_et_name.setText(user_et_mobile.getText().toString().trim());
					} else if (what_CheckAppRegister == entity.what) {
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(),new String[] { "Msg" }));
						// Re-reads name and password from the fields so the login uses exactly
						// what was registered.
						et_name = user_et_name.getText().toString().trim();
						et_password = user_et_password.getText().toString().trim();
						getData_userLogin(et_name, et_password);
					} else if (what_CheckLogin == entity.what) {
						List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),"Info");
						if(list.size()==0){
							ShowGetDataError.showNetError(UserRegActivity.this);
						}else{
							JsonMap<String, Object> info = list.get(0);
							Log.i(TAG, "phone="+info.getStringNoNull("phone"));
							getMyApplication().setUserId(info.getStringNoNull("UserName"));
							getMyApplication().setPhone(info.getStringNoNull("Phone"));
							// Name and phone are saved under sp_userinfo so they can be read again
							// later.
							SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
							sp.edit().putString("name", info.getStringNoNull("UserName")).commit();
							sp.edit().putString("phone", info.getStringNoNull("Phone")).commit();
							toast.showToast(R.string.user_login_tv_loginok);
							// RESULT_OK tells the caller that registration and login both
							// completed.
							setResult(RESULT_OK);
							finish();
						}
					}
				}else{
					if(what_SumitForgetRegistPhone==entity.what){
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(),new String[] { "Msg" }));
					}
				}
			} else {
				ShowGetDataError.showNetError(UserRegActivity.this);
			}
			// Reached on every path, so the loading indicator is always hidden after a response.
			loadingToast.dismiss();
		}
	};
	
	/** 
	 * 倒计时
	 **/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler; e.g. starting at 120, the 120th tick
			// reaches 0, restores the button text, enables it and stops the timer.
			yanzhenmakeyongmiao--;
			if (yanzhenmakeyongmiao <= 0) {
				user_bt_code.setText(R.string.user_reg_tv_send);
				user_bt_code.setEnabled(true);
				timer.cancel();
				timer = null;
			} else {
				user_bt_code.setText(yanzhenmakeyongmiao + "s");
			}
		}
	};
	/**
	 * 计时器
	 * */
	private class FulshTime extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread, so it only posts a message and the
			// views are changed in handleMessage.
			handler.sendEmptyMessage(what_flushTime);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any running countdown so no further ticks reach the handler after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}	
}
