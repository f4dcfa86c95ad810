/*
 * Shows a single-level category list from a web-service call made once in onCreate. Each row binds
 * a picture and a name, with a default product image. Tapping a row opens ProductListActivity with
 * that category's name and id. Unlike the two-level screen, there is no subcategory panel, and the
 * data is not reloaded on resume.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.ProductTypeListAdapter2;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

/**
 * 分类
 */
public class ProductActivity1 extends AymActivity {
	
	@ViewInject(id = R.id.lv_activity_product, itemClick = "type1ItemClick")
	private ListView lv_type;

	private List<JsonMap<String, Object>> data_type1;
	
	public static final int what_getTypes = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product2);
		// The second argument to initActivityTitle differs from the two-level screen's
		// one-argument call.
		initActivityTitle(R.string.main_tab2,false);
		try {
			// unregisterReceiver throws when the receiver is not registered, so the exception is
			// ignored.
			unregisterReceiver(goShoppingCartBroadcastReceiver); // 注销和类型界面无关的东西
		} catch (Exception e) {}
		
		
		// The fetch happens only at creation, so a failed load is not retried by returning to the
		// screen.
		getService_PTypes();
	};
	/******************************************* 处理数据返回 ****************************************************************/
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) { // 响应成功
				if (ShowGetDataError.isOK(ProductActivity1.this, entity.getInfo())) {
					data_type1 = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					// The list is rebuilt only when the service reports success; on failure the
					// previous list stays.
					setAdapter_Type3();
				}
			} else
				ShowGetDataError.showNetError(ProductActivity1.this);
			// The loading indicator is dismissed on every response path.
			loadingToast.dismiss();// 隐藏请求提示
		}
	};

	// 设置adapter3
	private void setAdapter_Type3() {
		if (data_type1 != null) {
			// "CategotyMobilePic" fills the image view and "name" the text view.
			ProductTypeListAdapter2 adapter_type1 = new ProductTypeListAdapter2(this, data_type1, R.layout.item_activity_product_type, new String[] {
					"CategotyMobilePic", "name" }, new int[] { R.id.iv_activity_pru_type, R.id.tv_activity_pru_type },R.drawable.img_def_product);
			lv_type.setAdapter(adapter_type1);
		}
	}

	// type1的点击
	public void type1ItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ProductActivity1.this, ProductListActivity.class);
		// The name goes as "msg1" and the id as "msg2" for ProductListActivity.
		intent.putExtra("msg1", data_type1.get(position).getString("name"));
		intent.putExtra("msg2", data_type1.get(position).getString("id"));
		startActivity(intent);
	}

	/******************************************* 获取分类数据 ****************************************************************/

	private void getService_PTypes() {
		loadingToast.show(); // 显示请求提示
		GetDataQueue queue = new GetDataQueue();
		// The endpoint differs from the two-level screen's and takes no parameters.
		queue.setActionName("/ProudctCategroyWebService.asmx/GetProudctCategroyListOneLayer");
		queue.setParams(null);
		queue.setCallBack(callBack);
		queue.setWhat(what_getTypes);
		getDataUtil.getData(queue);
	}
}
