/*
 * Shows one order's details, fetched from the server using the order number passed in the intent
 * extra "msg1", and offers either a confirm-receipt or a pay action on the function button.
 * onCreate stores that number and starts the request. The callback passes the first "Info" record
 * to flushOrderDetail, which fills the text views, builds the product list and keeps the returned
 * order number, amount and pay type in fields. The button listeners read those fields, so they can
 * act only after the detail has loaded. Confirming receipt and a successful payment through the
 * helper both call setResult(1).
 */
package so.shanku.goodfood.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.HasClickAdapter;
import so.shanku.goodfood.adapter.OrderDetilAdapter;
import so.shanku.goodfood.util.getdata.GetDataConfing;
import so.shanku.goodfood.util.getdata.GetData;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.ListViewNoScroll;

public class ShoppingOrderDetailActivity extends AymActivity
{
	@ViewInject(id = R.id.s_o_d_tv_zhuangtai)
	private TextView tv_zhuangtai;
	@ViewInject(id = R.id.s_o_d_tv_hao)
	private TextView tv_dingdanhao;
	@ViewInject(id = R.id.s_o_d_tv_shouhuoren_dizhi)
	private TextView tv_shouhuren_dizhi;
	@ViewInject(id = R.id.s_o_d_tv_shouhuoren_dianhua)
	private TextView tv_shouhuren_dianhua;
	@ViewInject(id = R.id.s_o_d_tv_shouhuoren)
	private TextView tv_shouhuren;
	@ViewInject(id = R.id.s_o_d_tv_zhifu_fangshi)
	private TextView tv_zhifufangshi;
	@ViewInject(id = R.id.s_o_d_tv_peisong_fangshi)
	private TextView tv_peisongfangshi;
	@ViewInject(id = R.id.s_o_d_tv_zhifu_zhuangtai)
	private TextView tv_zhifuzhuangtai;
	@ViewInject(id = R.id.s_o_d_tv_peisong_fangshi_info)
	private TextView tv_peisong_info;
	@ViewInject(id = R.id.s_o_d_tv_fapiao)
	private TextView tv_fapiao;
	@ViewInject(id = R.id.s_o_d_tv_fapiao_info)
	private TextView tv_fapiao_info;
	@ViewInject(id = R.id.s_o_d_tv_fapiao_taitou)
	private TextView tv_fapiao_taitou;
	@ViewInject(id = R.id.s_a_o_tv_note)
	private TextView tv_note;
	@ViewInject(id = R.id.s_o_d_tv_onself_adress_name)
	private TextView tv_onself_adress_name;
	@ViewInject(id = R.id.s_o_d_tv_onself_adress_pone)
	private TextView tv_onself_adress_phone;
	@ViewInject(id = R.id.s_o_d_tv_onself_adress)
	private TextView tv_onself_adress;
	@ViewInject(id = R.id.s_o_d_tv_shangpinjine)
	private TextView tv_shangpinjine;
	@ViewInject(id = R.id.s_o_d_tv_fanxian)
	private TextView tv_fanxian;
	@ViewInject(id = R.id.s_o_d_tv_privilege_discount)
	private TextView tv_privilege_discount;
	@ViewInject(id = R.id.s_o_d_tv_yingfujine)
	private TextView tv_yingfujine;
	/**
	 * The itemClick value names the public method proListItemClick as this list's item-click
	 * handler, so renaming that method breaks the link without a compile error.
	 */
	@ViewInject(id = R.id.s_o_d_lvns_prolist, itemClick = "proListItemClick")
	private ListViewNoScroll lvns_productList;
	@ViewInject(id = R.id.s_o_d_tv_yunfei)
	private TextView tv_yunfei;
	@ViewInject(id = R.id.s_o_d_tv_yingfuzonge)
	private TextView tv_yingfuzonge;
	@ViewInject(id = R.id.s_o_d_ll_info)
	private LinearLayout ll_info;
	
	/**
	 * proList holds the "OrderDetailVOList" records from the response. setAdapter_productList
	 * stores the same reference in data_proList, which the adapter and both click handlers index
	 * by position.
	 */
	private List<JsonMap<String, Object>> proList;
	private List<JsonMap<String, Object>> data_proList;
	private BaseAdapter adapter_proList;
	
	/**
	 * This is the "RealTotal" string from the response. gopay parses it to a double for the
	 * quick-pay helper.
	 */
	private String paymoney;
	
	/**
	 * This is the pay type id from the response. gopay compares it against "1" and "4" to choose a
	 * payment route.
	 */
	private String PayTypeId;
	
	private String intentOrderNumber;
	
