/*
 * Lets the user add a new delivery address or edit an existing one, using cascading province,
 * city, district and sub-district spinners filled from a web service. onCreate reads the address
 * id from the launching intent and requests the province list. From then on each list response
 * fills its spinner, and the selection that follows requests the next level, so the chain runs
 * province → city → district → sub-district. Every response comes back through the shared
 * callBack, which routes it by its what code. In edit mode the saved record is fetched once the
 * sub-district step is reached, and flushAddressInfo copies it into the fields and spinners,
 * guarded by isLoaded and the one-shot noSelect flags. Saving posts either an insert or an update,
 * sets RESULT_OK and finishes.
 */
package so.shanku.goodfood.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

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

/**
 * 文件名：ShoppingNewRecipientAddressActivity.java
 * 描述：购物 新增收货地址
 */
public class ShoppingNewRecipientAddressActivity extends AymActivity
{
	@ViewInject(id = R.id.u_n_a_et_recipient)
	private EditText et_recipient;//收货人 编辑框

	@ViewInject(id = R.id.u_n_a_et_phone)
	private EditText et_phone;//电话 编辑框

	@ViewInject(id = R.id.u_n_a_et_addfetch)
	private EditText et_fetch;//几路几号 编辑框

	@ViewInject(id = R.id.u_n_a_et_addfloor)
	private EditText et_floor;//几楼几号 编辑框

	@ViewInject(id = R.id.u_n_a_et_address)
	private EditText et_address;//详细地址 编辑框

	@ViewInject(id = R.id.u_n_a_et_youbian)
	private EditText et_youbian;//邮编 编辑框

	/**
	 * The click attribute binds taps on this button to the public method addNewAddress by its
	 * name.
	 */
	@ViewInject(click = "addNewAddress", id = R.id.u_n_a_ib_config)
	private Button u_n_a_ib_recipient;//保存收货人信息 按钮

	/**
	 * Taps go to the public method Isdefault, which flips the icon and sends the new state
	 * straight away.
	 */
	@ViewInject(click = "Isdefault", id = R.id.iv_address_default)
	private ImageView btn_Isdefault;//设为默认地址 按钮

	/**
	 * Hidden in add mode, because a new address has no id to mark as the default yet.
	 */
	@ViewInject(id = R.id.rl_address_default)
	private RelativeLayout rl_Isdefault;

	@ViewInject(id = R.id.u_n_a_sp_city)
	private Spinner s_sheng;//省级 下拉列表

	@ViewInject(id = R.id.u_n_a_sp_city1)
	private Spinner s_shi;//市级 下拉列表

	@ViewInject(id = R.id.u_n_a_sp_city3)
	private Spinner s_xian;//县级 下拉列表
	@ViewInject(id = R.id.u_n_a_sp_city4)
	private Spinner s_zhen;//镇级 下拉列表
	/**
	 * Null until flushAddressInfo stores the saved record, and stays null in add mode; while it is
	 * null in edit mode, the sub-district step still fetches the record.
	 */
	private JsonMap<String, Object> info;//地址详情集合
	/**
	 * Set only when the detail response holds at least one record. Until then, in edit mode, the
	 * city and district steps use the ids from the intent rather than the selected rows.
	 */
	private boolean isLoaded = false;

	/**
	 * One-shot flags: each saved level is applied to its spinner once and then cleared, so later
	 * user picks drive the chain.
	 */
	private boolean noSelectSheng = true;
	private boolean noSelectShi = true;
	private boolean noSelectXian = true;
	private boolean isFirstSelectXian = true;

	private boolean noSelectZhen = true;
	private boolean isFirstSelectZhen = true;

	/**
	 * Null or empty means add mode; any other value means editing that address.
	 */
	private String address_id;//地址id

	private boolean isDefault = false;

	/**
	 * Each list is parallel to its spinner's items: spinner position i is list element i, and that
	 * row's id is what gets saved.
	 */
	private List<JsonMap<String, Object>> data_sheng;//省级数据 列表

	private List<JsonMap<String, Object>> data_shi;//市级数据 列表

