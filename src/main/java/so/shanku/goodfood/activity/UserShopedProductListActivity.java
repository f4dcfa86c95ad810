/*
 * Shows the products the current user has bought, loaded from the server one page at a time.
 * getData_prductList asks for the list view's next page; the callback parses the "Info" array and
 * setAdapter_ProductList either builds a new adapter or appends to the existing data. The list
 * view calls loadMore on its own when the user scrolls, which runs the same request. Tapping a row
 * opens product details, while the rating view in a row opens the comment screen, and its return
 * reloads the list.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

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
import so.shanku.goodfood.adapter.HasClickAdapter;
import so.shanku.goodfood.adapter.UserShopedProductListAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

/**
 * @todo 用户购买的商品列表
 */
public class UserShopedProductListActivity extends AymActivity {
	/** 商品列表 */
	@ViewInject(id = R.id.u_s_p_l_lmlv_productlist, itemClick = "pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;
	/** 连接服务器的dataList */
	private List<JsonMap<String, Object>> data_pruductList;
	/** 用于lmlv_pruductList的adapter */
	private BaseAdapter adapter_pruductList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_shoped_product_list);
		initActivityTitle(R.string.user_shoped_product_list_title, true);
		// Auto load-more makes the list view call loadMoreDataListener itself, so only the first
		// page is requested explicitly below.
		lmlv_pruductList.setAutoLoadMore(true);
		lmlv_pruductList.openAutoCorrectCurrentPage(10);
		lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);
		getData_prductList();
	};

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			getData_prductList();
		}
	};

	/**
	 * 得到服务器返回的数据后,设置adapter
	 * 
	 * @param newData
	 *            第一页时替换原数据,否则追加到原数据后
	 */
	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		// A current page of 0 means this response is the first page, so the rows replace any
		// earlier data instead of adding to it.
		if (lmlv_pruductList.getCurrentPage() == 0) {
			data_pruductList = newData;
			adapter_pruductList = new UserShopedProductListAdapter(this,
					data_pruductList,
					R.layout.item_user_shoped_product_list, new String[] {
							"Path", "ProductName", "Price" }, new int[] {
							R.id.i_u_s_p_l_aiv_pic, R.id.i_u_s_p_l_tv_name,
							R.id.i_p_l_tv_price }, R.drawable.img_def_product,
					R.id.i_u_s_p_l_iv_pingjia, clickListener);
			lmlv_pruductList.setAdapter(adapter_pruductList);
		} else {
			// Adds rows to the list handed to the adapter when it was built, then asks the adapter
			// to redraw.
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}
	/**
	 * Listener for the rating view inside each row; position indexes data_pruductList, and request
	 * code 1 matches the reload in onActivityResult.
	 */
	private HasClickAdapter.ItemOneViewClickListener  clickListener =new HasClickAdapter.ItemOneViewClickListener() {
		@Override
		public void onClick(View v, int position) {
			Intent intent = new Intent(UserShopedProductListActivity.this, ProductAddCommentActivity.class);
			intent.putExtra("msg1", data_pruductList.get(position).getString("ProductName"));
			intent.putExtra("msg2", data_pruductList.get(position).getString("ProductNumber"));
			startActivityForResult(intent,1);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the result code, including when the comment screen was cancelled. The
		// list is emptied first, so the reload starts again from the first page.
		if(requestCode == 1){
			lmlv_pruductList.setAdapter(null);
			getData_prductList();
		}
	}
	/**
	 * 点击商品跳到商品详情
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void pruductItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Sends the same msg1/msg2 extras, product name and product number, as the comment screen
		// gets.
		Intent intent = new Intent(this, ProductInfoActivity.class);
		intent.putExtra("msg1", data_pruductList.get(position).getString(
				"ProductName"));
		intent.putExtra("msg2", data_pruductList.get(position).getString(
				"ProductNumber"));
		startActivity(intent);
	}

	/**
	 * 得到当前用户的买过的商品列表
	 * 
	 * @see ProudctWebService.asmx/GetProductCommentByusername
	 */
	private void getData_prductList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "productcomment");
		params.put("userName", getMyApplication().getUserIdNoNull());
		// Paging comes from the list view, which tracks the next page number and the page size.
		params.put("currentPage", lmlv_pruductList.getNextPage());
		params.put("pageSize", lmlv_pruductList.getPageSize());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductCommentByusername");
		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	/**
	 * The one request code this screen uses; the callback does not check it.
	 */
	private final int what_getPrductList = 101;

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(UserShopedProductListActivity.this,
						entity.getInfo())) {
					List<JsonMap<String, Object>> data = JsonParseHelper
							.getJsonMap_List_JsonMap(entity.getInfo(),
									"Info");
					setAdapter_ProductList(data);
				} else {
					// Telling the list view the load failed lets it handle a later load attempt;
					// the error message itself comes only on the network branch below.
					lmlv_pruductList.loadDataError();
				}
			} else {
				lmlv_pruductList.loadDataError();
				ShowGetDataError.showNetError(UserShopedProductListActivity.this);
			}
			loadingToast.dismiss();
		}
	};
}
