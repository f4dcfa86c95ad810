/*
 * Shows the shopping cart and keeps it in step with the app-wide guest cart and signed-in cart
 * lists. On each resume it picks a source: a guest with local items sees them at once, a signed-in
 * user with local items first pushes them to the server, and a signed-in user with no local items
 * fetches the server cart. Every request made here reports to one shared callback, which switches
 * on a request code. Each row's "select" flag and the adapter's selected list drive the total, the
 * select-all icon and the checkout button, and flustZongJia redraws these after every change.
 * Checkout hands the selected rows as JSON to the order screen, or sends a guest to login.
 */
package so.shanku.goodfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.ShoppingCartAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

public class ShoppingActivity extends AymActivity{
	/**
	 * The item-click handler is named by string in the annotation, so renaming
	 * shoppingCartOnItemClick stops row taps from reaching it.
	 */
	@ViewInject(id=R.id.s_lmlv_shopping_product,itemClick="shoppingCartOnItemClick")
	private MyLoadMoreListView lmlv_productList;
	@ViewInject(id=R.id.s_cart_empty)
	private LinearLayout ll_empty;
	@ViewInject(id=R.id.s_cart_notempty)
	private RelativeLayout ll_notEmpty;
	/**
	 * The click handler goShopping is bound by name here, so the method must stay public with a
	 * single View parameter.
	 */
	@ViewInject(click="goShopping",id=R.id.s_ib_goshopping)
	private Button ib_goShopping;
	@ViewInject(id=R.id.s_tv_zongjia)
	private TextView tv_zongjia;
	@ViewInject(id=R.id.s_ib_qujiesuan)
	private Button bt_qujiesuan;
	/**
	 * quanXuan is bound by name, like goShopping above.
	 */
	@ViewInject(click="quanXuan",id=R.id.s_ib_quanxuan)
	private ImageButton ib_quanxuan;
	
	/**
	 * The rows now on screen, held as the same map objects as in the app's cart lists, so writing
	 * "select" or "Amount" here changes those entries too.
	 */
	private List<JsonMap<String, Object>> data_showProductList;
	private ShoppingCartAdapter adapter_showProductList;
	private String shoppId = "";
	/**
	 * Gives the total two decimals, so 12.5 shows as "12.50".
	 */
	DecimalFormat fmt = new DecimalFormat("0.00"); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
		//设置标题及功能按钮
		initActivityTitle(R.string.main_tab4, false, R.string.user_delete, getData_deleteToUserCart,true);
		// unregisterReceiver throws if the receiver was never registered; the empty catch lets
		// onCreate go on either way.
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
		// Unlike the other buttons, checkout gets its listener in code rather than through the
		// annotation.
		bt_qujiesuan.setOnClickListener(quJieSuanClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Drops the old adapter so stale rows are not shown while the chosen path rebuilds the
		// list.
		lmlv_productList.setAdapter(null);
		bt_fun.setVisibility(View.INVISIBLE);
		if (getMyApplication().getShoppingCartNoUser().size() != 0) {
			if ("".equals(getMyApplication().getUserIdNoNull())) {
				// Guest items start selected, which matches the select-all icon set at the end of
				// this method.
				for(JsonMap<String, Object> data : getMyApplication().getShoppingCartNoUser()){
					data.put("select", true);
				}
				setAdapter_productList(getMyApplication().getShoppingCartNoUser());
			}else{
				// A signed-in user still has guest items, so they are pushed to the server, and
				// the reply becomes the list shown.
				getData_addToUserCart();
			}
		}else{
			if (!"".equals(getMyApplication().getUserIdNoNull())) {
				getData_fulshUserCart();
			}else{
				// No local items and no user, so only the empty-cart panel shows.
				bt_fun.setVisibility(View.INVISIBLE);
				ll_empty.setVisibility(View.VISIBLE);
				ll_notEmpty.setVisibility(View.INVISIBLE);
			}
		}	
		//默认全选
		ib_quanxuan.setImageResource(R.drawable.shopping_select_allyes);
		//刷新购物车数量
		getMyApplication().getMain().flushShoppingCatrProCount(true);
	}
	
