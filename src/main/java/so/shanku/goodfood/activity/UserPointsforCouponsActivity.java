/*
 * Shows the coupons the current user can buy with points and lets them redeem one. onResume sets
 * up the load-more list and requests the coupon list. One shared callback sends each response by
 * its what code: what_point rebuilds the adapter and what_submit shows the server's Msg. Tapping a
 * row opens a confirm dialog, and confirming posts the coupon's point cost and Id as one string.
 * Each request shows loadingToast first, and the callback always dismisses it.
 */
package so.shanku.goodfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.UserPointforCouponAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

/**
 * 我的积分换优惠券的积分页面
 * */
public class UserPointsforCouponsActivity extends AymActivity {

	// 申明字段
	@ViewInject(id = R.id.s_lmlv_user_pointsforcoupons, itemClick = "shoppingCartOnItemClick") private MyLoadMoreListView lmlv_mymoneyList;
	/**
	 * Replaced on every list response; the item-click handler indexes it by the tapped position,
	 * so it must match the adapter currently set.
	 */
	private List<JsonMap<String, Object>> data_couponslist;
	private BaseAdapter adapter_couponslist;
	/**
	 * Request codes stored on each queue and compared in the callback to decide how to handle the
	 * response.
	 */
	private final int what_point = 0;
	private final int what_submit=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_points_for_coupons);
		initActivityTitle(R.string.point_for_coupons, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lmlv_mymoneyList.setAutoLoadMore(true);
		lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
		lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);
		// Runs on every return to the foreground, so the coupon list is refetched each time the
		// activity resumes.
		getData_coupons();
	}

	/**
	 * 初始化适配器
	 * */
	private void setAdatper_coupons_show(List<JsonMap<String, Object>> data) {
		data_couponslist = data;
		// An empty result still builds and sets an adapter, which clears any rows shown before;
		// the toast only informs the user.
		if(data.size()==0){
			Toast.makeText(this, "当前没有可兑换的优惠券！", Toast.LENGTH_SHORT).show();
		}
		// Each row shows the Name, DiscountTypeName and ChangePoint values in the three matching
		// TextViews.
		adapter_couponslist = new UserPointforCouponAdapter(this,data_couponslist, R.layout.item_user_points_for_coupons, // 适配器
				// 传入listview的每项View的XML文件
				// 结构XML名字
				new String[] { "Name", "DiscountTypeName", "ChangePoint" }, // 把这些字段名称对应的值显示出来
				new int[] { R.id.u_i_tv_commodity_type, R.id.u_i_tv_favorable_type,
						R.id.u_i_e_tv_point }, // xml 显示的控件
				0);
		lmlv_mymoneyList.setAdapter(adapter_couponslist);
	}

	/**
	 * 获取可兑换的优惠券数据
	 * */
	private void getData_coupons() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "couponItem");
		params.put("userName", getMyApplication().getUserIdNoNull());
		
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectCouponCanPointChange");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_point);
		getDataUtil.getData(queue);
	}

	/***
	 * listview的点击监听
	 */
	public void shoppingCartOnItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
		   // A position outside data_couponslist, or a null list before the first load, throws
		   // here and is caught below, so no dialog appears.
		   String couponname=	data_couponslist.get(position).getStringNoNull("Name");
			String couponid=		data_couponslist.get(position).getStringNoNull("Id");
			String point=		data_couponslist.get(position).getStringNoNull("ChangePoint");
			// Packs cost and id into one value, e.g. ChangePoint "200" and Id "15" give "200/15",
			// sent as the point parameter.
			String points=point+"/"+couponid;
			
			showsubmint(couponname,points);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 转换优惠券弹出框
	 * */
	private void showsubmint(String couponname,final String points) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.shopping_prompt);
		builder.setMessage(R.string.user_for_submit_coupons);
		// The button labelled Cancel calls onResume again, which reloads the coupon list instead
		// of only closing the dialog.
		builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				onResume();
			}
		});
		// The button labelled Ensure sends the redemption; the result arrives in callback under
		// what_submit.
		builder.setNegativeButton(R.string.Ensure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						loadingToast.show();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("Params_key", "couponItem");
						params.put("userName", getMyApplication().getUserIdNoNull());
						params.put("point", points);
						Log.i("---------","___"+points);
						GetDataQueue queue = new GetDataQueue();
						queue.setActionName("/UserWebService.asmx/CouponBychangPoint");
						queue.setCallBack(callBack);
						queue.setParamsNoJson(params);
						queue.setWhat(what_submit);
						getDataUtil.getData(queue);
					}
				});
		builder.show();
	}
	
	/**
	 * 滚动到最后一条时加载更多监听
	 * */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			// Load-more calls the same full-list request; the new response replaces the whole list
			// and adapter.
			getData_coupons();
		}
	};
	
	/**
	 * 网络请求回调
	 * */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(UserPointsforCouponsActivity.this, entity.getInfo())) {
					if (entity.what == what_point) {
						setAdatper_coupons_show(JsonParseHelper.getJsonMap_List_JsonMap(
								entity.getInfo(), "Info"));
					}else if (entity.what == what_submit) {
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(),new String[] { "Msg" }));
					}
					
				} else {
					// A response that ShowGetDataError rejects only marks the list load as failed;
					// nothing else is shown here.
					lmlv_mymoneyList.loadDataError();
				}
			} else {
				lmlv_mymoneyList.loadDataError();
				ShowGetDataError.showNetError(UserPointsforCouponsActivity.this);
			}
			// Reached on every path, so the loading indicator shown before any request is always
			// hidden.
			loadingToast.dismiss();
		}
	};
}
