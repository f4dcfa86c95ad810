/*
 * Home screen. On creation it requests two ad plates from the server: one fills a banner Gallery
 * and its dot indicator, the other fills the recommended-product list. A Handler moves the banner
 * forward every four seconds while the screen is resumed. All server calls share one callback that
 * dispatches on the queue's what code. Adding to the cart edits the app's local guest cart, or,
 * when logged in, posts to the server and then reloads the user's whole cart. Shortcut buttons
 * switch main-screen tabs or open other screens, and send users who are not logged in to the login
 * screen first.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import so.shanku.goodfood.adapter.IndexTuiJianProductAdapter;
import so.shanku.goodfood.info.IndexInfo;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.AutoViewHelper;
import so.shanku.goodfood.view.MyLoadMoreListView;

/**
 * 首页
 */
public class IndexActivity extends MyActivity {

	@ViewInject(id = R.id.i_et_keybod)
	private EditText et_keybod;
	/**
	 * click names the public method, here seach(View), that FinalActivity binds to the view;
	 * renaming either side breaks the binding silently.
	 */
	@ViewInject(id = R.id.i_btn_seach, click = "seach")
	private ImageButton btn_seach;
	@ViewInject(id = R.id.i_ib_camera, click = "camera")
	private ImageButton ib_camera;
	@ViewInject(id = R.id.i_g_guanggao)
	private Gallery g_guanggao;
	@ViewInject(id = R.id.i_ll_guanggao_zhishiqi)
	private LinearLayout ll_zhishiqi;
	@ViewInject(id = R.id.indext_tv_cuxiao, click = "cuxiao")
	private TextView tv_cuxiao;
	@ViewInject(id = R.id.indext_tv_order, click = "order")
	private TextView tv_order;
	@ViewInject(id = R.id.indext_tv_souchang, click = "souchang")
	private TextView tv_souchang;
	@ViewInject(id = R.id.indext_tv_geren, click = "geren")
	private TextView tv_geren;
	/**
	 * itemClick binds pruductItemClick, which must keep the AdapterView item-click signature.
	 */
	@ViewInject(id = R.id.i_mlv_tuijianproduct, itemClick = "pruductItemClick")
	private MyLoadMoreListView mlv_tuijian;

	/**
	 * Holds the rows of the last recommend response; item clicks and cart clicks index into it by
	 * position.
	 */
	private List<JsonMap<String, Object>> data_tuijian;
	private ArrayList<IndexInfo> data_guanggao;

