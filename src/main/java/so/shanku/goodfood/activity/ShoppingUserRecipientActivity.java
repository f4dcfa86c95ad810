/*
 * Shows the user's saved delivery addresses and hands the chosen one back to the caller. The list
 * is loaded on create and reloaded whenever the add or edit address screen, both started with
 * request code 1, returns RESULT_OK. A long press asks for confirmation and then deletes that
 * address; the delete reply's Msg is shown and the list is fetched again. Pressing a row's choose
 * button marks that entry with isSelect and closes the screen. finish then returns consignee,
 * phone, address and id of the adapter's selected row as msg1 to msg4. One callback handles both
 * requests, split by the what codes.
 */
package so.shanku.goodfood.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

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
import so.shanku.goodfood.adapter.HasClickAdapter;
import so.shanku.goodfood.adapter.ShoppingUserRecipientAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.MyLoadMoreListView;

/**
 * 收货人信息
 * 
 */
public class ShoppingUserRecipientActivity extends AymActivity {

	/**
	 * Bound to the choose image button; its handler is empty.
	 */
	@ViewInject(click = "chooiceInfo", id = R.id.s_u_r_i_ib_chooice)
	private ImageButton ib_chooice;
	@ViewInject(id = R.id.s_u_r_lmlv_recipient_list, itemClick = "shouhuarenItemClick", itemLongClick = "shouhuarenItemLongClick")
	private MyLoadMoreListView lmlv_shouhuaren;

