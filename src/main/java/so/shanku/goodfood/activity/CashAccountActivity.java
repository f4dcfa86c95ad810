/*
 * Shows a user's cash account: an animated usable balance, a locked amount, and a paged list of
 * balance changes filtered to one or three months. onResume sends two requests through
 * getDataUtil, one for the balance and one for the first page of changes. Both replies come back
 * to the shared callBack, which routes them by their what tag. The filter TextView held in
 * tv_current decides which tag and num value a list request carries. The load-more list pulls
 * later pages, which are appended to the current adapter, and the title button opens
 * UserCashTopupActivity.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.daoge.widget.DanceWageTimer;

import java.text.DecimalFormat;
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

public class CashAccountActivity extends AymActivity
{
	@ViewInject(id = R.id.i_c_y_tv_money)
	private TextView et_usable;// 可用金额
	@ViewInject(id = R.id.i_c_s_tv_money)
	private TextView et_lock;// 锁定资金

	/**
	 * Request tags that let the one shared callBack tell a balance reply from a list reply for
	 * either filter.
	 */
	private final int what_money = 0;
	private final int what_oneData = 1;
	private final int what_treeData = 2;

	@ViewInject(id = R.id.s_o_a_o_l_lmlv_myorderlist)
	private MyLoadMoreListView lmlv_mymoneyList;

	@ViewInject(click = "oneMonthOrders", id = R.id.s_o_a_o_l_tv_onemonth)
	private TextView l_tv_onemonth;
	@ViewInject(click = "threeMonthOrders", id = R.id.s_o_a_o_l_tv_threemonth)
	private TextView l_tv_threemonth;

	DecimalFormat fmt = new DecimalFormat("0.00");

	private TextView tv_current;

	private BaseAdapter adapter_moneylist;
	private List<JsonMap<String, Object>> data_moneylist;
	private DanceWageTimer myDanceTimer;

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack()
	{
		@Override
		public void onLoaded(GetServicesDataQueue entity)
		{
			// A transport failure marks the list load as failed and shows a network error, while a
			// reply that fails ShowGetDataError.isOK only marks the list load as failed. In every
			// path the loading toast is dismissed at the end.
			if (entity.isOk())
			{
				if (ShowGetDataError.isOK(CashAccountActivity.this, entity.getInfo()))
				{
					if (entity.what == what_oneData)
					{
						setAdatper_orderlist(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info"));
					}
					else if (entity.what == what_treeData)
					{
						setAdatper_orderlist(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info"));
					}
					else if (entity.what == what_money && ShowGetDataError.isCodeIsNot1(CashAccountActivity.this, entity.getInfo()))
					{
						// A balance reply also needs ShowGetDataError.isCodeIsNot1 to pass. Only
						// the first entry of Info is read, and an empty Info sets both amounts to
						// 0.00.
						List<JsonMap<String, Object>> info = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						if (info.size() > 0)
						{
							// An amount whose field is empty is skipped and its old text stays.
							// Locked cash is formatted with the 0.00 pattern, so 12.5 shows as
							// 12.50.
							JsonMap<String, Object> data = info.get(0);
							// 显示可用资金
							if (!"" .equals(data.getStringNoNull("TotalCash")))
							{
								// Usable cash is not set directly: the parsed amount, a total time
								// from getTotalExecuteTime with 100, and a step of 100 go to
								// DanceWageTimer, which is given et_usable to write to.
								Float myMoney = Float.valueOf(data.getStringNoNull("TotalCash"));
								myDanceTimer = new DanceWageTimer(DanceWageTimer.getTotalExecuteTime(myMoney.floatValue(), 100), 100L, et_usable, myMoney.floatValue());
								myDanceTimer.start();
							}
							// 显示锁定资金
							if (!"" .equals(data.getStringNoNull("HasLockedCash")))
								et_lock.setText(fmt.format(Float.valueOf(data.getStringNoNull("HasLockedCash"))));
						}
						else
						{
							et_usable.setText("0.00");
							et_lock.setText("0.00");
						}
					}

				}
				else
				{
					lmlv_mymoneyList.loadDataError();
				}
			}
			else
			{
				lmlv_mymoneyList.loadDataError();
				ShowGetDataError.showNetError(CashAccountActivity.this);
			}
			loadingToast.dismiss();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_account);

		initActivityTitle(R.string.cash_account, true, R.drawable.add1, gotopup);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Load-more is set up again on each resume. Its listener asks for the next page without
		// clearing, while the calls below restart from the first page.
		lmlv_mymoneyList.setAutoLoadMore(true);
		lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
		lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);

		// Each return to the screen reloads both the list and the balance, keeping the filter that
		// is marked (one month at the first start).
		if (tv_current == null)
			tv_current = l_tv_onemonth;
		getData_orderList(true);
		getData_moneyInfo();
	}

	// 显示金额变动列表
	private void setAdatper_orderlist(List<JsonMap<String, Object>> data)
	{
		// A reply for page 0 replaces the list with a new UserCashListAdapter that binds
		// StrCreatetime and Reason to the row's time and reason views. Later pages are appended to
		// data_moneylist in place, so the first page must have set it already.
		if (lmlv_mymoneyList.getCurrentPage() == 0)
		{
			data_moneylist = data;
			adapter_moneylist = new UserCashListAdapter(this, data_moneylist, R.layout.item_cash_account, new String[]
			{ "StrCreatetime", "Reason" }, new int[]
			{ R.id.i_s_o_a_o_tv_time, R.id.i_s_o_a_o_tv_why }, 0);
			lmlv_mymoneyList.setAdapter(adapter_moneylist);
		}
		else
		{
			data_moneylist.addAll(data);
			adapter_moneylist.notifyDataSetChanged();
		}
	}

	// 一个月订单点击事件
	public void oneMonthOrders(View v)
	{
		// Clicking the filter that is already marked does nothing. Otherwise the backgrounds swap,
		// tv_current moves, and the list reloads from scratch with the new num.
		if (!v.equals(tv_current))
		{
			l_tv_onemonth.setBackgroundResource(R.drawable.order_all_select);
			l_tv_threemonth.setBackgroundResource(R.drawable.order_all_unselect);
			tv_current = l_tv_onemonth;
			getData_orderList(true);
		}
	}

	// 三个月订单点击事件
	public void threeMonthOrders(View v)
	{
		// Works like oneMonthOrders, but for the three-month filter.
		if (!v.equals(tv_current))
		{
			l_tv_onemonth.setBackgroundResource(R.drawable.order_all_unselect);
			l_tv_threemonth.setBackgroundResource(R.drawable.order_all_select);
			tv_current = l_tv_threemonth;
			getData_orderList(true);
		}
	}

	private View.OnClickListener gotopup = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 跳转充值
			if ("" .equals(getMyApplication().getUserIdNoNull())|| getMyApplication().getUserIdNoNull()== null)
			{
				// With an empty user id the screen reloads first; the top-up screen opens in
				// either case.
				onResume();
			}
			Intent intent = new Intent(CashAccountActivity.this, UserCashTopupActivity.class);
			startActivity(intent);
		}
	};

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener()
	{

		@Override
		public void loadMore()
		{
			getData_orderList(false);
		}
	};

	//获取资金信息
	private void getData_moneyInfo()
	{
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "UserName");
		params.put("userName", getMyApplication().getUserIdNoNull());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UserInfoUserCashAccountByUsername");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_money);

		getDataUtil.getData(queue);
	}

	//资金信息变动
	private void getData_orderList(boolean chearAllData)
	{
		loadingToast.show();
		// Clearing drops the adapter and data so the next reply is treated as a fresh first page.
		// The page number sent comes from the list's getNextPage.
		if (chearAllData)
		{
			lmlv_mymoneyList.setAdapter(null);
			adapter_moneylist = null;
			data_moneylist = null;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "selectMemberInfo");
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("currentPage", lmlv_mymoneyList.getNextPage());
		params.put("pageSize", lmlv_mymoneyList.getPageSize());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectUserCashAccount");
		queue.setCallBack(callBack);
		// tv_current must already be set, which onResume does. It picks both the tag and num: 1
		// for one month, 2 for three months.
		if (tv_current.equals(l_tv_onemonth))
		{
			queue.setWhat(what_oneData);
			params.put("num", "1");
		}
		else if (tv_current.equals(l_tv_threemonth))
		{
			queue.setWhat(what_treeData);
			params.put("num", "2");
		}

		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

}
