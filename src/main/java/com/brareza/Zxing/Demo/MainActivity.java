package com.brareza.Zxing.Demo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

import so.shanku.goodfood.MyActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.activity.ProductInfoActivity;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

public class MainActivity extends MyActivity {

	Context context;
	private TextView http;
	private String erweima;
	private LinearLayout ll;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 界面初始化
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soumiao);
		context = this;

		// 获取扫描结果
		Intent intent = getIntent();
		// erweima must not be null, because every branch below calls indexOf on it.
		erweima = intent.getStringExtra("code");

		http = (TextView) findViewById(R.id.a_m_sm_http);
		title = (TextView) findViewById(R.id.a_m_sm_title);
		ll = (LinearLayout) findViewById(R.id.erwei);

		// 显示扫描这结果

		if (erweima.indexOf("MEBKM:TITLE:") > -1) {

			title.setText(erweima.substring(12, erweima.indexOf(";")));
			http.setText(erweima.substring(erweima.indexOf("URL:") + 4,
					erweima.length()));
			http.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri content_url = Uri.parse("http://"
							+ http.getText().toString().substring(7));

					Intent intent = new Intent(Intent.ACTION_VIEW, content_url);

					startActivity(intent);
				}
			});
		}

		else if (erweima.indexOf("http://") == 0) {
			title.setVisibility(View.GONE);
			http.setText(erweima);
			http.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri content_url = Uri.parse("http://"
							+ http.getText().toString().substring(7));

					Intent intent = new Intent(Intent.ACTION_VIEW, content_url);

					startActivity(intent);
				}
			});
		}

		else {
			// Hides the title and link area, because a product code shows only the loading toast
			// while its id is fetched.
			ll.setVisibility(View.GONE);
			getProductId(erweima);
		}

	}

	private void getProductId(String pnCode) {
		loadingToast.show();
		GetDataQueue dataQueue;
		String URLPARMS = "/ProudctWebService.asmx/GetProductIdByPnCode";

		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("Params_key", "pnCode");
		dataMap.put("pnCode", pnCode);
		dataQueue = new GetDataQueue();
		dataQueue.setActionName(URLPARMS);
		dataQueue.setParamsNoJson(dataMap);
		dataQueue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isOkAndCodeIsNot1(MainActivity.this,
							entity.getInfo())) {
						JsonMap<String, Object> reply = JsonParseHelper
								.getJsonMap(entity.getInfo());
						String str = reply.getString("Info");
						Log.i("222", str + "");
						int end = str.indexOf(']');
						// The id is the text between index 1 and the first ']'. For example, an
						// "Info" of "[123]" gives "123".
						String productId = str.substring(1, end);
						Log.i("222", productId + "");
						godetail(productId);
					}

				} else {
					ShowGetDataError.showNetError(MainActivity.this);
				}
				// The toast is dismissed on success and on network error alike.
				loadingToast.dismiss();
			}

			private void godetail(String productId) {

				Intent intent = new Intent(context, ProductInfoActivity.class);
				intent.putExtra("msg1", "");
				intent.putExtra("msg2", productId);
				startActivity(intent);

				// Closes the scan result so that Back from the product page does not return here.
				finish();

			}
		});

		getDataUtil.getData(dataQueue);
	}

}
