/*
 * Launch screen that runs startup as a chain of callbacks. It sets up image loading and the update
 * helpers and warns when there is no SD card. It then fetches the payment configuration and copies
 * it into static Confing and Keys fields. Next it asks the server for the latest app version, and
 * finally opens MainActivity and finishes. Each step is started from the previous step's callback,
 * so MainActivity is reached only after the configuration arrives with all five required values
 * non-empty. A failed or empty configuration reply shows a network error and closes the screen.
 * Version-check failures, empty replies and an unchanged version all lead to MainActivity.
 */
package so.shanku.goodfood;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.util.runmetodinthread.RunMITUtil;
import aym.util.sdcard.SdcardHelper;
import aym.util.versionup.IVersionSelectedCallBack;
import aym.util.versionup.VersionUpdateUtil;
import aym.view.asyimgview.AsyImgConfig;
import aym.view.toast.Toast;

import com.alipay.android.msp.demo.Keys;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import so.shanku.goodfood.util.Confing;
import so.shanku.goodfood.util.getdata.GetDataConfing;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

public class InitActivity extends MyActivity {
	
	private MyApplication application;

	private final String TAG = InitActivity.class.getSimpleName();
	private VersionUpdateUtil util;
	private SdcardHelper sdHelper;
	private RunMITUtil runMITUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and requestWindowFeature come before setContentView, because title features
		// must be requested before any content is added.
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN ,     
		WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		
		try{
			// Unregistering a receiver that is not registered throws IllegalArgumentException. The
			// empty catch ignores it so startup carries on.
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		}catch(Exception e){}
		
		application = (MyApplication) getApplication();
		AsyImgConfig.init(true, 6);
		
		util = VersionUpdateUtil.init(InitActivity.this);
		runMITUtil = RunMITUtil.init();
		sdHelper = new SdcardHelper();
		// A missing SD card only shows a toast; startup continues.
		if(!sdHelper.ExistSDCard()){
			Toast.makeText(InitActivity.this, R.string.nosdcard, 0).show();
		}
		
		next();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//按下键盘事件 
		switch (keyCode) {
		// Back key presses are not passed to super.onKeyDown while startup runs.
		case KeyEvent.KEYCODE_BACK: {
			return false;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void next(){
		//检测SD卡文件夹
		if (sdHelper.ExistSDCard()) {
			// The product folder is created only when an SD card exists. mkdir creates just the
			// last directory level.
			File productDir = new File(Confing.productPath);
			if (!productDir.exists()) {
				productDir.mkdir();
			}
		}


		GetDataQueue dataQueue = new GetDataQueue();
		dataQueue.setActionName("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
		dataQueue.setParams(new HashMap<String, String>());
		dataQueue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if(entity.isOk()){
					List<JsonMap<String,Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					// An empty "Info" list means no configuration came back, so startup stops
					// here.
					if(list.size() == 0){
						toast.showToast(R.string.neterror);
						InitActivity.this.finish();
					}else{
						JsonMap<String,Object> map = list.get(0);
						Confing.PayPartnerID = map.getStringNoNull("PartnerID");
						Confing.PaySellerNo = map.getStringNoNull("SellerNo");
						Confing.PayPrivateKey = map.getStringNoNull("PrivateKey");
						Confing.RSA_ALIPAY_PUBLIC = map.getStringNoNull("AlipayPublicKey");
						Confing.PayNotifyUrl = map.getStringNoNull("NotifyUrl");
						// If the server omits these values, the effective time defaults to 30 and
						// the page size to 10.
						Confing.ValidationCodeEffectionTime = map.getInt("ValidationCodeEffectionTime", 30);
						Confing.PageSize = map.getInt("PageSize", 10);
						// The version check starts only when all five payment values are
						// non-empty.
						if("".equals(Confing.PayPartnerID) || "".equals(Confing.PaySellerNo) || "".equals(Confing.PayPrivateKey) || "".equals(Confing.PayNotifyUrl) || "".equals(Confing.RSA_ALIPAY_PUBLIC)){
							toast.showToast(R.string.neterror);
							InitActivity.this.finish();
						}else{
							upversion();
						}
						// The Keys fields are copied in both branches, after upversion has already
						// been started.
						Keys.PRIVATE = Confing.PayPrivateKey;
						Keys.DEFAULT_PARTNER = Confing.PayPartnerID;
						Keys.DEFAULT_SELLER = Confing.PaySellerNo;
						Keys.URL = Confing.PayNotifyUrl;
						Keys.PUBLIC = Confing.RSA_ALIPAY_PUBLIC;
					}
				}else{
					toast.showToast(R.string.neterror);
					InitActivity.this.finish();
				}
			}
		});
		getDataUtil.getData(dataQueue);
	}
	
