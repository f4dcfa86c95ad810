/*
 * Lists the products of one category with paging, sorting and an add-to-cart button. onCreate
 * installs LayoutProductList as the content view and registers flushDataCallBack for sort changes.
 * It then reads the category name and id from the intent extras, sets up the load-more list and
 * fetches the first page. One callback handles three requests, told apart by what: a product page,
 * a server add-to-cart, and a reload of the logged-in user's cart. Tapping a row opens
 * ProductInfoActivity with that product's name and id. The add-to-cart button either updates the
 * application's guest cart locally or adds the item on the server and then reloads the user cart.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import so.shanku.goodfood.view.LayoutProductList;
import so.shanku.goodfood.view.MyLoadMoreListView;

public class ProductListActivity extends AymActivity {
	private String pruductType;
	private String pTypeId;
	@ViewInject(id = R.id.l_p_lmlv_productsshow, itemClick = "pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;
	private BaseAdapter adapter_pruductList;
	private List<JsonMap<String, Object>> data_pruductList;
	
	private String productId;
	private String productName;

	/**
	 * Sort settings sent as OrderType and Sequence with every list request; flushDataCallBack
	 * replaces both and restarts from a cleared list.
	 */
	private int type = 0;
	private boolean isSequence = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutProductList view = new LayoutProductList(this);
		view.setCallBack(flushDataCallBack);
		setContentView(view);
		Intent intent = getIntent();
		pruductType = intent.getStringExtra("msg1");
		pTypeId = intent.getStringExtra("msg2");

		initActivityTitle(pruductType, true);

		lmlv_pruductList.setAutoLoadMore(true);
		lmlv_pruductList.openAutoCorrectCurrentPage(10);
		lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);

		getData_prductList(true);
	}

	/**
	 * With chearAllData true, the adapter is detached and the old rows emptied before the request,
	 * so the reply is treated as a fresh list. Keywords are always empty, and the category comes
	 * from the msg2 extra.
	 */
	private void getData_prductList(boolean chearAllData) {
		loadingToast.show();
		if (chearAllData) {
			lmlv_pruductList.setAdapter((BaseAdapter) null);
			if (data_pruductList != null) {
				data_pruductList.clear();
			}
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "conditions");
		params.put("OrderType", type);
		params.put("Sequence", isSequence);
		params.put("PageIndex", lmlv_pruductList.getNextPage());
		params.put("PageSize", lmlv_pruductList.getPageSize());
		params.put("KeyWords", "");
		params.put("StrCategoryIds", pTypeId);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductList");
		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		// A reported current page of 0 means the first page, so the reply replaces the data and
		// gets a new adapter wired to listener. Later pages are appended to the same list, and the
		// adapter is notified.
		if (lmlv_pruductList.getCurrentPage() == 0) {
			data_pruductList = newData;
			adapter_pruductList = new ProductListAdapter(this, data_pruductList, R.layout.item_product_list, new String[] {
					"ProductPic", "SalesName", "Price" }, new int[] { R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name,
					R.id.i_p_l_tv_price },
					R.drawable.img_def_product,11,null,listener);
			lmlv_pruductList.setAdapter(adapter_pruductList);
		} else {
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}

	/**
	 * position is used directly as an index into data_pruductList.
	 */
	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ProductInfoActivity.class);
		intent.putExtra("msg1", data_pruductList.get(position).getString("SalesName"));
		intent.putExtra("msg2", data_pruductList.get(position).getString("ProductId"));
		startActivity(intent);
	}

	/******************************
	 * webservices
	 ******************************************/
	private final int what_getPrductList = 101;
	/**
	 * The three what values are distinct, so the shared callback can route each reply.
	 */
	private int what_addShoppingCart = 2;
	private int what_flushUserCart = 3;
	/**
	 * Guest users (empty getUserIdNoNull) get a local cart; logged-in users add on the server.
	 * productId and productName are set first because getData_addShoppingCart reads them.
	 */
	ProductListAdapter.ServingClickListener listener = new ProductListAdapter.ServingClickListener() {
		@Override
		public void serving(int position) {
			productId = data_pruductList.get(position).getStringNoNull("ProductId");
			productName = data_pruductList.get(position).getStringNoNull("SalesName");
			
			if ("".equals(getMyApplication().getUserIdNoNull())) {// 没登录
				// Builds the guest cart entry from a clone of the tapped row: Amount becomes "1",
				// and SalesName and Price are also stored as ProductName and ShowPrice.
				JsonMap<String, Object> productInfo = (JsonMap<String, Object>) data_pruductList.get(position).clone();
				productInfo.put("Amount", "1");
				productInfo.put("ProductName", productInfo.getStringNoNull("SalesName"));
				productInfo.put("ShowPrice", productInfo.getStringNoNull("Price"));
				String id = productInfo.getStringNoNull("ProductId");
				List<JsonMap<String, Object>> shoppingCartNoUser = getMyApplication().getShoppingCartNoUser();
				boolean isHas = false;
				// An existing guest entry counts as the same item only when both ProductId and
				// speStr match. In that case its Amount is incremented, for example 2 becomes 3,
				// instead of adding a second entry. Only the first match is changed.
				for (JsonMap<String, Object> jsonMap : shoppingCartNoUser) {
					if (id.equals(jsonMap.getStringNoNull("ProductId"))
							&& productInfo.getStringNoNull("speStr").equals(jsonMap.getStringNoNull("speStr"))) {
						isHas = true;
						int num = jsonMap.getInt("Amount", 0);
						jsonMap.put("Amount", num + Integer.parseInt("1"));
						break;
					}
				}
				if (!isHas) {
					getMyApplication().addShoppingCartNoUser(productInfo);
				}
				// Refreshes the cart count on the main screen after the guest cart changes.
				getMyApplication().getMain().flushShoppingCatrProCount(true);
				toast.showToast("加入购物车成功");
			} else {
				getData_addShoppingCart();
			}
		}
	};

	

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// Once the reply passes isOK, its Info array is parsed before dispatch, even for
				// the add-to-cart reply, which does not use it.
				if (ShowGetDataError.isOK(ProductListActivity.this, entity.getInfo())) {
					List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),
							"Info");
					if (entity.what == what_getPrductList) {
						setAdapter_ProductList(data);
					} else if (entity.what == what_addShoppingCart) {
						toast.showToast("加入购物车成功！！");
						getData_fulshUserCart();
					}else if(entity.getWhat() == what_flushUserCart
							&& ShowGetDataError.isOK(ProductListActivity.this, entity.getInfo())){
						// Marks every reloaded cart row as selected. The rows then replace the
						// application's user cart contents in place, so anything holding that list
						// sees the new rows.
						for (JsonMap<String, Object> jsonMap : data) {
							jsonMap.put("select", true);
						}
						getMyApplication().getShoppingCartHasUser().clear();
						getMyApplication().getShoppingCartHasUser().addAll(data);
						getMyApplication().getMain().flushShoppingCatrProCount(true);
							
					}
				} else if (entity.what == what_getPrductList) {
					// Only a failed list request marks the list load failed; cart requests leave it.
					lmlv_pruductList.loadDataError();
				}
			} else {
				// On a network failure, only the list request marks the list as failed, but the
				// network error is shown for all three requests.
				if (entity.what == what_getPrductList) {
					lmlv_pruductList.loadDataError();
				}
				ShowGetDataError.showNetError(ProductListActivity.this);
			}
			loadingToast.dismiss();
		}
	};

	/**
	 * Called by the list's auto load-more. It keeps the existing rows and the current sort.
	 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			getData_prductList(false);
		}
	};

	/****************************** 筛选 ******************************************/
	private LayoutProductList.IFlushDataCallBack flushDataCallBack = new LayoutProductList.IFlushDataCallBack() {
		@Override
		public void fulshData(int OrderType, boolean isSequence) {
			type = OrderType;
			ProductListActivity.this.isSequence = isSequence;
			getData_prductList(true);
		}
	};

	
	
	
	/**
	 * Adds one unit with an empty speStr for the current user, using productId and productName.
	 * Its reply arrives with what_addShoppingCart.
	 */
	private void getData_addShoppingCart() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addShopping");
		params.put("proId", productId);
		params.put("proName", productName);
		params.put("speStr", "");
		params.put("Amount", 1);
		params.put("UserAccount", getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
		queue.setParamsNoJson(params);
		Log.i("guige",""+params);
		queue.setCallBack(callBack);
		queue.setWhat(what_addShoppingCart);
		getDataUtil.getData(queue);
		
	}
	
	/**
	 * Fetches the whole cart for the current user account. Its reply arrives with
	 * what_flushUserCart and replaces the application's user cart.
	 */
	private void getData_fulshUserCart() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userAccount");
		params.put("userName", getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_flushUserCart);
		getDataUtil.getData(queue);
	}
}