	private List<JsonMap<String, Object>> data_shouhuaren;
	private ShoppingUserRecipientAdapter adapter_shouhuaren;
	/**
	 * Taken from the "msg1" extra; the value "UserActivity" puts the adapter in mode 1, anything
	 * else, null included, in mode 0.
	 */
	private String activity_parameter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_user_recipient_list);
		// The title bar's add icon uses clickListener, which opens a blank new-address screen.
		initActivityTitle(R.string.s_u_r_recipient_info, true, R.drawable.add, clickListener);
		activity_parameter = getIntent().getStringExtra("msg1");
		getData_ShouHuoRenList();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShoppingUserRecipientActivity.this, ShoppingNewRecipientAddressActivity.class);
			startActivityForResult(intent, 1);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is shared by adding (title icon) and editing (row tap), so either one
		// reloads the list on success.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			getData_ShouHuoRenList();
		}
	}

	@Override
	public void finish() {
		// With no list loaded yet there is no adapter, and the screen closes without setting a
		// result.
		if (adapter_shouhuaren != null) {
			int selectPosition = adapter_shouhuaren.getSelectPosition();
			// -1 means no row is selected, so no result is set.
			if (selectPosition != -1) {
				Intent intent = getIntent();
				intent.putExtra("msg1", data_shouhuaren.get(selectPosition).getStringNoNull("consignee"));
				intent.putExtra("msg2", data_shouhuaren.get(selectPosition).getStringNoNull("phone"));
				intent.putExtra("msg3", data_shouhuaren.get(selectPosition).getStringNoNull("consigneeAddress"));
				
				intent.putExtra("msg4", data_shouhuaren.get(selectPosition).getStringNoNull("id"));
				
				setResult(RESULT_OK, intent);
			}
		}
		super.finish();
	}

	public void chooiceInfo(View v) {
	}

	public void shouhuarenItemClick(AdapterView<?> parent, View view, final int position, long id) {
		Intent intent = new Intent(ShoppingUserRecipientActivity.this, ShoppingNewRecipientAddressActivity.class);
		// The row's id goes as msg1; district and city are added only when that id is non-null.
		intent.putExtra("msg1", data_shouhuaren.get(position).getString("id"));
		if(data_shouhuaren.get(position).getString("id")!=null){
		intent.putExtra("msg2",data_shouhuaren.get(position).getString("district"));
		intent.putExtra("msg3",data_shouhuaren.get(position).getString("city"));
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * Set on long press and read later by the delete request once the user confirms.
	 */
	private String addressId;

	public void shouhuarenItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		addressId = data_shouhuaren.get(position).getStringNoNull("id");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.user_like_cancle_delete_address);
		builder.setMessage(R.string.user_like_confirm_cancle_delete_address);
		builder.setPositiveButton(R.string.Cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		// Cancel, in the positive slot, does nothing; Ensure, in the negative slot, sends the
		// delete for addressId.
		builder.setNegativeButton(R.string.Ensure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						getData_deleteShouHuoRen();
					}
				});
		builder.show();
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (entity.what == what_dizhi) {
					// The list is shown only when ShowGetDataError.isOK accepts the reply.
					if (ShowGetDataError.isOK(
							ShoppingUserRecipientActivity.this, entity.getInfo()))
					setAdatper_shouHuoRenList(JsonParseHelper
							.getJsonMap_List_JsonMap(entity.getInfo(), "Info"));
				} else if (entity.what == what_deletedizhi) {

					// A delete reply shows its Msg; the list is reloaded from here, after the delete.
					toast.showToast(JsonParseHelper.getAttribute(
							entity.getInfo(), "Msg"));
					getData_ShouHuoRenList();

				}
			} else {
				ShowGetDataError.showNetError(ShoppingUserRecipientActivity.this);
			}
			// Runs after every reply, including network errors, closing the loading toast opened
			// by either request.
			loadingToast.dismiss();
		}
	};

	private void setAdatper_shouHuoRenList(List<JsonMap<String, Object>> data) {
		// The field is replaced even by null, but then the previous adapter stays on the list
		// view.
		data_shouhuaren = data;
		if (data_shouhuaren != null) {
			adapter_shouhuaren = new ShoppingUserRecipientAdapter(
					this,
					data_shouhuaren,
					R.layout.item_shopping_user_recipient,
					new String[] { "consignee", "phone", "consigneeAddress" },
					new int[] { R.id.i_s_u_r_i_tv_recipient_name,
							R.id.i_s_u_r_i_tv_recipient_phone,
							R.id.i_s_u_r_i_tv_recipient_address },
					                 "UserActivity".equals(activity_parameter) ? 1 : 0,
					R.id.i_s_u_r_i_ib_chooice, clickListener2);
			lmlv_shouhuaren.setAdapter(adapter_shouhuaren);
		}
	}

	/**
	 * Clears isSelect on the row the adapter reports as selected, sets it on the tapped row, then
	 * calls finish, which reads the selection back to build the result.
	 */
	private HasClickAdapter.ItemOneViewClickListener clickListener2 = new HasClickAdapter.ItemOneViewClickListener() {
		@Override
		public void onClick(View v, int position) {
			int selectPosition = adapter_shouhuaren.getSelectPosition();
			if (selectPosition != -1) {
				JsonMap<String, Object> d = (JsonMap<String, Object>) adapter_shouhuaren.getItem(selectPosition);
				d.put("isSelect", false);
			}
			JsonMap<String, Object> d = (JsonMap<String, Object>) adapter_shouhuaren.getItem(position);
			d.put("isSelect", true);
			adapter_shouhuaren.notifyDataSetChanged();
			finish();
		}
	};

	/**
	 * Request codes carried in entity.what: 1 for the address list, 2 for a delete.
	 */
	public static final int what_dizhi = 1;
	public static final int what_deletedizhi = 2;

	private void getData_ShouHuoRenList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addressbyuserid");
		// The service's userName parameter is filled with the app's user id.
		params.put("userName", getMyApplication().getUserIdNoNull());
		GetDataQueue queue = new GetDataQueue();

		queue.setActionName("/UserWebService.asmx/GetAddresslistByUsername");

		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_dizhi);
		getDataUtil.getData(queue);

	}

	private void getData_deleteShouHuoRen() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addressId");
		// Deletes the address whose id was stored by the last long press.
		params.put("Id", addressId);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/DeleteAddressById");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_deletedizhi);
		getDataUtil.getData(queue);

	}
}