	private void upversion(){
		VersionUpdateUtil util = VersionUpdateUtil.init(this);
        //选择版本更新
		util.doSelectVersion(GetDataConfing.ip, "/UserWebService.asmx/SelectAppVersionInfo", null, false, new IVersionSelectedCallBack() {
			@Override
			public void netError(String info) {
				goMainActivity();
			}
			
			@Override
			public boolean isUpdate(String arg0,final String version,final int versionCode) {
				String info = arg0;
				if(info != null){
					if (info.startsWith("<?xml")) {
						info = info.substring(info.indexOf(">") + 1).trim();
						if (info.startsWith("<string")) {
							info = info.substring(info.indexOf(">") + 1).trim();
							if(info.endsWith("</string>")){
								info = info.substring(0, info.length() - 9);
							}
						}
					}
				}
				if (ShowGetDataError.isCodeIsNot1(InitActivity.this, info)) {				
					List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(info, "Info");
					
					if(list.size() == 0){
						goMainActivity();
					}else{
						JsonMap<String, Object> map = list.get(0);
						// No dialog is shown when the server version matches this app's version,
						// or when the version number or download path is empty.
						if (map.getStringNoNull("VersionNo").equals(version)) {
							goMainActivity();
						} else if ("".equals(map.getStringNoNull("VersionNo")) || "".equals(map.getStringNoNull("VersionPath"))) {
							goMainActivity();
						}else{
							showNewVersion(map,version,versionCode);
						}
					}
				}else{
					goMainActivity();
				}
				return false;
			}
		});
	}
	
	/**
	 * Both buttons lead to MainActivity. "Update" first asks the util field set in onCreate to
	 * download VersionPath to productPath plus the app name plus ".apk".
	 */
	private void showNewVersion(JsonMap<String,Object> map, String version,int versionCode){
		AlertDialog.Builder builder = new AlertDialog.Builder(InitActivity.this);
		builder.setTitle(R.string.app_version_select);
		builder.setMessage(map.getStringNoNull("Description"));
		builder.setPositiveButton(R.string.app_version_update, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String appName = getString(R.string.app_name);
				util.doUpdateVersion(map.getStringNoNull("VersionPath"),Confing.productPath + appName + ".apk",
						appName,R.drawable.icon , true);
				goMainActivity();
			}
		});
		
		builder.setNegativeButton(R.string.app_version_iknow,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goMainActivity();
			}
		});
		
		builder.show();
	}
	
	/**
	 * Loads the saved "name" and "phone" into the application, using empty strings when they are
	 * missing. Both branches open MainActivity. Only the branch where "second" is already true
	 * writes it back.
	 */
	private void goMainActivity(){

			SharedPreferences sp=getSharedPreferences("sp_userinfo", MODE_APPEND);
			getMyApplication().setUserId(sp.getString("name", ""));
			getMyApplication().setPhone(sp.getString("phone", ""));
			Log.i(TAG, "sp="+sp.getBoolean("second", false));
			if (!sp.getBoolean("second", false)) {//第一次登陆
				Intent intent = new Intent(InitActivity.this, MainActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(InitActivity.this, MainActivity.class);
				sp.edit().putBoolean("second", true).commit();
				startActivity(intent);
			}
		// Finishing removes the launch screen from the back stack.
		InitActivity.this.finish();
		
	}
	
	
}
