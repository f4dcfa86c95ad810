/*
 * Lets the user pick a payment type from a spinner filled by the GetPayType service and returns
 * that choice to the caller. onCreate sends the request; its callback keeps the Info list in
 * data_zhifu and builds the spinner labels from the same list, so spinner positions and list
 * indices match. The confirm button calls finish, which looks up the spinner's selected index in
 * data_zhifu and returns its Name and Id as msg1 and msg2 with RESULT_OK. The delivery spinner is
 * filled only through setAdapter_peisong.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

public class ShoppingZhifuPeisongWayActivity extends AymActivity {
	
	@ViewInject(id = R.id.s_z_p_w_sp_payway)
	private Spinner s_zhifu;
	
	@ViewInject(id = R.id.s_z_p_w_sp_sendway)
	private Spinner s_peisong;
	
	@ViewInject(id = R.id.s_z_p_w_sp_sendtime)
	private Spinner s_peisong_time;
	
	@ViewInject(id = R.id.s_z_p_w_rg_iscall)
	private RadioGroup rg_diahua;
	
	@ViewInject(click = "config", id = R.id.u_i_u_bt_config)
	private Button u_bt_config;
	
	private List<JsonMap<String, Object>> data_zhifu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_zhifu_peisong_way);
		initActivityTitle(R.string.shopping_zhifu_peisong_way_text_title,true);
		
		getData_zhifupeisong();
	}
	
	/**
	 * Closes the screen on any item click, which returns the current payment selection through
	 * finish.
	 */
	AdapterView.OnItemClickListener onItemlistener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			finish();
		}
	};
	
	/**
	 * Closes the screen only when an item is selected and it is not the first one.
	 */
	private void stop(){
		
		Log.i("aaaaaaaaa", "aaaaaaaaa");
		int selectPosition = s_zhifu.getSelectedItemPosition();
		if (s_zhifu.getSelectedItem() != null) {
			Log.i("bbbbbbbbbb", "bbbbbbbb");
			JsonMap<String, Object> map = data_zhifu
					.get(s_zhifu.getSelectedItemPosition());
			if (selectPosition != 0) {
				Log.i("cccccccccc", "cccccc");
				
				finish();
			}
		}
	}
	
	@Override
	public void finish() {
		int selectPosition = s_zhifu.getSelectedItemPosition();
		// getSelectedItem is null while the spinner has no adapter or no entries, for example
		// after a failed request, and then no result is set.
		if (s_zhifu.getSelectedItem() != null) {
			JsonMap<String, Object> selectInfo = data_zhifu.get(s_zhifu
					.getSelectedItemPosition());
			// Only a valid position sets a result; otherwise the screen closes without one.
			if (selectPosition != AdapterView.INVALID_POSITION) {
				Intent intent = getIntent();
				intent.putExtra("msg1", selectInfo.getStringNoNull("Name"));
				intent.putExtra("msg2", selectInfo.getStringNoNull("Id"));
				setResult(RESULT_OK, intent);
			}
		}
		super.finish();
	}
	
	private void setAdapter_zhifu(List<JsonMap<String, Object>> data) {
		if (data != null) {
			// One label per entry, in the same order as data, so spinner position i maps to
			// data.get(i).
			String[] zhifu = new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				zhifu[i] = data.get(i).getStringNoNull("Name");
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, zhifu);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s_zhifu.setPromptId(R.string.shopping_zhifu_peisong_way_text_selete_payway);
			s_zhifu.setAdapter(adapter);
			// Each IsDefault entry is selected in turn, so the last one wins; with defaults at 1
			// and 3, position 3 ends up selected.
			for(int i=0;i<data.size();i++){
				if(data.get(i).getBoolean("IsDefault")){
					s_zhifu.setSelection(i);
				}
			}
			// The selection listener does nothing; the choice is read only when finish runs.
			s_zhifu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	private void setAdapter_peisong(List<JsonMap<String, Object>> data) {
		if (data != null) {
			// Labels are the entries' Name values in list order.
			String[] peisong = new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				peisong[i] = data.get(i).getStringNoNull("Name");
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, peisong);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s_peisong.setPromptId(R.string.shopping_zhifu_peisong_way_text_selete_sendway);
			s_peisong.setAdapter(adapter);
		}
		
	}

	
	private void getData_zhifupeisong() {
		loadingToast.show();
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetPayType");
		// GetPayType is called with no parameters.
		queue.setParams(null);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					// The list is used only when ShowGetDataError.isCodeIsNot1 accepts the reply.
					if (ShowGetDataError.isCodeIsNot1(ShoppingZhifuPeisongWayActivity.this, entity
							.getInfo())) {
						
						// data_zhifu and the spinner labels are parsed from the same Info array,
						// which keeps their indices aligned for finish.
						data_zhifu = JsonParseHelper.getJsonMap_List_JsonMap(
								entity.getInfo(), "Info");
						setAdapter_zhifu(JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info"));
					}
				} else {
					ShowGetDataError.showNetError(ShoppingZhifuPeisongWayActivity.this);
				}
				// Runs for every reply, success or network error, closing the toast shown at the
				// start.
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}
	
	/**
	 * Bound to the confirm button; finish builds and sets the result.
	 */
	public void config(View v) {
		finish();
	}
}
