/*
 * Checkout screen that builds an order from the cart items passed in through the intent and
 * submits it to the shop web service. On create it shows the passed total as a placeholder, then
 * asks the server for default order data (cart list, price breakdown, delivery address, payment
 * type) and fills the views from the reply. Sub-screens for recipient, payment, coupon and pickup
 * store return through onActivityResult and update the ids held in fields. Submitting needs
 * addressId, payId and storesId; a successful reply opens the commit screen with the order number
 * and closes this one.
 */
package so.shanku.goodfood.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.HasClickAdapter;
import so.shanku.goodfood.util.getdata.GetDataConfing;
import so.shanku.goodfood.util.getdata.GetData;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.ListViewNoScroll;

public class ShoppingAddOrderActivity extends AymActivity {
	private final String TAG = ShoppingActivity.class.getSimpleName();
	@ViewInject(id = R.id.s_a_o_lvns_prolist)
	private ListViewNoScroll lvns_proList;

	/**
	 * Parsed from the "msg2" extra and sent unchanged as the cart list in the default-info,
	 * coupon-cancel and submit requests.
	 */
	private List<JsonMap<String, Object>> selectProduct;
	/**
	 * Starts empty so the list has an adapter at once; it is replaced by "ShoppingCartList" from
	 * the default-info reply.
	 */
	private List<JsonMap<String, Object>> data_proList;

	@ViewInject(click = "selectShouHuoRan", id = R.id.s_a_o_ll_shouhuorenxinxi)
	private LinearLayout ll_shouhuoren;
	/**
	 ** 初始化field
	 **/
	// 收货人信息
	@ViewInject(id = R.id.s_a_o_et_note)
	private EditText et_note;
	@ViewInject(id = R.id.s_a_o_rg_fapiaoleixing)
	private RadioGroup rg_fapiao_leixing;
	@ViewInject(id = R.id.s_a_o_tv_fapiaoxinxi)
	private TextView tv_fapiao_pugong;
	@ViewInject(id = R.id.s_a_o_et_fapiaotaitou)
	private EditText et_fapiao_taitou;
	@ViewInject(id = R.id.s_a_o_tv_shouhuoren)
	private TextView tv_shouhuren;
	@ViewInject(id = R.id.s_a_o_tv_phone)
	private TextView tv_shouhuren_dianhua;
	@ViewInject(id = R.id.s_a_o_tv_address)
	private TextView tv_shouhuren_dizhi;
	// 支付与配送
	@ViewInject(click = "payandsend", id = R.id.s_a_o_ll_payandsend)
	private LinearLayout ll_payandsend;
	@ViewInject(id = R.id.s_a_o_tv_payway)
	private TextView tv_zhifu;
	@ViewInject(id = R.id.s_a_o_tv_sendway)
	private TextView tv_peisong;
	@ViewInject(id = R.id.s_a_o_tv_iscall)
	private TextView tv_peisong_checkphone;
	@ViewInject(id = R.id.s_a_o_tv_sendtime)
	private TextView tv_peisong_time;
	// 优惠券
	@ViewInject(click = "coupon", id = R.id.s_a_o_ll_youhuiquan)
	private LinearLayout ll_coupon;

	@ViewInject(id = R.id.s_a_o_tv_youhuiquan)
	private TextView tv_coupon;

	// 结算清单
	@ViewInject(id = R.id.s_a_o_tv_shangpinprice)
	private TextView tv_qian_shangpin;
	@ViewInject(id = R.id.s_a_o_tv_fanxian)
	private TextView tv_qian_fanxian;
	@ViewInject(id = R.id.s_a_o_tv_yunfei)
	private TextView tv_qian_yunfei;
	@ViewInject(id = R.id.s_a_o_tv_privilege_discount)
	private TextView tv_privilege_discount;
	@ViewInject(id = R.id.s_a_o_tv_tatalpay)
	private TextView tv_qian_yingfuzonge;
	@ViewInject(id = R.id.s_a_o_tv_totalmoney)
	private TextView tv_qian_yingfujine;
	@ViewInject(click = "tijiao", id = R.id.s_a_o_ib_commitorder)
	private Button ib_tijiao_dingdan;

