/*
 * Product detail screen: it reads a product name and id from the intent, asks the server for the
 * product's data, loads an HTML description page into a web view, and puts a cart-count badge on
 * the cart icon. Every server request goes through one callBack, which picks a branch by request
 * code. Product replies fill prices, stock, images and spec rows. A click on a spec row requests
 * the data again with the selected spec ids. Adding to the cart merges into the application's
 * no-user cart list when no user id is set, and otherwise posts to the server; both paths end in
 * showsuccess, which adds addedAmount to the badge count. Follow state is kept in attentionState
 * and flipped locally while the request is in flight.
 */
package so.shanku.goodfood.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.view.listview.SimpleAsyImgAdapter;

import com.readystatesoftware.viewbadger.BadgeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.MainActivity;
import so.shanku.goodfood.MyApplication;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetDataConfing;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.LayoutProductInfoInfoShowView;
import so.shanku.goodfood.view.LayoutProductInfoParams1;

public class ProductInfoActivity extends AymActivity {

	/**
	 * These dialog views are looked up again each time updateNum builds the quantity dialog.
	 * onClickListener reads and writes them, so it only works after updateNum has run.
	 */
	ImageView dialogJian;

	ImageView dialogJia;

	ImageView dialogCancle;

	ImageView dialogSubmit;

	EditText dialogEdit;

	/**
	 * Set from ShowPrice in flustProductInfo. updateNum parses it with Double.valueOf, so the
	 * quantity dialog needs the product reply to have arrived first.
	 */
	String productPrice;

	TextView dialogPrice;

	TextView dialogNum;

	private BadgeView bv;
	/**
	 * Working copy of the quantity; jia and jian reread it from pronumber's text before changing
	 * it, so that text is the value that counts.
	 */
	int number = 1;
	Dialog numberDialog;
	/**
	 * 1 means followed, any other value means not followed; seeded from userAttentionCount on
	 * every product reply.
	 */
	int attentionState;
	/**
	 * Comes from extra msg2 and is sent as proId in every request and in the description page URL.
	 */
	private String pruductId;
	private String pruductName;
	@ViewInject(id = R.id.p_i_ll_sv_info)
	private LayoutProductInfoInfoShowView sv_info;
	@ViewInject(id = R.id.p_i_tv_pro_kucun)
	private TextView tv_kucun;
	@ViewInject(id = R.id.i_s_pl_tv_pronum, click = "updateNum")
	private TextView pronumber;
	@ViewInject(click = "jiaRuGouWuChe", id = R.id.p_i_ib_jiarugouwuche)
	private Button ib_jiarugouwuche;
	@ViewInject(click = "jia", id = R.id.i_s_pl_iv_pronum_jia)
	private ImageView ib_jia;
	@ViewInject(click = "jian", id = R.id.i_s_pl_iv_pronum_jian)
	private ImageView ib_jian;

	@ViewInject(id = R.id.p_i_viewflow)
	private ViewFlow vf_proImgs;

	@ViewInject(click = "guanzhu", id = R.id.p_i_ib_guanzhu)
	private ImageButton ib_guanzhu;
	@ViewInject(click = "goShoppingCart", id = R.id.p_i_ib_qugouwuche)
	private ImageView ib_qugouwuche;
	private ImageView iv_shopping;

	@ViewInject(id = R.id.p_i_tv_yuanjia)
	private TextView tv_proYuanjia;// 原价
	@ViewInject(id = R.id.p_i_tv_name)
	private TextView tv_proName;
	@ViewInject(id = R.id.p_i_tv_price)
	private TextView tv_proPrice;
	@ViewInject(id = R.id.p_i_tv_songjifen)
	private TextView tv_proSongjifen;// 送积分
	@ViewInject(id = R.id.p_i_tv_pro_comment_num)
	private TextView tv_proComment;// 评论数
	@ViewInject(id = R.id.p_i_tv_yishou)
	private TextView tv_proYishou;

