/*
 * Lists the products behind one advertisement plate, whose name and id come from "msg1" and
 * "msg2". The list is fetched at creation from a web service keyed by the plate id. Each response
 * either replaces or extends the list, depending on the list view's current page. Tapping a
 * product opens ProductInfoActivity with its name and id.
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
import so.shanku.goodfood.adapter.ProductListAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

/**
 * 广告列表
 */
public class ProductAdvertisListActivity extends AymActivity {
	/**
	 * The plate id is the only filter sent with each product request.
	 */
	private String plateInfoId; // 广告id
	private String plateInfoName; // 广告名称

	/**
	 * This list is owned by the adapter once set; later pages are appended to the same list
	 * object.
	 */
	private List<JsonMap<String, Object>> data_pruductList;
	private BaseAdapter adapter_pruductList; // listView适配器

	@ViewInject(id = R.id.p_a_l_lmlv_productlist, itemClick = "pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList; // 产品列表lv


	/** handle常量 */
	private final int what_getPrductList = 101; // 执行获取产品列表

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_advertis_list);

		// 获取上层数据
		Intent intent = getIntent();
		plateInfoName = intent.getStringExtra("msg1");
		plateInfoId = intent.getStringExtra("msg2");
		initActivityTitle(plateInfoName, true);
		getData_prductList();
	};


	/****************************** 设置数据 ******************************/
/**
 * 产品列表设置数据
 */
	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		// Page 0 builds a new list and adapter. Any later page appends to the existing list and
		// only refreshes, so scroll position and earlier rows are kept. For example, loading 10
		// rows on page 0 and then 10 more leaves 20 rows in one adapter.
		if (lmlv_pruductList.getCurrentPage() == 0) { // 如果是第一页
			data_pruductList = newData; // 创建新的数据链
			// "Path" fills the image, "Title" the name and "ShowPrice" the price, with a default
			// product image as the placeholder.
			adapter_pruductList = new ProductListAdapter(this, data_pruductList, R.layout.item_product_list, new String[] {
					"Path", "Title", "ShowPrice", }, new int[] { R.id.i_p_l_aiv_pic,
					R.id.i_p_l_tv_name, R.id.i_p_l_tv_price }, R.drawable.img_def_product); // 创建新的adapter
			lmlv_pruductList.setAdapter(adapter_pruductList);

		} else { // 否则直接加入到旧数据中,刷新显示
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}


	/****************************** 点击事件 ******************************/
/**
 * 产品点击事件
 */
	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ProductAdvertisListActivity.this, ProductInfoActivity.class);
		// The product is identified by "ProductName" and "ProductId" here, and these are passed on
		// as "msg1" and "msg2".
		intent.putExtra("msg1", data_pruductList.get(position).getString("ProductName"));
		intent.putExtra("msg2", data_pruductList.get(position).getString("ProductId"));
		startActivity(intent);
	}


	/****************************** 处理数据返回  ******************************/
/**
 * 产品列表
 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) { // 响应成功
				if (ShowGetDataError.isOK(ProductAdvertisListActivity.this, entity.getInfo())) {
					// The products are the "Info" array of the response.
					List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					setAdapter_ProductList(data);
				} else
					lmlv_pruductList.loadDataError();
			} else {
				// loadDataError is called on both error paths so the list view can leave its
				// loading state.
				lmlv_pruductList.loadDataError();
				ShowGetDataError.showNetError(ProductAdvertisListActivity.this);
			}
			// The loading indicator is dismissed on every path.
			loadingToast.dismiss();// 隐藏请求提示
		}
	};

	// 加载更多产品
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// Loading more reissues the same request; which page the result joins is decided in
			// setAdapter_ProductList.
			getData_prductList();
		}
	};

	/******************************** 数据获取 *********************************/
/**
 * 获取product列表数据
 */
	private void getData_prductList() {
		loadingToast.show(); // 显示请求提示
		
		Map<String, Object> params = new HashMap<String, Object>();
		// "Params_key" and "PlateInfoId" are sent as plain form parameters, not JSON.
		params.put("Params_key", "addPlateInfoId");
		params.put("PlateInfoId", plateInfoId);
		
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetAdContentByPlateInfoIdList");
		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}
}
