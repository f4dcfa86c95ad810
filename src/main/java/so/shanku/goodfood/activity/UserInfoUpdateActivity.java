/*
 * Shows and edits the signed-in user's profile. onCreate requests the profile; when callBack
 * receives it, flustUserInfo fills the views from the first entry of the "Info" list and keeps
 * sex, baseCourseId and basePeriodsId in fields. upUserInfo reads the radio buttons and fields,
 * checks the email format only when an email is given, and sends the update together with the
 * stored ids. A successful update shows the server's Msg and loads the profile again, so the
 * screen shows what the server now holds.
 */
package so.shanku.goodfood.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import so.shanku.goodfood.util.StringUtil;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

public class UserInfoUpdateActivity extends AymActivity {
	@ViewInject(id = R.id.myinformation_gr_sex)
	private RadioGroup gr_sex;
	@ViewInject(id = R.id.u_i_u_rb_sex_boy)
	private RadioButton rb_man;
	@ViewInject(id = R.id.u_i_u_rb_sex_girl)
	private RadioButton rb_woman;
	@ViewInject(click = "upUserInfo", id = R.id.u_i_u_bt_config)
	private Button u_bt_config;
	@ViewInject(id = R.id.u_i_u_tv_zhanghao1)
	private TextView u_tv_zhanghao;
	@ViewInject(id = R.id.u_i_u_et_relname)
	private EditText u_et_relname;
	@ViewInject(id = R.id.u_i_u_et_phone)
	private TextView u_et_phone;
	@ViewInject(id = R.id.u_i_u_et_email)
	private EditText u_et_email;
	private int sex;
	private String baseCourseId;
	private String basePeriodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_up);
		initActivityTitle(R.string.u_i_u_text_title, true);
		getData_userInfo();
		// The listener is attached after the request is queued, but the data comes back later, so
		// setChecked in flustUserInfo still fires it and sets the background.
		gr_sex.setOnCheckedChangeListener(listener);

	}

	/**
	 * 填充用户信息
	 * 
	 * @param json
	 */
	private void flustUserInfo(JsonMap<String, Object> json) {
		// A missing sex defaults to 2, which matches neither branch below, so no radio button is
		// checked.
		sex = json.getInt("sex", 2);
		String shengri = json.getStringNoNull("birthday", getString(R.string.u_i_u_tv_text_brithday_value));
		int i = shengri.indexOf(" ");
		if (i > 0) {
			shengri = shengri.substring(0, i);
		}
		String username = json.getStringNoNull("userName");// 昵称
		String email = json.getStringNoNull("email");
		String phone = json.getStringNoNull("phone");
		String realName = json.getStringNoNull("realName");
		// These ids are not shown; they are kept only to be sent back unchanged in
		// getData_userUpdateInfo.
		baseCourseId= json.getStringNoNull("baseCourseId");
		basePeriodsId= json.getStringNoNull("basePeriodsId");
		if (sex == 0) {
			rb_woman.setChecked(true);
		} else if (sex == 1) {
			rb_man.setChecked(true);
		}
		u_tv_zhanghao.setText(username);
		u_et_email.setText(email);
		u_et_phone.setText(phone);
		u_et_relname.setText(realName);
	}

	public RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The group background follows the selected button; other ids leave it unchanged.
			switch (checkedId) {
			case R.id.u_i_u_rb_sex_girl:
				UserInfoUpdateActivity.this.gr_sex
						.setBackgroundResource(R.drawable.user_girl_selsect);
				break;
			case R.id.u_i_u_rb_sex_boy:
				UserInfoUpdateActivity.this.gr_sex.setBackgroundResource(R.drawable.user_boy_select);
				break;

			default:
				break;
			}

		}
	};

	/** 回调函数 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {

				if (ShowGetDataError.isOkAndCodeIsNot1(UserInfoUpdateActivity.this, entity.getInfo())) {
					if (entity.what == what_getUserInfo) {
						List<JsonMap<String, Object>> list = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						// An empty Info list is reported through the network-error message.
						if (list.size() == 0) {
							ShowGetDataError.showNetError(UserInfoUpdateActivity.this);
						} else {
							JsonMap<String, Object> json = list.get(0);
							flustUserInfo(json);
						}

					} else if (entity.what == what_updateUserInfo) {
						// After the message is shown, the profile is fetched again so the views
						// show the saved values.
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), "Msg"));
						// 刷新用户信息
						getData_userInfo();
					}
				}
			} else {
				ShowGetDataError.showNetError(UserInfoUpdateActivity.this);
			}

			loadingToast.dismiss();
		}

	};
	private final int what_getUserInfo = 1;
	private final int what_updateUserInfo = 2;

	public void upUserInfo(View v) {
		// When neither button is checked, for example after the default of 2, the update sends 0.
		if (rb_man.isChecked()) {
			sex = 1;
		} else {
			sex = 0;
		}
		// Email is optional; the format check runs only on non-empty text and stops the submit if
		// it fails.
		if (!TextUtils.isEmpty(u_et_email.getText().toString())) {
			if (!StringUtil.getEmail(u_et_email.getText().toString())) {
				toast.showToast(R.string.emailformat);
				return;
			}
		}

		// Birthday is sent as an empty string and maritalstatus and identityCardNo as the fixed
		// value "1"; the phone is read from a TextView.
		getData_userUpdateInfo(sex + "", "", u_et_email.getText().toString(), u_et_phone.getText().toString(),
				u_et_relname.getText().toString(), "1", "1");

	}

	/** 加载用户信息 */
	private void getData_userInfo() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		// The user id from the application object is sent as userName.
		params.put("userName", getMyApplication().getUserIdNoNull());
		GetDataQueue getDataQueue = new GetDataQueue();
		getDataQueue.setActionName("/UserWebService.asmx/GetUserInfoByuserName");
		getDataQueue.setParamsNoJson(params);
		getDataQueue.setCallBack(callBack);
		getDataQueue.setWhat(what_getUserInfo);
		getDataUtil.getData(getDataQueue);

	}

	/** 修改用户信息 */
	private void getData_userUpdateInfo(String sex, String birthday, String email, String phone, String realName,
			String maritalstatus, String identityCardNo) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("sex", sex);
		params.put("birthday", birthday);
		params.put("email", email);
		params.put("phone", phone);
		params.put("realName", realName);
		params.put("maritalstatus", maritalstatus);
		params.put("identityCardNo", identityCardNo);
		// These hold the values from the last load and are still null if an update is sent before
		// the first load returns.
		params.put("baseCourseId", baseCourseId);
		params.put("basePeriodsId", basePeriodsId);
		GetDataQueue getDataQueue = new GetDataQueue();
		getDataQueue.setActionName("/UserWebService.asmx/UpdateUserInfo");
		getDataQueue.setWhat(what_updateUserInfo);
		getDataQueue.setParamsNoJson(params);
		getDataQueue.setCallBack(callBack);
		getDataUtil.getData(getDataQueue);
	}

}
