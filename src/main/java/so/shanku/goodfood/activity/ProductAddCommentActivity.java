/*
 * Lets the user rate and comment on one product. The product name and id arrive as "msg1" and
 * "msg2" and are sent back with the post. A star view starts at five and can be changed.
 * Submitting posts the grade, the text and the user id, then shows the service's "Msg", returns
 * result 1 to the caller and closes.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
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
import so.shanku.goodfood.view.LayoutProductCommentStartView;

/**
 * 产品添加评价
 */
public class ProductAddCommentActivity extends AymActivity {

	/**
	 * Product id read from "msg2" and posted as "proId".
	 */
	private String proId;
	private String proName;

	@ViewInject(id = R.id.p_a_c_sv_startview)
	private LayoutProductCommentStartView sv_pingfen; // 评分
	@ViewInject(id = R.id.p_a_c_et_commentinfo)
	private EditText et_pinglun; // 评论内容
	@ViewInject(click = "pinglun", id = R.id.p_a_c_ib_tijiao)
	private Button ib_pinglun; // 评论按钮


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_add_comment);

		Intent intent = getIntent();
		proName = intent.getStringExtra("msg1");
		proId = intent.getStringExtra("msg2");
		initActivityTitle(proName, true);

		// The star view is set to large stars, starts at five, and is made editable before the
		// user can change it.
		sv_pingfen.setbigStar(); // 设置大星星
		sv_pingfen.setStartNum(5); // 设置初始化为5个星
		sv_pingfen.setOpenChange(true); // 设置可以修改星星
	}

	// 评论button
	public void pinglun(View v) {
		String pl = et_pinglun.getText().toString(); // 评论内容

		// Empty text is replaced by a default string resource, so a comment is always sent with
		// some content.
		if (TextUtils.isEmpty(pl)) // 回复内容默认值
			pl = getString(R.string.product_add_comment_pinglun_defvalue);

		// The current star count is read at submit time and posted as the grade, so a rating left
		// untouched is sent as 5.
		getData_pingLun(sv_pingfen.getStartNum(), pl);
	}


	/********************************************* 发送post请求  **************************************************/
/**
 * 添加评论
 */
	private void getData_pingLun(int start, String pinglun) {
		loadingToast.show(); // 显示请求提示
		// 设置参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addproComment");
		params.put("proId", proId);
		params.put("proName", proName);
		params.put("Grade", start);
		params.put("commentInfo", pinglun);
		// The user id comes from getUserIdNoNull, so the key is always filled in.
		params.put("Account_User", getMyApplication().getUserIdNoNull());
		
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/AddProductComment"); // 设置服务名
		// The map is sent as plain form parameters rather than being converted to JSON.
		queue.setParamsNoJson(params); // 设置请求参数, 用params,不转为json
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					// The screen closes only when isOkAndCodeIsNot1 accepts the response;
					// otherwise the user stays on it and can submit again.
					if (ShowGetDataError.isOkAndCodeIsNot1(ProductAddCommentActivity.this, entity.getInfo())) {
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" })); // 显示返回的小提示
						// A result code of 1 tells the calling screen that a comment was added.
						setResult(1); // 带回1
						finish();
					}
				} else
					ShowGetDataError.showNetError(ProductAddCommentActivity.this);

				// The loading indicator is dismissed whether the post succeeded or failed.
				loadingToast.dismiss();// 隐藏请求提示
			}
		});
		getDataUtil.getData(queue);
	}
}
