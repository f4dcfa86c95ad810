/*
 * Changes the user's password. updatePwd checks the three fields and sends the user id with the
 * old and new passwords to the server, whose Msg is shown as a toast on success. Network failures
 * go to ShowGetDataError, and the screen stays open either way.
 */
package so.shanku.goodfood.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

/**
 * 修改密码
 * 
 * @todo 修改密码
 */
public class UserUpdatePwdActivity extends AymActivity {
	/** 原密码 */
	@ViewInject(id = R.id.u_p_u_et_oldpwd)
	private EditText et_oldpwd;
	/** 新密码 */
	@ViewInject(id = R.id.u_p_u_et_newpwd)
	private EditText et_newpwd;
	/** 重复新密码 */
	@ViewInject(id = R.id.u_p_u_et_renpwd)
	private EditText et_renpwd;

	/** 确定更改 */
	@ViewInject(id = R.id.u_p_u_bt_config, click = "updatePwd")
	private Button bt_config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_password_update);
		initActivityTitle(R.string.u_p_u_title, true);
	}

	public void updatePwd(View v) {
		// Old and new are checked untrimmed, so whitespace-only input passes here, while the
		// repeat check below trims both sides.
		if (TextUtils.isEmpty(et_oldpwd.getText().toString())
				|| TextUtils.isEmpty(et_newpwd.getText().toString())) {
			toast.showToast(R.string.u_p_u_alerm_pwd);
			return;
		}
		// Trimmed comparison: a new value of "abc " and a repeat of "abc" count as a match.
		if (TextUtils.isEmpty(et_renpwd.getText().toString().trim())
				|| !et_newpwd.getText().toString().trim().equals(
						et_renpwd.getText().toString().trim())) {
			toast.showToast(R.string.u_p_u_alerm_renpwd);
			return;
		}
		// Sends the untrimmed field text, so in the example above "abc " is the password sent.
		getData_userUpPwd(getMyApplication().getUserIdNoNull(), et_oldpwd.getText()
				.toString(), et_newpwd.getText().toString());

	}

	/**
	 * 服务器修改密码
	 * 
	 * @param userName
	 * @param oldpwd
	 * @param newpwd
	 */
	private void getData_userUpPwd(String userName, String oldpwd, String newpwd) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", userName);
		// Server parameter names, used exactly as spelled.
		params.put("passWrod", oldpwd);
		params.put("xinpassWrod", newpwd);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdateUserPassword");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isOkAndCodeIsNot1(
							UserUpdatePwdActivity.this, entity.getInfo())) {
						toast.showToast(JsonParseHelper.getAttribute(entity
								.getInfo(), new String[] { "Msg" }));
					}
				} else {
					ShowGetDataError.showNetError(UserUpdatePwdActivity.this);
				}
				// Dismissed on every outcome, success or failure.
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}
}
