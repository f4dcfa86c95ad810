/*
 * About screen. It builds its layout inside AymActivity's title frame with a back button, then
 * fetches the app description once and puts it into the text view. The loading dialog shown before
 * the request is dismissed in the callback, whether the request succeeded or not.
 */
package so.shanku.goodfood.activity;

import android.os.Bundle;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetDataConfing;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

/**
 * 关于我们
 */
public class UserMoreAboutActivity extends AymActivity {
	@ViewInject(id = R.id.i_m_user)
	private TextView tv_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_more_about);
		// Must follow setContentView, because it uses the title views that setContentView looks
		// up.
		initActivityTitle(R.string.user_about, true);
		getData_about();
	}

	/**
	 * 获取APP介绍
	 */
	private void getData_about() {
		loadingToast.show();
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName(GetDataConfing.Action_userSelectAppAbout);
		// This action takes no parameters, so null is passed instead of a map.
		queue.setParams(null);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isOK(UserMoreAboutActivity.this, entity.getInfo())) {
						List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						// Only the Content of the first Info entry is shown; any further entries
						// are ignored.
						tv_about.setText(data.get(0).getStringNoNull("Content"));
					}
				} else {
					ShowGetDataError.showNetError(UserMoreAboutActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}
}
