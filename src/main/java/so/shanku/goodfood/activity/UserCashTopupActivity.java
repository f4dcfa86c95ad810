/*
 * Tops up the user's cash account. After confirming a user id is present, it loads the available
 * payment methods into a spinner. The confirm button validates the entered amount and asks the
 * server to create a recharge order. The returned order number and amount then go to the Alipay
 * secure-pay helper. Both requests share one callback that tells the responses apart by their what
 * code and always closes the loading toast at the end. With no user id, the login screen opens
 * first with request code 1, and a successful payment sets result 1 and closes the page.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

/**
 * 
 * @ClassName: UserCashTopupActivity
 * @Description:现金账户充值页面
 */
public class UserCashTopupActivity extends AymActivity {
	@ViewInject(id = R.id.s_z_p_w_sp_upway)
	private Spinner s_zhifu;
	@ViewInject(click = "topupmoney", id = R.id.u_p_u_bt_config)
	private Button bt_config;
	@ViewInject(id = R.id.u_i_u_et_upmoney)
	private EditText s_money;

	/**
	 * Order number and amount copied from the first Info entry of the order response; gotopay
	 * reads both, so they must be set before it runs.
	 */
	String ordernumber = null;
	String paymoney = null;
	DecimalFormat fmt = new DecimalFormat("0.00");

	/**
	 * what codes that route the shared callback: 0 marks the order-creation response, 1 the
	 * payment-method list.
	 */
	private final int what_gopay = 0;

	private final int what_fangshi = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_cash_top_up);
		initActivityTitle(R.string.cash_account_top_up, true);
		// The helper must exist before any order response arrives, since gotopay calls it from the
		// callback.
		helper = new UsedMobileSecurePayHelper(this);
		// 判断用户是否登陆
		if ("".equals(getMyApplication().getUserIdNoNull())) {
			toast.showToast("网络不稳定，请重新登录");
			Intent intent = new Intent(this, UserLoginActivity.class);
			// Request code 1 is what onActivityResult checks before loading the payment methods
			// after login.
			startActivityForResult(intent, 1);
		} else {
			// 加载充值方式
			getData_upway();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录后加载充值方式
		if (requestCode == 1 && resultCode == RESULT_OK) {
			getData_upway();
		}
	}

	public void topupmoney(View v) {

		String money = s_money.getText().toString().trim();
		// Parsing only validates here: text Float cannot read, such as "abc", "1.2.3" or an empty
		// field, clears both the local value and the field, so the empty check below shows the
		// no-amount toast.
		try {
			float floatmoney = Float.valueOf(money);
			fmt.format(floatmoney);
		} catch (Exception e) {
			money = "";
			s_money.setText("");
		}
		if (money.equals("")) {
			Toast.makeText(this, R.string.cash_top_up_nomoney, Toast.LENGTH_SHORT).show();
			return;
		}

		// Amounts of ten million or more are refused, so 9999999.99 passes and 10000000 does not;
		// the trimmed text itself is sent as rechargeMoney.
		if (Double.valueOf(money) >= 10000000) {
			toast.showToast("充值金额不能大于一千万");
		} else {
			loadingToast.show();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Params_key", "userInfo");
			params.put("userName", getMyApplication().getUserIdNoNull());
			params.put("rechargeMoney", money);
			GetDataQueue entity = new GetDataQueue();
			entity.setActionName("/UserWebService.asmx/AddUserCashAccountRechargeOrder");
			entity.setCallBack(callBack);
			entity.setWhat(what_gopay);
			entity.setParamsNoJson(params);
			Log.i("现金充值", "params=" + params);
			getDataUtil.getData(entity);
		}
	}

	/********************************** 网络请求 ************************************************************/
	/**
	 * 获取充值方式
	 */
	private void getData_upway() {
		loadingToast.show();
		GetDataQueue entity = new GetDataQueue();
		entity.setActionName("/UserWebService.asmx/PayTypeCurrentaccount");
		entity.setParams(null);
		entity.setWhat(what_fangshi);
		entity.setCallBack(callBack);
		getDataUtil.getData(entity);
	}

	/**
	 * Builds the spinner entries from each item's Name in server order; a null list leaves the
	 * spinner untouched.
	 */
	private void setAdapter_upway(List<JsonMap<String, Object>> data) {
		if (data != null) {
			String[] zhifu = new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				zhifu[i] = data.get(i).getStringNoNull("Name");
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, zhifu);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s_zhifu.setPromptId(R.string.cash_top_up_fangshis);
			s_zhifu.setAdapter(adapter);
		}
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// A transport failure shows the network error; otherwise ShowGetDataError.isOK gates
			// both branches.
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(UserCashTopupActivity.this, entity.getInfo())) {
					if (entity.what == what_fangshi) {
						setAdapter_upway(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info"));
					} else if (entity.what == what_gopay) {

						// Only the first Info entry of the order response is used; an empty list
						// ends here without paying, and the loading toast is still dismissed
						// below.
						if (ShowGetDataError.isCodeIsNot1(UserCashTopupActivity.this, entity.getInfo())) {
							List<JsonMap<String, Object>> info = JsonParseHelper.getJsonMap_List_JsonMap(
									entity.getInfo(), "Info");
							if (info.size() > 0) {
								JsonMap<String, Object> data = info.get(0);
								// 根据转换后订单去支付钱
								ordernumber = data.getStringNoNull("RechargeOrderNumber");
								// 支付钱
								paymoney = data.getStringNoNull("RechargeAmount");
								Log.i("-----", "------paymoney=" + paymoney);
								gotopay();
							}
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(UserCashTopupActivity.this);
			}
			// 关闭等待
			loadingToast.dismiss();
		}

		/**
		 * 调支付宝
		 */
		private void gotopay() {
			// checkMobileSecurePay always returns true, so the helper is always called; paymoney
			// is parsed to a double, e.g. "50.00" becomes 50.0.
			if (checkMobileSecurePay()) {
				helper.play(ordernumber, "充值", Double.valueOf(paymoney), callBack1);
			}
		}
	};

	/***************************** 支付 **************************************************************/
	private UsedMobileSecurePayHelper helper;
	UsedMobileSecurePayHelper.IPayCallBack callBack1 = new UsedMobileSecurePayHelper.IPayCallBack() {

		@Override
		public void payed(boolean isOK) {
			// Only a successful payment closes the page, and the caller then receives result code
			// 1; otherwise the page stays open for another try.
			if (isOK) {
				UserCashTopupActivity.this.setResult(1);
				UserCashTopupActivity.this.finish();
			}
		}

	};

	/**
	 * 不检查终端设备，始终允许支付
	 * 
	 * @return true
	 */
	private boolean checkMobileSecurePay() {
		return true;
	}

	/**
	 * Closes the page when it receives message 22; other messages are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 22) {
				finish();
			}
		}
	};
}
