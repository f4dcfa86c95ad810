/*
 * Shows the signed-in user's points total and a paged list of points records, filtered to one or
 * three months. Each resume, and each switch between the two filter tabs, sends a paged records
 * request, and a separate request fetches the total. Both replies come back through one callback
 * that dispatches on the request's what code. tv_current holds the selected tab and so decides the
 * filter value sent, while the list view's page counters decide whether a reply replaces or
 * extends the rows shown.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import so.shanku.goodfood.adapter.UserIntegralListAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

public class UserIntegralActivity extends AymActivity {

	/**
	 * The current page reported by the list picks the case. At page 0 the reply becomes the
	 * backing list and a new adapter is bound, mapping StrCreatetime and Type to the time and
	 * reason views. On later pages the rows are appended to that same list and the adapter is told
	 * to redraw, so a page-0 load must already have bound them.
	 */
	private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {
		if(lmlv_mymoneyList.getCurrentPage()==0){
			data_moneylist = data;
			adapter_moneylist = new UserIntegralListAdapter(this,data_moneylist, R.layout.item_user_integral, new String[]{"StrCreatetime","Type"},
					new int[]{R.id.i_s_o_a_o_tv_time,R.id.i_s_o_a_o_tv_why }, 0);
			lmlv_mymoneyList.setAdapter(adapter_moneylist);
		} else {
			data_moneylist.addAll(data);
			adapter_moneylist.notifyDataSetChanged();
		}
	}

	/**
	 * The tab marked as selected; it is null until the first resume sets it to the one-month tab,
	 * and getData_orderList reads it to choose the filter.
	 */
	private TextView																					tv_current;
	private BaseAdapter																				adapter_moneylist;
	private List<JsonMap<String, Object>>					data_moneylist;
	// UI控件
	@ViewInject(click = "oneMonthOrders",id = R.id.s_o_a_o_l_tv_onemonth) private TextView									l_tv_onemonth;
	@ViewInject(click = "threeMonthOrders",id = R.id.s_o_a_o_l_tv_threemonth) private TextView									l_tv_threemonth;
	@ViewInject(id = R.id.i_c_y_tv_integral) private TextView									et_usable;
	@ViewInject(id = R.id.s_o_a_o_l_lmlv_myintegrallist) private MyLoadMoreListView						lmlv_mymoneyList;
	
	/**
	 * Title-bar action that opens the points-for-coupons screen.
	 */
	private View.OnClickListener	exchangeClickListener	= new View.OnClickListener()
															{

																@Override
																public void onClick(View v)
																{
																	startActivity(new Intent(UserIntegralActivity.this,UserPointsforCouponsActivity.class));
																}
															};
	/**
	 * Request codes set on each queue so the shared callback can tell replies apart: 0 for the
	 * total, 1 and 2 for the two record filters.
	 */
	private final int	what_money						= 0;
	private final int	what_oneData					= 1;
	private final int	what_treeData					= 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myintegral);
		initActivityTitle(R.string.user_tv_myjifen,true,R.drawable.u_intengral_exchange,exchangeClickListener);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the marked filter (one month
		// at the first start) from the first page along with the points total.
		lmlv_mymoneyList.setAutoLoadMore(true);
		lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
		lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);
		if (tv_current == null)
			tv_current = l_tv_onemonth;
		getData_orderList(true);
		
		getData_moneyInfo();//用户总积分
	}

	public void oneMonthOrders(View v)
	{
		// Tapping the tab that is already selected sends nothing; otherwise the two backgrounds
		// swap, the selection moves and the records reload from the start.
		if (!v.equals(tv_current))
		{
			l_tv_onemonth.setBackgroundResource(R.drawable.order_all_select);
			l_tv_threemonth.setBackgroundResource(R.drawable.order_all_unselect);
			tv_current = l_tv_onemonth;
			getData_orderList(true);
		}
	}

	/**
	 * Mirror of oneMonthOrders for the three-month tab.
	 */
	public void threeMonthOrders(View v)
	{
		if (!v.equals(tv_current))
		{
			l_tv_onemonth.setBackgroundResource(R.drawable.order_all_unselect);
			l_tv_threemonth.setBackgroundResource(R.drawable.order_all_select);
			tv_current = l_tv_threemonth;
			getData_orderList(true);
		}
	}

	// 异步回调
	private GetServicesDataUtil.IGetServicesDataCallBack	callBack	= new GetServicesDataUtil.IGetServicesDataCallBack()
																		{

																			@Override
																			public void onLoaded(GetServicesDataQueue entity)
																			{
																				// A transport failure marks the list's load as
																				// failed and shows the network error, while a reply
																				// that ShowGetDataError rejects only marks the load
																				// as failed; the loading toast is dismissed in every
																				// case.
																				if (entity.isOk()){
																					if (ShowGetDataError.isOK(UserIntegralActivity.this,entity.getInfo())){
																						// Both filter codes feed the same adapter path,
																						// because the filter only changes the request.
																						if (entity.what==what_oneData)
																							setAdatper_orderlist(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),"Info"));
																						else if (entity.what==what_treeData ){
																							setAdatper_orderlist(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),"Info"));
																						}else if (entity.what==what_money && ShowGetDataError.isCodeIsNot1(UserIntegralActivity.this,entity.getInfo())){
																							// The total is taken from the first entry of Info
																							// under TotalPoint, and an empty Info shows 0.
																							List<JsonMap<String, Object>> info = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),"Info");
																							if (info.size()>0){
																								JsonMap<String, Object> data = info.get(0);
																								Log.i("+++","``````~~~~~~~~~" +data.getStringNoNull("TotalPoint"));
																								et_usable.setText(data.getStringNoNull("TotalPoint"));
																							}else{
																								et_usable.setText("0");
																							}
																							
																						}
																					}else
																						lmlv_mymoneyList.loadDataError();
																				} else {
																					lmlv_mymoneyList.loadDataError();
																					ShowGetDataError.showNetError(UserIntegralActivity.this);
																				}
																				loadingToast.dismiss();
																			}
																		};
																		/**
																		 * Asks for the user's points total under code 0; the
																		 * reply fills et_usable.
																		 */
																		private void getData_moneyInfo()
																		{
																			loadingToast.show();
																			Map<String, Object> params = new HashMap<String, Object>();
																			params.put("Params_key","UserName");
																			params.put("userName",getMyApplication().getUserIdNoNull());
																			GetDataQueue queue = new GetDataQueue();
																			queue.setActionName("/UserWebService.asmx/UserInfoPointTotalCashrealName");
																			queue.setCallBack(callBack);
																			queue.setParamsNoJson(params);
																			queue.setWhat(what_money);
																			getDataUtil.getData(queue);
																		}

																		// 获取账户明细
																		private void getData_orderList(boolean chearAllData)
																		{
																			loadingToast.show();
																			// chearAllData true unbinds the adapter and drops
																			// the list so the reply is treated as a fresh first
																			// load; false, used by load-more, keeps both so the
																			// next page can be appended.
																			if (chearAllData){
																				lmlv_mymoneyList.setAdapter(null);
																				adapter_moneylist = null;
																				data_moneylist = null;
																			}
																			Map<String, Object> params = new HashMap<String, Object>();
																			params.put("Params_key","selectMemberInfo");
																			params.put("userName",getMyApplication().getUserIdNoNull());
																			// Page number and size come from the list view, so
																			// load-more requests follow its own paging.
																			params.put("currentPage",lmlv_mymoneyList.getNextPage());
																			params.put("pageSize",lmlv_mymoneyList.getPageSize());
																			GetDataQueue queue = new GetDataQueue();
																			queue.setActionName("/UserWebService.asmx/SelectMemberInfoCredit");
																			queue.setCallBack(callBack);
																			// The one-month tab sends num 1 with code 1 and the
																			// three-month tab sends num 2 with code 2; once
																			// onResume has run, tv_current always holds one of
																			// these two tabs.
																			if (tv_current.equals(l_tv_onemonth)){
																				queue.setWhat(what_oneData);
																				params.put("num","1");
																			}else if (tv_current.equals(l_tv_threemonth)){
																				queue.setWhat(what_treeData);
																				params.put("num","2");
																			}
																			queue.setParamsNoJson(params);
																			getDataUtil.getData(queue);
																		}
	
																		/**
																		 * Called by the list when more rows are wanted; it
																		 * asks for the next page without clearing.
																		 */
																		private MyLoadMoreListView.LoadMoreDataListener	loadMoreDataListener	= new MyLoadMoreListView.LoadMoreDataListener()
																		{
																																							@Override
																																							public void loadMore()
																																							{
																																								getData_orderList(false);
																																							}
																																						};
																																					
																}
