/*
 * Shows the signed-in user's followed products as a paged list: a tap opens product details, a
 * long press offers to unfollow, and each row's serving button adds the product to the cart. Every
 * request goes through one callback that dispatches on its what code. An unfollow reply triggers a
 * full reload. A successful add-to-cart reply triggers a cart fetch, whose result replaces the
 * application's user cart and refreshes the count on the main screen. Id, productId and
 * productName carry the chosen row from the UI handlers to the request builders, so each must be
 * set before its request is sent.
 */
package so.shanku.goodfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import so.shanku.goodfood.view.MyLoadMoreListView;

public class UserLikeProductListActivity extends AymActivity
{
	// ui
	@ViewInject(id = R.id.u_l_p_l_lmlv_productlist,itemClick = "pruductItemClick",itemLongClick = "pruductItemLongClick") private MyLoadMoreListView	lmlv_productList;
	// adapter
	private BaseAdapter																									adapter_productlist;
	private List<JsonMap<String, Object>>												data_productlist;
	/**
	 * Id of the follow record chosen for deletion; the long-press dialog sets it and
	 * getData_deleteUserLike reads it.
	 */
	private String Id;

	/**
	 * The what codes are 1 to load the list, 2 to delete, 4 to add to cart and 3 to refresh the
	 * cart; their distinct values keep the shared callback's branches apart.
	 */
	public final static int	what_guangzhu					= 1;
	public final static int	what_deleteUserLike			= what_guangzhu + 1;
	// 购物车添加,查询商品
	private int what_addShoppingCart = 4;
	private int what_flushUserCart = what_addShoppingCart - 1;
	/**
	 * The product chosen through a serving button, which getData_addShoppingCart sends.
	 */
	private String productId;
	private String productName;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_like_product_list);
		initActivityTitle(R.string.user_like_product_title,true);

		// Paging is set up once here, and onResume then reloads from the start each time the
		// screen comes back.
		lmlv_productList.setAutoLoadMore(true);
		lmlv_productList.openAutoCorrectCurrentPage(10);
		lmlv_productList.setLoadMoreDataListener(loadMoreDataListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getData_userLikeProducts(true);
	}

	/**
	 * Name and id are read from the row at the tapped position in data_productlist, so that list
	 * must match what the adapter shows; they reach the details screen as msg1 and msg2.
	 */
	public void pruductItemClick(AdapterView<?> parent,View view,int position,long id){
		Intent intent = new Intent(this, ProductInfoActivity.class);
		intent.putExtra("msg1",data_productlist.get(position).getString("ProductName"));
		intent.putExtra("msg2",data_productlist.get(position).getString("ProductId"));
		startActivity(intent);
	}

	public void pruductItemLongClick(AdapterView<?> arg0,View arg1,final int position,long arg3){
			AlertDialog.Builder builder = new AlertDialog.Builder(UserLikeProductListActivity.this);
			builder.setTitle(R.string.user_like_cancle_attention);
			builder.setMessage(R.string.user_like_confirm_cancle_attention);
			// The button set as positive carries the Cancel label and does nothing, while the
			// negative one carries Ensure and performs the unfollow.
			builder.setPositiveButton(R.string.Cancel,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0,int arg1)
				{
				}
			});
			builder.setNegativeButton(R.string.Ensure,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0,int arg1)
				{
					// Id carries the row to getData_deleteUserLike. The list is reloaded
					// once the delete reply has arrived through the same callback.
					Id = data_productlist.get(position).getStringNoNull("Id");
					getData_deleteUserLike();
					
				}
			});
			builder.show();
	}

	/**
	 * At page 0 the reply becomes the backing list and a new ProductListAdapter is bound with the
	 * serving listener attached; later pages are appended to the same list and the adapter
	 * notified.
	 */
	private void setAdatper_userLikeProducts(List<JsonMap<String, Object>> data)
	{
		if (lmlv_productList.getCurrentPage() == 0)
		{
			data_productlist = data;
			adapter_productlist = new ProductListAdapter(this,data_productlist,R.layout.item_product_list,new String[] { "Path","ProductName","price" },
					new int[] { R.id.i_p_l_aiv_pic,R.id.i_p_l_tv_name,R.id.i_p_l_tv_price },R.drawable.img_def_product, 10,null,listener);
			lmlv_productList.setAdapter(adapter_productlist);
			
		}
		else
		{
			data_productlist.addAll(data);
			adapter_productlist.notifyDataSetChanged();
		}
	}
	// 加入购物车按钮的监听
	ProductListAdapter.ServingClickListener listener = new ProductListAdapter.ServingClickListener() {
		@Override
		public void serving(int position) {
			// The row's product id and name are stored before the login check, because
			// getData_addShoppingCart reads them from fields. A blank user id sends the user to
			// login, and no cart request goes out.
			productId = data_productlist.get(position).getStringNoNull("ProductId");
			productName = data_productlist.get(position).getStringNoNull("ProductName");
			// 判断是否登录
			if ("".equals(getMyApplication().getUserIdNoNull())) {
				toast.showToast(R.string.shopping_nologin);
				// 跳转到登录界面
				Intent intent = new Intent(UserLikeProductListActivity.this, UserLoginActivity.class);
				startActivity(intent);
			} else
				getData_addShoppingCart();// 将商品加入购物车
		}
	};

	private GetServicesDataUtil.IGetServicesDataCallBack	callBack	= new GetServicesDataUtil.IGetServicesDataCallBack()
																		{
																			@Override
																			public void onLoaded(GetServicesDataQueue entity)
																			{
																				loadingToast.dismiss();
																				if (entity.isOk()){
																					// List replies pass through ShowGetDataError before
																					// binding, but delete replies skip that check: they
																					// show the server's Msg text and reload.
																					if (entity.what==what_guangzhu){
																						if (ShowGetDataError.isOK(UserLikeProductListActivity.this,entity.getInfo()))
																							setAdatper_userLikeProducts(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),"Info"));
																					}else if (entity.what==what_deleteUserLike){
																						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(),new String[]{"Msg"}));
																						getData_userLikeProducts(true);
																					}
																					else if (entity.what == what_addShoppingCart) {
																						if (ShowGetDataError.isOK(UserLikeProductListActivity.this,entity.getInfo())){
																							toast.showToast("加入购物车成功！！");
																							getData_fulshUserCart();
																						}
																					}else if (entity.getWhat() == what_flushUserCart){
																						if (ShowGetDataError.isOK(UserLikeProductListActivity.this,entity.getInfo())){
																							List<JsonMap<String,Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),"Info");
																							// Each fetched cart item is marked selected, then
																							// the application's user cart is cleared and
																							// refilled with this list.
																							for (JsonMap<String,Object> item : data) {
																								item.put("select", true);//默认为选中
																							}
																							getMyApplication().getShoppingCartHasUser().clear();
																							getMyApplication().getShoppingCartHasUser().addAll(data);
																							//刷新购物车商品数量
																							getMyApplication().getMain().flushShoppingCatrProCount(true);
																						}
																					}
																				}else{
																					ShowGetDataError.showNetError(UserLikeProductListActivity.this);
																				}
																				loadingToast.dismiss();
																			}
																		};

	private MyLoadMoreListView.LoadMoreDataListener	loadMoreDataListener	= new MyLoadMoreListView.LoadMoreDataListener()
																			{

																				@Override
																				public void loadMore()
																				{
																					getData_userLikeProducts(false);
																				}
																			};

	/**
	 * chearAllData true unbinds the adapter and empties the existing list in place before asking
	 * for the next page; load-more passes false so rows are appended.
	 */
	private void getData_userLikeProducts(boolean chearAllData)
	{
		loadingToast.show();
		if (chearAllData){
			lmlv_productList.setAdapter(null);
			if (data_productlist!=null)
				data_productlist.clear();
		}
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key","userInfo");
		params.put("userName",getMyApplication().getUserIdNoNull());
		params.put("currentPage",lmlv_productList.getNextPage());
		params.put("pageSize",lmlv_productList.getPageSize());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetUserAttentionByUsername");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_guangzhu);
		getDataUtil.getData(queue);
	}

	/**
	 * Sends the Id stored by the long-press dialog, and the reply is handled under
	 * what_deleteUserLike.
	 */
	private void getData_deleteUserLike(){
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key","userAttention");
		params.put("Id",Id);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/DeleteUserAttentionById");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_deleteUserLike);
		getDataUtil.getData(queue);
	}
	/**
	 * 将商品添加到购物车
	 */
	private void getData_addShoppingCart() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addShopping");
		params.put("proId", productId);
		params.put("proName", productName);
		// An empty spec string with Amount 1 adds one unit of the product for the signed-in
		// account, and on success the callback follows with getData_fulshUserCart.
		params.put("speStr", "");
		params.put("Amount", 1);
		params.put("UserAccount", getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
		queue.setParamsNoJson(params);
		Log.i("guige", "" + params);
		queue.setCallBack(callBack);
		queue.setWhat(what_addShoppingCart);
		getDataUtil.getData(queue);
	}

	// 刷新购物车，通过个人账户账户查询
	private void getData_fulshUserCart() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// The reply, tagged what_flushUserCart, is what replaces the application's user cart in
		// the callback.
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
