/*
 * Shows the products of the SALEPALCE plate in a load-more list, opens product details on a row
 * tap and lets each row add its product to the shopping cart. A single callBack handles three
 * kinds of reply, told apart by getWhat: the product list, an add-to-cart result and a refreshed
 * user cart. A guest's add is merged into the application's local cart without a request. A
 * logged-in user's add is sent to the server, and on success the user cart is fetched again. The
 * application's cart list and the main screen's cart count are then updated. data_pruductList is
 * read by both the row click and the add listener, so it must be filled before either runs.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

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
 * 首页：促销
 * 
 */
public class ProductPromotionsListActivity extends AymActivity {

	@ViewInject(id=R.id.p_p_l_lmlv_productlist,itemClick="pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;
	
	private List<JsonMap<String, Object>> data_pruductList;
	private ProductListAdapter adapter_pruductList;
	/**
	 * Request codes; callBack compares getWhat against these three values to pick a branch.
	 */
	private final int what_getPrductList = 101;
	private int what_addShoppingCart = 2;
	private int what_flushUserCart = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_promotions_list);
		initActivityTitle(R.string.index_caidan_cuxiao,true);
		
		getData_prductList();
	}
	
	
	/**
     * 加载商品列表
     *
     */
    private void setAdapter_ProductList(List<JsonMap<String, Object>> newData){
    	// Page 0 builds a new adapter with listener wired in for the add buttons; later pages
    	// append rows and refresh the existing adapter.
    	if(lmlv_pruductList.getCurrentPage() == 0){
    		data_pruductList = newData;
    		adapter_pruductList = new ProductListAdapter(this, data_pruductList, R.layout.item_product_list, 
    				new String[]{"Path","Title","ShowPrice"}, 
    				new int[]{R.id.i_p_l_aiv_pic,R.id.i_p_l_tv_name,R.id.i_p_l_tv_price},
    				R.drawable.img_def_product,0,null,listener);
    		
    		lmlv_pruductList.setAdapter(adapter_pruductList);
    	}else{
    		data_pruductList.addAll(newData);
    		adapter_pruductList.notifyDataSetChanged();
    	}
    }
	
	
	/**
	 * 商品点击
	 */
	public void pruductItemClick(AdapterView<?> a,View v,int index,long id){
		Intent intent = new Intent(ProductPromotionsListActivity.this,ProductInfoActivity.class);
		intent.putExtra("msg1", data_pruductList.get(index).getString("ProductName"));
		intent.putExtra("msg2", data_pruductList.get(index).getString("ProductId"));
		startActivity(intent);
	}
	

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		
		@Override
		public void loadMore() {
			getData_prductList();
		}
	};

	/**
	 * Every reply, whatever its kind, first passes isOk and isOK; a rejected reply of any kind
	 * marks the product list as failed.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if(entity.isOk()){
				if(ShowGetDataError.isOK(ProductPromotionsListActivity.this,entity.getInfo())){
					List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					if(entity.getWhat() == what_getPrductList){
						try {
							// An empty Info list makes get(0) throw, which is caught below.
							data = data.get(0).getList_JsonMap("AdContentList");
							setAdapter_ProductList(data);
						} catch (Exception e) {
							if(ShowGetDataError.isCodeIsNot1(ProductPromotionsListActivity.this, entity.getInfo())){
								lmlv_pruductList.loadDataError();
								ShowGetDataError.showNetError(ProductPromotionsListActivity.this);
							}
						}
					}else if(entity.getWhat() == what_addShoppingCart){
						toast.showToast("加入购物车成功！！");
						// Re-fetching the whole cart makes the stored cart and count match the
						// server after each add.
						getData_fulshUserCart();
					}else if(entity.getWhat() == what_flushUserCart){
						if(ShowGetDataError.isOK(ProductPromotionsListActivity.this,entity.getInfo())){
							List<JsonMap<String, Object>> scList = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
							for (JsonMap<String, Object>jsonMap : scList) {
								// Each fetched cart entry is marked selected before it replaces
								// the application's user cart.
								jsonMap.put("select", true);
							}
							
							// clear then addAll replaces the stored cart contents in place, after
							// which the main screen recounts its cart badge.
							getMyApplication().getShoppingCartHasUser().clear();
							getMyApplication().getShoppingCartHasUser().addAll(scList);
							getMyApplication().getMain().flushShoppingCatrProCount(true);
						}
					}
					
				}else{
					lmlv_pruductList.loadDataError();
				}
				
			}else{
				lmlv_pruductList.loadDataError();
				ShowGetDataError.showNetError(ProductPromotionsListActivity.this);
			}
			// Runs after every branch, so the toast from any of the three requests is closed.
			loadingToast.dismiss();
		}
	};
	
	/**
	 * 获取产品列表
	 */
	private void getData_prductList(){
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "PlateKey");
		params.put("plateKey", "SALEPALCE");

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetAdContentByplateinfo");
		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);

		getDataUtil.getData(queue);
	}

	/**
	 * 刷新已登录用户的购物车
	 */
	private void getData_fulshUserCart(){
		loadingToast.show();
		Map<String,Object> params = new HashMap<String,Object>();
		// Sent with what_flushUserCart so callBack routes the reply into the cart refresh branch.
		params.put("Params_key", "userAccount");
		// The cart is looked up by getUserIdNoNull, sent under the userName key.
		params.put("userName", getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_flushUserCart);
		getDataUtil.getData(queue);
	}

	/**
	 * 加入购物车监听
	 */
	ProductListAdapter.ServingClickListener listener = new ProductListAdapter.ServingClickListener() {

		@Override
		public void serving(int position) {
			// position comes from the adapter's button, so it indexes data_pruductList; Title is
			// sent as the product name.
			String productId = data_pruductList.get(position).getStringNoNull("ProductId");
			String productName = data_pruductList.get(position).getStringNoNull("Title");
			
			//未登录
			if("".equals(getMyApplication().getUserIdNoNull())){
				// A clone is stored so that Amount and ProductName are set on the copy and not on
				// the displayed row.
				JsonMap<String, Object> productInfo = (JsonMap<String, Object>) data_pruductList.get(position).clone();
				productInfo.put("Amount", "1");
				productInfo.put("ProductName", productInfo.getStringNoNull("Title"));
				productInfo.put("ShowPrice", productInfo.getStringNoNull("ShowPrice"));
				
				String id = productInfo.getStringNoNull("ProductId");
				List<JsonMap<String, Object>> shoppingCartNoUser = getMyApplication().getShoppingCartNoUser();
				boolean isHas = false;
				for (JsonMap<String, Object> jsonMap : shoppingCartNoUser) {
					// A guest cart entry matches only when both ProductId and speStr are equal;
					// the clone's speStr is empty unless the list row carried one.
					if(id.equals(jsonMap.getStringNoNull("ProductId"))
							&& productInfo.getStringNoNull("speStr").equals(jsonMap.getStringNoNull("speStr"))
							){
						isHas = true;
						// Amount is read with a default of 0, so an existing entry of 2 becomes 3
						// and a missing one becomes 1.
						int num = jsonMap.getInt("Amount", 0);
						jsonMap.put("Amount", num + Integer.parseInt("1"));
						break;
					}
				}
				// No match was found, so the product is added as a new entry with Amount 1.
				if(!isHas){
					getMyApplication().addShoppingCartNoUser(productInfo);
				}
				getMyApplication().getMain().flushShoppingCatrProCount(true);
				
				toast.showToast("加入购物车成功");
				return;
			}

			//用户已登录
			getData_addShoppingCart(productId,productName);
		}
	};

	/**
	 * 已登录用户加入购物车
	 * @param id
	 * @param name
	 */
	private void getData_addShoppingCart(String id,String name){
		loadingToast.show();
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("Params_key", "addShopping");
		params.put("proId", id);
		params.put("proName", name);
		// Adds from this list always send an empty speStr and an Amount of 1.
		params.put("speStr", "");
		params.put("Amount", 1);
		params.put("UserAccount", getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
		queue.setParamsNoJson(params);
		// Logs the parameter map under the tag guige.
		Log.i("guige", params + "");
		queue.setCallBack(callBack);
		queue.setWhat(what_addShoppingCart);
		getDataUtil.getData(queue);
	}
}