	@ViewInject(click = "selectadress", id = R.id.s_a_o_ll_oneselfadress)
	private LinearLayout ll_oneselfadress;
	@ViewInject(click = "selectadress", id = R.id.s_a_o_tv_onselfadress_info)
	private LinearLayout ll_oneselfadress_info;
	@ViewInject(id = R.id.s_a_o_tv_onselfadress)
	private TextView tv_oneselfadress;
	@ViewInject(id = R.id.s_a_o_tv_onselfadress_name)
	private TextView tv_oneselfadress_name;
	@ViewInject(id = R.id.s_a_o_tv_onselfadress_phone)
	private TextView tv_oneselfadress_phone;

	// 底部
	@ViewInject(click = "goShoppingCart", id = R.id.s_a_o_tv_backshoppingcart)
	private TextView tv_goshoppingcart;
	/**
	 * Cart total from the "msg1" extra, 0 when absent; shown only until the server reply
	 * overwrites the price fields.
	 */
	private double zongjia;
	/**
	 * Kept as the raw JSON so it can be passed on to the commit screen without re-serializing.
	 */
	private String selectProJson;
	/**
	 * Coupon state read by coupon(): 0 means no coupon applied, so a tap opens the chooser; 1
	 * means one is applied, so a tap cancels it. The two flushJieSuanqingdan overloads switch it.
	 */
	int flog=0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingToast.dismiss();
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

