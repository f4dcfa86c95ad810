/*
 * Lists a user's cashback records page by page and shows a link that can be opened in a browser or
 * copied. onCreate requests the first page at once, then sets up the load-more list so each later
 * page goes through the same getData_CashbackList call. Every reply lands in callBack, which
 * passes accepted pages to setAdatper_orderlist to build or extend the adapter.
 */
package so.shanku.goodfood.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import so.shanku.goodfood.adapter.UserCashListAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

public class CashbackActivity extends AymActivity
{
	@ViewInject(id = R.id.cash_back_fan_list, itemClick = "shouhuarenItemClick", itemLongClick = "shouhuarenItemLongClick")
	private MyLoadMoreListView lmlv_fan;
	@ViewInject(click = "txt_link", id = R.id.cash_back_txt_link)
	private TextView txt_link;
	@ViewInject(click = "btn_copy", id = R.id.cash_back_btn_copy)
	private Button btn_copy;

	private String activity_parameter;
	private String addressId;
	/**
	 * Tag checked in callBack so that only replies to the list request are shown.
	 */
	public static final int what_cashbackList = 1;// 返利列表请求标识
	private List<JsonMap<String, Object>> data_moneylist;
	private UserCashListAdapter adapter_moneylist;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_back_list);

		initActivityTitle(R.string.user_tv_fan, true);

		activity_parameter = getIntent().getStringExtra("msg1");
		getData_CashbackList();

		lmlv_fan.setAutoLoadMore(true);
		lmlv_fan.openAutoCorrectCurrentPage(10);
		lmlv_fan.setLoadMoreDataListener(loadMoreDataListener);
		
		txt_link.setText("https://www.baidu.com/");
	}
	/**
	 * Opens whatever trimmed text the link view holds with an ACTION_VIEW intent, so changing that
	 * text changes the target.
	 */
	public void txt_link(View v){
		Uri uri = Uri.parse(txt_link.getText().toString().trim()); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		startActivity(intent); 
	}
	@SuppressLint("NewApi")
	public void btn_copy(View v){
		 // Copies the same trimmed link text to the system clipboard.
		 ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		 cmb.setText(txt_link.getText().toString().trim());
	}
	
	private void setAdatper_orderlist(List<JsonMap<String, Object>> data)
	{
		// Page 0 builds a new adapter that binds CreateTime and PromotionTypeStr to the time and
		// reason views. Later pages are appended and the adapter is refreshed, so the first page
		// must arrive first.
		if (lmlv_fan.getCurrentPage() == 0)
		{
			data_moneylist = data;
			adapter_moneylist = new UserCashListAdapter(this, data_moneylist, 
					R.layout.item_cash_account, new String[] { "CreateTime", "PromotionTypeStr" }, new int[] { R.id.i_s_o_a_o_tv_time, R.id.i_s_o_a_o_tv_why }, 0);
			lmlv_fan.setAdapter(adapter_moneylist);
		}
		else
		{
			data_moneylist.addAll(data);
			adapter_moneylist.notifyDataSetChanged();
		}
	}
	
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener()
	{

		@Override
		public void loadMore()
		{
			getData_CashbackList();
		}
	};

		private void getData_CashbackList()
		{
			loadingToast.show();
			// Only the user name and the list's next page index are sent; this request carries no
			// page size.
			Map<String, Object> paramsnoJson = new HashMap<String, Object>();
			paramsnoJson.put("Params_key", "str");
			paramsnoJson.put("UserName", getMyApplication().getUserIdNoNull());
			paramsnoJson.put("pageIndex", lmlv_fan.getNextPage());
			GetDataQueue queue = new GetDataQueue();
			queue.setActionName("/ShoppingCartWebService.asmx/OrderReturn");
			queue.setParamsNoJson(paramsnoJson);
			queue.setCallBack(callBack);
			queue.setWhat(what_cashbackList);
			getDataUtil.getData(queue);
		}
		private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack()
		{

			@Override
			public void onLoaded(GetServicesDataQueue entity)
			{
				// Replies with another tag, or that fail ShowGetDataError.isOK, are dropped
				// without a message; only transport failures show a network error. The loading
				// toast is dismissed in every case.
				if (entity.isOk())
				{
					if (entity.what == what_cashbackList && ShowGetDataError.isOK(CashbackActivity.this, entity.getInfo()))
					{
						setAdatper_orderlist(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info"));
					}
				}
				else
				{
					ShowGetDataError.showNetError(CashbackActivity.this);
				}

				loadingToast.dismiss();
			}

		};

}
