/*
 * Runs a two-stage password reset on one screen: stage one takes a user name and phone, asks the
 * server to send a code, then verifies the typed code, and stage two takes the new password twice
 * and submits it. All three requests share callBack, which picks its branch from the queue's what
 * value. A Timer task posts a message every second to the Handler, which counts
 * yanzhenmakeyongmiao down on the UI thread and re-enables the send button when it reaches zero.
 * The code field is enabled only after a send succeeds, and the panel swap happens only after
 * verification succeeds, so the calls run in that order.
 */
package so.shanku.goodfood.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

public class UserForgetPwdStepOneActivity extends AymActivity {
	/**
	 * The click value names the public handler method as a string, so renaming sendYanZheng,
	 * nextStep or commitForgetPwd requires changing these annotations too.
	 */
	@ViewInject(click = "sendYanZheng", id = R.id.u_f_p_so_ib_sentyanzheng)
	private ImageButton so_ib_sendyanzheng;
	@ViewInject(click = "nextStep", id = R.id.u_f_p_so_bt_config)
	private Button so_bt_nextstep;
	@ViewInject(click = "commitForgetPwd", id = R.id.u_f_p_st_bt_config)
	private Button st_bt_config;

	@ViewInject(id = R.id.u_f_p_s_linerlayout)
	private LinearLayout s_linerlayout;
	@ViewInject(id = R.id.u_f_p_s_linerlayout1)
	private LinearLayout s_linerlayout1;
	@ViewInject(id = R.id.u_f_p_so_tv_alerm)
	private TextView so_tv_alerm;
	/** 验证码有用秒 */
	private int yanzhenmakeyongmiao = 120;
	/** 验证码 */
	private String yanzhenma;
	/** 计时器 */
	private Timer timer;
	/** 当前的倒计时任务 */
	private TimerTask flushTask;
	/** 自定义的事件，用于刷新剩余时间 */
	private final int what_flushTime = 1;
	/** 获取验证码 */
	private final int what_sendMsg = 2;
	/** 验证验证码 */
	private final int what_yanZhengCode = 3;
	/** 提交新的密码 */
	private final int what_fogetUserPwd = 4;

	@ViewInject(id = R.id.u_f_p_so_et_uname)
	private EditText so_et_uname;
	@ViewInject(id = R.id.u_f_p_so_et_uphone)
	private EditText so_et_uphone;
	@ViewInject(id = R.id.u_f_p_so_et_uyanzheng)
	private EditText so_et_uyanzheng;