	/**
	 * Chooses the empty or filled panel from both app cart lists, then shows the adapter's total.
	 * With any row selected, checkout turns active and the delete button shows. With none, the
	 * count check holds only for an empty list: 0 rows and 0 selected keeps the select-all icon,
	 * while 3 rows and 0 selected greys checkout, hides delete and shows the unselected icon.
	 */
	private void flustZongJia(){
		if (getMyApplication().getShoppingCartHasUser().size() == 0 && getMyApplication().getShoppingCartNoUser().size()  == 0) {
			bt_fun.setVisibility(View.INVISIBLE);
			ll_empty.setVisibility(View.VISIBLE);
			ll_notEmpty.setVisibility(View.INVISIBLE);
		}else{
			bt_fun.setVisibility(View.VISIBLE);
			ll_empty.setVisibility(View.INVISIBLE);
			ll_notEmpty.setVisibility(View.VISIBLE);
		}
		// Only when no adapter exists does the text carry the total label; otherwise it is just
		// the currency sign and the amount.
		if (adapter_showProductList == null) {
			tv_zongjia.setText(getString(R.string.shopping_zongji)+"￥0.00");
		}else{
			tv_zongjia.setText("￥"+fmt.format(adapter_showProductList.getTotlePrice()));
			if (adapter_showProductList.getSelectData().size() > 0) {
				bt_qujiesuan.setBackgroundResource(R.drawable.shopping_gopay_bj);
				bt_fun.setVisibility(View.VISIBLE);
			}else{
				if (adapter_showProductList.getCount() == adapter_showProductList.getSelectData().size()) {
					ib_quanxuan.setImageResource(R.drawable.shopping_select_allyes);
				}else{
					bt_qujiesuan.setBackgroundResource(R.drawable.shopping_gopay_bj_no);
					bt_fun.setVisibility(View.INVISIBLE);
					ib_quanxuan.setImageResource(R.drawable.shopping_select_allno);
				}
			}
		}
		
	}
	
