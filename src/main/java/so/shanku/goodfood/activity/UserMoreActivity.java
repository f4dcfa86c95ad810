/*
 * Screen with three rows. About and feedback open other screens, and version detection asks the
 * SelectAppVersionInfo service through VersionUpdateUtil. The callback strips any XML wrapper from
 * the reply and reads the first Info record. It then shows either an "already newest" dialog or an
 * update offer, and the download is handed back to the same util. The util is created in onCreate
 * and is shared by the check and the download.
 */
package so.shanku.goodfood.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.versionup.IVersionSelectedCallBack;
import aym.util.versionup.VersionUpdateUtil;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.Confing;
import so.shanku.goodfood.util.getdata.GetDataConfing;
import so.shanku.goodfood.util.getdata.ShowGetDataError;

public class UserMoreActivity extends AymActivity {
	@ViewInject(id=R.id.u_m_tr_about,click="about")
	private TableRow u_m_tr_about;
	@ViewInject(id=R.id.u_m_tr_idea,click="idea")
	private TableRow u_m_tr_idea;
	@ViewInject(id=R.id.u_m_tr_detection,click="detection")
	private TableRow u_m_tr_detection;
	private VersionUpdateUtil util;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is kept in context so the intents and dialog builders inside the anonymous
		// callbacks can use it.
		context=this;
		setContentView(R.layout.activity_user_more);
		initActivityTitle(R.string.user_more, true);
		util = VersionUpdateUtil.init(this);
	}
	
	
	
	public void about(View v){
		startActivity(new Intent(context, UserMoreAboutActivity.class));
	}
	
	public void idea(View v){
		startActivity(new Intent(context, UserFeedBackActivity.class));
	}
	
	public void detection(View v){
		// Every outcome ends in one of this class's dialogs, including a network error.
		util.doSelectVersion(GetDataConfing.ip, "/UserWebService.asmx/SelectAppVersionInfo", null,false, new IVersionSelectedCallBack(){
			@Override
			public void netError(String error) {
				showDialog();
			}
			@Override
			public boolean isUpdate(String serviceInfo, String versionName,int versionCode) {
				
				// Strip the XML wrapper around the JSON returned by the web service
				String infoStr=serviceInfo;
				// Example: a reply of <?xml ...?><string ...>{...}</string> first loses everything
				// up to the first '>', then the string start tag, then the nine characters of
				// "</string>", leaving only the JSON. A reply not starting with <?xml is used as
				// it is.
				if(infoStr!=null&&infoStr.startsWith("<?xml")){
					infoStr=infoStr.substring(infoStr.indexOf(">")+1).trim();
					if(infoStr.startsWith("<string")){
						infoStr=infoStr.substring(infoStr.indexOf(">")+1).trim();
						if(infoStr.endsWith("</string>")){
							infoStr=infoStr.substring(0,infoStr.length()-9);
						}
					}
				}
				
				if(ShowGetDataError.isCodeIsNot1(UserMoreActivity.this, infoStr)){
					List<JsonMap<String, Object>> infoData = JsonParseHelper.getJsonMap_List_JsonMap(infoStr, "Info");
					if (infoData.size() == 0) {
						showDialog();
					}else{
						final JsonMap<String, Object> info = infoData.get(0);
						// The newest-version dialog appears when the server's VersionNo equals the
						// local versionName, or when VersionNo or VersionPath is empty. For
						// example, server "2.0" against local "1.0" with a path set offers the
						// update.
						if(info.getStringNoNull("VersionNo").equals(versionName)|| "".equals(info.getStringNoNull("VersionNo"))||"".equals(info.getStringNoNull("VersionPath"))){
							showDialog();
						}else{
							showNewVersion(info,versionName,versionCode);
						}
					}
				}else{
					showDialog();
				}
				
				// Always returns false; the result reaches the user only through the dialogs
				// above.
				return false;
			}
		});
	}
	
	private void showNewVersion(final JsonMap<String, Object> info, final String versionName, final int versionCode){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setTitle(R.string.app_version_select);
		builder.setMessage(info.getStringNoNull("Description"));
		builder.setPositiveButton(R.string.app_version_update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				String appName = getString(R.string.app_name);
				// The download is saved under Confing.productPath, named as the app name plus
				// ".apk".
				util.doUpdateVersion(info.getStringNoNull("VersionPath"), Confing.productPath+appName+".apk",  appName, R.drawable.icon,true);
			} 
		});
		// The negative button has an empty handler, so it only closes the dialog.
		builder.setNegativeButton(R.string.app_version_iknow, new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setTitle(R.string.app_version_prompt);
		builder.setMessage(R.string.app_version_newest);
		builder.setPositiveButton(R.string.app_version_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
			 } 
		});
		builder.show();
	}
}