	/** 首页广告和推荐商品的广告位 */
	private final String plateKey_guanggao = "INDEXBANNER";
	private final String plateKey_tuijian = "INDEXRECOMMEND";
	/**
	 * The what codes tag each request so the shared callback can tell which response has arrived.
	 */
	private final int what_guanggao = 1;
	private final int what_tuijian = 2;
	private final int what_addShoppingCart = 3;
	private final int what_flushUserCart = 4;
	/** 扫描的请求码 */
	private final int request_scan = 0;
	/** 广告每隔几秒自动翻到下一个，最后一个之后回到第一个 */
	private final int time_guanggao = 4000;
	/**
	 * Created on the UI thread, so turnGuanggao runs there and may touch the Gallery.
	 */
	private final Handler handler = new Handler();
	private final Runnable turnGuanggao = new Runnable() {
		@Override
		public void run() {
			// The guard skips the step until ads are loaded, which also avoids a modulo by zero.
			if (g_guanggao.getCount() > 0) {
				// The modulo wraps past the end: with 3 ads, selection 2 becomes (2 + 1) % 3 = 0.
				g_guanggao.setSelection((g_guanggao.getSelectedItemPosition() + 1) % g_guanggao.getCount());
			}
			// Reposting from inside run keeps the loop going until onPause removes it.
			handler.postDelayed(this, time_guanggao);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		getData_plate(plateKey_guanggao, what_guanggao);
		getData_plate(plateKey_tuijian, what_tuijian);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted here and removed in onPause, so one loop runs while the screen is visible and
		// none while it is paused.
		handler.postDelayed(turnGuanggao, time_guanggao);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(turnGuanggao);
		super.onPause();
	}

	/**
	 * 搜索：关键字交给搜索页
	 */
	public void seach(View v) {
		// The key is stored on the application for the search tab to read; switching to tab 2 does
		// not pass it along by itself.
		getMyApplication().setSearchKey(et_keybod.getText().toString());
		getMyApplication().getMain().getTabHost().setCurrentTab(2);
	}

	/**
	 * 扫一扫
	 */
	public void camera(View v) {
		// Scanning is done by another app through this intent action; its answer comes back in
		// onActivityResult under request_scan.
		startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), request_scan);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan returns another result code and is ignored, so data is read only after
		// a successful scan.
		if (requestCode == request_scan && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, com.brareza.Zxing.Demo.MainActivity.class);
			// SCAN_RESULT holds the scanned text, which is passed on as the extra named code.
			intent.putExtra("code", data.getStringExtra("SCAN_RESULT"));
			startActivity(intent);
		}
	}

	/** 促销 */
	public void cuxiao(View v) {
		startActivity(new Intent(this, ProductPromotionsListActivity.class));
	}

	/** 我的订单 */
	public void order(View v) {
		startAfterLogin(ShoppingAllOrderListActivity.class);
	}

	/** 我的收藏 */
	public void souchang(View v) {
		startAfterLogin(UserLikeProductListActivity.class);
	}

	/** 个人中心 */
	public void geren(View v) {
		getMyApplication().getMain().getTabHost().setCurrentTab(4);
	}

	/** 今日抢购 */
	public void panicBuying(View v) {
		startActivity(new Intent(this, ProductPanicBuyingListActivity.class));
	}

	/**
	 * 没登录时先去登录
	 */
	private void startAfterLogin(Class<?> cls) {
		// An empty user id means nobody is logged in; the login screen then replaces the one that
		// was asked for.
		if ("".equals(getMyApplication().getUserIdNoNull())) {
			toast.showToast(R.string.user_nologin);
			cls = UserLoginActivity.class;
		}
		startActivity(new Intent(this, cls));
	}

	/**
	 * 推荐商品点击
	 */
	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ProductInfoActivity.class);
		// ProductInfoActivity receives the product name as msg1 and the id as msg2.
		intent.putExtra("msg1", data_tuijian.get(position).getString("ProductName"));
		intent.putExtra("msg2", data_tuijian.get(position).getString("ProductId"));
		startActivity(intent);
	}

	/**
	 * 广告：每个广告一页，点击进广告商品列表
	 */
	private void setGuanggao(List<JsonMap<String, Object>> data) {
		// Each banner page is the full screen width by half that height; for example, 1080 wide
		// gives 1080 x 540.
		int width = getMyApplication().getScreenSize(this)[0];
		data_guanggao = new ArrayList<IndexInfo>();
		// Old dots are removed so a reload does not add a second set; one empty ImageView per ad
		// is then added and drawn by showZhishiqi.
		ll_zhishiqi.removeAllViews();
		for (JsonMap<String, Object> jsonMap : data) {
			IndexInfo info = new IndexInfo();
			info.topicUrl = jsonMap.getStringNoNull("Path");
			info.topicName = jsonMap.getStringNoNull("Title");
			info.plateInfoId = jsonMap.getStringNoNull("PlateInfoId");
			info.w = width;
			info.h = width / 2;
			data_guanggao.add(info);
			ll_zhishiqi.addView(new ImageView(this));
		}
		g_guanggao.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return data_guanggao.size();
			}

			@Override
			public Object getItem(int position) {
				return data_guanggao.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// AutoViewHelper builds from a list, so each page wraps its single ad in a
				// one-item list; convertView is not reused.
				ArrayList<IndexInfo> list = new ArrayList<IndexInfo>();
				list.add(data_guanggao.get(position));
				return AutoViewHelper.getHomeTopicView(IndexActivity.this, list);
			}
		});
		g_guanggao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showZhishiqi(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Highlights the first dot right away rather than waiting for the Gallery's selection
		// callback.
		showZhishiqi(0);
	}

	/**
	 * 广告指示器
	 */
	private void showZhishiqi(int position) {
		// Every dot is reset on each call, so exactly one shows the selected image when position
		// is in range, and none does otherwise.
		for (int i = 0; i < ll_zhishiqi.getChildCount(); i++) {
			((ImageView) ll_zhishiqi.getChildAt(i)).setImageResource(i == position ? R.drawable.index_guanggao_zhishiqi_select
					: R.drawable.index_guanggao_zhishiqi_noselect);
		}
	}

	/**
	 * 推荐商品
	 */
	private void setAdapter_tuijian(List<JsonMap<String, Object>> data) {
		// The field and the adapter get the same list, so click positions match the rows shown.
		data_tuijian = data;
		mlv_tuijian.setAdapter(new IndexTuiJianProductAdapter(this, data_tuijian, R.layout.index_tj_product_item,
				new String[] { "Path", "Title" }, new int[] { R.id.iv_indext_tj_product, R.id.tv_indext_tj_product_name },
				R.drawable.img_def_product, servingListener));
	}

	/**
	 * 加入购物车：没登录加到本地购物车，登录了加到服务器
	 */
	private IndexTuiJianProductAdapter.ServingClickListener servingListener = new IndexTuiJianProductAdapter.ServingClickListener() {
		@Override
		public void serving(int position) {
			JsonMap<String, Object> product = data_tuijian.get(position);
			if ("".equals(getMyApplication().getUserIdNoNull())) {
				JsonMap<String, Object> productInfo = (JsonMap<String, Object>) product.clone();
				productInfo.put("Amount", "1");
				// Cart entries use ProductName and ProductPic, so the row's Title and Path are
				// copied under those keys.
				productInfo.put("ProductName", productInfo.getStringNoNull("Title"));
				productInfo.put("ProductPic", productInfo.getStringNoNull("Path"));
				String id = productInfo.getStringNoNull("ProductId");
				boolean isHas = false;
				// Guest cart lines match on both ProductId and speStr. A match has its Amount
				// raised by one, e.g. 2 becomes 3; otherwise the new entry with Amount 1 is added.
				for (JsonMap<String, Object> jsonMap : getMyApplication().getShoppingCartNoUser()) {
					if (id.equals(jsonMap.getStringNoNull("ProductId"))
							&& productInfo.getStringNoNull("speStr").equals(jsonMap.getStringNoNull("speStr"))) {
						isHas = true;
						jsonMap.put("Amount", jsonMap.getInt("Amount", 0) + 1);
						break;
					}
				}
				if (!isHas) {
					getMyApplication().addShoppingCartNoUser(productInfo);
				}
				// Refreshes the cart count shown by the main screen.
				getMyApplication().getMain().flushShoppingCatrProCount(true);
				toast.showToast("加入购物车成功");
			} else {
				// Logged-in users go through the server with the row's Title as the name; the
				// reply arrives in callback under what_addShoppingCart.
				getData_addShoppingCart(product.getStringNoNull("ProductId"), product.getStringNoNull("Title"));
			}
		}
	};

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// isOk is checked first for the network result, then ShowGetDataError.isOK checks the
			// body; data is parsed only when both pass.
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(IndexActivity.this, entity.getInfo())) {
					// Every response carries its list under Info; the two ad plates use the
					// AdContentList of the first entry.
					List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					if (entity.what == what_guanggao) {
						setGuanggao(data.get(0).getList_JsonMap("AdContentList"));
					} else if (entity.what == what_tuijian) {
						setAdapter_tuijian(data.get(0).getList_JsonMap("AdContentList"));
					} else if (entity.what == what_addShoppingCart) {
						toast.showToast("加入购物车成功！！");
						// After a successful add, the whole user cart is fetched again rather than
						// edited locally.
						getData_fulshUserCart();
					} else if (entity.what == what_flushUserCart) {
						for (JsonMap<String, Object> jsonMap : data) {
							// Every fetched cart line is marked selected before it goes into the
							// app's user cart.
							jsonMap.put("select", true);
						}
						// Clearing and refilling keeps the same list object that other code got
						// from getShoppingCartHasUser.
						getMyApplication().getShoppingCartHasUser().clear();
						getMyApplication().getShoppingCartHasUser().addAll(data);
						getMyApplication().getMain().flushShoppingCatrProCount(true);
					}
				}
			} else {
				ShowGetDataError.showNetError(IndexActivity.this);
			}
			// Reached on success, on a body error and on a network error alike, so the dialog
			// always closes when a reply arrives.
			loadingToast.dismiss();
		}
	};

	/**
	 * 获取广告位的内容
	 */
	private void getData_plate(String plateKey, int what) {
		// Each request shows the shared dialog, and the callback dismisses it.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "PlateKey");
		params.put("plateKey", plateKey);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetAdContentByplateinfo");
		queue.setParamsNoJson(params);
		queue.setWhat(what);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	/**
	 * 已登录用户加入购物车
	 */
	private void getData_addShoppingCart(String id, String name) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addShopping");
		params.put("proId", id);
		params.put("proName", name);
		params.put("speStr", "");
		// Always one unit with an empty speStr, whereas the guest path keeps the row's own speStr.
		params.put("Amount", 1);
		params.put("UserAccount", getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
		queue.setParamsNoJson(params);
		queue.setWhat(what_addShoppingCart);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	/**
	 * 刷新已登录用户的购物车
	 */
	private void getData_fulshUserCart() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userAccount");
		// The logged-in user's id is sent as userName.
		params.put("userName", getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount");
		queue.setParamsNoJson(params);
		queue.setWhat(what_flushUserCart);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}
}