			default:
				break;
			}
		}

		// Takes the "Info" list from the reply and opens the commit screen with the first entry's
		// OrderNum; an empty list only shows the network error.
		private void resultSuccess(Message msg) {
			String mString = msg.obj.toString();
			if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAddOrderActivity.this, mString)) {
				List<JsonMap<String, Object>> info = JsonParseHelper
						.getJsonMap_List_JsonMap(mString, "Info");
				if(info.size()==0){
					ShowGetDataError.showNetError(ShoppingAddOrderActivity.this);
				}else{
					JsonMap<String, Object> order = info.get(0);
					goCommited(order.getStringNoNull("OrderNum"));
				}
				Log.i(">>>>>>>>>><<<<<<<<<", ">>。。。。。。。"+info);
			}
		}
	};
	/**
	 * Two fixed decimals for money, e.g. 12.5 is shown as "12.50".
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");
	/**
	 * Sent as couponItemId: "0" until a coupon is chosen, then the id from the coupon screen, and
	 * null after a cancel.
	 */
	String couponid = "0";
	/**
	 * addressId and payId come from the default-info reply or the sub-screens, and tijiao requires
	 * both to be non-empty.
	 */
	private String addressId;
	private String payId;
	/**
	 * Empty until a pickup store is chosen (request 4); tijiao refuses to submit while it is
	 * empty.
	 */
	private String storesId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shopping_add_order);
		initActivityTitle(R.string.shopping_add_order_title, true);

		Intent intent = getIntent();
		zongjia = intent.getDoubleExtra("msg1", 0);
		selectProJson = intent.getStringExtra("msg2");
		selectProduct = JsonParseHelper.getList_JsonMap(selectProJson);
		data_proList = new ArrayList<JsonMap<String, Object>>();
		// Gives the list an adapter over the empty list before any data arrives.
		setAdapter_porList();

		// Placeholder text joins the raw double without fmt, so 25.5 shows as "25.5" until
		// flushDefInfo writes the formatted values.
		tv_qian_shangpin.setText(getString(R.string.money_sign) + zongjia);
		tv_qian_fanxian.setText(getString(R.string.money_sign) + 0);
		tv_qian_yunfei.setText(getString(R.string.money_sign) + 0);
		tv_qian_yingfujine.setText(getString(R.string.money_sign) + zongjia);
		tv_qian_yingfuzonge.setText(getString(R.string.money_sign) + zongjia);

		tv_privilege_discount.setText(getString(R.string.money_sign) + 0);

		// Runs asynchronously; the reply comes back to callBack tagged what_getdefinfo.
		getData_getDefInfo();
		et_fapiao_taitou.setText("");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled sub-screen leaves the earlier values in place.
		// Request codes 1 to 4 match the start calls in selectShouHuoRan, payandsend, coupon and
		// selectadress.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				String shouhuoren = data.getStringExtra("msg1");
				String dianhua = data.getStringExtra("msg2");
				String dizhi = data.getStringExtra("msg3");
				addressId = data.getStringExtra("msg4");
				flushShouHuoRen(shouhuoren, dianhua, dizhi);
			} else if (requestCode == 2) {
				String info = data.getStringExtra("msg1");
				payId = data.getStringExtra("msg2");
				flushpayandsend(info);
			} else if (requestCode == 3) {
				String Price = data.getStringExtra("msg1");
				// Only a reply carrying "msg1" applies a coupon; "msg2" must then also be a
				// numeric string, or Double.valueOf throws.
				if(Price!=null){
					double ActualPayPrice =  Double.valueOf(data
							.getStringExtra("msg1"));
					double Coupon =  Double.valueOf(data
							.getStringExtra("msg2"));
					couponid = data
							.getStringExtra("msg3");
					flushJieSuanqingdan(ActualPayPrice, Coupon);
				}
			} else if (requestCode == 4) {
				// Shows the chosen store block and hides the prompt row, then keeps the store id
				// for submission.
				ll_oneselfadress_info.setVisibility(View.VISIBLE);
				ll_oneselfadress.setVisibility(View.GONE);
				tv_oneselfadress_name.setText(data.getStringExtra("msg1"));
				tv_oneselfadress_phone.setText(data.getStringExtra("msg2"));
				tv_oneselfadress.setText(data.getStringExtra("msg3"));
				storesId = data.getStringExtra("msg4");
			}
		}
	}

	/**
	 * Applies a chosen coupon: e.g. coupon 10 and actualPayPrice 78.5 show "10.00" as discount and
	 * "78.50" in both payable fields. The label switches to the cancel text and flog becomes 1, so
	 * the next tap cancels.
	 */
	private void flushJieSuanqingdan(double actualPayPrice, double coupon) {
		tv_privilege_discount.setText(getString(R.string.money_sign)
				+ fmt.format(coupon));
		tv_qian_yingfuzonge.setText(getString(R.string.money_sign) + fmt.format(actualPayPrice));
		tv_qian_yingfujine.setText(getString(R.string.money_sign) + fmt.format(actualPayPrice));
		tv_coupon.setText("取消优惠券");
		flog = 1;
	}
	/**
	 * Undoes a coupon from the cancel reply: payable amount from ActualPayPrice (0 when missing),
	 * discount back to 0.00, couponid cleared and flog back to 0.
	 */
	private void flushJieSuanqingdan(JsonMap<String, Object> info) {
		double ActualPayPrice =  Double.valueOf(info
				.getStringNoNull("ActualPayPrice", "0"));
		tv_privilege_discount.setText(getString(R.string.money_sign)
				+ "0.00");
		tv_qian_yingfuzonge.setText(getString(R.string.money_sign) + fmt.format(ActualPayPrice));
		tv_qian_yingfujine.setText(getString(R.string.money_sign) + fmt.format(ActualPayPrice));
		couponid = null;
		tv_coupon.setText("优惠券");
		flog=0;
	}
	private void flushDefInfo(JsonMap<String, Object> data) {
		// A reply with fewer than four keys shows the error but does not return, so the lookups
		// below still run on it.
		if(data.size()<4){
			ShowGetDataError.showNetError(this);
		}
		// 购物车列表
		data_proList = data.getList_JsonMap("ShoppingCartList");
		setAdapter_porList();
		// 结算清单
		JsonMap<String, Object> priceInfo = data.getJsonMap("ShoppingCartHeaderInfo");
		// getStringNoNull with default "0" makes a missing price parse as 0 rather than fail.
		double TotalPrice = Double.valueOf(priceInfo.getStringNoNull("TotalPrice", "0"));
		double FreightPrice = Double.valueOf(priceInfo.getStringNoNull("FreightPrice", "0"));
		double ActualPayPrice =  Double.valueOf(priceInfo
				.getStringNoNull("ActualPayPrice", "0"));
		double PreferentialActivities =   Double.valueOf(priceInfo
				.getStringNoNull("OrderEventDiscountMoney", "0"));
		tv_qian_shangpin.setText(getString(R.string.money_sign)+fmt.format(TotalPrice));
		tv_qian_fanxian.setText(getString(R.string.money_sign)+fmt.format(PreferentialActivities));
		tv_qian_yunfei.setText(getString(R.string.money_sign)+fmt.format(FreightPrice));
		tv_privilege_discount.setText(getString(R.string.money_sign)+"0.00");
		tv_qian_yingfuzonge.setText(getString(R.string.money_sign)+fmt.format(ActualPayPrice));
		tv_qian_yingfujine.setText(getString(R.string.money_sign)+fmt.format(ActualPayPrice));

		// 收货人信息
		JsonMap<String, Object> shouhuorenInfo = data.getJsonMap("DeliveryAddress");
		flushShouHuoRen(shouhuorenInfo.getStringNoNull("consignee"), shouhuorenInfo
				.getStringNoNull("phone"), shouhuorenInfo.getStringNoNull("consigneeAddress"));
		// The address id from the default reply lets the order be submitted without opening the
		// recipient screen.
		addressId = shouhuorenInfo.getStringNoNull("id");

		// 支付方式配送方式
		JsonMap<String, Object> zhifuInfo = data.getJsonMap("GetpayType");
		flushpayandsend(zhifuInfo.getStringNoNull("Name"));
		// Likewise the default payment id satisfies the check in tijiao.
		payId = zhifuInfo.getStringNoNull("Id");
	}
	// 收货人信息

	private void flushShouHuoRen(String shouhuoren, String dianhua, String dizhi) {
		tv_shouhuren.setText(shouhuoren);
		tv_shouhuren_dianhua.setText(dianhua);
		tv_shouhuren_dizhi.setText(dizhi);
	}

	private void flushpayandsend(String info) {
		tv_zhifu.setText(info);
	}

	private void goCommited(String oId) {
		Intent intent = new Intent(this, ShoppingCommitOrderActivity.class);
		intent.putExtra("msg1", oId);
		// Drops the first character of the payable text, relying on the money-sign prefix written
		// by the flush methods being one character, e.g. "¥78.50" becomes "78.50".
		intent.putExtra("msg2", tv_qian_yingfujine.getText().toString().substring(1));
		intent.putExtra("msg3", tv_zhifu.getText().toString());
		intent.putExtra("msg4", selectProJson);
		startActivity(intent);
		// Closing here means Back from the commit screen does not return to this checkout.
		finish();
	}

	private void setAdapter_porList() {
		Log.i(TAG, data_proList + "2222222222222");
		// Binds the three keys to the three view ids in the same order: name, picture, amount.
		BaseAdapter adapter = new HasClickAdapter(this, data_proList,
				R.layout.item_shopping_addrder, new String[] { "ProductSaleName", "ProductPic",
						"Amount" }, new int[] { R.id.i_s_a_o_tv_productname, R.id.i_s_pl_aiv_pic1,
						R.id.i_s_a_o_tv_productnum }, 0);
		lvns_proList.setAdapter(adapter);
	}

	public void selectadress(View v) {
		Intent intent = new Intent(this, ShoppingOnselfAdressActivity.class);
		startActivityForResult(intent, 4);
	}

	/** 收货人信息 **/
	public void selectShouHuoRan(View l) {
		Intent intent = new Intent(this, ShoppingUserRecipientActivity.class);
		startActivityForResult(intent, 1);
	}

	/** 支付配送方式 **/
	public void payandsend(View v) {
		Intent intent = new Intent(this, ShoppingZhifuPeisongWayActivity1.class);
		startActivityForResult(intent, 2);
	}

	/** 底部 **/
	public void goShoppingCart(View v) {
		finish();
	}

	public void tijiao(View v) {
		// Address and payment are checked first and give one message; the store is checked only
		// after both are present.
		if(!TextUtils.isEmpty(addressId)&&!TextUtils.isEmpty(payId)){
			if(TextUtils.isEmpty(storesId)){
				toast.showToast(R.string.shopping_add_order_shopaddressisnull);
			}else{
				getData_tijiao(et_fapiao_taitou.getText().toString());
			}
		}else{
			toast.showToast(R.string.shopping_add_order_addressorpayisnull);
		}
		
	}

	/**
	 * 联网获取数据方法 下单
	 * 
	 */
	private void getData_tijiao(final String fapiaotaitou) {
		// The loading toast shown here is dismissed by handler when doPost delivers its result.
		loadingToast.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = GetDataConfing.ip + "/ShoppingCartWebService.asmx/AddOrderDetail";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userName", getMyApplication().getUserIdNoNull());
				params.put("addressId",addressId);
				params.put("invoiceTitle",fapiaotaitou);
				params.put("payTypeId", payId);
				params.put("shoppingCartList", selectProduct);
				params.put("couponItemId", couponid);
				params.put("Remark", et_note.getText().toString());
				params.put("StoresId", storesId);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// Gson turns the whole map into one JSON string sent as the single form field
				// "addorderdetail"; the product list becomes a nested array.
				param.add(new BasicNameValuePair("addorderdetail",new Gson().toJson(params)));
				Log.e("", "params:" + param);
				GetData.doPost(handler, httpUrl, param, 1);
			}
		}).start();
	}

	/**
	 * 联网获取数据方法 购物清单
	 * 
	 */
	private void getData_getDefInfo() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addorder");
		params.put("userAccount", getMyApplication().getUserIdNoNull());
		params.put("ShoppingCartList", selectProduct);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddOrderInformation");
		queue.setCallBack(callBack);
		queue.setWhat(what_getdefinfo);
		// Unlike the submit request, the parameters are passed to the queue as a map rather than a
		// pre-built JSON string.
		queue.setParamsNoJson(params);

		getDataUtil.getData(queue);
	}
	
	/**
	 * 用户选择优惠券
	 * @param v
	 */
	public void coupon(View v) {   
		// With no coupon applied, opens the chooser with the product list as JSON; its result
		// arrives as request code 3.
		if(flog == 0){
			JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
			Intent intent = new Intent(this, ShoppingRivilegeActivity.class);
			intent.putExtra("msg2", util.listJsonMap2Json(selectProduct));
			startActivityForResult(intent, 3);
		}else if(flog == 1)
		{
			// With a coupon applied, asks the server to cancel it; the reply reaches callBack as
			// what_cancelcoupon and resets the prices through flushJieSuanqingdan(JsonMap).
			loadingToast.show();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Params_key", "addorder");
			params.put("userAccount", getMyApplication().getUserIdNoNull());
			params.put("ShoppingCartList", selectProduct);

			GetDataQueue queue = new GetDataQueue();
			queue.setActionName("/ShoppingCartWebService.asmx/CancelCheckUseCoupon");
			queue.setCallBack(callBack);
			queue.setWhat(what_cancelcoupon);
			queue.setParamsNoJson(params);

			getDataUtil.getData(queue);
		}
		
	}
	/**
	 * Tags that tell callBack which request a reply belongs to.
	 */
	private final int what_tijiao = 1;
	private final int what_getdefinfo = 2;
	private final int what_cancelcoupon = 3;
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// A failed transport shows the network error whatever the request was; the inner code
			// check then filters server-reported errors.
			if (entity.isOk()) {
				if (what_tijiao == entity.what) {
					if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAddOrderActivity.this, entity.getInfo())) {
						List<JsonMap<String, Object>> info = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
								"Info");
						if(info.size()==0){
							ShowGetDataError.showNetError(ShoppingAddOrderActivity.this);
						}else{
							JsonMap<String, Object> order = info.get(0);
							goCommited(order.getStringNoNull("OrderNum"));
						}
						Log.i(">>>>>>>>>><<<<<<<<<", ">>。。。。。。。"+info);
					}
				} else if (what_getdefinfo == entity.what) {
					if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAddOrderActivity.this, entity.getInfo())) {
						flushDefInfo(JsonParseHelper.getJsonMap_JsonMap(entity.getInfo(),
								"Info"));
					}
				} else if(what_cancelcoupon == entity.what){
					if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAddOrderActivity.this, entity.getInfo())) {
						List<JsonMap<String, Object>> info = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
								"Info");
						// An empty cancel reply leaves the coupon state and prices unchanged.
						if(info.size()>0)
							flushJieSuanqingdan(info.get(0));
					}
				}
			} else {
				ShowGetDataError.showNetError(ShoppingAddOrderActivity.this);
			}
			// Dismissed after every branch, including failures, so the loading toast from
			// getData_getDefInfo or coupon never stays open.
			loadingToast.dismiss();
		}
	};

}
