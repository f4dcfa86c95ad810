/*
 * Fetches the payment types from the GetPayType web service, shows them in a grid with the default
 * entry highlighted, and, when the screen closes, returns the chosen entry's Name and Id to the
 * caller as its result. onCreate starts the request. The callback stores the parsed list in
 * data_zhifu and builds the grid adapter. list_mlv moves selectPosition as the user taps. config
 * and finish read data_zhifu at selectPosition to set the result. selectPosition is shared by the
 * default-selection loop, the click handler and finish.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.PaymentListAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.GridViewNoScroll;

public class ShoppingZhifuPeisongWayActivity1 extends AymActivity {
	/*
	 * Inject变量
	 */
	@ViewInject(id = R.id.shopping_addorder_gvns_payment, itemClick="list_mlv") private GridViewNoScroll gvns_payment;
	/**
	 * Both grids send item clicks to list_mlv, so a tap on either one moves selectPosition.
	 */
	@ViewInject(id = R.id.shopping_addorder_gvns_sendmethod, itemClick="list_mlv") private GridViewNoScroll gvns_sendmethod;
	@ViewInject(id = R.id.u_i_u_bt_config,click="config") private Button u_bt_config;
	/**
	 * Holds the parsed "Info" list from the service response and stays null until a successful
	 * response arrives.
	 */
	private List<JsonMap<String,Object>> data_zhifu;
	/*
	 * 普通变量
	 */
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Each setAdapter method replaces this field, so list_mlv highlights rows in whichever adapter
	 * was built last.
	 */
	private PaymentListAdapter adapter;
	/**
	 * This indexes data_zhifu, so it must match the order of the list shown in the grid.
	 */
	private int selectPosition;
	/*
	 * MyListener
	 */
	AdapterView.OnItemClickListener onItemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_zhifu_peisong_way1);
		initActivityTitle(R.string.shopping_zhifu_peisong_way_text_title, true);
		getData_zhifupeisong();
	}
	public void list_mlv(AdapterView<?> parent, View view, int position,
			long id){
		// The grid position is used directly as the data_zhifu index, which holds only because
		// both are parsed from the same response.
		selectPosition=position;
		adapter.setSelected(position);
	}
	private void stop(){

	}
	@Override
	public void finish() {
		// selectPosition starts at 0 and is moved to the IsDefault entry when the list loads, so leaving
		// the screen returns the highlighted entry unless the user picked another. Before the list
		// loads, or when it is empty, no result is set.
		if(selectPosition>=0 && data_zhifu!=null && selectPosition<data_zhifu.size()){
			JsonMap<String,Object> json=data_zhifu.get(selectPosition);
			// Puts the extras onto the intent that launched this screen and hands it back as the
			// result.
			Intent data = getIntent();  
			data.putExtra("msg1", json.getStringNoNull("Name"));  
			data.putExtra("msg2", json.getStringNoNull("Id"));
			setResult(RESULT_OK,data);  
		}

		// Runs even when no result was set, so the screen still closes.
		super.finish();
	}
	/**
	 * 支付方式
	 */
	private void setAdapter_zhifu(List<JsonMap<String, Object>> data1){
		if (data1!=null){
			adapter = new PaymentListAdapter(this, data1,
					R.layout.item_shopping_zhifu_peisong_way1,
					new String[] { "Name" },
					new int[] { R.id.item_shopping_addorder_gvns_payment },0);
			gvns_payment
					.setAdapter(adapter);
			// If several entries have IsDefault set, the last one wins; for example, with flags on
			// entries 1 and 3, selectPosition ends at 3. If no entry is flagged, selectPosition
			// keeps its earlier value, which starts at 0.
			for (int i = 0; i < data1.size(); i++) {
				if (data1.get(i).getBoolean("IsDefault")) {
					selectPosition=i;
					adapter.setSelected(i);
				}
			}
		}
	}
	/**
	 * 配送方式
	 */
	private void setAdapter_peisong(List<JsonMap<String, Object>> data1){
		if (data1!=null){
			Log.i(TAG, "data.size()="+data1.size());
			adapter = new PaymentListAdapter(this, data1,
					R.layout.item_shopping_zhifu_peisong_way1,
					new String[] { "Name" },
					new int[] { R.id.item_shopping_addorder_gvns_payment },0);
			gvns_sendmethod
					.setAdapter(adapter);
			for (int i = 0; i < data1.size(); i++) {
				if (data1.get(i).getBoolean("IsDefault")) {
					adapter.setSelected(i);
				}
			}
		}
	}
	/**
	 * 获取支付方式数据
	 */
	private void getData_zhifupeisong() {
		loadingToast.show();
		GetDataQueue data = new GetDataQueue();
		data.setActionName("/ShoppingCartWebService.asmx/GetPayType");//支付方式
		data.setParams(null);
		data.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				// A network failure shows an error. A response whose code check fails leaves
				// data_zhifu null, so finish later sets no result.
				if (entity.isOk()) {
					if (ShowGetDataError.isCodeIsNot1(
							ShoppingZhifuPeisongWayActivity1.this,
							entity.getInfo())) {
						// The response is parsed twice, once for data_zhifu and once for the
						// adapter, so the field and the grid each hold their own list.
						data_zhifu=JsonParseHelper
									.getJsonMap_List_JsonMap(entity.getInfo(),
											"Info");
						setAdapter_zhifu(JsonParseHelper
									.getJsonMap_List_JsonMap(entity.getInfo(),
											"Info"));
					}
				} else {
					ShowGetDataError.showNetError(ShoppingZhifuPeisongWayActivity1.this);
				}
				// Placed after both branches, so the loading toast is dismissed whether the call
				// succeeds or fails.
				loadingToast.dismiss();
			}

		});
		getDataUtil.getData(data);
	}
	public void config(View v) {
		// Bound to the confirm button through click="config" and closes through the overridden
		// finish, which sets the result.
		ShoppingZhifuPeisongWayActivity1.this.finish();
	}
}
