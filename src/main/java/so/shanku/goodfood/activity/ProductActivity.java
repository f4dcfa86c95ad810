/*
 * Shows a two-level product category browser. A web-service call fills the left list with top
 * categories. Tapping one collapses that left panel through ProductTypeAnim and fills the right
 * list with the category's "SubCategoryList". Tapping a subcategory opens ProductListActivity. The
 * back key, and a rightward fling handled by the gesture listener, expand the left panel again and
 * clear its highlight. data_type1, data_type2, adapter_type1 and the screen width are shared
 * between these handlers, and the fetch runs in onResume only while no categories are loaded.
 */
package so.shanku.goodfood.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.ProductType1ListAdapter;
import so.shanku.goodfood.anim.ProductTypeAnim;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

/**
 * 分类
 */
public class ProductActivity extends AymActivity {
	private final String TAG = ProductActivity.class.getSimpleName();
	private ProductTypeAnim anim; // 分类列表动画

	/**
	 * Top-level categories parsed from the "Info" array; null until the first successful response.
	 */
	private List<JsonMap<String, Object>> data_type1;
	/**
	 * Subcategories of the last tapped top-level row; it is replaced on each tap.
	 */
	private List<JsonMap<String, Object>> data_type2;
	private BaseAdapter adapter_type2;

	@ViewInject(id = R.id.p_lmlv_type1, itemClick = "type1ItemClick")
	private MyLoadMoreListView lmlv_type1;
	@ViewInject(id = R.id.p_ll_leftmenu)
	private LinearLayout ll_type1;
	@ViewInject(id = R.id.p_ll_rightcontent)
	private LinearLayout ll_type2;
	@ViewInject(id = R.id.p_lmlv_type2, itemClick = "type2ItemClick")
	private MyLoadMoreListView lmlv_type2;

	/**
	 * Request tag passed to the queue with setWhat, so the response can be told apart from other
	 * requests.
	 */
	public static final int what_getTypes = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		initActivityTitle(R.string.main_tab2);
		try {
			// unregisterReceiver throws when the receiver is not registered, so the exception is
			// swallowed and the screen still opens.
			unregisterReceiver(goShoppingCartBroadcastReceiver); // 注销和类型界面无关的东西
		} catch (Exception e) {}
		
		//获取屏幕宽度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The full screen width is the reference for deciding whether the left panel is expanded
		// or collapsed.
		width = wm.getDefaultDisplay().getWidth();
		
		lmlv_type2.setDividerHeight(0); // 去除分割线
		// The animation is bound to the left panel, and its width changes are what the width
		// checks below read back.
		anim = ProductTypeAnim.init(ll_type1);
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fetch is repeated on every resume until a non-empty list is held, so a failed or
		// empty load is retried when the user comes back.
		if (data_type1 == null)
			getService_PTypes();
		else {
			if (data_type1.size() == 0)
				getService_PTypes();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A left panel narrower than width - 1 counts as collapsed. For example, on a
			// 720-pixel screen any width up to 718 makes back expand it instead of leaving.
			if (ll_type1.getLayoutParams().width < width - 1) {
				anim.toShow();
				// A position of -1 removes the highlight from the previously tapped category.
				adapter_type1.setSelectPosition(-1);
				adapter_type1.notifyDataSetChanged();
				result = true;
			} else {
				// With the panel already fully shown, back falls through to the default behaviour.
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	
	/***** 滑动 左右显示和隐藏 左边分类 ******/
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.i("?????", "???0" );
			// A fling needs more than 100 pixels of horizontal travel and a speed above 200 pixels
			// per second. For example, moving from x=300 to x=150 is a leftward fling, which is
			// only logged.
			if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
	            Log.i("MyGesture", "Fling left");// 快速左滑
	            
	        } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
	            Log.i("MyGesture", "Fling right");// 快速右滑
	            // Only a rightward fling while the panel is collapsed restores it, in the same way
	            // as the back key.
	            if (ll_type1.getLayoutParams().width < width - 1) { // 如果隐藏
					anim.toShow();
					adapter_type1.setSelectPosition(-1);
					adapter_type1.notifyDataSetChanged();
				}
	        }
			return false;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	private int width;
	
	//重写此方法，返回触屏事件
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/******************************************* 处理数据返回 ****************************************************************/
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) { // 响应成功
				if (ShowGetDataError.isOK(ProductActivity.this, entity.getInfo())) {
					// Replacing data_type1 also makes the onResume check stop refetching once the
					// list is non-empty.
					data_type1 = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					setAdapter_Type1();
				}
			} else
				ShowGetDataError.showNetError(ProductActivity.this);
			// The loading indicator is dismissed on success, on a service error and on a network
			// error alike.
			loadingToast.dismiss();// 隐藏请求提示
		}
	};

	// 设置adapter1
	private ProductType1ListAdapter adapter_type1;

	private void setAdapter_Type1() {
		// "name" maps to the text view and "CategotyMobilePic" to the image view; the adapter also
		// keeps the selected position used for highlighting.
		adapter_type1 = new ProductType1ListAdapter(this, data_type1, R.layout.item_product_typelist_type1, new String[] {
				"name", "CategotyMobilePic" }, new int[] { R.id.i_p_t_tv_type1, R.id.i_p_t_aiv_pic }, 0);
		lmlv_type1.setAdapter(adapter_type1);
	}

	// 设置adapter2
	private void setAdapter_Type2() {
		// The old adapter is cleared first, so a category without subcategories shows an empty
		// right list rather than the previous one.
		lmlv_type2.setAdapter(null);
		if (data_type2 != null) {
			adapter_type2 = new SimpleAsyImgAdapter(this, data_type2, R.layout.item_product_typelist_type2, new String[] { "name" },
					new int[] { R.id.i_p_t_tv_type2 }, 0);
			lmlv_type2.setAdapter(adapter_type2);
		}
	}


	// type1的点击
	public void type1ItemClick(AdapterView<?> parent, View view, int position, long id) {
		anim.toHide(); // 隐藏
		// Subcategories come nested inside the tapped top-level entry, so no second request is
		// made.
		data_type2 = data_type1.get(position).getList_JsonMap("SubCategoryList");
		setAdapter_Type2();
		adapter_type1.setSelectPosition(position); // 设置选中
		adapter_type1.notifyDataSetChanged(); // 刷新界面
	}

	// type2的点击事件
	public void type2ItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ProductActivity.this, ProductListActivity.class);
		// The subcategory name travels as "msg1" and its id as "msg2", the same pair other screens
		// read back from these keys.
		intent.putExtra("msg1", data_type2.get(position).getString("name"));
		intent.putExtra("msg2", data_type2.get(position).getString("id"));
		startActivity(intent);
	}

	/******************************************* 获取分类数据 ****************************************************************/

	private void getService_PTypes() {
		loadingToast.show(); // 显示请求提示
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctCategroyWebService.asmx/GetProudctCategroyList");
		// The category list request takes no parameters.
		queue.setParams(null);
		queue.setCallBack(callBack);
		queue.setWhat(what_getTypes);

		getDataUtil.getData(queue);
	}
}