	@ViewInject(id = R.id.u_f_p_st_et_newpwd)
	private EditText st_et_newpwd;
	@ViewInject(id = R.id.u_f_p_st_et_renpwd)
	private EditText st_et_renpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget_password_setepone);
		initActivityTitle(R.string.u_f_p_title, true);
		// Stage one is shown first; stage two is INVISIBLE rather than GONE, so it still takes up
		// layout space.
		s_linerlayout.setVisibility(View.VISIBLE);
		s_linerlayout1.setVisibility(View.INVISIBLE);
		// One Timer lives for the whole activity; each successful send schedules a new task on it,
		// and onDestroy cancels it.
		timer = new Timer();
		// Code entry stays disabled until a send request succeeds in callBack.
		so_et_uyanzheng.setEnabled(false);
		so_ib_sendyanzheng.setEnabled(true);
	}

	/** 回调函数 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// Branching on what happens only when isOkAndCodeIsNot1 returns true; either way
				// the loading toast is dismissed at the end.
				if (ShowGetDataError.isOkAndCodeIsNot1(
						UserForgetPwdStepOneActivity.this, entity.getInfo())) {
					if (entity.what == what_sendMsg) {
						so_tv_alerm.setVisibility(View.VISIBLE);
						flushTask = new FulshTime();
						// The first tick comes one second after scheduling and then one every
						// second; the task runs on the timer thread, so it only posts a message
						// and the views are touched in handler.
						timer.schedule(flushTask, 1000, 1000);
						// Resetting to 120 restarts the countdown for every new send, so the label
						// first reads 120 followed by the suffix string.
						yanzhenmakeyongmiao = 120;
						so_tv_alerm.setText(yanzhenmakeyongmiao
								+ getString(R.string.u_f_p_alerm_yanzhengtime));
						// 替那种验证码按钮状况
						so_et_uyanzheng.setEnabled(true);
						// Resending stays blocked while the countdown runs; handler turns the
						// button back on at zero.
						so_ib_sendyanzheng.setEnabled(false);
					} else if (entity.what == what_fogetUserPwd) {// 提交新的密码 
						toast.showToast(JsonParseHelper.getAttribute(
								entity.getInfo(), "Msg"));
						finish();
					} else if (entity.what == what_yanZhengCode) {
						// Verification success is the only path that swaps stage one for stage
						// two.
						s_linerlayout.setVisibility(View.INVISIBLE);
						s_linerlayout1.setVisibility(View.VISIBLE);
					}
				}
			} else {
				ShowGetDataError.showNetError(UserForgetPwdStepOneActivity.this);
			}

			// Runs on every outcome and matches the loadingToast.show() made in each getData_
			// method.
			loadingToast.dismiss();
		}

	};

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Cancelling the timer stops further ticks, so handler does not touch views after the
			// activity is gone.
			timer.cancel();
		}
		super.onDestroy();
	}

	/** 每秒刷新验证码剩余时间 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message decrements, whatever its what value. Starting at 120, the 119th tick
			// shows 1 and the 120th reaches 0, which hides the label.
			yanzhenmakeyongmiao--;
			if (yanzhenmakeyongmiao <= 0) {
				so_tv_alerm.setVisibility(View.INVISIBLE);
				// 隐藏验证码，和关闭计时器
				if (flushTask != null) {
					// The task is cancelled and cleared, but the Timer is kept so a later send can
					// schedule a new one.
					flushTask.cancel();
					flushTask = null;
				}
				so_et_uyanzheng.setEnabled(false);
				so_ib_sendyanzheng.setEnabled(true);
			} else {
				so_tv_alerm.setText(yanzhenmakeyongmiao
						+ getString(R.string.u_f_p_alerm_yanzhengtime));
			}
		}

	};

	/** 发送验证码 */
	public void sendYanZheng(View v) {
		// TextUtils.isEmpty checks only null or zero length, so input made only of spaces passes.
		if (TextUtils.isEmpty(so_et_uname.getText().toString())
				|| TextUtils.isEmpty(so_et_uphone.getText().toString())) {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		} else {
			getData_sendMsg(so_et_uname.getText().toString(), so_et_uphone
					.getText().toString());
		}

	}

	/** 下一步 */
	public void nextStep(View v) {
		if (TextUtils.isEmpty(so_et_uname.getText().toString())
				|| TextUtils.isEmpty(so_et_uphone.getText().toString())) {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		} else if (TextUtils.isEmpty(so_et_uyanzheng.getText().toString())) {
			toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
		} else {
			// 验证验证码
			getData_yanZhengCode(so_et_uname.getText().toString(),
					so_et_uyanzheng.getText().toString());

		}
	}

	/** 提交新密码 */
	public void commitForgetPwd(View v) {
		if (TextUtils.isEmpty(st_et_newpwd.getText().toString())
				|| TextUtils.isEmpty(st_et_renpwd.getText().toString())) {
			toast.showToast(R.string.u_p_u_alerm_pwd);
		} else if (!st_et_newpwd.getText().toString()
				.equals(st_et_renpwd.getText().toString())) {
			toast.showToast(R.string.u_p_u_alerm_renpwd);
		} else {
			// 提示修改
			getData_fogetUserPwd(so_et_uname.getText().toString(), st_et_newpwd
					.getText().toString(), st_et_renpwd.getText().toString());
		}
	}

	/** 定时器事件，用于每隔一秒发送一条消息到hander处理 */
	private class FulshTime extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(what_flushTime);

		}

	}

	/** 加载发送验证码 */
	private void getData_sendMsg(String uname, String shouji) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// All three requests use the same Params_key and send the map through setParamsNoJson.
		params.put("Params_key", "userInfo");
		params.put("userName", uname);
		params.put("phone", shouji);
		GetDataQueue getDataQueue = new GetDataQueue();
		getDataQueue.setActionName("/UserWebService.asmx/SendMessage");
		getDataQueue.setCallBack(callBack);
		getDataQueue.setParamsNoJson(params);
		// This what value is what callBack uses to select the send-code branch.
		getDataQueue.setWhat(what_sendMsg);
		getDataUtil.getData(getDataQueue);

	}

	/** 验证验证码 */
	private void getData_yanZhengCode(String uname, String code) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", uname);
		params.put("code", code);
		GetDataQueue getDataQueue = new GetDataQueue();
		getDataQueue.setActionName("/UserWebService.asmx/YanzhengCode");
		getDataQueue.setCallBack(callBack);
		getDataQueue.setParamsNoJson(params);
		getDataQueue.setWhat(what_yanZhengCode);
		getDataUtil.getData(getDataQueue);

	}

	/** 修改登陆密码 */
	private void getData_fogetUserPwd(String uname, String newPwd,
			String renewPwd) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", uname);
		// Both password copies are sent along with the code still held in the stage-one field.
		params.put("passWrod", newPwd);
		params.put("xinpassWrod", renewPwd);
		params.put("code", so_et_uyanzheng.getText().toString());
		GetDataQueue getDataQueue = new GetDataQueue();
		getDataQueue
				.setActionName("/UserWebService.asmx/UpdatepasswordByphotoanduserName");
		getDataQueue.setCallBack(callBack);
		getDataQueue.setParamsNoJson(params);
		getDataQueue.setWhat(what_fogetUserPwd);
		getDataUtil.getData(getDataQueue);

	}
}