	/**
	 * This is the order number returned by the server, which the confirm and pay actions send. It
	 * stays null until flushOrderDetail runs. intentOrderNumber above is only the one passed in the
	 * intent.
	 */
	private String ordernumber;
	
	/**
	 * 点击评论及的回调
	 */
	private HasClickAdapter.ItemOneViewClickListener clickListener = new HasClickAdapter.ItemOneViewClickListener()
	{

		// The position comes from the adapter, so it indexes the same data_proList the adapter
		// displays. The extras carry the product name and id, as proListItemClick does.
		@Override
		public void onClick(View v, int position)
		{
			Intent intent = new Intent(ShoppingOrderDetailActivity.this,
					ProductAddCommentActivity.class);
			intent.putExtra("msg1", data_proList.get(position)
					.getString("ProductName"));
			intent.putExtra("msg2", data_proList.get(position)
					.getString("ProductId"));
			startActivity(intent);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_shopping_order_detail);
		
		initActivityTitle(R.string.shopping_order_detail_title, true);
		
		// This must be read before getData_orderDetail, because the request sends it as
		// "orderNum".
		intentOrderNumber = getIntent().getStringExtra("msg1");
		getData_orderDetail();
		
		ll_info.setVisibility(View.VISIBLE);
		
		// The helper is created after the request is queued. It is used only by gopay, which is
		// attached only once the response has arrived.
		helper = new UsedMobileSecurePayHelper(this);
	}

