/*
 * Login screen that checks both the account and password fields are filled, then posts them to the
 * CheckLogin web service. On a good reply it takes the first Info record and stores its UserName
 * and Phone in two places: the application object and the sp_userinfo preferences. It then returns
 * RESULT_OK to the caller and closes. Register opens the sign-up screen and closes this one, while
 * forgot-password keeps this screen on the back stack so the user can come back to log in.
 */
package so.shanku.goodfood.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

/**
 * 用户登录界面
 * 
 */
public class UserLoginActivity extends AymActivity {
	private final String TAG = getClass().getSimpleName();

	/**
	 * 用户名
	 */
	@ViewInject(id = R.id.u_l_et_uname)
	private EditText et_uname;
	/**
	 * 用户密码
	 */
	@ViewInject(id = R.id.u_l_et_upwd)
	private EditText et_upwd;
	/**
	 * 登录
	 */
	@ViewInject(id = R.id.u_l_ib_login, click = "login")
	private Button bt_login;
	/**
	 * 忘记密码
	 */
	@ViewInject(id = R.id.u_l_tv_login_forgetpwd, click = "forgetpwd")
	private TextView tv_login_forgetpwd;
	/**
	 * 注册
	 */
	@ViewInject(id = R.id.u_l_ib_reg, click = "reg")
	private Button bt_reg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		initActivityTitle(R.string.user_login_title, true);
	}

	/**
	 * 注册事件
	 * 
	 * @param v
	 */
	public void reg(View v) {
		Intent intent = new Intent(this, UserRegActivity.class);
		startActivity(intent);
		// Finishing here means leaving the sign-up screen does not return to this login screen.
		finish();
	}

	/**
	 * 登录事件
	 * 
	 * @param v
	 */
	public void login(View v) {
		// Both fields must be non-empty. TextUtils.isEmpty treats null and "" alike, and no
		// trimming is done, so a password of spaces is sent as typed.
		if (!TextUtils.isEmpty(et_uname.getText().toString())
				&& !TextUtils.isEmpty(et_upwd.getText().toString())) {
			getData_userLogin(et_uname.getText().toString(), et_upwd.getText()
					.toString());
		} else {
			toast.showToast(R.string.user_login_infoisnull);
		}
	}

	/**
	 * 忘记密码事件
	 * 
	 * @param v
	 */
	public void forgetpwd(View v) {
		Intent intent = new Intent(this, UserForgetPwdActivity.class);
		startActivity(intent);
	}

	/**
	 * 获取登陆用户信息
	 * 
	 */
	private void getData_userLogin(String uname, String upwd) {
		// The loading toast is dismissed at the end of the callback on every path, including
		// network failures and rejected or empty replies.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("UserAccount", uname);
		params.put("Password", upwd);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/CheckLogin");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					// The Info array is read only when ShowGetDataError.isOkAndCodeIsNot1 accepts
					// the reply; otherwise the callback just dismisses the loader.
					if (ShowGetDataError.isOkAndCodeIsNot1(
							UserLoginActivity.this, entity.getInfo())) {
						List<JsonMap<String, Object>> list = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						// A reply with an empty Info array is reported as a network error, and the
						// screen stays open.
						if (list.size() == 0) {
							ShowGetDataError
									.showNetError(UserLoginActivity.this);
						} else {
							JsonMap<String, Object> info = list.get(0);
							// The UserName from the reply, not the typed account, becomes the
							// stored user id. The password update screen later reads it back
							// through getUserIdNoNull.
							getMyApplication().setUserId(
									info.getStringNoNull("UserName"));
							getMyApplication().setPhone(info.getStringNoNull("Phone"));
							SharedPreferences sp = getSharedPreferences(
									"sp_userinfo", Context.MODE_APPEND);
							// Each preference gets its own edit and commit, so name and phone are
							// saved in two separate synchronous writes.
							sp.edit()
							.putString("name",
									info.getStringNoNull("UserName")).commit();
							sp.edit().putString("phone", info.getStringNoNull("Phone")).commit();
							toast.showToast(R.string.user_login_tv_loginok);
							setResult(RESULT_OK);
							finish();
						}
					}
				} else {
					ShowGetDataError.showNetError(UserLoginActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}

}
