/*
 * Runs a product keyword search and shows the results in a paged list, with a hot-search list
 * shown while there is no query. A search can start from the keyboard's search action, the search
 * button, a tap on a hot-search row, a sort change in layoutProductList, or a key handed over
 * through the application object in onResume. Each of these calls getData_prductList, which queues
 * a GetProductList request. One shared callBack routes every response by its what code. The
 * add-to-cart action updates a local cart for guests, or calls the server for logged-in users and
 * then reloads the user's cart.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.MyActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.ProductListAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.LayoutProductList;
import so.shanku.goodfood.view.MyLoadMoreListView;

public class SeachActivity extends MyActivity
{

	@ViewInject(id = R.id.s_et_keybod)
	private EditText et_keybod;
	/**
	 * Result list: the annotation sends row taps to pruductItemClick, and loadMoreDataListener,
	 * set in onCreate, requests further pages.
	 */
	@ViewInject(id = R.id.l_p_lmlv_productsshow, itemClick = "pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;
	@ViewInject(id = R.id.l_p_lmlv_hot_search, itemClick = "searchItemClick")
	private MyLoadMoreListView lmlv_hot_searchList;
	private BaseAdapter adapter_pruductList;
	private BaseAdapter adapter_hot_searchList;
	private List<JsonMap<String, Object>> data_pruductList;
	private List<JsonMap<String, Object>> data_hot_searchList;
	@ViewInject(id = R.id.s_btn_seach, click = "seach")
	private ImageButton ib_seach;
	private LayoutProductList layoutProductList;
	/**
	 * Sent as OrderType and Sequence; only flushDataCallBack changes them, when the user picks a
	 * sort in layoutProductList.
	 */
	private int type = 0;
	private boolean isSequence = false;
	private String[] hotsearch = new String[] { "" };
	/**
	 * Set to 1 in onResume when a search key came from the application, otherwise 0.
	 */
	private int flog = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The view is inflated by hand so layoutProductList can be added into s_ll_bottom before
		// setContentView; both it and the hot-search block start hidden.
		View v = getLayoutInflater().inflate(R.layout.activity_seach, null);
		LinearLayout ll_bottom = (LinearLayout) v.findViewById(R.id.s_ll_bottom);
		ll_hot_search = (LinearLayout) v.findViewById(R.id.hot_search);
		ll_hot_search.setVisibility(View.GONE);
		layoutProductList = new LayoutProductList(this);
		layoutProductList.setCallBack(flushDataCallBack);
		layoutProductList.setVisibility(View.GONE);
		ll_bottom.addView(layoutProductList);
		setContentView(v);
		lmlv_pruductList.setAutoLoadMore(true);
		lmlv_pruductList.openAutoCorrectCurrentPage(10);
		lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);
		
		try
		{
			// Any exception from unregistering, for example when the receiver was never
			// registered, is swallowed so onCreate carries on.
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e)
		{
		}
		 // The hot-search list shows one row per element of the hotsearch array.
		 lmlv_hot_searchList.setAdapter(new ArrayAdapter<>(this, R.layout.item_hote_item,hotsearch));
		et_keybod.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the search action is handled and consumed by returning true; any other
				// action returns false and keeps its default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if (TextUtils.isEmpty(et_keybod.getText())) {
						toast.showToast(R.string.search_keybod_isnull);
					} else
					{
						ll_hot_search.setVisibility(View.GONE);
						layoutProductList.setVisibility(View.VISIBLE);
						getData_prductList(true);
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		String key = getMyApplication().getSearchKey();
		flog = 0;
		if (!TextUtils.isEmpty(key))
		{
			flog = 1;
			ll_hot_search.setVisibility(View.GONE);
			et_keybod.setText(key);
			getMyApplication().setSearchKey(null);
			layoutProductList.setVisibility(View.VISIBLE);
			getData_prductList(true);
		}
		else if (!TextUtils.isEmpty(et_keybod.getText()))
		{
			// With text still in the box, the search is run again, so the results are refreshed on
			// each resume.
			if (flog == 0)
			{
				seach(et_keybod);
			}
		}
		else
		{
			layoutProductList.setVisibility(View.GONE);
			ll_hot_search.setVisibility(View.VISIBLE);
		}
	}

	public void seach(View v)
	{
		if (TextUtils.isEmpty(et_keybod.getText()))
			toast.showToast(R.string.search_keybod_isnull);
		else
		{
			ll_hot_search.setVisibility(View.GONE);
			layoutProductList.setVisibility(View.VISIBLE);
			getData_prductList(true);
		}
	}

	private LinearLayout ll_hot_search;
	ArrayList<Map<String, Object>> data;

	public void btn_back(View v)
	{
		finish();
	}

	/**
	 * Request codes copied into each queue with setWhat; callBack compares entity.what against
	 * them to decide how to handle the "Info" list.
	 */
	private final int what_getPrductList = 101;
	private int what_addShoppingCart = 2;
	private int what_flushUserCart = 3;

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack()
	{

		@Override
		public void onLoaded(GetServicesDataQueue entity)
		{
			// A transport failure marks the list as failed and shows a network error; a
			// server-reported error only marks the list as failed.
			if (entity.isOk())
			{
				if (ShowGetDataError.isOK(SeachActivity.this, entity.getInfo()))
				{
					List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					if (entity.what == what_getPrductList)
					{
						setAdapter_ProductList(data);

					}
					else if (entity.what == what_addShoppingCart)
					{
						toast.showToast("加入购物车成功！！");
						getData_fulshUserCart();
					}
					else if (entity.getWhat() == what_flushUserCart)
					{
						// Each cart row gets select set to true, and the rows replace the
						// application's user cart; the main screen's cart count is then refreshed.
						if (ShowGetDataError.isOK(SeachActivity.this, entity.getInfo()))
						{ // 获取到当前用户的购物车列表后

							List<JsonMap<String, Object>> cartList = JsonParseHelper
									.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
							for (JsonMap<String, Object> jsonMap : cartList)
							{
								jsonMap.put("select", true);
							}
							getMyApplication().getShoppingCartHasUser().clear();
							getMyApplication().getShoppingCartHasUser().addAll(cartList);
							getMyApplication().getMain().flushShoppingCatrProCount(true);
						}
					}
				}
				else
				{
					lmlv_pruductList.loadDataError();
				}
			}
			else
			{
				lmlv_pruductList.loadDataError();
				ShowGetDataError.showNetError(SeachActivity.this);
			}
			// Runs on every path, so the loading toast shown by each getData method is always
			// closed.
			loadingToast.dismiss();
		}
	};

	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData)
	{
		// Page 0 is a fresh search: the old list is cleared and a new adapter is built on the new
		// rows. Any later page is appended to the existing list and the adapter is notified.
		if (lmlv_pruductList.getCurrentPage() == 0)
		{
			if (data_pruductList != null)
			{
				data_pruductList.clear();
			}
			data_pruductList = newData;

			adapter_pruductList = new ProductListAdapter(SeachActivity.this, data_pruductList, R.layout.item_product_list,
					new String[] { "ProductPic", "SalesName", "Price" }, new int[] { R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name,
							R.id.i_p_l_tv_price }, R.drawable.img_def_product, 13, null, listener);
			// 绑定adapter到ListView
			lmlv_pruductList.setAdapter(adapter_pruductList);
		}
		else
		{
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}

	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(this, ProductInfoActivity.class);
		// The position indexes data_pruductList directly. SalesName goes out as msg1 and ProductId
		// as msg2.
		intent.putExtra("msg1", data_pruductList.get(position).getString("SalesName"));
		intent.putExtra("msg2", data_pruductList.get(position).getString("ProductId"));
		startActivity(intent);
	}

	public void searchItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Puts the tapped row's text into the search box and runs the same path as the search
		// button.
		String s = lmlv_hot_searchList.getItemAtPosition(position).toString();
        et_keybod.setText(s);
        seach(view);
	}

	private LayoutProductList.IFlushDataCallBack flushDataCallBack = new LayoutProductList.IFlushDataCallBack()
	{
		@Override
		public void fulshData(int type, boolean isSequence)
		{
			// The chosen sort is saved in the fields that getData_prductList reads, and the search
			// restarts from a cleared list.
			SeachActivity.this.type = type;
			SeachActivity.this.isSequence = isSequence;
			getData_prductList(true);
		}
	};

	private void getData_prductList(boolean chearAllData)
	{
		loadingToast.show();
		// When true, the adapter and the old rows are dropped before the request. loadMore passes
		// false so the new page is appended.
		if (chearAllData)
		{
			lmlv_pruductList.setAdapter(null);

			if (data_pruductList != null)
			{
				data_pruductList.clear();
			}
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "conditions");
		params.put("OrderType", type);
		params.put("Sequence", isSequence);
		// The page index and page size come from the list, so the paging state lives in
		// lmlv_pruductList.
		params.put("PageIndex", lmlv_pruductList.getNextPage());
		params.put("PageSize", lmlv_pruductList.getPageSize());
		params.put("KeyWords", et_keybod.getText().toString());
		params.put("StrCategoryIds", "");

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductList");
		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	ProductListAdapter.ServingClickListener listener = new ProductListAdapter.ServingClickListener()
	{

		@Override
		public void serving(int position)
		{
			// The row's ProductId and SalesName are kept in fields because getData_addShoppingCart
			// reads them and has no parameters, so they must be set before it runs.
			productId = data_pruductList.get(position).getStringNoNull("ProductId");
			productName = data_pruductList.get(position).getStringNoNull("SalesName");
			if ("".equals(getMyApplication().getUserIdNoNull())) // 当前用户为空，未登录
			{
				// For a guest, the cart fields Amount, ProductName and ShowPrice are put on a
				// clone of the row, not on the row shown in the list.
				JsonMap<String, Object> productInfo = (JsonMap<String, Object>) data_pruductList.get(position).clone();
				productInfo.put("Amount", "1");
				productInfo.put("ProductName", productInfo.getStringNoNull("SalesName"));
				productInfo.put("ShowPrice", productInfo.getStringNoNull("Price"));
				String id = productInfo.getStringNoNull("ProductId");
				boolean isHas = false;
				for (JsonMap<String, Object> m : getMyApplication().getShoppingCartNoUser())
				{// 购物车中已经存在了这款商品
					// A cart entry counts as the same item only when both ProductId and speStr
					// match. Its Amount is raised by one, for example 2 becomes 3, and no new
					// entry is added.
					if (id.equals(m.getStringNoNull("ProductId"))
							&& productInfo.getStringNoNull("speStr").equals(m.getStringNoNull("speStr")))
					{
						isHas = true;
						int num = m.getInt("Amount", 0);
						m.put("Amount", num + Integer.parseInt("1"));
						break;
					}
				}
				if (!isHas)
				{
					getMyApplication().addShoppingCartNoUser(productInfo);
				}
				getMyApplication().getMain().flushShoppingCatrProCount(true);
				toast.showToast("加入购物车成功");
			}
			else
			{
				// For a logged-in user the server adds the item; callBack then shows a toast and
				// calls getData_fulshUserCart to reload the cart.
				getData_addShoppingCart();
			}
		}
	};
	private String productId;
	private String productName;

	/**
	 * Always adds a quantity of 1 with an empty speStr, for the user returned by getUserIdNoNull.
	 */
	private void getData_addShoppingCart()
	{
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
		Log.i("guige", params + "");
		queue.setCallBack(callBack);
		queue.setWhat(what_addShoppingCart);
		getDataUtil.getData(queue);
	}

	/**
	 * The response is handled by the what_flushUserCart branch of callBack, which rebuilds the
	 * application's user cart.
	 */
	private void getData_fulshUserCart()
	{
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

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener()
	{

		@Override
		public void loadMore()
		{
			// Passing false keeps the rows already shown, so the next page is added by the else
			// branch of setAdapter_ProductList.
			getData_prductList(false);
		}
	};
}