	/**
	 * 刷新订单详情
	 * 
	 * @param info
	 */
	private void flushOrderDetail(JsonMap<String, Object> info)
	{
		tv_zhuangtai.setText(info.getStringNoNull("OrderStatus"));
		// This server-side number, not intentOrderNumber, is what the confirm and payment requests
		// send.
		ordernumber = info.getStringNoNull("OrderNum");
		tv_dingdanhao.setText(ordernumber);
		tv_shouhuren_dizhi.setText(info.getStringNoNull("Address"));
		tv_shouhuren_dianhua.setText(info.getStringNoNull("Tel"));
		tv_shouhuren.setText(info.getStringNoNull("Consignee"));
		tv_zhifufangshi.setText(info.getStringNoNull("PayTypeStr"));
		tv_zhifuzhuangtai.setText(info.getStringNoNull("PayStatus"));
		tv_note.setText(info.getStringNoNull("Remark"));
		tv_onself_adress_name.setText(info.getStringNoNull("StoresName"));
		tv_onself_adress_phone.setText(info.getStringNoNull("ContactPhone"));
		tv_onself_adress.setText(info.getStringNoNull("DetailAddress"));
		tv_fapiao.setText("");
		
		paymoney = info.getStringNoNull("RealTotal");
		
		// The "0.00" pattern always gives two decimals, so "12.5" becomes "12.50" and "3" becomes
		// "3.00". The money sign is prepended. The payable amount and the grand total both show
		// RealTotal.
		tv_yingfujine.setText(getString(R.string.money_sign) + new DecimalFormat("0.00").format(Double.valueOf(paymoney)));
		tv_yingfuzonge.setText(getString(R.string.money_sign) + new DecimalFormat("0.00").format(Double.valueOf(paymoney)));
		// Freight is prefixed with the cash_add string, while the two discount lines below are
		// prefixed with cash_minus.
		tv_yunfei.setText(getString(R.string.cash_add) + getString(R.string.money_sign) + new DecimalFormat("0.00").format(Double.valueOf(info.getStringNoNull("Freight"))));
		tv_shangpinjine.setText(getString(R.string.money_sign) + new DecimalFormat("0.00").format(Double.valueOf(info.getStringNoNull("ProTotalMoney"))));
		tv_fanxian.setText(getString(R.string.cash_minus) + getString(R.string.money_sign) + new DecimalFormat("0.00").format(Double.valueOf(info.getStringNoNull("OrderTypeDiscount"))));
		String coupon = info.getStringNoNull("CouponDiscount");
		Log.i(".............", "coupon=" + coupon);
		// An empty CouponDiscount is displayed as 0.00 directly rather than being passed to
		// Double.valueOf.
		if(coupon.equals(""))
		{
			tv_privilege_discount.setText(getString(R.string.cash_minus) + getString(R.string.money_sign) + "0.00");
		}else
		{
			tv_privilege_discount.setText(getString(R.string.cash_minus) + getString(R.string.money_sign) + new DecimalFormat("0.00").format(Double.valueOf(coupon)));
		}
		
		tv_peisong_info.setText("");
		tv_fapiao_info.setText("");
		tv_fapiao_taitou.setText(info.getStringNoNull("Invoice"));
		
		// The product list is replaced with every refresh, including the reload after a quick
		// payment.
		proList = info.getList_JsonMap("OrderDetailVOList");
		setAdapter_productList(proList);
		
		PayTypeId = info.getStringNoNull("PayTypeId");
		
		ll_info.setVisibility(View.VISIBLE);
		
		//根据状态，决定是否可以确认收货
		if(info.getBoolean("Confirmreceipt", true))
		{
			// Confirmreceipt is checked first. When it is true, the button confirms receipt and
			// the pay option is never offered. Only otherwise does Ispaymentbutton decide between
			// showing pay and hiding the button. Each branch sets its own image and listener on
			// the shared button.
			btn_fun.setImageResource(R.drawable.confing);
			btn_fun.setOnClickListener(goconfing);
			btn_fun.setVisibility(View.VISIBLE);
		}
		else
		{
			if(info.getBoolean("Ispaymentbutton", true))
			{
				btn_fun.setImageResource(R.drawable.gopay);
				btn_fun.setOnClickListener(gopay);
				btn_fun.setVisibility(View.VISIBLE);
			}
			else
			{
				btn_fun.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 商品列表item点击的监听器
	 */
	public void proListItemClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		// This opens the product page with the name in "msg1" and the id in "msg2", taken from the
		// clicked row of data_proList.
		Intent intent = new Intent(this, ProductInfoActivity.class);
		intent.putExtra("msg1",
				data_proList.get(position).getString("ProductName"));
		intent.putExtra("msg2",
				data_proList.get(position).getString("ProductId"));
		startActivity(intent);
		
	}

	/**
	 * 设置商品列表适配器
	 *
	 */
	private void setAdapter_productList(
			List<JsonMap<String, Object>> data)
	{
		this.data_proList = data;
		// The four keys map in order to the four view ids, so "Path" fills the picture and
		// "Amount" fills the quantity. The last two arguments wire each row's comment view to
		// clickListener.
		adapter_proList = new OrderDetilAdapter(
				this, data_proList,
				R.layout.item_shopping_order_detail_product_list,
				new String[]
				{ "Path", "ProductName", "FactPrice", "Amount" },
				new int[]
				{ R.id.i_s_o_d_p_l_aiv_pic, 
					R.id.i_u_s_p_l_tv_name,
					R.id.i_p_l_tv_price, 
					R.id.i_p_l_tv_shuliang },
				R.drawable.img_def_product, R.id.i_s_o_d_p_l_iv_pingjia,
				clickListener);

		lvns_productList.setAdapter(adapter_proList);
	}

	/**
	 * 获得订单详情
	 */
	private void getData_orderDetail()
	{
		// The loading toast is dismissed in the callback on every branch, whether the request
		// succeeded or failed.
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "OrderNum");

		params.put("orderNum", intentOrderNumber);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetOrderByOrderNum");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onLoaded(GetServicesDataQueue entity)
			{
				// isOk covers the transport result only. isOkAndCodeIsNot1 then checks the
				// response body, and when that check fails nothing more happens here apart from
				// dismissing the toast.
				if (entity.isOk())
				{
					if (ShowGetDataError.isOkAndCodeIsNot1(
							ShoppingOrderDetailActivity.this, entity.getInfo()))
					{
						List<JsonMap<String, Object>> list = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						// An empty "Info" list is reported the same way as a network error. Only
						// the first record is displayed.
						if (list.size() == 0)
						{
							ShowGetDataError
									.showNetError(ShoppingOrderDetailActivity.this);
						} else
						{
							JsonMap<String, Object> info = list.get(0);
							flushOrderDetail(info);
						}
					}
				} else
				{
					ShowGetDataError
							.showNetError(ShoppingOrderDetailActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}

	/**
	 * 确认收货
	 */
	private View.OnClickListener goconfing = new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{
			loadingToast.show();

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Params_key", "OrderNum");
			// ordernumber is set by flushOrderDetail, which runs before this listener is attached.
			params.put("orderNum", ordernumber);

			GetDataQueue queue = new GetDataQueue();
			queue.setActionName("/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum");
			queue.setParamsNoJson(params);
			queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack()
			{
				@Override
				public void onLoaded(GetServicesDataQueue entity)
				{
					if (entity.isOk())
					{
						if (ShowGetDataError.isOkAndCodeIsNot1(
								ShoppingOrderDetailActivity.this,
								entity.getInfo()))
						{
							toast.showToast(JsonParseHelper.getAttribute(
									entity.getInfo(), "Msg"));
							// Hiding the button stops a second confirmation. setResult(1) reports
							// the change to the calling activity when this one finishes.
							btn_fun.setVisibility(View.GONE);
							setResult(1);
						}
					} else
					{
						ShowGetDataError
								.showNetError(ShoppingOrderDetailActivity.this);
					}
					loadingToast.dismiss();
				}

			});
			getDataUtil.getData(queue);
		}
	};

	private View.OnClickListener gopay = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// Only PayTypeId "1" and "4" lead anywhere, and any other value makes the click do
			// nothing. "1" goes through the helper with the order number, product list and parsed
			// paymoney. "4" posts to Getpaymoney on a background thread.
			if("1".equals(PayTypeId))
			{
				if (checkMobileSecurePay())
				{
					usedMobileSecurePay(ordernumber, proList, Double.parseDouble(paymoney));
				}
			}else if("4".equals(PayTypeId))
			{
				getData_pay();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerpay=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			// Every message first dismisses the loading toast that getData_pay showed, then maps
			// the message code to a result or an error text.
			loadingToast.dismiss();
			switch (msg.what)
			{
			case R.id.msgResultSuccess:// 成功
				resultSuccess(msg);
				break;
			case R.id.msgResultFailure:// 失败
				toast.showToast(getString(R.string.msg_load_data_failure));
				break;
			case R.id.msgTimeOut: // 超时
				toast.showToast(getString(R.string.msg_timeout));
				break;
			case R.id.msgNetNotConnected: // 网络无连接
				toast.showToast(getString(R.string.msg_net_not_connected));
				break;
			case R.id.msgServerError: // 服务器错误
				toast.showToast(getString(R.string.msg_server_error));
				break;
			default:
				break;
			}
		}

		// msg.obj carries the response text. On success the server's "Msg" is shown and the button
		// is hidden. Unlike the confirm route, no setResult is made here.
		private void resultSuccess(Message msg)
		{
			// 普通数据获得
			String mString = msg.obj.toString();
			// 判断是否成功获取
			if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingOrderDetailActivity.this,
					mString))
			{
				toast.showToast(JsonParseHelper.getAttribute(
						mString, "Msg"));
				btn_fun.setVisibility(View.GONE);
			}			
		}
	};

	// 收到消息 22 时隐藏功能按钮
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 22)
			{
				btn_fun.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 提交支付请求
	 */
	private void getData_pay()
	{
		loadingToast.show();

		// The post runs on a new thread. Its result comes back through handlerpay, which was
		// created with the activity on the main thread and so handles messages there, where it is
		// safe to touch views.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				/*
				 * 准备数据
				 */
				String httpUrl = GetDataConfing.ip + "/ShoppingCartWebService.asmx/Getpaymoney";
				
				Map<String, Object> params = new HashMap<String, Object>();
				// The two values are turned into one JSON string by Gson and sent as the single
				// form field "orderCreateTime", for example {"userName":"...","ordernum":"..."}.
				// The key order is not fixed, because the map is a HashMap.
				params.put("userName", getMyApplication().getUserIdNoNull());
				params.put("ordernum", ordernumber);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("orderCreateTime", new Gson()
						.toJson(params)));
				Log.e("", "params:" + param);
				/*
				 * 进行post
				 */
				GetData.doPost(handlerpay, httpUrl, param,
						1);
			}
		}).start();
	}

	private UsedMobileSecurePayHelper helper;
	
	// 通过快捷支付接口进行支付
	private void usedMobileSecurePay(String orderNum, List<JsonMap<String, Object>> prodectData, 
			double money)
	{
		// The product names are joined with a comma after each one, and then the trailing comma is
		// cut off. For example, products A and B give "A,B," and then "A,B".
		String proListStr = "";
		
		for(JsonMap<String, Object> jsonMap: prodectData)
		{
			proListStr += jsonMap.getStringNoNull("ProductName") + ",";
		}
		proListStr = proListStr.substring(0, proListStr.length()-1);
		helper.play(orderNum, proListStr, money,
				callBack);
		
	}
	
	UsedMobileSecurePayHelper.IPayCallBack callBack = new UsedMobileSecurePayHelper.IPayCallBack()
	{

		@Override
		public void payed(boolean isOK)
		{
			// On success the detail is reloaded, so the status and the button reflect the payment,
			// and setResult(1) reports it to the caller. When isOK is false, nothing changes.
			if (isOK)
			{
				getData_orderDetail();
				setResult(1);
			}
		}
	};

	/**
	 * This returns true, so gopay's "1" branch always proceeds to usedMobileSecurePay.
	 */
	private boolean checkMobileSecurePay()
	{
		return true;
	}
}