	@ViewInject(id = R.id.p_i_ll_pro_params)
	private LinearLayout ll_proParams;
	@ViewInject(id = R.id.p_i_ll_pro_comment, click = "goComment")
	private LinearLayout ll_proComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);

		initActivityTitle(R.string.product_info_title, true);

		Intent intent = getIntent();
		// The name from msg1 is only a placeholder; flustProductInfo replaces it with SalesName
		// once data loads.
		pruductName = intent.getStringExtra("msg1");
		pruductId = intent.getStringExtra("msg2");
		String s = String.valueOf(number);
		pronumber.setText(s);
		// The reply arrives later through callBack; the views filled from it keep their layout
		// defaults until then.
		getService_getProductInfo();

		Log.i("===", "==" + GetDataConfing.ip + "/ProductDetail.aspx?proId="
				+ pruductId);
		tv_proYuanjia.getPaint().setAntiAlias(true);// 抗锯齿
		sv_info.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 网页自适应屏幕页面
		sv_info.loadUrl(GetDataConfing.ip + "/ProductDetail.aspx?proId="
				+ pruductId);
		tv_proYuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线

		/** 购物车数量显示实例 */
		if (null != ib_qugouwuche) {
			bv = new BadgeView(this, ib_qugouwuche);
			bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			Log.i("..", "bcbv");
			bv.setBadgeMargin(0, 0);
			bv.setGravity(Gravity.CENTER);
			bv.setSingleLine();
			bv.setBadgeBackgroundColor(Color.parseColor("#d80000"));
			bv.setTextSize(10);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here means cart changes made on other screens show when the user comes back.
		flushShoppingCatrProCount();
	}

	/**
	 * 刷新购物车数量
	 */
	public void flushShoppingCatrProCount() {
		// Shows the application's stored cart count, or hides the badge when it is 0 or less; e.g.
		// a count of 4 shows "4".
		if (null != bv) {
			int count = ((MyApplication) getApplicationContext())
					.getShoppingcartnumber();
			if (count > 0) {
				bv.setText(count + "");
				bv.show();
			} else {
				bv.hide();
			}
		}
	}

	/**
	 * 添加之后刷新购物车的数量
	 */
	public void flushShoppingCatrProCountByAdd(int number) {
		// Adds number to the stored cart count, saves it back to the application and shows it;
		// e.g. a stored 2 plus 3 gives 5. When bv is null neither the badge nor the stored count
		// changes.
		if (null != bv) {
			int count = ((MyApplication) getApplicationContext())
					.getShoppingcartnumber();
			count = count + number;
			((MyApplication) getApplicationContext())
					.setShoppingcartnumber(count);
			if (count > 0) {
				bv.setText(count + "");
				bv.show();
			} else {
				bv.hide();
			}
		}
	}

	/**
	 * 跳转商品介绍界面
	 * 
	 * @param v
	 */
	public void goInfo(View v) {
		// msg3 carries the price exactly as displayed, with the currency sign and two decimals,
		// not the raw ShowPrice.
		Intent intent = new Intent(this, ProductInfoInfoActivity.class);
		intent.putExtra("msg1", pruductName);
		intent.putExtra("msg2", pruductId);
		intent.putExtra("msg3", tv_proPrice.getText().toString());
		startActivity(intent);
	}

	/**
	 * 跳转到评论
	 * 
	 * @param v
	 */
	public void goComment(View v) {
		Intent intent = new Intent(this, ProductInfoCommentListActivity.class);
		intent.putExtra("msg1", pruductName);
		intent.putExtra("msg2", pruductId);
		startActivity(intent);
	}

	/**
	 * Quantity of the most recent add; set before showsuccess runs and read by it to raise the
	 * badge count.
	 */
	int addedAmount = 0;

	/**
	 * 加入购物车按钮
	 * 
	 * @param v
	 */
	public void jiaRuGouWuChe(View v) {
		// Stock is judged by comparing the stock label with the out-of-stock string that
		// flustProductInfo writes, so the label text is the only stock signal here.
		if (this.getString(R.string.product_info_kucun_wuhuo).equals(
				tv_kucun.getText().toString())) {
			toast
					.showToast(R.string.product_info_addshoppingcarterror_kucun_wuhuo);
		} else {// 有货
			// An empty user id means no one is logged in, so the item goes into the local no-user
			// cart instead of the server cart.
			if ("".equals(getMyApplication().getUserIdNoNull())) {// 没有登录，添加到无用户数据
				// The cart entry is built on the result of clone() rather than on productInfo
				// itself, so the fields added below are not put on the loaded product map
				// directly.
				JsonMap<String, Object> productInfo = (JsonMap<String, Object>) this.productInfo
						.clone();

				productInfo.put("speStr", getProductParamsSelect());
				// addedAmount must hold the chosen quantity before showsuccess runs, because showsuccess
				// adds addedAmount to the badge count.
				addedAmount = Integer.parseInt(pronumber.getText().toString());
				productInfo.put("Amount", pronumber.getText().toString());

				// ProductId is taken from the product's Id so that new and stored entries can be
				// matched by the same key in the loop below.
				productInfo.put("ProductId", productInfo.getStringNoNull("Id"));

				String id = productInfo.getStringNoNull("ProductId");

				List<JsonMap<String, Object>> shoppingCartNoUser = getMyApplication()
						.getShoppingCartNoUser();
				boolean isHas = false;
				// An entry matches only when both ProductId and speStr are equal, so one product
				// with different specs stays on separate lines. Example: a stored Amount of 2 with
				// quantity 3 becomes 5.
				for (JsonMap<String, Object> jsonMap : shoppingCartNoUser) {
					if (id.equals(jsonMap.getStringNoNull("ProductId"))
							&& productInfo.getStringNoNull("speStr").equals(
									jsonMap.getStringNoNull("speStr"))) {// 检查并添加
						isHas = true;
						int num = jsonMap.getInt("Amount", 0);
						jsonMap.put("Amount", num
								+ Integer.parseInt(pronumber.getText()
										.toString()));
						break;
					}
				}

				// Only a new product and spec pair is appended; a match has already had its Amount
				// raised.
				if (!isHas) {
					getMyApplication().addShoppingCartNoUser(productInfo);
				}
				showsuccess();

			} else {
				// 请求服务器
				getData_addShoppingCart();
			}
		}
	}

	/**
	 * 关注按钮
	 * 
	 * @param v
	 */
	public void guanzhu(View v) {
		// Without a user id the user is sent to the login screen and nothing is toggled.
		if ("".equals(getMyApplication().getUserIdNoNull())
				|| getMyApplication().getUserIdNoNull() == null) {
			toast.showToast(R.string.shopping_nologin);
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
		} else {// 已经登录

			// attentionState is 1 when the product is already followed. A second tap asks for confirmation
			// before unfollowing.
			if (attentionState == 1) {
				showsubmint();

			} else {

				// The icon and attentionState flip at once, before the server answers. Follow and unfollow both
				// call AddUserAttention.
				getData_addUserLike();
				attentionState = 1;
				ib_guanzhu.setBackgroundResource(R.drawable.product_info_guanzhu_ok);
				Log.i("一定要看到哟！", "关注啦");
			}
		}

	}

	/**
	 * 去购物车
	 * 
	 * @param v
	 */
	public void goShoppingCart(View v) {
		// Selects tab index 3 of the main tab host, then starts MainActivity so that tab comes to
		// the front.
		getMyApplication().getMain().getTabHost().setCurrentTab(3);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * 加减按钮 最大 999 最小 1
	 */
	public void jia(View v) {
		// At 999 the value stays 999; the text is parsed each time, so it follows edits made
		// through the dialog.
		number = Integer.valueOf(pronumber.getText().toString());
		if (number < 999) {
			number++;
		}
		String s = String.valueOf(number);
		pronumber.setText(s);
	}

	public void jian(View v) {
		// At 1 the value stays 1, so the quantity never drops below one through this button.
		number = Integer.valueOf(pronumber.getText().toString());
		if (number > 1) {
			number--;
		}
		String s = String.valueOf(number);
		pronumber.setText(s);
	}

	private JsonMap<String, Object> productInfo;

	/**
	 * 商品详情获取完毕-填充设置
	 * 
	 * @param info
	 */
	private void flustProductInfo(JsonMap<String, Object> info, int waht) {
		// waht is the request code of the reply: 1 for the first load, 2 for a reload after a spec
		// click.
		productInfo = info;
		// A userAttentionCount of 1 means followed. The same value seeds attentionState below, so the icon and
		// attentionState agree after each load.
		ib_guanzhu.setBackgroundResource(Integer.parseInt(info
				.getStringNoNull("userAttentionCount")) == 1 ? R.drawable.product_info_guanzhu_ok
				: R.drawable.product_info_guanzhu_no);
		setAdapter_proImgs(info.getList_JsonMap("productPicList"));
		attentionState = Integer.parseInt(info.getStringNoNull("userAttentionCount"));

		Log.i("...........,,,,,", "shishishishis"
				+ info.getStringNoNull("SpecValue"));

		pruductName = info.getStringNoNull("SalesName");
		// On a spec reload the last SpecValue-length characters of the name are colored red.
		// Example: name "Apple 5kg" with SpecValue "5kg" colors characters 6 to 9.
		if (2 == waht) {
			SpannableStringBuilder style = new SpannableStringBuilder(
					pruductName);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.textcolorred1)), pruductName.length()
					- info.getStringNoNull("SpecValue").length(), pruductName
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_proName.setText(style);
		} else {
			tv_proName.setText(pruductName);
		}
		productPrice = info.getStringNoNull("ShowPrice");
		// ShowPrice is parsed as a double and formatted to two places, e.g. "12.5" becomes
		// "￥12.50"; text that does not parse throws NumberFormatException.
		tv_proPrice.setText("￥"
				+ new DecimalFormat("0.00").format(Double
						.valueOf(productPrice)));
		tv_proSongjifen.setText(info.getStringNoNull(""));
		tv_proYishou.setText(info.getStringNoNull(""));
		tv_proYuanjia.setText(getString(R.string.product_info_marketprice)
				+ new DecimalFormat("0.00").format(Double.valueOf(info
						.getStringNoNull("MarketPrice"))));

		// A Stock above 0 gives the in-stock text; jiaRuGouWuChe later compares this label against
		// the out-of-stock text.
		tv_kucun
				.setText(info.getInt("Stock") > 0 ? getString(R.string.product_info_kucun_youhuo)
						: getString(R.string.product_info_kucun_wuhuo));
		// Missing totalSum shows as "0" comments.
		tv_proComment.setText(info.getStringNoNull("totalSum", "0")
				+ this.getString(R.string.product_info_comment));

		// The spec rows are rebuilt from SpecLst on every product reply, first load and spec
		// reload alike.
		List<JsonMap<String, Object>> sp = info.getList_JsonMap("SpecLst");// 参数
		this.flustProductInfo2(sp);
	}

	/**
	 * 图片轮播
	 * 
	 * @param data
	 *            data数据结构 {Path}
	 */
	private void setAdapter_proImgs(List<JsonMap<String, Object>> data) {
		// Binds each item's Path to the picture view, with img_def_product shown while loading or
		// on failure.
		BaseAdapter adapter = new SimpleAsyImgAdapter(this, data,
				R.layout.item_product_info_imgs, new String[] { "Path" },
				new int[] { R.id.i_p_i_i_iv_pic }, R.drawable.img_def_product);
		vf_proImgs.setAdapter(adapter);

		// The circle indicator follows the ViewFlow's position and is stretched to full width.
		CircleFlowIndicator fi = (CircleFlowIndicator) findViewById(R.id.p_i_viewflowindic);
		vf_proImgs.setFlowIndicator(fi);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fi.setLayoutParams(lp);
	}

	/**
	 * 参数
	 * 
	 * @param info
	 *            规格列表，每项含 Name 和 svLst
	 */
	private void flustProductInfo2(List<JsonMap<String, Object>> info) {
		// Each fill discards the old rows and their selections. This includes the fill that
		// follows a spec click, so paramsViews always matches the rows on screen.
		paramsViews = new ArrayList<LayoutProductInfoParams1>();
		ll_proParams.removeAllViews();
		for (JsonMap<String, Object> jsonMap : info) {
			LayoutProductInfoParams1 params = new LayoutProductInfoParams1(this);
			params.setTitle(jsonMap.getStringNoNull("Name"));
			params.setParamsData(jsonMap.getList_JsonMap("svLst"), 0);
			params.setItemClickListener(itemClickListener);
			ll_proParams.addView(params);
			paramsViews.add(params);
		}
	}

	/**
	 * Stays null until the first product reply, so getProductParamsSelect, and the cart add that
	 * calls it, rely on that reply having arrived.
	 */
	private List<LayoutProductInfoParams1> paramsViews;

	/**
	 * Joins the Id of the selected value of each spec row, in row order, with commas. Rows whose
	 * position is out of range are skipped; e.g. ids 12 and 30 give "12,30".
	 */
	private String getProductParamsSelect() {
		String p = "";
		for (LayoutProductInfoParams1 pa : paramsViews) {
			if (null != pa.getData() && pa.getTv_position() > -1
					&& pa.getTv_position() < pa.getData().size()) {
				p += pa.getData().get(pa.getTv_position())
						.getStringNoNull("Id")
						+ ",";
			}
		}
		// Drops the trailing comma, so "12,30," becomes "12,30"; with nothing selected the result
		// stays empty.
		if (p.length() > 1)
			p = p.substring(0, p.length() - 1);
		return p;
	}

	private LayoutProductInfoParams1.MyOnItemClickListener itemClickListener = new LayoutProductInfoParams1.MyOnItemClickListener() {
		@Override
		public void itemClick(LayoutProductInfoParams1 params, TextView tv,
				int position) {
			// Any spec click sends the whole current selection; the reply comes back as code 2 and
			// rebuilds the rows.
			getService_getProudctInfoByByproidandSpec(getProductParamsSelect());// 再次请求服务器，获取所选规格对应的商品信息
		}
	};

	/**
	 * Request codes set on each queue with setWhat; callBack branches on entity.what.
	 */
	public static final int what_getProductInfo = 1;
	public static final int what_getProudctInfoByByproidandSpec = 2;
	public static final int what_addShoppingCart = 3;
	public static final int what_addUserLike = 4;

	/**
	 * 获取商品详情
	 */
	private void getService_getProductInfo() {
		// Each request shows loadingToast, and callBack dismisses it after every reply branch.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "productId");
		// Sent even when empty, in which case the reply's userAttentionCount decides the follow
		// icon.
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("proId", pruductId);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductById");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getProductInfo);
		getDataUtil.getData(queue);
	}

	/**
	 * 商品的属性组合 获取动态变化的商品信息
	 */
	private void getService_getProudctInfoByByproidandSpec(String spec) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "ProIdandSpec");
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("proId", pruductId);
		params.put("Spec", spec);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductByproidandSpec");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getProudctInfoByByproidandSpec);
		getDataUtil.getData(queue);
	}

	private void getData_addShoppingCart() {
		// Reads productInfo, so it needs a product reply to have arrived.
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addShopping");
		params.put("proId", pruductId);
		params.put("proName", productInfo.getStringNoNull("ProductName"));
		params.put("speStr", getProductParamsSelect());
		params.put("Amount", pronumber.getText().toString());
		params.put("UserAccount", getMyApplication().getUserIdNoNull());
		// addedAmount is set when the request is sent. The response callback later reaches showsuccess,
		// which reads it.
		addedAmount = Integer.parseInt(pronumber.getText().toString());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
		queue.setParamsNoJson(params);
		Log.i("guige", params + "");
		queue.setCallBack(callBack);
		queue.setWhat(what_addShoppingCart);
		getDataUtil.getData(queue);
	}

	/**
	 * The server's Msg is shown as a toast when the reply arrives; attentionState is set by the
	 * caller, not here.
	 */
	private void getData_addUserLike() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("proId", pruductId);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/AddUserAttention");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_addUserLike);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// Three outcomes: a transport failure shows a network error; a reply that
			// isOkAndCodeIsNot1 rejects closes the screen only on the first load; anything else is
			// handled by request code.
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(
						ProductInfoActivity.this, entity.getInfo())) {
					if (what_getProductInfo == entity.what
							|| what_getProudctInfoByByproidandSpec == entity.what) {// 商品信息
						List<JsonMap<String, Object>> info = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						if (info.size() > 0) {
							flustProductInfo(info.get(0), entity.what);
						} else if (entity.what == what_getProductInfo) {
							// An empty Info list is taken as a failed reply: the first load
							// closes the screen, a spec reload leaves the current data shown.
							finish();
						}
					}

					else if (what_addShoppingCart == entity.what) {
						showsuccess();
					} else if (what_addUserLike == entity.what) {// 添加/取消关注
						toast.showToast(JsonParseHelper.getAttribute(entity
								.getInfo(), "Msg"));
					}
				} else {
					if (entity.what == what_getProductInfo) {
						finish();
					}
				}
			} else {
				ShowGetDataError.showNetError(ProductInfoActivity.this);
			}
			// Runs after every branch, including after finish(), so the loading toast never stays
			// up.
			loadingToast.dismiss();
		}
	};

	/**
	 * Confirmation before unfollowing. The button labelled Cancel only calls onResume, which
	 * refreshes the badge and leaves attentionState as it is.
	 */
	private void showsubmint() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.shopping_prompt);
		builder.setMessage(R.string.user_like_confirm_cancle_attention);
		builder.setPositiveButton(R.string.Cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						onResume();
					}
				});
		builder.setNegativeButton(R.string.Ensure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The unfollow is sent and the state and icon are reset to not-followed
						// without waiting for the reply.
						getData_addUserLike();
						attentionState = 0;
						ib_guanzhu
								.setBackgroundResource(R.drawable.product_info_guanzhu_no);
						Log.i("一定要看到哟！", "取消啦");
					}
				});
		builder.show();
	}

	/**
	 * The badge is raised by addedAmount before the dialog shows; one button switches to cart tab
	 * 3, the other closes this screen.
	 */
	private void showsuccess() {
		flushShoppingCatrProCountByAdd(addedAmount);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.shopping_prompt);
		builder.setMessage(R.string.product_info_addshoppingcart);
		builder.setPositiveButton("去购物车",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						getMyApplication().getMain().getTabHost()
								.setCurrentTab(3);
						Intent intent = new Intent(
								ProductInfoActivity.this, MainActivity.class);
						startActivity(intent);
					}
				});
		builder.setNegativeButton("再逛逛",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
		builder.show();
	}

	// 更新数量
	public void updateNum(View v) {

		// A new Dialog is built on every call, and the dialog fields are bound to its views.
		numberDialog = new Dialog(this, R.style.loginDialogTheme);
		numberDialog.setCanceledOnTouchOutside(false);
		numberDialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_shoppingcart_pronum, null);
		dialogEdit = (EditText) view
				.findViewById(R.id.i_s_et_product_pronum);// 输入框

		dialogJian = (ImageView) view.findViewById(R.id.i_s_iv_pronum_jian);// 减号
		dialogJia = (ImageView) view.findViewById(R.id.i_s_iv_pronum_jia);// 加号
		dialogCancle = (ImageView) view.findViewById(R.id.i_s_bt_quxiao);// 取消
		dialogSubmit = (ImageView) view.findViewById(R.id.i_s_bt_queding);// 确定

		dialogPrice = (TextView) view.findViewById(R.id.i_s_tv_price);// 价格

		dialogNum = (TextView) view.findViewById(R.id.i_s_tv_pronum);// 累数量

		numberDialog.setContentView(view);

		dialogJia.setOnClickListener(onClickListener);
		dialogJian.setOnClickListener(onClickListener);
		dialogCancle.setOnClickListener(onClickListener);
		dialogSubmit.setOnClickListener(onClickListener);

		// Shows the unit price from productPrice in the same two-decimal format as the main price.
		dialogPrice.setText("￥"
				+ new DecimalFormat("0.00").format(Double
						.valueOf(productPrice)));
		// Starts from the current quantity so that confirming without changes keeps it.
		dialogEdit.setText(pronumber.getText().toString());
		dialogNum.setVisibility(View.GONE);

		numberDialog.show();
	}

	/**
	 * Quantity parsed from the dialog's input, refreshed at the start of every click.
	 */
	int pronum;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 输入框为空时按 0 处理
			String text = dialogEdit.getText().toString();
			// Integer.parseInt throws NumberFormatException on text that is not a plain integer.
			pronum = "".equals(text) ? 0 : Integer.parseInt(text);
			switch (v.getId()) {
			case R.id.i_s_iv_pronum_jian:// 减一
				// At 1 the value stays 1, and an empty field parsed as 0 stays 0.
				if (pronum > 1) {
					pronum = pronum - 1;
				}
				dialogEdit.setText(String.valueOf(pronum));
				break;
			case R.id.i_s_iv_pronum_jia:// 加一
				text = dialogEdit.getText().toString();
				pronum = "".equals(text) ? 0 : Integer.parseInt(text);
				// At 999 the value stays 999; an empty field gives 0 and then 1.
				if (pronum < 999) {
					pronum = pronum + 1;
				}
				dialogEdit.setText(String.valueOf(pronum));
				break;
			case R.id.i_s_bt_quxiao:
				numberDialog.cancel();
				break;
			case R.id.i_s_bt_queding:
				// Only a positive value is applied, and it is whatever was in the field at the
				// start of this click; an empty field or 0 leaves the dialog open.
				if (!"".equals(dialogEdit.getText().toString()) && pronum > 0) {
					pronumber.setText(String.valueOf(pronum));
					numberDialog.cancel();
				}
				break;
			}
		}
	};
	/**
	 * Passes this activity and a message built around the product name to the application's
	 * addShare.
	 */
	private View.OnClickListener share = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Log.i("ssssssssss", "222222222");
			getMyApplication().addShare(ProductInfoActivity.this,
					"一桌好菜" + pruductName + "”不错哦，", "www.share.example");
		}
	};
}
