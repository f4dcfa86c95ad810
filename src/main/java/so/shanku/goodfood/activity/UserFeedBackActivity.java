/*
 * Collects a feedback message and a contact detail and submits them to the server. confirm
 * requires both fields to be non-empty before getData_userconfirm posts them with the current user
 * id and source "1". On a successful reply the server's Msg is shown, the fields are cleared and
 * the page closes, while cancel only clears the fields.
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
 * 
 * @ClassName: UserFeedBackActivity
 * @Description:意见反馈页面
 */
public class UserFeedBackActivity extends AymActivity {
	// 留言内容
	@ViewInject(id = R.id.etcontent)
	private EditText ed_feed_backcontact;
	// 留言联系方式
	@ViewInject(id = R.id.u_m_f_et_phone)
	private EditText ed_feed_contact;
	// 确认
	@ViewInject(click = "confirm", id = R.id.u_f_b_a_btnconfirm)
	private Button bt_feed_confirm;
	// 取消
	@ViewInject(click = "cancel", id = R.id.u_f_b_a_btncancel)
	private Button bt_feed_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feed_back);
		// 加载title
		initActivityTitle(R.string.user_idea, true);
	}

	/**
	 * 确认按钮的处理
	 * 
	 * @param v
	 */
	public void confirm(View v) {
		// 留言内容
		if (TextUtils.isEmpty(ed_feed_backcontact.getText().toString())) {
			// The checks run in order, so an empty message is reported before an empty contact.
			toast.showToast(R.string.user_idea_content_notnull);
		} else if (TextUtils.isEmpty(ed_feed_contact.getText().toString())) {
			toast.showToast(R.string.user_more_feed_contact_notnull);
		} else {
			// 提交留言
			getData_userconfirm(ed_feed_backcontact.getText().toString(), ed_feed_contact.getText().toString());
		}
	}

	/**
	 * 取消按钮
	 * 
	 * @param v
	 */
	public void cancel(View v) {
		// Clears the form without sending anything or closing the page.
		ed_feed_backcontact.setText("");
		ed_feed_contact.setText("");
	}

	/********************************** 网络请求 ************************************************************/
	/**
	 * 提交留言
	 * 
	 * @param feedcontact
	 * @param contact
	 */
	private void getData_userconfirm(String feedcontact, String contact) {
		// The loading toast shown here is dismissed at the end of onLoaded on every path, success
		// or not.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userOpinion");
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("contentInfo", feedcontact);
		// source is always sent as "1" from this page.
		params.put("source", "1");
		params.put("contactInfo", contact);
		GetDataQueue entity = new GetDataQueue();
		entity.setActionName("/UserWebService.asmx/AddUserOpinion");
		entity.setParamsNoJson(params);
		entity.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					// Only when isOkAndCodeIsNot1 passes is Msg shown and the page finished;
					// otherwise the page stays open with the entered text intact.
					if (ShowGetDataError.isOkAndCodeIsNot1(UserFeedBackActivity.this, entity.getInfo())) {
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" }));
						ed_feed_backcontact.setText("");
						ed_feed_contact.setText("");
						UserFeedBackActivity.this.finish();
					}
				} else {
					ShowGetDataError.showNetError(UserFeedBackActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(entity);
	}
}
