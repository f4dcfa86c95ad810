/*
 * Loads the products of the TODAYRUSH plate into a load-more list and opens the product detail
 * screen when a row is tapped. getData_prductList posts the request, and callBack takes the first
 * element of the reply's Info list and passes its AdContentList to setAdapter_ProductList. That
 * method builds a new PanicBuyingProductListAdapter when the list is on page 0 and otherwise
 * appends to the current rows, so the first page must be set before any later page arrives. The
 * loading toast is shown before each request and dismissed at the end of each callback.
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
import so.shanku.goodfood.adapter.PanicBuyingProductListAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

/**
 * 首页：抢购,或者是今日抢购
 * 
 */
public class ProductPanicBuyingListActivity extends AymActivity {

	@ViewInject(id=R.id.p_p_b_l_lmlv_productlist,itemClick="pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;
	/**
	 * Rows currently shown; item clicks read from it by row position.
	 */
	private List<JsonMap<String, Object>> data_pruductList;
	private BaseAdapter adapter_pruductList;
	private final int what_getPrductList = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_panic_buying_list);
		initActivityTitle(R.string.index_qiangou_jinriqianggou,true);
		
		getData_prductList();
	}
	
	/**
	 * 商品点击
	 */
	public void pruductItemClick(AdapterView<?> a,View v,int index,long id){
		Intent intent = new Intent(ProductPanicBuyingListActivity.this,ProductInfoActivity.class);
		// index is the tapped row position, so it matches the order of data_pruductList; name and
		// id are passed as msg1 and msg2.
		intent.putExtra("msg1", data_pruductList.get(index).getString("ProductName"));
		intent.putExtra("msg2", data_pruductList.get(index).getString("ProductId"));
		startActivity(intent);
	}
	
	/**
     * 加载商品列表
     *
     */
    private void setAdapter_ProductList(List<JsonMap<String, Object>> newData){
    	// Page 0 replaces both the data and the adapter; any other page appends to the existing
    	// list and only refreshes the adapter.
    	if(lmlv_pruductList.getCurrentPage() == 0){
    		data_pruductList = newData;
    		adapter_pruductList = new PanicBuyingProductListAdapter(this, data_pruductList, 
    				R.layout.item_qinggou_product_list, 
    				new String[]{"Path","Title"}, 
    				new int[]{R.id.i_p_l_aiv_pic,R.id.i_p_l_tv_name},
    				R.drawable.img_def_product);
    		
    		lmlv_pruductList.setAdapter(adapter_pruductList);
    	}else{
    		data_pruductList.addAll(newData);
    		adapter_pruductList.notifyDataSetChanged();
    	}
    }
	
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		
		@Override
		public void loadMore() {
			// Asks for the same plate again; the reply goes through setAdapter_ProductList, which
			// appends it when the list is past page 0.
			getData_prductList();
		}
	};

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if(entity.isOk()){
				if(ShowGetDataError.isOK(ProductPanicBuyingListActivity.this,entity.getInfo())){
					List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					try {
						// get(0) throws when Info parsed to an empty list, so an empty reply lands
						// in the catch instead of the adapter.
						data = data.get(0).getList_JsonMap("AdContentList");
						setAdapter_ProductList(data);
					} catch (Exception e) {
						// Only when isCodeIsNot1 returns true is the failure shown as a list error
						// plus a network error message.
						if(ShowGetDataError.isCodeIsNot1(ProductPanicBuyingListActivity.this, entity.getInfo())){
							lmlv_pruductList.loadDataError();
							ShowGetDataError.showNetError(ProductPanicBuyingListActivity.this);
						}
					}
				}else{
					// The reply arrived but isOK rejected it, so the list is only marked as
					// failed, with no network error message.
					lmlv_pruductList.loadDataError();
				}
				
			}else{
				lmlv_pruductList.loadDataError();
				ShowGetDataError.showNetError(ProductPanicBuyingListActivity.this);
			}
			// Placed after every branch so the toast shown by getData_prductList is closed on
			// success and failure alike.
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
		params.put("plateKey", "TODAYRUSH");

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetAdContentByplateinfo");
		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);

		getDataUtil.getData(queue);
	}
	
}