	/**
	 * The keys and view ids pair up by position, so ProductPic fills the picture view and
	 * ShowPrice fills the price view. proNumCallBack receives the row's quantity buttons. A null
	 * list leaves the previous adapter in place.
	 */
	private void setAdapter_productList(List<JsonMap<String, Object>> data){
		this.data_showProductList = data;
		if (data_showProductList != null) {
			adapter_showProductList = new ShoppingCartAdapter(ShoppingActivity.this,
					data_showProductList,
					R.layout.item_shoppingcart_product_list,
					new String[]{"ProductPic","ProductName","ProductId","Amount","ShowPrice"},
					new int[]{R.id.i_s_pl_aiv_pic,R.id.i_s_pl_tv_proname,R.id.i_s_pl_tv_prono,R.id.i_s_pl_tv_pronum,R.id.i_s_pl_tv_proprice}
					,R.drawable.img_def_product,proNumCallBack
					);
			lmlv_productList.setAdapter(adapter_showProductList);
			flustZongJia();
			//刷新购物车数量
			getMyApplication().getMain().flushShoppingCatrProCount(true);
		}
	}
	/**
	 * Switches the main screen to its first tab.
	 */
	public void goShopping(View v){
		getMyApplication().getMain().getTabHost().setCurrentTab(0);
	}
	/**
	 * If every row is selected, it clears the adapter's selected list and unsets every flag.
	 * Otherwise it sets every flag. For example, with 3 rows, 3 selected gives none selected, and
	 * 2 selected gives all selected.
	 */
	public void quanXuan(View v){
		if (adapter_showProductList != null) {
			boolean isSelectAll;
			if (adapter_showProductList.getCount() == adapter_showProductList.getSelectData().size()) {
				isSelectAll = false;
				adapter_showProductList.getSelectData().clear();
			}else{
				isSelectAll = true;
			}
			for(JsonMap<String, Object> data:data_showProductList){
				data.put("select", isSelectAll);
			}
			ib_quanxuan.setImageResource((isSelectAll == true)? R.drawable.shopping_select_allyes:R.drawable.shopping_select_allno);
			for(JsonMap<String, Object> data:data_showProductList){
				data.put("select", isSelectAll);
			}
			adapter_showProductList.notifyDataSetChanged();
			flustZongJia();
		}
	}
	/**
	 * Toggles the tapped row's flag and its icon in place, without rebuilding the list. It adds or
	 * removes the position in the adapter's selected list, then sets the select-all icon by
	 * comparing the counts. Any exception, such as a position out of range, is swallowed, so the
	 * tap simply does nothing.
	 */
	public void shoppingCartOnItemClick(AdapterView<?> parent, View view,
			int position, long id){
		try {
			ImageView iv_select = (ImageView) view.findViewById(R.id.i_s_iv_xuanze);
			boolean select = data_showProductList.get(position).getBoolean("select");
			if (select == true) {
				select = false;
			}else {
				select = true;
			}
			iv_select.setImageResource((select == true)? R.drawable.shopping_select_allyes:R.drawable.shopping_select_allno);
			data_showProductList.get(position).put("select", select);
			if (select == true) {
				adapter_showProductList.addSelectData(position);
			}else {
				adapter_showProductList.removeSelectData(position);
			}
			if (adapter_showProductList.getCount() == adapter_showProductList.getSelectData().size()) {
				ib_quanxuan.setImageResource(R.drawable.shopping_select_allyes);
			}else{
				ib_quanxuan.setImageResource(R.drawable.shopping_select_allno);
			}
			flustZongJia();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Request codes that tell the shared callback which reply it is handling.
	 */
	private final int what_addToUserCart = 1;
	private final int what_flushUserCart = 2;
	private final int what_updataProNumber = 3;
	private final int what_deleteProNumber = 4;
	
	/**
	 * The shared reply handler. It hides the loading toast on success and on network failure
	 * alike, so every request method here shows it first.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk() == true) {
				if (entity.getWhat() == what_addToUserCart) {
					// The guest cart is emptied only once the server has taken it; on an error code
					// it is kept for the next push.
					if(ShowGetDataError.isOkAndCodeIsNot1(ShoppingActivity.this, entity.getInfo())){
						getMyApplication().getShoppingCartNoUser().clear();
						List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						for(JsonMap<String, Object> data1:data){
							data1.put("select", true);
						}
						myClearData(data);
						// The reply is the user's whole cart, so it replaces the app's copy as the
						// refresh path does.
						getMyApplication().getShoppingCartHasUser().clear();
						getMyApplication().getShoppingCartHasUser().addAll(data);
						setAdapter_productList(data);
					}
				}else if (entity.getWhat() == what_flushUserCart) {
					// The refresh reply is checked with isOK, whereas the add and delete replies
					// use isOkAndCodeIsNot1.
					if(ShowGetDataError.isOK(ShoppingActivity.this, entity.getInfo())){
						List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						for(JsonMap<String, Object> data1:data){
							data1.put("select", true);
						}
						// Renames server fields to the keys the adapter binds, before the rows are
						// stored or shown.
						myClearData(data);
						getMyApplication().getShoppingCartHasUser().clear();
						getMyApplication().getShoppingCartHasUser().addAll(data);
						Log.i("setAdapter_productList", "data="+data);
						setAdapter_productList(data);
					}
				}else if (entity.getWhat() == what_updataProNumber) {
					// The local amount was already changed before the request, so this reply only
					// reports an error.
					ShowGetDataError.isOK(ShoppingActivity.this, entity.getInfo());
				}else if (entity.getWhat() == what_deleteProNumber) {
					// After the delete reply, onResume is called again, which reloads whichever
					// cart applies and redraws the totals.
					if(ShowGetDataError.isOkAndCodeIsNot1(ShoppingActivity.this, entity.getInfo())){
						List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						myClearData(data);
						getMyApplication().getShoppingCartHasUser().remove(data);
						onResume();
					}
				}
			}else{
				ShowGetDataError.showNetError(ShoppingActivity.this);
			}
			loadingToast.dismiss();
		}
	};
	
	/**
	 * Sends one map per guest item. When ProductId is missing, the item's Id is used in its place.
	 */
	private void getData_addToUserCart(){
		loadingToast.show();
		List<Map<String, Object>> scInfo = new ArrayList<Map<String, Object>>();
		for(JsonMap<String, Object> jm:getMyApplication().getShoppingCartNoUser()){
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("ProductId", jm.getStringNoNull("ProductId",jm.getStringNoNull("Id")));
			m.put("ProductSaleName", jm.getStringNoNull("ProductName"));
			m.put("speStr", jm.getStringNoNull("speStr"));
			m.put("Amount", jm.getStringNoNull("Amount"));
			m.put("UserAccount", getMyApplication().getUserIdNoNull());
			scInfo.add(m);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userShoppingCartList");
		params.put("userAccount", getMyApplication().getUserIdNoNull());
		params.put("ShoppingCartList", scInfo);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCartByUserAccount");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_addToUserCart);
		getDataUtil.getData(queue);
	}
	/**
	 * Asks the server for the user's full cart; the reply replaces the app's signed-in list.
	 */
	private void getData_fulshUserCart(){
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userAccount");
		params.put("userName",getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_flushUserCart);
		getDataUtil.getData(queue);
	}
	/**
	 * Sends the new amount for a single cart row, identified by its Id.
	 */
	private void getData_updataProNumber(String id,String num){
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "updateAmount");
		params.put("Id", id);
		params.put("Amount", num);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/UpdateShoppingCartAmountById");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_updataProNumber);
		getDataUtil.getData(queue);
	}
	/**
	 * Asks before deleting. The button labelled Ensure runs the deletion, and the one labelled
	 * Cancel does nothing.
	 */
	private View.OnClickListener getData_deleteToUserCart = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//弹窗，确定则删除所选商品
			AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingActivity.this);
			builder.setTitle(R.string.shopping_prompt);
			builder.setMessage(R.string.shopping_confirm_delete);
			builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			builder.setNegativeButton(R.string.Ensure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					loadingToast.show();
					List<JsonMap<String, Object>> weidenglu = getMyApplication().getShoppingCartNoUser();
					List<JsonMap<String, Object>> scInfo = adapter_showProductList.getSelectData();
					// A guest's selected items are taken out of the local cart by matching Id. The
					// i-- after each removal makes the loop check the element that shifted into
					// index i; for example, removing A from [A,B] puts B at 0, and the next pass
					// checks index 0 again.
					if ("".equals(getMyApplication().getUserIdNoNull())) {
						for(int i=0; i<weidenglu.size(); i++){
							for(int j=0; j<scInfo.size(); j++){
								if(weidenglu.get(i).getStringNoNull("Id").equals(scInfo.get(j).getStringNoNull("Id"))){
									weidenglu.remove(i);
									i--;
									break;
								}
							}
						}
						onResume();
					}
					// The delete request is sent for guests as well as signed-in users.
					Map<String, Object> params = new HashMap<String, Object>();
					shoppId = "";
					// Each Id is prefixed to the string. For Ids 5 then 7 this gives "5," and then
					// "7,5,", and cutting at the last comma leaves "7,5".
					for(JsonMap<String, Object> jm:scInfo){
						shoppId = jm.getStringNoNull("Id")+","+shoppId;
					}
					shoppId = shoppId.substring(0,shoppId.lastIndexOf(","));
					params.put("Params_key", "shoppingId");
					params.put("SptrId", shoppId);
					GetDataQueue queue = new GetDataQueue();
					queue.setActionName("/ShoppingCartWebService.asmx/DeleteShoppingCart");
					queue.setCallBack(callBack);
					queue.setParamsNoJson(params);
					queue.setWhat(what_deleteProNumber);
					getDataUtil.getData(queue);
				}
			});
			builder.show();
		}
	};
	/**
	 * Fills the keys the adapter binds. ProductName takes ProductSaleName, Amount defaults to "1",
	 * and ShowPrice takes ProductPrice or "0.00".
	 */
	private void myClearData(List<JsonMap<String, Object>> data){
		for(JsonMap<String, Object> jsonMap:data){
			jsonMap.put("ProductName",jsonMap.getStringNoNull("ProductSaleName"));
			jsonMap.put("Amount",jsonMap.getStringNoNull("Amount","1"));
			jsonMap.put("ShowPrice",jsonMap.getStringNoNull("ProductPrice","0.00"));
		}
	}
	
	/**
	 * With nothing selected it shows a prompt. A signed-in user moves to the order screen with the
	 * selected rows, and a guest is sent to login.
	 */
	private View.OnClickListener quJieSuanClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (adapter_showProductList != null) {
				if (adapter_showProductList.getSelectData().size() == 0) {
					toast.showToast(R.string.shopping_noselectpro);
				}else{
					if (!"".equals(getMyApplication().getUserIdNoNull())) {
						// Builds one map per selected row, including the row Id and SKU id, for
						// the order screen to read.
						List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
						for(JsonMap<String, Object> jm:adapter_showProductList.getSelectData()){
							Map<String, Object> m = new HashMap<String, Object>();
							m.put("ProductId", jm.getStringNoNull("ProductId"));
							m.put("ProductSaleName", jm.getStringNoNull("ProductName"));
							m.put("speStr", jm.getStringNoNull("speStr"));
							m.put("ProductSKU_Id", jm.getStringNoNull("ProductSKU_Id"));
							m.put("Amount", jm.getStringNoNull("Amount"));
							m.put("UserAccount", getMyApplication().getUserIdNoNull());
							m.put("Id", jm.getStringNoNull("Id"));
							data.add(m);
							Log.i("","ProductId="+jm.getStringNoNull("ProductId")+";ProductSaleName="+jm.getStringNoNull("ProductName")+";speStr="+jm.getStringNoNull("speStr")+";Amount="+jm.getStringNoNull("Amount")+";UserAccount="+getMyApplication().getUserIdNoNull()+";Id="+jm.getStringNoNull("Id"));
						}
						JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
						Intent intent = new Intent(ShoppingActivity.this, ShoppingAddOrderActivity.class);
						// msg1 carries the selected total and msg2 the JSON list of selected rows.
						intent.putExtra("msg1", adapter_showProductList.getTotlePrice());
						intent.putExtra("msg2", util.listJsonMap2Json(data));
						startActivity(intent);
					}else{
						toast.showToast(R.string.shopping_nologin);
						Intent intent = new Intent(ShoppingActivity.this, UserLoginActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	};
	/**
	 * changeType -1 lowers Amount but not below 1, and 1 raises it but not above 999, so 999 stays 999.
	 * 2 sets it to shoppingNum without those bounds. The update request is sent even when the
	 * amount did not change.
	 */
	private ShoppingCartAdapter.IChangeProNumCallBack proNumCallBack = new ShoppingCartAdapter.IChangeProNumCallBack() {
	
		@Override
		public void onNumChange(JsonMap<String, Object> data, int position,
				int changeType,int shoppingNum) {
			String id = data.getStringNoNull("Id");
			// Reads the stored amount; the switch below works from it.
			int num = data.getInt("Amount");
			switch (changeType) {
			case -1:
				if (num > 1) {
					num--;
				}
				break;
			case 1:
				if (num < 999) {
					num++;
				}
				break;
			case 2:
				num = shoppingNum;
				break;
			default:
				break;
			}
			// Stores the new amount before the request, so the list and total show it at once.
			data.put("Amount", num);
			getData_updataProNumber(id, num+"");
			adapter_showProductList.notifyDataSetChanged();
			flustZongJia();
			// Refreshes the main screen's cart count after the amount change.
			getMyApplication().getMain().flushShoppingCatrProCount(true);
		}
	};
}
