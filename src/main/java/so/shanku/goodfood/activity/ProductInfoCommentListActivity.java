/*
 * Shows one product's comments as a paged list filtered by grade, plus a summary of three rating
 * shares. onCreate reads the product name and id from the intent extras and sets up the load-more
 * list. It then sends two requests: one for the first comment page and one for the rating summary.
 * Both replies come back through one callback, which dispatches on the queue's what value. List
 * replies go to setAdapter_CommentList, and summary replies go to flushCommentInfo. Tapping a
 * filter tab clears the list and refetches with the new grade, while scrolling to the end asks for
 * the next page with the same grade.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import so.shanku.goodfood.adapter.ProductCommentAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

public class ProductInfoCommentListActivity extends AymActivity {
	private String pruductName;
	@ViewInject(click = "changeSelect", id = R.id.p_i_c_tv_comment_bar_all)
	private TextView tv_bar_all;
	@ViewInject(click = "changeSelect", id = R.id.p_i_c_tv_comment_bar_ok)
	private TextView tv_bar_ok;
	@ViewInject(click = "changeSelect", id = R.id.p_i_c_tv_comment_bar_nook)
	private TextView tv_bar_nook;
	@ViewInject(click = "changeSelect", id = R.id.p_i_c_tv_comment_bar_no)
	private TextView tv_bar_no;

	@ViewInject(id = R.id.p_i_c_pb_comment_ok_pb)
	private ProgressBar pb_ok;
	@ViewInject(id = R.id.p_i_c_pb_comment_nook_pb)
	private ProgressBar pb_nook;
	@ViewInject(id = R.id.p_i_c_pb_comment_no_pb)
	private ProgressBar pb_no;
	@ViewInject(id = R.id.p_i_c_tv_comment_okdu)
	private TextView tv_okdu;

	@ViewInject(id = R.id.p_i_c_lmlv_comment_list)
	private MyLoadMoreListView lmlv_comment;
	private BaseAdapter adapter_comment;
	private List<JsonMap<String, Object>> data_comment;

	private String pruductId;
	/**
	 * Grade filter sent as "Grade" with each list request. changeSelect sets it to 0 for the all
	 * tab, 1 for tv_bar_no, 2 for tv_bar_nook and 3 for tv_bar_ok.
	 */
	private int currentType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info_commentlist);
		Intent intent = getIntent();
		pruductName = intent.getStringExtra("msg1");
		pruductId = intent.getStringExtra("msg2");

		initActivityTitle(pruductName, true);

		lmlv_comment.setAutoLoadMore(true);
		lmlv_comment.openAutoCorrectCurrentPage(10);
		lmlv_comment.setLoadMoreDataListener(loadMoreDataListener);

		// Shows pb_ok full until the summary reply arrives and flushCommentInfo overwrites it.
		pb_ok.setProgress(100);
		getData_CommentList(true);
		getData_CommentInfo();
	}

	/**
	 * Expects each share as a fraction from 0 to 1, scaled by 100 onto bars whose max is 100. For
	 * example, a ProductGood of 0.5 shows "50.0%" and fills pb_ok to 50; the int cast truncates,
	 * so 0.987 gives 98.
	 */
	private void flushCommentInfo(JsonMap<String, Object> data) {
		pb_ok.setMax(100);
		pb_nook.setMax(100);
		pb_no.setMax(100);
		// The text falls back to 1 when ProductGood is missing, giving "100.0%", while the bar
		// below falls back to 0.
		tv_okdu.setText(data.getDouble("ProductGood", 1) * 100 + "%");
		pb_ok.setProgress((int) (data.getDouble("ProductGood", 0) * 100));
		pb_nook.setProgress((int) (data.getDouble("ProductZP", 0) * 100));
		pb_no.setProgress((int) (data.getDouble("ProductCP", 0) * 100));

	}

	/**
	 * Resets all four tab backgrounds, then highlights the tapped one. A refetch happens only when
	 * the grade actually changes, so tapping the active tab again just re-highlights it.
	 */
	public void changeSelect(View v) {
		tv_bar_all.setBackgroundResource(R.drawable.product_info_comment_unselect);
		tv_bar_ok.setBackgroundResource(R.drawable.product_info_comment_unselect);
		tv_bar_nook.setBackgroundResource(R.drawable.product_info_comment_unselect);
		tv_bar_no.setBackgroundResource(R.drawable.product_info_comment_unselect);
		if (v.equals(tv_bar_all)) {
			if (currentType != 0) {
				currentType = 0;
				getData_CommentList(true);
			}
			tv_bar_all.setBackgroundResource(R.drawable.product_info_comment_select);
		} else if (v.equals(tv_bar_no)) {
			if (currentType != 1) {
				currentType = 1;
				getData_CommentList(true);
			}
			tv_bar_no.setBackgroundResource(R.drawable.product_info_comment_select);
		} else if (v.equals(tv_bar_nook)) {
			if (currentType != 2) {
				currentType = 2;
				getData_CommentList(true);
			}
			tv_bar_nook.setBackgroundResource(R.drawable.product_info_comment_select);
		} else if (v.equals(tv_bar_ok)) {
			if (currentType != 3) {
				currentType = 3;
				getData_CommentList(true);
			}
			tv_bar_ok.setBackgroundResource(R.drawable.product_info_comment_select);
		}

	}

	private void setAdapter_CommentList(List<JsonMap<String, Object>> newData) {
		// A reported current page of 0 means this reply is the first page, so it replaces the data
		// and gets a fresh adapter. Any later page is appended to the list the adapter was built
		// with, and the adapter is then notified.
		if (lmlv_comment.getCurrentPage() == 0) {
			data_comment = newData;
			adapter_comment = new ProductCommentAdapter(this, data_comment, R.layout.item_product_info_comment, new String[] {
					"Account_User", "CommentInfo", "" }, new int[] { R.id.i_p_i_c_tv_uname, R.id.i_p_i_c_tv_content,
					R.id.i_p_i_c_tv_time });
			lmlv_comment.setAdapter(adapter_comment);
		} else {
			data_comment.addAll(newData);
			adapter_comment.notifyDataSetChanged();
		}
	}

	/********************************
	 * webservices
	 **************************************************************/
	private final int what_info = 1;
	private final int what_list = 2;
	/**
	 * Shared by the summary and list requests, told apart by what. A transport failure marks the
	 * list load as failed whichever request it was, and shows the network error.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (entity.what == what_list) {
					if (ShowGetDataError.isOK(ProductInfoCommentListActivity.this, entity.getInfo())) {
						List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),
								"Info");
						setAdapter_CommentList(data);
					} else {
						lmlv_comment.loadDataError();
					}
				} else if (entity.what == what_info) {
					// Only the first element of the summary's Info array is used; an empty array
					// leaves the bars unchanged.
					if (ShowGetDataError.isOkAndCodeIsNot1(ProductInfoCommentListActivity.this, entity.getInfo())) {
						List<JsonMap<String, Object>> list_info = JsonParseHelper.getJsonMap_List_JsonMap(
								entity.getInfo(), "Info");
						if (list_info.size() > 0) {
							flushCommentInfo(list_info.get(0));
						}
					}
				}
			} else {
				lmlv_comment.loadDataError();
				ShowGetDataError.showNetError(ProductInfoCommentListActivity.this);
			}
			// Runs after every reply, whether it succeeded or failed.
			loadingToast.dismiss();
		}
	};

	private void getData_CommentInfo() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "productId");
		params.put("proId", pruductId);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProCommentByProId");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_info);
		getDataUtil.getData(queue);
	}

	/**
	 * With isClearAllData true, the adapter is detached and the old rows emptied before the
	 * request, so the reply is handled as a fresh list. The page number comes from
	 * lmlv_comment.getNextPage(), and the grade from currentType.
	 */
	private void getData_CommentList(boolean isClearAllData) {
		loadingToast.show();
		if (isClearAllData) {
			lmlv_comment.setAdapter((BaseAdapter) null);
			if (data_comment != null) {
				data_comment.clear();
			}
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "productId");
		params.put("proId", pruductId);
		params.put("currentPage", lmlv_comment.getNextPage());
		params.put("pageSize", lmlv_comment.getPageSize());
		params.put("Grade", currentType);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductCommentList");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_list);
		getDataUtil.getData(queue);
	}

	/**
	 * Called by the list's auto load-more. It keeps the existing rows and the current grade.
	 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			getData_CommentList(false);
		}
	};
}
