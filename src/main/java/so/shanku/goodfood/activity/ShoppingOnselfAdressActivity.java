/*
 * Lists nearby stores for self-pickup and returns the chosen one to the screen that opened this
 * one. onCreate starts the map SDK, sets up a LocationClient and starts it. The first location
 * callback stores any GPS or network fix in the application object, stops the client, and asks for
 * stores at the latitude and longitude now held there. The reply builds an OnselfAdressAdapter
 * over the Info list. The adapter's select listener returns the store's name, phone, address and
 * id as msg1 to msg4 with RESULT_OK. Tapping a row only expands its details and collapses the
 * others.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.adapter.OnselfAdressAdapter;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

public class ShoppingOnselfAdressActivity extends AymActivity {

	@ViewInject(id = R.id.a_s_lv_o_adress, itemClick = "selectItemClick")
	private ListView lv_oneself_adress;

	private OnselfAdressAdapter adapter;
	public LocationClient mLocationClient = null;
	/**
	 * High-accuracy mode together with gcj02 coordinates, so the latitude and longitude later sent
	 * to the store service use this coordinate system.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	private MyLocationListener mMyLocationListener;
	private List<JsonMap<String, Object>> data_onseIfAdress = new ArrayList<JsonMap<String, Object>>();
	/**
	 * Both start at 0 and are overwritten from the application object before each store request.
	 */
	private double Lat = 0, Lon = 0;
	/**
	 * Tags the store request so the callback accepts only its reply.
	 */
	private int what_onselfAdress = 1;
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(ShoppingOnselfAdressActivity.this,
						entity.getInfo())) {
					List<JsonMap<String, Object>> data = JsonParseHelper
							.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					if (entity.what == what_onselfAdress) {
						// The field is replaced, not merged, so the position the select listener
						// receives indexes the same list the adapter shows.
						data_onseIfAdress = data;
						adapter = new OnselfAdressAdapter(
								ShoppingOnselfAdressActivity.this,
								data_onseIfAdress, listener);
						lv_oneself_adress.setAdapter(adapter);
					}
				}
			} else {
				ShowGetDataError
						.showNetError(ShoppingOnselfAdressActivity.this);
			}
			loadingToast.dismiss();
		}
	};

	OnselfAdressAdapter.SelectOnseltAdressListener listener = new OnselfAdressAdapter.SelectOnseltAdressListener() {

		@Override
		public void selectadress(int position) {

			// position comes from the adapter and indexes data_onseIfAdress. Each returned field
			// is read with getStringNoNull.
			JsonMap<String, Object> map = data_onseIfAdress.get(position);
			Intent intent = new Intent();
			intent.putExtra("msg1", map.getStringNoNull("Name"));
			intent.putExtra("msg2", map.getStringNoNull("ContactPhone"));
			intent.putExtra("msg3", map.getStringNoNull("DetailAddress"));
			intent.putExtra("msg4", map.getStringNoNull("Id"));

			setResult(RESULT_OK, intent);
			finish();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_oneself_adress);
		initActivityTitle(R.string.shopping_oneselfadress_title, true);
		// The map SDK is started with the application context. InitLocation must run before start,
		// since it is what creates mLocationClient.
		SDKInitializer.initialize(getApplicationContext());
		InitLocation();
		mLocationClient.start();

	}

	@Override
	protected void onDestroy() {
		// A fix not yet delivered is cancelled when the screen goes.
		mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * 设置定位参数
	 */
	private void InitLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// A span of 60,000 ms asks for a fix every minute. The listener stops the client after its
		// first callback, though, so only one lookup is made per screen.
		int span = 1000 * 60;

		option.setScanSpan(span);
		// Address details are requested so that the city, district, street and street number
		// getters used in the listener return values.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			// sb holds city, district, street and number; sb1 holds the same without the city.
			StringBuffer sb1 = new StringBuffer(256);
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append(location.getCity() + location.getDistrict()
						+ location.getStreet() + location.getStreetNumber());
				sb1.append(location.getDistrict() + location.getStreet()
						+ location.getStreetNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append(location.getCity() + location.getDistrict()
						+ location.getStreet() + location.getStreetNumber());
				sb1.append(location.getDistrict() + location.getStreet()
						+ location.getStreetNumber());
			}

			// Only a GPS or network fix is kept; a failed lookup queries with the last fix kept.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				getMyApplication().setLocationLat(location.getLatitude());
				getMyApplication().setLocationLon(location.getLongitude());
			}
			Lat = getMyApplication().getLocationLat();
			Lon = getMyApplication().getLocationLon();
			// Stopping here makes the lookup one-shot, so the store query runs once per callback
			// and not once every minute.
			mLocationClient.stop();
			getData_OnselfAdress();

		}

	}

	public void selectItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.notifyDataSetChanged();
		// Only the rows on screen exist as child views, so the child index plus
		// getFirstVisiblePosition gives the adapter position. With the first visible position at
		// 5, child 2 is position 7. The tapped row is expanded with the up arrow and every other
		// visible row is collapsed.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View viewselsect = parent.getChildAt(i);
			LinearLayout ll_addressInfo = (LinearLayout) viewselsect
					.findViewById(R.id.ll_oneseif_adress_info);
			ImageView iv_rb = (ImageView) viewselsect.findViewById(R.id.iv_oneseif_adress_rb);
			if (i + parent.getFirstVisiblePosition() == position) {
				ll_addressInfo.setVisibility(View.VISIBLE);
				iv_rb.setImageResource(R.drawable.righttop);
			} else {
				ll_addressInfo.setVisibility(View.GONE);
				iv_rb.setImageResource(R.drawable.rightbuttom);
			}
		}
	}

	private void getData_OnselfAdress() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// Longitude and Latitude are sent as doubles. The what tag set below lets the callback
		// recognise this reply.
		params.put("Params_key", "StrTxt");
		params.put("Longitude", Lon);
		params.put("Latitude", Lat);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/StoreWebService.asmx/GetStoreByLongitudeLatitude");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_onselfAdress);
		getDataUtil.getData(queue);

	}
}
