/*
 * Shows a submitted order's number, amount due and payment method, all passed in as the intent
 * extras msg1 to msg4, and lets the user pay or finish. For cash on delivery, the pay button is
 * removed and the commit button becomes a done button. For the mobile secure pay method, the
 * product names are joined and handed with the amount to UsedMobileSecurePayHelper. For the cash
 * account method, getData_pay posts the order on a background thread, and handlerpay handles the
 * reply on the main thread. Depending on the server's message, the user goes on to a top-up screen
 * or to the order detail.
 */
package so.shanku.goodfood.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.MainActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetDataConfing;
import so.shanku.goodfood.util.getdata.GetData;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

public class ShoppingCommitOrderActivity extends AymActivity {
	@ViewInject(id = R.id.s_c_o_tv_dingdadnhao)
	private TextView tv_dingdanhao;
	@ViewInject(id = R.id.s_c_o_tv_pay)
	private TextView tv_yingfu;
	@ViewInject(id = R.id.s_c_o_tv_payway)
	private TextView tv_zhifufangshi;
	@ViewInject(click = "gopaymoney", id = R.id.s_c_o_ib_gopaymoney)
	private Button bt_gopaymoney;
	@ViewInject(click = "iscommit",id = R.id.s_c_o_ib_iscommit)
	private Button bt_iscommit;
	@ViewInject(id = R.id.s_c_o_ll_gopay)
	private LinearLayout ll_pay;
	private String dingdanhao;
	private String yingfu;
	private String zhifufangshi;
	/**
	 * This JSON string lists the order's products. It is parsed only on the secure pay path, to
	 * collect each ProductSaleName.
	 */
	private String proList;
	private UsedMobileSecurePayHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_commit_order);
		initActivityTitle(R.string.s_c_o_tv_text_dingdantijiaotitle, true);
		Intent intent = getIntent();
		dingdanhao = intent.getStringExtra("msg1");
		yingfu = intent.getStringExtra("msg2");
		zhifufangshi = intent.getStringExtra("msg3");
		proList = intent.getStringExtra("msg4");
		
		tv_dingdanhao.setText(dingdanhao);
		// yingfu is shown with a currency sign, and on the secure pay path it is also read with
		// Double.parseDouble. It therefore has to be a plain number string there: "25.50" reaches
		// the helper as 25.5.
		tv_yingfu.setText("￥"+yingfu);
		tv_zhifufangshi.setText(zhifufangshi);
		// Payment methods are matched by exact comparison with localized string resources, so the
		// msg3 text must equal those resources word for word.
		if (zhifufangshi.equals(getString(R.string.s_c_o_bt_pay_huodaofuk))) {
			ll_pay.removeView(bt_gopaymoney);
			bt_iscommit.setBackgroundResource(R.drawable.shopping_gopay_bj);
			bt_iscommit.setText(R.string.s_c_o_bt_wancheng);
		}
		helper = new UsedMobileSecurePayHelper(this);
	}
	
	public void gopaymoney(View v) {
		if (zhifufangshi.equals(getString(R.string.s_c_o_bt_pay_zhifubao))) {
			if (checkMobileSecurePay()) {
				usedMobileSecurePay(dingdanhao, JsonParseHelper.getList_JsonMap(proList), Double.parseDouble(yingfu));
			}
		}else if (zhifufangshi.equals(getString(R.string.s_c_o_bt_pay_xianjinzhanghu))) {
			getData_pay();
		}
	}
	
	public void iscommit(View v) {
		// Opens MainActivity and finishes this screen, so pressing back does not return to the
		// submitted order.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void getData_pay() {
		loadingToast.show();
		// The HTTP post runs on a new thread. The reply comes back through handlerpay, so the
		// toasts and screen changes run on the thread that created that handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String httpUrl = GetDataConfing.ip + "/ShoppingCartWebService.asmx/Getpaymoney";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userName", getMyApplication().getUserIdNoNull()); 
				params.put("ordernum", dingdanhao); 
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// The user name and order number travel as one JSON object in the single form
				// field orderCreateTime. An example is {"userName":"u","ordernum":"123"}; the key
				// order is whatever the HashMap gives.
				param.add(new BasicNameValuePair("orderCreateTime", new Gson()
						.toJson(params)));
				Log.e("", "params:" + param);
				GetData.doPost(handlerpay, httpUrl, param, 1);
			}
		}).start();
	}
	
	private void goOrderDetail() {
		Intent intent = new Intent(this, ShoppingOrderDetailActivity.class);
		intent.putExtra("msg1", dingdanhao);
		startActivity(intent);
	}
	
	private void goTopUp() {
		Intent intent = new Intent(this, UserCashTopupActivity.class);
		intent.putExtra("msg1", dingdanhao);
		startActivity(intent);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				goOrderDetail();
				ShoppingCommitOrderActivity.this.finish();
				break;
			}
		};
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handlerpay = new Handler() {
		public void handleMessage(Message msg) {
			// The loading toast is dismissed before the switch, so it closes for every result,
			// success or failure.
			ShoppingCommitOrderActivity.this.loadingToast.dismiss();
			switch (msg.what) {
			case R.id.msgResultSuccess:
				resultSuccess(msg);
				break;
			case R.id.msgResultFailure:
				toast.showToast(getString(R.string.msg_load_data_failure));
				break;
			case R.id.msgTimeOut:
				toast.showToast(getString(R.string.msg_timeout));
				break;
			case R.id.msgNetNotConnected:
				toast.showToast(getString(R.string.msg_net_not_connected));
				break;
			case R.id.msgServerError:
				toast.showToast(getString(R.string.msg_server_error));
				break;
			}
		}
		private void resultSuccess(Message msg) {
			String mString = msg.obj.toString();
			// Msg is shown and checked only when the reply passes isOkAndCodeIsNot1. The text is
			// compared exactly: one server message opens the cash top-up screen for this order,
			// the payment-success message opens the order detail, and any other text only shows
			// the toast.
			if (ShowGetDataError.isOkAndCodeIsNot1(
					ShoppingCommitOrderActivity.this, mString)) {
				toast.showToast(JsonParseHelper.getAttribute(mString,
						new String[] { "Msg" }));
				String s = JsonParseHelper.getAttribute(mString,
						new String[] { "Msg" });
				if (s.equals("您的现金账户余额不足，请先充值后再进行支付！")) {
					goTopUp();
				}else if (s.equals("支付成功")) {
					goOrderDetail();
				}
			}
		}
	};
	private void usedMobileSecurePay(final String orderNum, final List<JsonMap<String, Object>> prodectData,
			final double money) {
		// Product names are joined with a comma after each, and the last comma is then cut: names
		// A and B become "A,B".
		String proListStr="";
		for (JsonMap<String, Object> jsonMap : prodectData) {
			proListStr+=jsonMap.getStringNoNull("ProductSaleName")+",";
		}
		proListStr=proListStr.substring(0, proListStr.length()-1);
		helper.play(orderNum, proListStr, money);
	}
	private boolean checkMobileSecurePay() {
		// TODO 检查手机安全支付是否完好
		return true;
	}
}
