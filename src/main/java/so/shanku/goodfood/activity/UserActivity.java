/*
 * Shows the user's personal center, switching between an account view and a login prompt depending
 * on whether the application holds a non-empty user id. On each resume with a logged-in user, it
 * starts three server queries for the balance, the avatar and the share link. All three share one
 * callback that tells the replies apart by their what code, and each query shows the loading toast
 * that the reply dismisses. Every row and button handler repeats the same login check, then either
 * opens a screen or starts login with request code 1. Changing the avatar runs through a chooser
 * dialog, the camera or gallery, a crop step and a Base64 PNG upload, tied together by request
 * codes 0 and 4 in onActivityResult.
 */
package so.shanku.goodfood.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.view.asyimgview.AsyImgView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.MyApplication;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetData;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.CropImage;
import so.shanku.goodfood.view.WihteRoundCornersDialog;

public class UserActivity extends AymActivity {
	/**
	 * The click attribute names the public method, taking the tapped View, that afinal calls for
	 * this row.
	 */
	@ViewInject(click = "allOrder", id = R.id.u_tr_allorder)
	private TableRow tr_allorder;// 我的所有订单

	@ViewInject(click = "guanzhu", id = R.id.u_tr_guanzhu)
	private TableRow tr_guanzhu;// 我的关注

	@ViewInject(id = R.id.u_tv_uname)
	private TextView tv_uname;// 用户名

	@ViewInject(click = "changePhoto", id = R.id.u_tr_touxiang)
	private TableRow tr_uppic;// 修改头像

	@ViewInject(click = "toUpPwd", id = R.id.u_tr_uppwd)
	private TableRow tr_uppwd;// 修改密码

	@ViewInject(click = "ziliao", id = R.id.u_tr_ziliao)
	private TableRow tr_ziliao;// 我的资料

	@ViewInject(click = "jifen", id = R.id.u_tr_myjifen)
	private TableRow tr_myjifen;// 我的积分

	@ViewInject(click = "pingjia", id = R.id.u_tr_pingjia)
	private TableRow tr_pingjia;// 我的评价

	@ViewInject(click = "conpons", id = R.id.u_tr_youhuiquan)
	private TableRow tr_youhuiquan;// 我的优惠券

	@ViewInject(click = "cash", id = R.id.u_tr_xianjin)
	private TableRow tr_xianjin;// 我的现金券

	/**
	 * Tapping the score figure opens the same points screen as its row; the cash figure below
	 * likewise shares the cash row's handler.
	 */
	@ViewInject(click = "jifen", id = R.id.u_tv_score)
	private TextView tv_score;// 积分

	@ViewInject(click = "cash", id = R.id.u_tv_money)
	private TextView tv_money;// 现金

	@ViewInject(click = "goExit", id = R.id.u_l_ib_exit)
	private Button u_btn_exit;// 退出登录

	@ViewInject(click = "topUP", id = R.id.u_btn_top_up)
	private Button bt_user_top_up;// 充值

	@ViewInject(id = R.id.u_rl_yidenglu)
	private RelativeLayout rl_yidenglu;// 已经登陆的布局

	@ViewInject(id = R.id.u_ll_weidhenglu)
	private RelativeLayout ll_weidenglu;// 未登陆的布局

	@ViewInject(click = "goLogin", id = R.id.bt_user_landing)
	private Button bt_user_landing;// 登陆页面

	@ViewInject(click = "changePhoto", id = R.id.u_aiv_uphoto)
	private AsyImgView aiv_uphoto;// 头像

	@ViewInject(click = "dizhibo", id = R.id.u_tr_dizhibo)
	private TableRow u_tr_dizhibo;// 滴址薄

	@ViewInject(click = "fan", id = R.id.u_tr_fan)
	private TableRow u_tr_fan;

	@ViewInject(click = "service", id = R.id.u_tr_service)
	private TableRow u_tr_service;

	@ViewInject(click = "share", id = R.id.u_tr_share)
	private TableRow u_tr_share;

	/**
	 * image is set when the camera is chosen and read back in onActivityResult for request code 0
	 * to start cropping.
	 */
	private File image, copyimage;
	private static Uri imageUri;