	private List<JsonMap<String, Object>> data_xian;//县级数据 列表
	private List<JsonMap<String, Object>> data_zhen;//镇级数据 列表
	/**
	 * Read only in edit mode. setAdapter_shi and setAdapter_xian parse these with
	 * Integer.parseInt, so they must be decimal integer strings.
	 */
	private String districtid ;//县级id
	private String cityid ;//市级id
	/**
	 * Every request carries one of these codes, and the shared callBack branches on it to decide
	 * how to handle the reply.
	 */
	private final int what_getInfo = 1;//标识 获取地址详情
	private final int what_saveInfo = 2;//标识 保存地址详情
	private final int what_updateInfo = 3;//标识 编辑地址详情
	private final int what_sheng = 4;//标识 省级数据列表
	private final int what_shi = 5;//标识 市级数据列表	
	private final int what_xian = 6;//标识 县级数据列表
	private final int what_zhen = 7;//标识 镇级数据列表	
	private final int what_isdefault = 8;
	private final int what_getUserInfo = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_new_address);

		Intent intent = getIntent();
		//获取跳转过来的地址id
		address_id = intent.getStringExtra("msg1");
		// The city and district ids are read only when an address id is passed.
		if(address_id!=null){
			districtid =intent.getStringExtra("msg2");
			cityid =intent.getStringExtra("msg3");
			Log.i("***", "districtid="+districtid);
		}
		Log.i("***", "address_id="+address_id);
		if (TextUtils.isEmpty(address_id))
		{
			// Add mode: fetch the user's record so the phone field can be replaced with the stored
			// phone.
			getData_userInfo();
			initActivityTitle(R.string.u_n_a_title, true);
			rl_Isdefault.setVisibility(View.GONE);
		}
		else
		{
			//如果id不为空，标题显示:编辑收货人
			initActivityTitle(R.string.u_n_a_title_update, true);
		}

		// Resets all one-shot state before the chain starts, so each saved level can be applied
		// exactly once.
		isLoaded = false;

		noSelectSheng = true;
		noSelectShi = true;
		noSelectXian = true;
		isFirstSelectXian = true;
		noSelectZhen = true;
		isFirstSelectZhen = true;

		// Prefills the phone from the application. In add mode the user-info reply later
		// overwrites it, and in edit mode flushAddressInfo does.
		et_phone.setText(this.getMyApplication().getPhone());

		// Starts the cascade. Setting an adapter on a spinner leads to a selection callback for
		// its current item, so each list reply triggers the next level's request.
		getData_sheng();

		s_sheng.setOnItemSelectedListener(itemSelectedListener);
		s_shi.setOnItemSelectedListener(itemSelectedListener);
		s_xian.setOnItemSelectedListener(itemSelectedListener);
		s_zhen.setOnItemSelectedListener(itemSelectedListener);
	}

	/**
	 * One listener serves all four spinners and tells them apart by parent.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
		{
			JsonMap<String, Object> s;
			if (parent.equals(s_sheng))
			{
				// Any province selection refetches cities for the selected row's ProvinceID.
				s = data_sheng.get(position);
				getData_shi(s.getStringNoNull("ProvinceID"));
			}
			else if (parent.equals(s_shi))
			{
				// Edit mode before the detail is loaded: requests districts for the intent's city
				// id, even if the spinner's first report is for row 0.
				if(address_id!=null && !isLoaded)
					getData_xian(cityid);
				else{
					s = data_shi.get(position);
					getData_xian(s.getStringNoNull("CityID"));
				}
			}
			else if (parent.equals(s_xian))
			{
				// Same rule one level down: use the intent's district id until the saved record
				// has been loaded.
				if(address_id!=null && !isLoaded)
					getData_zhen(districtid);
				else{
					s = data_xian.get(position);
					getData_zhen(s.getStringNoNull("DistrictID"));
				}
			}
			else if (parent.equals(s_zhen))
			{
				// The first sub-district selection in edit mode fetches the saved record. When a
				// district has no sub-districts, the Code 1 branch of callBack does this instead.
				if (!isLoaded && info == null && !TextUtils.isEmpty(address_id))
				{
					getData_getAddressInfo();
				}
				else
				{
					// Reads the selected row from every level. This needs all four lists to be
					// loaded and each selected position to be inside its list.
					if(data_zhen.size()!=0){
						JsonMap<String, Object> sheng = data_sheng.get(s_sheng
								.getSelectedItemPosition());
						JsonMap<String, Object> shi = data_shi.get(s_shi
								.getSelectedItemPosition());
						JsonMap<String, Object> xian = data_xian.get(s_xian
								.getSelectedItemPosition());
						JsonMap<String, Object> zhen = data_zhen.get(s_zhen
								.getSelectedItemPosition());
						
						String full = sheng.getStringNoNull("ProvinceName")
								+ shi.getStringNoNull("CityName")
								+ xian.getStringNoNull("DistrictName")
								+zhen.getStringNoNull("Name");
						// Cleared on the first sub-district selection after the saved record has
						// been loaded in edit mode.
						if (isLoaded && isFirstSelectZhen && info != null && !TextUtils.isEmpty(address_id))
						{
							isFirstSelectZhen = false;
						}
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	/**
	 * Shared handler for every request in this screen. Failed transport goes to the else branch at
	 * the end, which hides the indicator and shows a network error.
	 */
	GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack()
	{

		@Override
		public void onLoaded(GetServicesDataQueue entity)
		{
			if (entity.isOk())
			{
				JsonMap<String, Object> data = JsonParseHelper
						.getJsonMap(entity.getInfo());
				// Sub-district replies are checked by Code here rather than by isOkAndCodeIsNot1.
				// Code 1 is treated as no list, Code 0 fills the spinner, and any other code is
				// shown as an error.
				if(entity.what == what_zhen){
					if(data.getInt("Code")==1){
						s_zhen.setVisibility(View.GONE);
						// With no sub-district spinner there is no selection event to fetch the
						// saved record, so it is requested here instead.
						if (!isLoaded && info == null && !TextUtils.isEmpty(address_id))
						{
							getData_getAddressInfo();
						}
						// Clearing keeps data_zhen non-null but empty. Save and update then send
						// no subDistrictId key at all, while a null list sends 0.
						if(data_zhen!=null){
							data_zhen.clear();
						}
					}else if(data.getInt("Code")==0){
						setAdapter_zhen(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info"));
						if(entity.getInfo()==null){
							
							s_zhen.setVisibility(View.GONE);
						}
					}else{
						ShowGetDataError.isOkAndCodeIsNot1(ShoppingNewRecipientAddressActivity.this,
								entity.getInfo());
					}
				}else{
					// When this returns true the reply is handled by its what code; otherwise the
					// loading indicator is only dismissed.
					if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingNewRecipientAddressActivity.this,
							entity.getInfo()))
					{
						if (entity.what == what_getInfo)
						{
							List<JsonMap<String, Object>> info = JsonParseHelper
									.getJsonMap_List_JsonMap(entity.getInfo(),
											"Info");
							// Only the first record is used. isLoaded is set before
							// flushAddressInfo, because every selection block there requires it.
							if (info.size() > 0)
							{
								isLoaded = true;
								flushAddressInfo(info.get(0));
							}
						}
						else if (entity.what == what_updateInfo
								|| entity.what == what_saveInfo)
						{
							// Insert and update end the screen: show the server's Msg, return
							// RESULT_OK and finish.
							loadingToast.dismiss();

							toast.showToast(JsonParseHelper.getAttribute(
									entity.getInfo(), new String[]{"Msg"}));
							setResult(Activity.RESULT_OK);
							finish();
						}
						else if (what_sheng == entity.what)
						{
							//省级数据列表
							setAdapter_sheng(JsonParseHelper
									.getJsonMap_List_JsonMap(entity.getInfo(),
											"Info"));
						}
						else if (what_shi == entity.what)
						{
							//市级数据列表
							setAdapter_shi(JsonParseHelper
									.getJsonMap_List_JsonMap(entity.getInfo(),
											"Info"));
						}
						else if (what_xian == entity.what)
						{
							// Dismisses the indicator shown by getData_sheng. The province and
							// city replies leave it visible until the districts arrive.
							loadingToast.dismiss();

							//县级数据列表
							setAdapter_xian(JsonParseHelper.getJsonMap_List_JsonMap(
									entity.getInfo(), "Info"));
						}
						else if (what_isdefault == entity.what)
						{
							// Unlike save, the screen stays open after the default flag changes;
							// only the result is set to RESULT_OK.
							loadingToast.dismiss();
							toast.showToast(JsonParseHelper.getAttribute(
									entity.getInfo(), new String[]{"Msg"}));	
							setResult(Activity.RESULT_OK);
						}else if(entity.what == what_getUserInfo){
							List<JsonMap<String, Object>> list=JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
							if(list.size()==0){
								ShowGetDataError.showNetError(ShoppingNewRecipientAddressActivity.this);
							}else{
								loadingToast.dismiss();
								// This local shadows the field info; only the phone is taken from
								// the user record.
								JsonMap<String, Object> info = list.get(0);
								et_phone.setText( info.getStringNoNull("phone"));
							}
						}
					}
					else
					{
						loadingToast.dismiss();
					}
				}
			}
			else
			{
				loadingToast.dismiss();
				ShowGetDataError.showNetError(ShoppingNewRecipientAddressActivity.this);
			}
		}
	};

	/**
	 * 方法名：flushAddressInfo
	 * 描述：填充显示地址详细信息
	 * 参数：@param info
	 * 返回值：void
	 */
	private void flushAddressInfo(JsonMap<String, Object> info)
	{
		// Storing the record makes info non-null, which stops the sub-district step and the Code 1
		// branch from fetching it again.
		this.info = info;

		et_recipient.setText(info.getStringNoNull("consignee"));//收货人
		et_phone.setText(info.getStringNoNull("phone"));//手机号
		et_fetch.setText(info.getStringNoNull("addressDetailP1"));//几路几号
		et_floor.setText(info.getStringNoNull("addressDetailP2"));//几栋几零几号
		et_address.setText(info.getStringNoNull("detail"));//详细位置
		et_youbian.setText(info.getStringNoNull("postCode"));//邮编

		//默认地址按钮
		isDefault = info.getBoolean("isDefault", true);
		// The icon mirrors isDefault, so a tap handled by Isdefault flips both.
		if (isDefault)
		{
			btn_Isdefault.setImageResource(R.drawable.address_default_on);//设为默认 开按钮
		}
		else
		{
			// 设为默认 关按钮
			btn_Isdefault.setImageResource(R.drawable.address_default_off);
		}

		// 省级下拉列表
		if (isLoaded && noSelectSheng)
		{
			// Finds the saved province by a linear search. For example, province 5 at position 3
			// gives setSelection(3), which fires the listener and requests that province's cities.
			// A match at position 0, or no match, leaves the selection as it is.
			if (info != null)
			{
				int sheng = info.getInt("province");

				int p = 0;
				for (int i = 0; i < data_sheng.size(); i++)
				{
					if (sheng == data_sheng.get(i).getInt("ProvinceID"))
					{
						p = i;
						break;
					}
				}
				if (p != 0)
				{
					s_sheng.setSelection(p);
				}

				noSelectSheng = false;
			}
		}

		// 市级下拉列表
		if (isLoaded && noSelectShi)
		{
			// In edit mode setAdapter_shi has usually cleared noSelectShi already using the
			// intent's city id, and then this block is skipped.
			if (info != null)
			{
				int shiId = info.getInt("city");

				int p = 0;
				for (int i = 0; i < data_shi.size(); i++)
				{
					if (shiId == data_shi.get(i).getInt("CityID"))
					{
						p = i;
						break;
					}
				}
				if (p != 0)
				{
					s_shi.setSelection(p);
				}
				noSelectShi = false;
			}
		}

		// 县级下拉列表
		if (isLoaded && noSelectXian)
		{
			if (info != null)
			{
				int xianId = info.getInt("district");
				int p = 0;
				for (int i = 0; i < data_xian.size(); i++)
				{
					if (xianId == data_xian.get(i).getInt("DistrictID"))
					{
						p = i;
						break;
					}
				}
				if (p != 0)
				{
					s_xian.setSelection(p);
				}
				noSelectXian = false;
			}
		}

		// 镇级下拉列表
		if (isLoaded && noSelectZhen)
		{
			if (info != null)
			{
				// The saved sub-district is matched against each row's Id key, not a name.
				int zhenId = info.getInt("subDistrictId");
				
				// A null list means no sub-district reply has arrived yet. The flag stays set, so
				// setAdapter_zhen can apply the saved value later.
				if(data_zhen!=null){
					if(data_zhen.size()!=0){
						Log.i("@@22","info="+info);
						s_zhen.setVisibility(View.VISIBLE);
						Log.i("@@22","i----=");
						int p = 0;
						for (int i = 0; i < data_zhen.size(); i++)
						{
							if (zhenId == data_zhen.get(i).getInt("Id"))
							{
								Log.i("@@22","++++++++=");
								p = i;
								break;
							}
						}
						if (p != 0)
						{
							s_zhen.setSelection(p);
						}
						noSelectZhen = false;
					}else{
						// An empty list hides the spinner and leaves noSelectZhen set.
						s_zhen.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 方法名：setAdapter_sheng
	 * 描述：设置 省级下拉列表适配器
	 * 参数：@param data
	 * 返回值：void
	 */
	private void setAdapter_sheng(List<JsonMap<String, Object>> data)
	{
		// Replaces the province rows and shows their ProvinceName values in the same order, so a
		// selected position maps back to its ProvinceID.
		data_sheng = data;

		String[] sheng = new String[data_sheng.size()];
		for (int i = 0; i < data_sheng.size(); i++)
		{
			sheng[i] = data_sheng.get(i).getStringNoNull("ProvinceName");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sheng);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s_sheng.setPromptId(R.string.u_n_a_tv_text_select_province);
		// Setting the adapter leads to a selection callback, which requests cities.
		s_sheng.setAdapter(adapter);
	}

	/**
	 * 方法名：setAdapter_shi
	 * 描述：设置 市级下拉列表适配器
	 * 参数：@param data
	 * 返回值：void
	 */
	private void setAdapter_shi(List<JsonMap<String, Object>> data)
	{
		data_shi = data;
		String[] shi = new String[data_shi.size()];
		for (int i = 0; i < data_shi.size(); i++)
		{
			shi[i] = data_shi.get(i).getStringNoNull("CityName");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, shi);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s_shi.setPromptId(R.string.u_n_a_tv_text_select_city);
		s_shi.setAdapter(adapter);

		// Edit mode: selects the intent's city as soon as the city list exists, before the saved
		// record is loaded, and clears the one-shot flag.
		if (address_id != null)
		{
			int shiId = Integer.parseInt(cityid);
			int p = 0;
			for (int i = 0; i < data_shi.size(); i++)
			{
				if (shiId == data_shi.get(i).getInt("CityID"))
				{
					p = i;
					break;
				}
			}
			if (p != 0)
			{
				s_shi.setSelection(p);
			}
			noSelectShi = false;
		}
		// 市级下拉列表
		if (isLoaded && noSelectShi)
		{
			if (info != null)
			{
				int shiId = info.getInt("city");

				int p = 0;
				for (int i = 0; i < data_shi.size(); i++)
				{
					if (shiId == data_shi.get(i).getInt("CityID"))
					{
						p = i;
						break;
					}
				}
				if (p != 0)
				{
					s_shi.setSelection(p);
				}
				noSelectShi = false;
			}
		}

	}

	/**
	 * 方法名：setAdapter_xian
	 * 描述：设置 县级下拉列表适配器
	 * 参数：@param data
	 * 返回值：void
	 */
	private void setAdapter_xian(List<JsonMap<String, Object>> data)
	{
		data_xian = data;
		String[] xian = new String[data_xian.size()];
		for (int i = 0; i < data_xian.size(); i++)
		{
			xian[i] = data_xian.get(i).getStringNoNull("DistrictName");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, xian);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s_xian.setPromptId(R.string.u_n_a_tv_text_select_district);
		s_xian.setAdapter(adapter);
		
		// Same as for cities: selects the intent's district and clears noSelectXian, which makes
		// the district selection below in flushAddressInfo a no-op.
		if (address_id != null)
		{
			int xianId = Integer.parseInt(districtid);
			int p = 0;
			for (int i = 0; i < data_xian.size(); i++)
			{
				if (xianId == data_xian.get(i).getInt("DistrictID"))
				{
					p = i;
					break;
				}
			}
			if (p != 0)
			{
				s_xian.setSelection(p);
			}
			noSelectXian = false;
		}
		// 县级下拉列表
		if (isLoaded && noSelectXian)
		{
			if (info != null)
			{
				int xianId = info.getInt("district");
				int p = 0;
				for (int i = 0; i < data_xian.size(); i++)
				{
					if (xianId == data_xian.get(i).getInt("DistrictID"))
					{
						p = i;
						break;
					}
				}
				if (p != 0)
				{
					s_xian.setSelection(p);
				}
				noSelectXian = false;
			}
		}
	}
	/**
	 * Fills the sub-district spinner with the app's own item layouts, or hides it when the list is
	 * empty.
	 */
	private void setAdapter_zhen(List<JsonMap<String, Object>> data)
	{
		data_zhen = data;
		if(data_zhen.size()!=0){
			s_zhen.setVisibility(View.VISIBLE);
			String[] zhen = new String[data_zhen.size()];
			for (int i = 0; i < data_zhen.size(); i++)
			{
				zhen[i] = data_zhen.get(i).getStringNoNull("Name");
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.address_spinner_item, zhen);
			adapter.setDropDownViewResource(R.layout.item_spinner_zhen);
			s_zhen.setPromptId(R.string.u_n_a_tv_text_select_district);
			s_zhen.setAdapter(adapter);
			// 镇级下拉列表
			if (isLoaded && noSelectZhen)
			{
				// If the saved record arrived before this list, the saved sub-district is applied
				// here, once.
				if (info != null)
				{
					int zhenId = info.getInt("subDistrictId");
					int p = 0;
					for (int i = 0; i < data_zhen.size(); i++)
					{
						if (zhenId == data_zhen.get(i).getInt("Id"))
						{
							p = i;
							break;
						}
					}
					if (p != 0)
					{
						s_zhen.setSelection(p);
					}
					noSelectZhen = false;
				}
			}
		}else{
			s_zhen.setVisibility(View.GONE);
		}
	}

	/**
	 * 方法名：Isdefault
	 * 描述：点击切换默认地址 按钮的事件
	 * 参数：@param v
	 * 返回值：void
	 */
	public void Isdefault(View v){
		// Toggles the local state and the icon first, then sends the new value. The reply is
		// handled under what_isdefault.
		if (isDefault)
		{
			btn_Isdefault.setImageResource(R.drawable.address_default_off);//取消 设为默认 关按钮
			isDefault = false;
		}
		else
		{
			btn_Isdefault.setImageResource(R.drawable.address_default_on);// 设为默认 开按钮
			isDefault = true;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addressDefault");
		params.put("AddressId", address_id);
		params.put("IsDefault", isDefault);

		GetDataQueue queue=new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SetAddressDefault");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_isdefault);

		getDataUtil.getData(queue);
	}

	/**
	 * 方法名：addNewAddress
	 * 描述：点击增加新地址 按钮的事件
	 * 参数：@param v
	 * 返回值：void
	 */
	public void addNewAddress(View v)
	{
		// A spinner reports position -1 (AdapterView.INVALID_POSITION) when it has no items or
		// nothing is selected, and the check below rejects that.
		String shouhuaren = et_recipient.getText().toString();
		String dianhua = et_phone.getText().toString();
		String hao = et_fetch.getText().toString();
		String loushi = et_floor.getText().toString();
		String dizhi = et_address.getText().toString();
		String youbian = et_youbian.getText().toString();


		// Recipient, phone, detail and a province, city and district are required. Road number,
		// floor and postcode may be empty.
		if (!TextUtils.isEmpty(shouhuaren) && //判断收件人不为空 
				!TextUtils.isEmpty(dianhua) && //判断电话不为空
				!TextUtils.isEmpty(dizhi) && //判断详细地址不为空
				s_sheng.getSelectedItemPosition() >= 0 && //判断省市县已选
				s_shi.getSelectedItemPosition() >= 0 &&
				s_xian.getSelectedItemPosition() >= 0)
		{
			// The phone must also pass StringUtil.isMobileNO. On failure only a format toast
			// appears and nothing is sent.
			if (!StringUtil.isMobileNO(dianhua))
			{
				toast.showToast(R.string.telephoneformat);
			}
			else
			{
				// An empty id inserts a new address; any other id updates that one.
				if (TextUtils.isEmpty(address_id))
				{
					getData_saveAddressInfo(shouhuaren, dianhua, hao, loushi,
							dizhi, youbian);
				}
				else
				{
					getData_updataAddressInfo(shouhuaren, dianhua, hao,
							loushi, dizhi, youbian);
				}
			}
		}
		else
		{
			toast.showToast(R.string.u_n_a_alerm_infonull);
		}
	}

	/**
	 * 方法名：getData_getAddressInfo
	 * 描述：请求网络获取地址详情
	 * 参数：
	 * 返回值：void
	 */
	private void getData_getAddressInfo()
	{

		// Requests the saved address by id. No indicator is shown, and the what_getInfo branch
		// fills the form.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addressbyid");
		params.put("Id", address_id);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetAddressById");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getInfo);

		getDataUtil.getData(queue);
	}

	/**
	 * 方法名：getData_updataAddressInfo
	 * 描述：请求网络 编辑地址详细信息
	 * 参数：@param consignee 收货人
	 * 参数：@param phone 手机号码
	 * 参数：@param addressDetailP1 几路几号
	 * 参数：@param addressDetailP2 几楼几号
	 * 参数：@param detail 详细位置
	 * 参数：@param postCode 邮编
	 * 返回值：void
	 */
	private void getData_updataAddressInfo(String consignee, String phone,
			String addressDetailP1, String addressDetailP2,
			String detail, String postCode)
	{
		// The update reply dismisses this indicator, as does any failed or rejected reply.
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "updateadresbyid");
		params.put("consignee", consignee);
		params.put("phone", phone);
		params.put("addressDetailP1", addressDetailP1);
		params.put("addressDetailP2", addressDetailP2);
		// Ids come from the rows at the spinners' selected positions, so the province, city and
		// district lists must be loaded and each position must be valid.
		params.put("province",
				data_sheng.get(s_sheng.getSelectedItemPosition())
				.getStringNoNull("ProvinceID"));
		params.put("city",
				data_shi.get(s_shi.getSelectedItemPosition()).getStringNoNull(
						"CityID"));
		
		params.put("district",
				data_xian.get(s_xian.getSelectedItemPosition()).getStringNoNull(
						"DistrictID"));
		// A null sub-district list sends subDistrictId 0. A non-empty list sends the selected
		// row's Id, and an empty list omits the key.
		if(data_zhen!=null){
			if(data_zhen.size()!=0){	
				
				params.put("subDistrictId",
						data_zhen.get(s_zhen.getSelectedItemPosition()).getStringNoNull(
								"Id"));
			}
		}else{
			
			params.put("subDistrictId",0);
		}
		params.put("detail", detail);
		params.put("postCode", postCode);
		params.put("userName", this.getMyApplication().getUserIdNoNull());
		// The address id is what separates an update from an insert on the server side.
		params.put("id", address_id);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdateAddressById");
		queue.setParamsNoJson(params);
		Log.i("ssss", "params="+params);
		queue.setCallBack(callBack);
		queue.setWhat(what_updateInfo);

		getDataUtil.getData(queue);
	}

	/**
	 * 方法名：getData_saveAddressInfo
	 * 描述：请求网络 保存地址详细信息
	 * 参数：@param consignee 收货人
	 * 参数：@param phone 手机号码
	 * 参数：@param addressDetailP1 几路几号
	 * 参数：@param addressDetailP2 几楼几号
	 * 参数：@param detail 详细位置
	 * 参数：@param postCode 邮编
	 * 返回值：void
	 */
	private void getData_saveAddressInfo(String consignee, String phone,
			String addressDetailP1, String addressDetailP2, String detail,
			String postCode)
	{
		// Dismissed in callBack when the insert reply or a failure arrives.
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "inseradres");
		params.put("consignee", consignee);
		params.put("phone", phone);
		params.put("addressDetailP1", addressDetailP1);
		params.put("addressDetailP2", addressDetailP2);
		params.put("province",
				data_sheng.get(s_sheng.getSelectedItemPosition())
				.getStringNoNull("ProvinceID"));
		params.put("city",
				data_shi.get(s_shi.getSelectedItemPosition()).getStringNoNull(
						"CityID"));
		params.put("district",
				data_xian.get(s_xian.getSelectedItemPosition()).getStringNoNull(
						"DistrictID"));
		// Same subDistrictId rule as in update: null sends 0, non-empty sends the selected Id, and
		// empty omits the key.
		if(data_zhen!=null){
			if(data_zhen.size()!=0){
			
			params.put("subDistrictId",data_zhen.get(s_zhen.getSelectedItemPosition()).getStringNoNull(
					"Id"));
			}
		}else{
	
			params.put("subDistrictId",0);
		}
		params.put("detail", detail);
		params.put("postCode", postCode);
		params.put("userName", this.getMyApplication().getUserIdNoNull());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/InserAddressById");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_saveInfo);

		getDataUtil.getData(queue);
	}

	/**
	 * 方法名：getData_sheng
	 * 描述：请求网络 获取省级下拉列表数据
	 * 参数：
	 * 返回值：void
	 */
	private void getData_sheng()
	{
		// This indicator stays visible through the province and city replies and is dismissed when
		// the district list arrives or a request fails.
		loadingToast.show();

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetProvince");
		queue.setParams(null);
		queue.setCallBack(callBack);
		queue.setWhat(what_sheng);

		getDataUtil.getData(queue);
	}

	/**
	 * 方法名：getData_shi
	 * 描述：请求网络 获取市级下拉列表数据
	 * 参数：@param provinceId 省ID
	 * 返回值：void
	 */
	private void getData_shi(String provinceId)
	{

		// The city list reply goes through setAdapter_shi, whose selection callback continues the
		// chain.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "ProvinceID");
		params.put("provinceId", provinceId);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetCityByProvinceID");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_shi);

		getDataUtil.getData(queue);
	}

	/**
	 * 方法名：getData_xian
	 * 描述：请求网络 获取县级下拉列表数据
	 * 参数：@param cityId 市ID
	 * 返回值：void
	 */
	private void getData_xian(String cityId)
	{

		// The district reply goes through setAdapter_xian and dismisses the loading indicator.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "CityID");
		params.put("cityId", cityId);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetDistrictByCityID");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_xian);

		getDataUtil.getData(queue);
	}
	
	
	/**
	 * Requests sub-districts for a district. The reply is judged by its Code in the what_zhen
	 * branch, not by isOkAndCodeIsNot1.
	 */
	private void getData_zhen(String districtId)
	{

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "DistrictId");
		params.put("districtId", districtId);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetSubDistrictByDistrictId");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_zhen);

		getDataUtil.getData(queue);
	}
	/**
	 * 获取用户信息
	 */
	private void getData_userInfo(){
		// The indicator is dismissed when a user record comes back or the request fails.
		loadingToast.show();

		// Looked up by the logged-in user's id; the reply replaces the phone field's text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", this.getMyApplication().getUserIdNoNull());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetUserInfoByuserName");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getUserInfo);

		getDataUtil.getData(queue);
	}
}
