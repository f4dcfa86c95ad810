/*
 * Lets the user pick a coupon for the cart items handed over from the cart screen and returns the
 * priced result to the caller. onCreate parses the "msg2" JSON extra into selectProduct, which is
 * sent with both server requests, then asks for the coupon list. The list request and the
 * coupon-check request share one callback and are told apart by their what codes. Tapping a row
 * stores its Id and asks for confirmation; confirming sends the check, and a reply with a
 * non-empty ActualPayPrice closes the screen. finish puts ActualPayPrice, coupon and couponid into
 * the result as msg1 to msg3.
 */
package so.shanku.goodfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.UserIntegralExchangeListAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

/**
 * 优惠券
 * 
 */
public class ShoppingRivilegeActivity extends AymActivity {
	
	// 绑定UI
	@ViewInject(id = R.id.u_i_exchange_show, itemClick = "shoppingCartOnItemClick")
	private MyLoadMoreListView u_i_exchange_show;
	@ViewInject(id = R.id.u_i_exchange_show_tv)
	private TextView tv_u_i_exchange_show;
	
	
	// Data
	private List<JsonMap<String, Object>> data_shopping_exchange_list;
	// Adapter
	private BaseAdapter adapter_shopping_exchange_show;
	//从购物车过来的json数据
	private  String selectProJson;
	//从购物车过来的数据
	private  List<JsonMap<String, Object>> selectProduct;
	
	/**
	 * These stay null until a check reply or a row tap sets them, and finish returns them as they
	 * are.
	 */
	String ActualPayPrice = null;
	String coupon = null;
	String couponid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_integral_exchange);
		initActivityTitle(R.string.user_favorable_gather, true);
		
		selectProJson = getIntent().getStringExtra("msg2");
		selectProduct = JsonParseHelper.getList_JsonMap(selectProJson);
		//接受从购物车过来的数据
		
		
		
		try {
			// Any exception from this call is swallowed, so onCreate always goes on to request the
			// coupon list.
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {}

		getData_getDefInfo();
	}

	// 兑换优惠券
	@SuppressWarnings("unchecked")
	public void exchange_show(final String id) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.shopping_prompt);
		builder.setMessage(R.string.s_y_i_tv_confirm_youhuiquan);
		// Cancel sits in the positive slot and does nothing; the check request is sent from the
		// negative slot, labelled Ensure.
		builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {}
		});
		builder.setNegativeButton(R.string.Ensure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				loadingToast.show();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("Params_key", "addorder");
				params.put("userAccount", getMyApplication().getUserIdNoNull());
				//从购物车过来的商品信息
				params.put("ShoppingCartList", selectProduct);
				// The coupon Id captured by the item click tells the server which coupon to price
				// against selectProduct.
				params.put("couponItemId", id);
				
				GetDataQueue queue = new GetDataQueue();
				queue.setActionName("/ShoppingCartWebService.asmx/CheckUseCoupon");
				queue.setCallBack(callBack);
				queue.setParamsNoJson(params);
				queue.setWhat(what_tijiao);
				getDataUtil.getData(queue);
			}
		});
		builder.show();
	}
	

	/**
	 * Request codes carried in entity.what, so the shared callback knows which reply it got: 1 is
	 * the coupon list, 2 is the coupon check.
	 */
	private static final int what_huoqujihe = 1;
	private static final int what_tijiao = 2;

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (what_huoqujihe == entity.what) {
					// The coupon list is read from the reply's "Info" array.
					setAdatper_exchange_show(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info"));
					} else if (what_tijiao == entity.what) {
					//提交操作，Info 有值就回传结果并结束
						if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingRivilegeActivity.this, entity.getInfo())) {
						//获取计费好的进价，优惠价
						List<JsonMap<String, Object>> info = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						// An empty Info array leaves the screen open with nothing stored.
						if (info.size() > 0) {
						JsonMap<String, Object> data = info.get(0);
						
							// Only a non-empty ActualPayPrice counts as a priced result; otherwise
							// nothing is stored and the screen stays open.
							if (!"".equals(data.getStringNoNull("ActualPayPrice"))) {
							ActualPayPrice = data.getStringNoNull("ActualPayPrice");
							// coupon holds the discount amount, which finish returns as msg2.
							coupon = data.getStringNoNull("CouponDiscountMoney");
							
							Log.i(">>>>", ".........."+coupon);
							finish();
						}
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(ShoppingRivilegeActivity.this);
			}
			// Runs for every reply, success or network error, so each show() from a request is
			// matched here.
			loadingToast.dismiss();
		}
};

	// 显示优惠券list
	private void setAdatper_exchange_show(List<JsonMap<String, Object>> data) {
		// With a null or empty list, no adapter is set and data_shopping_exchange_list keeps its
		// earlier value.
		if (data != null && data.size() != 0) {
			tv_u_i_exchange_show.setVisibility(View.GONE);
			u_i_exchange_show.setVisibility(View.VISIBLE);
			data_shopping_exchange_list = data;
			// Keys and view ids pair up by index, for example CouponName goes to
			// u_i_tv_commodity_type and StrValidateEnd to u_i_e_tv_end_time.
			adapter_shopping_exchange_show = new UserIntegralExchangeListAdapter(
					this,
					data_shopping_exchange_list,
					R.layout.item_shopping_rivilege_list,
					new String[] {"CouponName", "DiscountTypeName", "StrValidateStart", "StrValidateEnd" },
					new int[] {R.id.u_i_tv_commodity_type, R.id.u_i_tv_favorable_type, R.id.u_i_e_tv_start_time,R.id.u_i_e_tv_end_time },0);
			u_i_exchange_show.setAdapter(adapter_shopping_exchange_show);
		}
	}


	// 获取数据
	private void getData_getDefInfo() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addorder");
		params.put("userAccount", getMyApplication().getUserIdNoNull());//用户名
		params.put("ShoppingCartList",selectProduct);
		
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO");
		queue.setCallBack(callBack);
		queue.setWhat(what_huoqujihe);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	@Override
	public void finish() {
		// The launching intent is reused, so msg2 here replaces the cart JSON that arrived under
		// the same key.
		Intent intent = getIntent();
		intent.putExtra("msg1",ActualPayPrice);
		intent.putExtra("msg2",coupon);
		intent.putExtra("msg3",couponid);
		// RESULT_OK is set on every exit, including a back press with no coupon chosen, in which
		// case all three extras are null.
		setResult(RESULT_OK,intent);
		super.finish();
	}
	
	// 选择优惠券
	public void shoppingCartOnItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			// couponid is stored before the dialog opens, so finish returns it even if the user
			// then cancels.
			couponid = data_shopping_exchange_list.get(position).getStringNoNull("Id");
			exchange_show(couponid);//选择优惠券 ，返回优惠券 折扣, 返回是ID
		} catch (Exception e) {
			// Exceptions here, such as a position outside the list, are only printed.
			e.printStackTrace();
		}
	}
}