	/**
	 * Holds the latest avatar URL, taken either from the avatar query reply or from the upload
	 * reply.
	 */
	private String userPicUrl;

	/**
	 * Formats the usable cash amount with exactly two decimals in flushQian.
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user1);
		// The title bar's extra button gets the evenmore listener, which opens UserMoreActivity.
		initActivityTitle(R.string.index_caidan_genrenzhongxin, R.drawable.more, evenmore);
		
		 try 
		 { 
		     // unregisterReceiver throws when the receiver is not registered, so the exception is
		     // swallowed and creation continues either way.
		     unregisterReceiver(goShoppingCartBroadcastReceiver); 
		 } catch (Exception e) { 
			 
		} 
		/**
		 * 取得intent传递过来的头像地址
		 */
		String userPic = getIntent().getStringExtra("msg1");
		// The "msg1" extra is optional; without it the avatar keeps its default until the avatar
		// query replies.
		if (userPic != null) {
			aiv_uphoto.setImgUrl(userPic);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty or null id counts as logged out; every action handler below uses the same test
		// before doing anything.
		if ("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication().getUserIdNoNull() == null) {
			rl_yidenglu.setVisibility(View.INVISIBLE);
			ll_weidenglu.setVisibility(View.VISIBLE);
			u_btn_exit.setVisibility(View.GONE);
		} else {// 用户已经登录，显示账户信息
			rl_yidenglu.setVisibility(View.VISIBLE);
			ll_weidenglu.setVisibility(View.GONE);
			u_btn_exit.setVisibility(View.VISIBLE);
			bt_user_top_up.setBackgroundColor(Color.TRANSPARENT);
			// These run on every resume, so returning from login, top-up or profile screens
			// refreshes the data; each call shows loadingToast and each reply dismisses it.
			getData_userQian();
			getData_userPic();
			getData_userShare();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from goLogin and allOrder; this only switches layouts, and the data
		// fetch happens in onResume, which Android calls after onActivityResult.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			rl_yidenglu.setVisibility(View.VISIBLE);
			ll_weidenglu.setVisibility(View.GONE);
			u_btn_exit.setVisibility(View.VISIBLE);
		}
		if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 4)) {
			switch (requestCode) {
			case 0: {
				// The photo file written by the camera is passed to cropping, which reports back
				// under request code 4, so camera and gallery both end in case 4.
				doCropPhoto(image);
				break;
			}
			case 4: {
				try {
					Bitmap bitmap;
					// The cropped bitmap arrives in the "data" extra because return-data is set; a
					// null intent or missing bitmap throws, and the catch shows the upload error
					// toast.
					bitmap = data.getParcelableExtra("data");
					aiv_uphoto.setImageBitmap(bitmap);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 has no effect; the format matches
					// the "png" type sent with the upload.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

					// Base64.DEFAULT breaks the output into lines of 76
					// characters; the server receives that text as it is.
					String filetext = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

					System.out.println("filetext" + filetext);
					String fileType = "png";

					upLoadUserPic(filetext, fileType);
				} catch (Exception e) {
					toast.showToast(R.string.user_updata_pic_error);
					Log.e("Exception", e.getMessage(), e);
				}
				break;
			}
			}
		}
	}

	/**
	 * Fills the name, points and cash figures from the first Info record of the balance reply; a
	 * non-numeric cash string makes Float.valueOf throw.
	 */
	private void flushQian(JsonMap<String, Object> data) {
		tv_uname.setText(data.getStringNoNull("RealName"));
		tv_score.setText(data.getStringNoNull("TotalPoint"));
		// The amount is shown with two decimals, for example "12.5" becomes "12.50" and "3"
		// becomes "3.00"; an empty amount is skipped.
		if (!"".equals(data.getStringNoNull("canUseCashAmount")))
			tv_money.setText(fmt.format(Float.valueOf(data
					.getStringNoNull("canUseCashAmount"))));

	}

	/**
	 * Sets a listener on the login button that calls goLogin, replacing any listener already on
	 * that button.
	 */
	public void user_landing() {
		bt_user_landing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goLogin(v);

			}
		});
	}

	/**
	 * 登录
	 */
	public void goLogin(View v) {
		// Request code 1 lets onActivityResult switch to the logged-in layout when login returns
		// RESULT_OK.
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * 充值
	 */
	public void topUP(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{
			Intent intent = new Intent(this, UserCashTopupActivity.class);
			startActivity(intent);
		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}
	}

	/**
	 * 分享
	 */
	private String shareurl = null;

	public void share(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{
			getMyApplication().addShare(this, "示例小店不错哦", shareurl);
		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}

	}

	/**
	 * 客服
	 */
	public void service(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{
			goservice();
		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}

	}

	private void goservice() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The server base comes from the goodfood.callServer system property, falling back
				// to the default; the phone number from the application is appended after an
				// encoded space as the callee.
				String httpUrl = System.getProperty("goodfood.callServer", "http://203.0.113.10:8088") + "/operurl.php?act=makecall_app&callee=%20"
						+ getMyApplication().getPhone();
				// The outcome is posted to handler, which maps the message code to a toast.
				GetData.doPost(handler, httpUrl, null, 800);

			}
		}).start();

	}

	/**
	 * 查询所有订单
	 */
	public void allOrder(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{
			Intent intent = new Intent(this, ShoppingAllOrderListActivity.class);
			// Started with request code 1, so a RESULT_OK from the order list also runs the
			// logged-in layout switch in onActivityResult.
			startActivityForResult(intent, 1);

		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}
	}

	/**
	 * 上传头像
	 */
	public void changePhoto(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{
			// The name stays blank until flushQian sets it again from a later balance reply, such
			// as on the next resume.
			tv_uname.setText("");
			picture();
		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}
	}

	private WihteRoundCornersDialog builder;

	public void picture() {
		builder = new WihteRoundCornersDialog(this, R.style.MyDialogStyle, 3,
				callBackdialog, 1);
		builder.setMessagetext("请选择上传方式");
		builder.setButtonText("打开相机", "打开相册", "以后再说 ");
		builder.show();

	}

	/**
	 * 接口回调
	 */
	private WihteRoundCornersDialog.DialogCallBack callBackdialog = new WihteRoundCornersDialog.DialogCallBack() {
		@Override
		public void bttonclick(int index) {

		}

		@Override
		public void bttonclick(int index, int what) {
			// Index 1, 2 and 3 match the camera, album and later buttons set in picture; what 1
			// performs the action, while what 2 dismisses the dialog or, for index 2, finishes
			// this activity.
			switch (index) {
			case 1:
				if (what == 1) {
					// 调用系统打照相机片

					Intent intent = new Intent();
					// 指定开启系统相机的Action
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					// 根据文件地址创建文件
					File file = new File(Environment
							.getExternalStorageDirectory() + "/MyPhoto");
					if (!file.exists()) {
						// Creates the MyPhoto folder on external storage if needed; each capture
						// writes to the same myphoto.jpg, replacing the previous one.
						file.mkdirs();// 创建文件夹
					}
					image = new File(file, "myphoto.jpg");

					// 把文件地址转换成Uri格式
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(image));
					// 启动系统相机拍照
					startActivityForResult(intent, 0);
				} else if (what == 2) {
					builder.dismiss();
				}
				break;
			case 2:
				if (what == 1) {
					// 打开系统相册
					Intent intent = getImageClipIntent();
					// The gallery intent asks for a cropped bitmap directly, so it uses request
					// code 4 and goes straight to the upload path.
					startActivityForResult(intent, 4);
				} else if (what == 2) {
					UserActivity.super.finish();
				}
				break;
			case 3:
				// 取消上传头像;
				builder.dismiss();
				break;
			}
			// Runs after every branch, so the chooser always closes whichever button was pressed.
			builder.dismiss();
		}

	};

	// 裁剪获取的图片;
	protected void doCropPhoto(File f) {
		try {
			// The crop result uses request code 4, the same as the gallery, so both sources share
			// one upload path; a failure here is only printed and the user sees nothing.
			Intent intent = CropImage.getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 直接打开系统相册;进行裁剪
	 * 
	 * @return
	 */
	public static Intent getImageClipIntent() {
		// Asks the picker for a square crop (aspect 1:1) scaled to 200 by 200 pixels and returned
		// inline as the "data" extra, which case 4 reads; it is static, so it needs no instance.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	public void toUpPwd(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{

			Intent intent = new Intent(this, UserSecurityCenter.class);
			startActivity(intent);

		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}

	}

	public void ziliao(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{

			Intent intent = new Intent(this, UserInfoUpdateActivity.class);
			startActivity(intent);

		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}

	}

	public void guanzhu(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{

			Intent intent = new Intent(this, UserLikeProductListActivity.class);
			startActivity(intent);

		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}

	}

	public void jifen(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{

			Intent intent = new Intent(this, UserIntegralActivity.class);
			startActivity(intent);

		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}

	}

	public void conpons(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{

			Intent intent = new Intent(this, UserIntegralExchangeActivity.class);
			startActivity(intent);

		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}

	}

	public void pingjia(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{

			Intent intent = new Intent(this, UserShopedProductListActivity.class);
			startActivity(intent);

		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}

	}

	/**
	 * 现金账户
	 */
	public void cash(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{

			Intent intent = new Intent(this, CashAccountActivity.class);
			startActivity(intent);

		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}
	}

	/**
	 * 滴址薄;
	 */
	public void dizhibo(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{
			Intent intent = new Intent(this, ShoppingUserRecipientActivity.class);
			// Passes this screen's name under "msg1" to the opened screen; fan does the same for
			// the cashback screen.
			intent.putExtra("msg1", "UserActivity");
			startActivity(intent);
		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}
	}

	/**
	 * 返利券
	 */
	public void fan(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{
			Intent intent = new Intent(this, CashbackActivity.class);
			intent.putExtra("msg1", "UserActivity");
			startActivity(intent);
		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}
	}

	/**
	 * 退出
	 */
	public void goExit(View v) {
		if (!("".equals(getMyApplication().getUserIdNoNull()) || getMyApplication()
				.getUserIdNoNull() == null))// 用户已经登录;
		{
			((MyApplication) getApplicationContext()).setShoppingcartnumber(0);
			getMyApplication().getMain().flushShoppingCatrProCount(false);
			getMyApplication().setUserId("");
			tv_uname.setText("");

			// Clears every entry of the sp_userinfo preferences; commit writes synchronously
			// before the layout switches to logged out.
			SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);// 清空 sp
			sp.edit().clear().commit();
			ll_weidenglu.setVisibility(View.VISIBLE);
			rl_yidenglu.setVisibility(View.INVISIBLE);
			toast.showToast(R.string.user_exitok);
			u_btn_exit.setVisibility(View.GONE);
		} else {
			toast.showToast(R.string.user_nologin);
			goLogin(v);

		}

	}

	// 个人信息，小计数据
	private final int what_qian = 1;// 用户余额
	private final int what_pic = 2;// 用户头像
	private final int what_url = 3;// 用户分享

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// A failed request shows the network error; a completed one is handled only when
			// ShowGetDataError.isOkAndCodeIsNot1 accepts its info.
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(UserActivity.this,
						entity.getInfo())) {

					if (what_qian == entity.what) {
						// 得到的是余额；
						List<JsonMap<String, Object>> list = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						// An empty Info list is reported as a network error rather than leaving
						// stale figures.
						if (list.size() == 0) {
							ShowGetDataError
									.showNetError(UserActivity.this);
						} else {
							JsonMap<String, Object> info = list.get(0);
							flushQian(info);
						}

					} else if (what_pic == entity.what) {
						// 得到头像的url;
						List<JsonMap<String, Object>> list = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						if (list.size() == 0) {
							ShowGetDataError
									.showNetError(UserActivity.this);
						} else {
							JsonMap<String, Object> info = list.get(0);
							userPicUrl = info
									.getStringNoNull("photo");
							// An empty photo field falls back to the bundled user_photo drawable.
							if (TextUtils.isEmpty(userPicUrl)) {
								aiv_uphoto
										.setImageResource(R.drawable.user_photo);
							} else {
								aiv_uphoto.setImgUrl(userPicUrl);
							}

						}

					} else if (what_url == entity.what) {
						// 得到分享的url;
						JsonMap<String, Object> info = JsonParseHelper
								.getJsonMap_JsonMap(entity.getInfo(), "Info");
						// Unlike the other replies, the share reply's Info is read as a single
						// object rather than a list.
						shareurl = info.getStringNoNull("StrUrl");

					}
				}
			} else {
				ShowGetDataError
						.showNetError(UserActivity.this);
			}
			// Dismissed on every path, including rejected replies; since three queries each show
			// the same toast, the first reply to arrive hides it.
			loadingToast.dismiss();
		}

	};

	/**
	 * 查询用户余额。
	 */
	private void getData_userQian() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();

		// Parameters go as a plain map via setParamsNoJson; the key names and their case, such as
		// userName here versus UserName in the share query, are sent exactly as written.
		params.put("Params_key", "UserName");
		params.put("userName", getMyApplication().getUserIdNoNull());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UserInfoPointTotalCashrealName");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_qian);
		getDataUtil.getData(queue);
	}

	/**
	 * 查询用户分享URL;
	 */
	private void getData_userShare() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("Params_key", "str");
		params.put("UserName", getMyApplication().getUserIdNoNull());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/getUrl");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_url);
		getDataUtil.getData(queue);
	}

	/**
	 * 查询用户头像。
	 */
	private void getData_userPic() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("Params_key", "userInfo");
		params.put("userName", getMyApplication().getUserIdNoNull());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetUserInfoByuserName");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_pic);
		getDataUtil.getData(queue);
	}

	/**
	 * 上传用户头像
	 */
	private void upLoadUserPic(String fileText, String fileType) {
		// Uses its own callback instead of the shared one, so its reply is never routed by what
		// code; it shows the server's Msg text and then loads the returned headerPicPath as the
		// avatar.
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("Params_key", "userHeaderPic");
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("headerPicContent", fileText);// 图片base64字符串
		params.put("headerPicType", fileType);// 图片格式扩展名，如：jpg、png等格式

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdateUserHeaderPic");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isOkAndCodeIsNot1(UserActivity.this,
							entity.getInfo())) {
						toast.showToast(JsonParseHelper.getAttribute(
								entity.getInfo(), new String[] { "Msg" }));

						List<JsonMap<String, Object>> list = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						if (list.size() == 0) {
							ShowGetDataError
									.showNetError(UserActivity.this);
						} else {
							JsonMap<String, Object> info = list.get(0);
							userPicUrl = info
									.getStringNoNull("headerPicPath");
							aiv_uphoto.setImgUrl(userPicUrl);
						}
					}
				} else {
					ShowGetDataError
							.showNetError(UserActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the loading toast first for any message, then maps the message code from
			// GetData.doPost to a toast; unknown codes only dismiss it.
			loadingToast.dismiss();
			switch (msg.what) {
			case R.id.msgResultSuccess:
				resultSuccess(msg);
				break;
			case R.id.msgResultFailure:
				toast.showToast(getString(R.string.msg_load_data_failure));
				break;
			case R.id.msgTimeOut:
				toast.showToast(getString(R.string.msg_timeout));
				break;
			case R.id.msgNetNotConnected:
				toast.showToast(getString(R.string.msg_net_not_connected));
				break;
			case R.id.msgServerError:
				toast.showToast(getString(R.string.msg_server_error));
				break;
			}
		}

		private void resultSuccess(Message msg) {
			// The reply text is only logged; the user just sees the wait message telling them the
			// call is coming.
			String mString = msg.obj.toString();
			Log.e("GetData", "mString:" + mString);
			toast.showToast(R.string.user_tv_service_wait);
		}

	};
	private View.OnClickListener evenmore=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the more-options screen from the title bar; the listener is passed to
			// initActivityTitle in onCreate.
			Intent intent = new Intent(UserActivity.this,
					UserMoreActivity.class);
			startActivity(intent);
		}
	};
}
