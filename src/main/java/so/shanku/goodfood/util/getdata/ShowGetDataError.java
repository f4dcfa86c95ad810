package so.shanku.goodfood.util.getdata;

import android.content.Context;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.toast.Toast;

import so.shanku.goodfood.R;

/**
 * Static helpers that read the "Code" field of a JSON reply and toast its "Msg" text whenever a
 * check fails.
 */
public class ShowGetDataError {
	private static final String TAG=ShowGetDataError.class.getSimpleName();
	/**
	 * 网络错误
	 * @param context
	 * */
	public static void showNetError(Context context){
		Toast.makeText(context, context.getString(R.string.neterror), 0).show();
	}
	/**
	 * 判断是否OK
	 * @param context
	 * @param jsonStr
	 * @return 成功OK:true 错误 false;
	 * */
	public static boolean isOK(Context context,String jsonStr){
		JsonMap<String,Object> data=JsonParseHelper.getJsonMap(jsonStr);
		// Any Code other than -1 counts as success, so Code 1 passes here but fails
		// isOkAndCodeIsNot1.
		if(data.getInt("Code")!=-1){//请求正确
			return true;
		}
		Toast.makeText(context, data.getString("Msg"), 0).show();
		return false;
	}
	/**
	 * 判断是否错误
	 * @param context
	 * @param jsonStr
	 * @return 错误 true 正确 false;
	 * */
	public static boolean isError(Context context,String jsonStr){
		JsonMap<String,Object> data=JsonParseHelper.getJsonMap(jsonStr);
		if(data.getInt("Code")==-1){//请求错误
			Toast.makeText(context, data.getString("Msg"), 0).show();
			return true;
		}
		return false;
	}
	/**
	 * 判断是否Code!=1
	 * @param context
	 * @param jsonStr
	 * @return 是正确 true 错误 false;
	 * */
	public static boolean isCodeIsNot1(Context context,String jsonStr){
		JsonMap<String,Object> data=JsonParseHelper.getJsonMap(jsonStr);
		// Only Code 1 toasts and returns false; every other Code, including -1, returns true.
		if(data.getInt("Code")==1){//请求错误
			Toast.makeText(context, data.getString("Msg"), 0).show();
			return false;
		}
		return true;
	}
	/**
	 * 判断是否OK
	 * @param context
	 * @param jsonStr
	 * @return 成功OK:true 错误 false;
	 * */
	public static boolean isOkAndCodeIsNot1(Context context,String jsonStr){
		JsonMap<String,Object> data=JsonParseHelper.getJsonMap(jsonStr);
		// Only Code 0 passes; -1, 1 and any other value toast Msg.
		if(data.getInt("Code")==0){//请求正确
			return true;
		}
		Toast.makeText(context, data.getString("Msg"), 0).show();
		return false;
	}
}
