/*
 * Shows the user's orders from the last one or three months in a paged list that loads more rows
 * by itself as the user scrolls. The first start, a tab click, or a result code of 1 from the
 * order detail screen calls getData_orderList(true), which drops the current adapter and rows so
 * the list starts again. The load-more listener calls getData_orderList(false) to ask for the next
 * page and keep the rows already shown. tv_current holds the active tab, and it sets both the
 * request's what code and its num parameter. The shared callback passes the parsed Info array to
 * setAdatper_orderlist, which builds a new adapter or appends rows depending on the list's current
 * page.
 */
package so.shanku.goodfood.activity;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.ShoppingAllOrderListAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

public class ShoppingAllOrderListActivity extends AymActivity {
	@ViewInject(click = "oneMonthOrders", id = R.id.s_o_a_o_l_tv_onemonth)
	private TextView l_tv_onemonth;
	@ViewInject(click = "threeMonthOrders", id = R.id.s_o_a_o_l_tv_threemonth)
	private TextView l_tv_threemonth;
	@ViewInject(id = R.id.s_o_a_o_l_lmlv_myorderlist, itemClick = "myOrderItemClick")
	private MyLoadMoreListView lmlv_myorderList;
	private BaseAdapter adapter_orderlist;
	private List<JsonMap<String, Object>> data_orderlist;
	
	private final int what_oneData=1;
	private final int what_treeData=2;
	/** 点击三个月跟一个月的操作控制 */
	private TextView tv_current;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_order_all_order_list);
		initActivityTitle(R.string.s_o_a_o_l_title, true);
		lmlv_myorderList.setAutoLoadMore(true);
		lmlv_myorderList.openAutoCorrectCurrentPage(10);
		// Scrolling to the end fires loadMoreDataListener, and the page number and page size this
		// list reports are sent with every request.
		lmlv_myorderList.setLoadMoreDataListener(loadMoreDataListener );
		
		//默认点击一个月的订单数据
		tv_current=l_tv_onemonth;
		getData_orderList(true);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen is opened with request code 1, but only resultCode is checked here; a
		// result of 1 reloads the current tab from a cleared list.
		if (resultCode == 1) {
			getData_orderList(true);
		}
	}
	/**
	 * 设置订单列表的适配器
	 * @param data
	 */
	private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {
		// A current page of 0 is taken as the first page: its rows replace everything and a fresh
		// adapter is bound. Any later page is appended to the same list object the adapter holds,
		// so notifyDataSetChanged is enough to show it. The append branch relies on data_orderlist
		// and adapter_orderlist having been set by an earlier first-page load.
		if(lmlv_myorderList.getCurrentPage()==0){
			data_orderlist=data;
			// The four JSON keys map, in order, onto the four text views of each row layout.
			adapter_orderlist = new ShoppingAllOrderListAdapter(
					this, data_orderlist,
					R.layout.item_shopping_order_all_order1,
					new String[] { "OrderNum", "StrOrderStatus", "RealTotal","StrCreateTime" },
					new int[] { R.id.i_s_o_a_o_tv_dingdanhao, R.id.i_s_o_a_o_tv_state,R.id.i_s_o_a_o_tv_money,R.id.i_s_o_a_o_tv_time }, 0);
			lmlv_myorderList.setAdapter(adapter_orderlist);
		}else{
			data_orderlist.addAll(data);
			adapter_orderlist.notifyDataSetChanged();
		}
	}
	public void oneMonthOrders(View v) {
		// Clicking the tab that is already active does nothing, so no duplicate reload is started.
		if (!v.equals(tv_current)) {
			l_tv_onemonth.setBackgroundResource(R.drawable.order_all_select);
			l_tv_threemonth
					.setBackgroundResource(R.drawable.order_all_unselect);

			// 请求一个月的订单列表数据
			tv_current = l_tv_onemonth;
			getData_orderList(true);
			
		}
	}
	public void threeMonthOrders(View v) {
		if (!v.equals(tv_current)) {
			l_tv_onemonth.setBackgroundResource(R.drawable.order_all_unselect);
			l_tv_threemonth.setBackgroundResource(R.drawable.order_all_select);

			// 请求三个月的订单列表数据
			tv_current = l_tv_threemonth;
			getData_orderList(true);
		}
	}
	/**
	 * 点执行订单的详情页面
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void myOrderItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(this, ShoppingOrderDetailActivity.class);
		// position indexes data_orderlist directly, so it must match the rows the adapter shows.
		// The order number goes out as msg1, and request code 1 ties the result back to
		// onActivityResult.
		intent.putExtra("msg1", data_orderlist.get(position).getString(
				"OrderNum"));
		startActivityForResult(intent, 1);
	}
	/**
	 * 请求订单数据
	 * @param chearAllData 是否清空所有数据
	 */
	private void getData_orderList(boolean chearAllData) {
		loadingToast.show();
		// On a clearing request, the adapter and rows are dropped before the page fields are read
		// for the parameters. Old rows are then not shown while the new data loads.
		if(chearAllData){
			lmlv_myorderList.setAdapter(null);
			adapter_orderlist=null;
			data_orderlist=null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "orderCreateTime");
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("currentPage", lmlv_myorderList.getNextPage());
		params.put("pageSize", lmlv_myorderList.getPageSize());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetOrderByCreateTime");
		queue.setCallBack(callBack);
		// The one-month tab sends num "1" and the three-month tab sends num "2". The what tag
		// marks the reply, but the callback treats both tags the same way.
		if (tv_current.equals(l_tv_onemonth)) {
			queue.setWhat(what_oneData);//请求一个月的数据
			params.put("num", "1");// 请求一个月的订单列表数据
		} else if (tv_current.equals(l_tv_threemonth)){
			queue.setWhat(what_treeData);//请求三个月的数据
			params.put("num", "2"); // 请求三个个月的订单列表数据
		}
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// There are three outcomes. A transport failure marks the load as failed and shows a
			// network error. A reply the server flags as not OK only marks the load as failed. An
			// OK reply's Info array goes to setAdatper_orderlist. The loading toast is dismissed
			// in every case.
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(ShoppingAllOrderListActivity.this, entity.getInfo())) {
					if (entity.what==what_oneData) {
						setAdatper_orderlist(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),"Info"));
					} else if (entity.what==what_treeData) {
						setAdatper_orderlist(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),"Info"));
					}
				}else{
					lmlv_myorderList.loadDataError();
				}
			}else{
				lmlv_myorderList.loadDataError();
				ShowGetDataError.showNetError(ShoppingAllOrderListActivity.this);
			}
			loadingToast.dismiss();
		}
	};
	/***************
	 * 加载更多数据
	 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener=new MyLoadMoreListView.LoadMoreDataListener() {
		
		@Override
		public void loadMore() {
			// false keeps the rows already loaded, so the next page is appended and not restarted.
			getData_orderList(false);
		}
	};

}
