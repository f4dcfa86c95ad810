/*
 * Lists the coupons the signed-in user can exchange points for. Each resume sends one request
 * carrying the user name. The callback parses the Info array from an accepted reply and rebinds a
 * fresh adapter, and any transport failure shows a network error. The loading toast shown before
 * the request is dismissed when the reply arrives.
 */
package so.shanku.goodfood.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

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

public class UserIntegralExchangeActivity extends AymActivity
{
	@ViewInject(id = R.id.u_i_exchange_show,itemClick = "exchange_show") private MyLoadMoreListView	u_i_exchange_show;
	@ViewInject(id = R.id.u_i_exchange_show_tv) private TextView tv_nodata;
	private BaseAdapter					adapter_exchange_show;
	private List<JsonMap<String, Object>>	data_exchange_list;

	/**
	 * Request codes for the shared callback, which acts only on code 1.
	 */
	private final int						what_huoqujihe			= 1;
	private final int						what_tijiao				= 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_integral_exchange);
		initActivityTitle(R.string.user_favorable_gather,true);

		// Any exception from unregistering is caught and ignored, so creating the screen goes
		// ahead whatever the receiver's state.
		try
		{
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		}
		catch (Exception e)
		{
			// receiver may not be registered
		}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, so the coupon list is fetched again each time the screen comes
		// back.
		getData_exchange_showList();
	}
	
	/**
	 * A non-null list shows the list view and hides the empty-state text, while a null list leaves
	 * both visibilities as they were. A new adapter is built on every call, binding coupon name,
	 * discount type and validity start and end.
	 */
	private void setAdatper_exchange_show(List<JsonMap<String, Object>> data)
	{			
		data_exchange_list = data;
		
		if (data_exchange_list != null){
			u_i_exchange_show.setVisibility(View.VISIBLE);
			tv_nodata.setVisibility(View.GONE);
		}
		
		adapter_exchange_show = new UserIntegralExchangeListAdapter(this,data_exchange_list, R.layout.item_user_integral_exchange_list, new String[]{"CouponName","DiscountTypeName","StrValidateStart","StrValidateEnd"},
				new int[]{R.id.u_i_tv_commodity_type,R.id.u_i_tv_favorable_type,R.id.u_i_e_tv_start_time,R.id.u_i_e_tv_end_time}, 0);
		u_i_exchange_show.setAdapter(adapter_exchange_show);
	}

	// *********************获取活动集合数据*******************//
	private void getData_exchange_showList()
	{

		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key","couponItem");
		params.put("userName",getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectCouponItem");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_huoqujihe);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack	callBack	= new GetServicesDataUtil.IGetServicesDataCallBack()
																		{

																			@Override
																			public void onLoaded(GetServicesDataQueue entity)
																			{

																				if (entity.isOk())
																				{// 整个接口调用成功
																					// Only replies tagged with the list code are
																					// handled, and a reply that fails isOkAndCodeIsNot1
																					// leaves the current list as it is.
																					if (what_huoqujihe == entity.what){
																						if (ShowGetDataError.isOkAndCodeIsNot1(UserIntegralExchangeActivity.this,entity.getInfo())){
																							List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),"Info");
																							setAdatper_exchange_show(list);
																						}
																					}
																				}
																				else
																				{// 不成功
																					ShowGetDataError.showNetError(UserIntegralExchangeActivity.this);
																				}
																				loadingToast.dismiss();
																			}
																		};
}
