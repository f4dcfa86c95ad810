/*
 * Lets the user change the mobile number bound to their account. send() checks the typed number
 * and asks the server to text a code to it; the title-bar confirm button then submits that number
 * with the entered code. Both requests share one callback, told apart by their what codes. The
 * phone field is set only in send(), so confirm checks and submits the number captured at the last
 * send, not what is typed now. After a code is sent, a Timer ticks each second into a Handler that
 * counts the button down from 120 and re-enables it at zero.
 */
package so.shanku.goodfood.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import so.shanku.goodfood.util.StringUtil;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

public class UserSecurityCenterInputPhone extends AymActivity {

	@ViewInject(id = R.id.u_s_c_input_phone)
	private EditText input_phone;
	@ViewInject(id = R.id.u_s_c_input_yanzheng)
	private EditText input_yanzheng;
	@ViewInject(id = R.id.u_s_c_input_fasong, click = "send")
	private Button input_fasong;

	private String phone;

	private Timer timer;
	/**
	 * Seconds left before another code can be requested; reset to 120 each time a code request
	 * succeeds.
	 */
	private int yanzhenmakeyongmiao = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_secunrity_center_input_type);
		initActivityTitle(R.string.user_security_upphone, true,
				R.string.app_version_confirm, onSubmit, true);
		timer = new Timer();
		// The countdown button starts enabled; only a successful code request disables it.
		input_fasong.setEnabled(true);
		input_phone.setText(getMyApplication().getPhone());
	}

	private View.OnClickListener onSubmit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// phone is null until send() has run, so confirming before requesting a code shows the
			// empty-number toast.
			if (TextUtils.isEmpty(phone)) {
				toast.showToast(R.string.user_reg_phonenull);
				return;
			}
			if (!StringUtil.isMobileNO(phone)) {
				toast.showToast(R.string.telephoneformat);
				return;
			}
			if (TextUtils.isEmpty(input_yanzheng.getText().toString())) {
				toast.showToast(R.string.user_reg_yanzhengnull);
				return;
			}
			getData_submitPhone(phone, input_yanzheng.getText().toString());
		}
	};

	@Override
	protected void onDestroy() {
		if (timer != null)
			timer.cancel();
		super.onDestroy();

	}

	public void send(View v) {
		phone = input_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			toast.showToast(R.string.user_reg_phonenull);
			return;
		}
		if (!StringUtil.isMobileNO(phone)) {
			toast.showToast(R.string.telephoneformat);
			return;
		}
		// Passes the field text again; it is the same value just stored in phone.
		getData_sendMsg(input_phone.getText().toString());
	}

	private void getData_sendMsg(String phone) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("phone", phone);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SendMessagePhone");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_sendMsg);
		getDataUtil.getData(queue);
	}

	private void getData_submitPhone(String phone, String code) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("phone", phone);
		params.put("code", code);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SumitForgetphone");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_submitPhone);
		getDataUtil.getData(queue);
	}

	/**
	 * what codes route each response in the shared callback below to the right branch.
	 */
	private final int what_submitPhone = 1;
	private final int what_sendMsg = 2;

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(
						UserSecurityCenterInputPhone.this, entity.getInfo())) {
					if (what_submitPhone == entity.what) {
						// The confirmed number is saved to the application and "sp_userinfo".
						if (!getMyApplication().getPhone().equals(phone)) {
							// 更新并保存手机号
							getMyApplication().setPhone(phone);
							SharedPreferences sp = getSharedPreferences(
									"sp_userinfo", MODE_APPEND);
							// commit() writes synchronously, so the saved number is on disk before
							// finish() closes the screen.
							sp.edit().putString("phone", phone).commit();
						}
						toast.showToast(JsonParseHelper.getAttribute(entity
								.getInfo(), new String[] { "Msg" }));
						finish();
					} else if (what_sendMsg == entity.what) {
						// A Timer cannot schedule again once cancelled, so the one the Handler
						// dropped after a finished countdown is replaced here.
						if (timer == null)
							timer = new Timer();
						// The first tick comes after one second, then one each second until the
						// Handler cancels the timer.
						timer.schedule(new FulshTime(), 1000, 1000);
						yanzhenmakeyongmiao = 120;
						input_fasong.setText(yanzhenmakeyongmiao + "s");
						input_fasong.setEnabled(false);

					}
				}
			} else {
				ShowGetDataError.showNetError(UserSecurityCenterInputPhone.this);
			}
			// Runs for success, server error and network failure alike, so the loading toast never
			// stays up.
			loadingToast.dismiss();
		}
	};

	private class FulshTime extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread, so it only posts a message; the
			// Handler, created with the activity on the main thread, changes the button.
			handler.sendEmptyMessage(what_flushTime);
		}
	}

	private final int what_flushTime = 3;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After a successful send the button shows "120s"; the first tick makes it 119 and
			// "119s", and the 120th tick reaches 0 and restores the label.
			yanzhenmakeyongmiao--;
			if (yanzhenmakeyongmiao <= 0) {
				input_fasong.setText(getString(R.string.user_reg_btn_verification_code));
				input_fasong.setEnabled(true);
				// Cancelling stops further ticks; nulling it makes the next successful send create
				// a fresh Timer.
				timer.cancel();
				timer = null;
			} else {
				input_fasong.setText(yanzhenmakeyongmiao + "s");
			}
		};
	};

}
