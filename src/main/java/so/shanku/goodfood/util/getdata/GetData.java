/*
 * Posts form parameters to a URL on the calling thread and reports only through the given Handler.
 * A 200 reply becomes msgResultSuccess, with the caller's mark in arg1 and the body string as obj.
 * Any other status becomes msgResultFailure. Connection and socket exceptions become msgTimeOut,
 * and other failures become msgServerError. Each call creates a fresh DefaultHttpClient.
 */
package so.shanku.goodfood.util.getdata;

import android.os.Handler;

import aym.util.log.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import so.shanku.goodfood.R;

public class GetData {

	/**
	 * 调用接口公共方法
	 * @param handler
	 * @param url 接口地址
	 * @param params 参数
	 * @param mark 标识
	 */
	public static void doPost(Handler handler, String url,
			List<NameValuePair> params, int mark) {
		HttpPost httpRequest = null;
		try {
			// A null list is replaced so UrlEncodedFormEntity still gets a list and an empty form
			// body is posted.
			if (null == params)
				params = new ArrayList<NameValuePair>();

			// 第一步：创建HttpClient对象
			HttpClient httpClient = new DefaultHttpClient();
			// 第二步：创建代表请求的对象,参数是访问的服务器地址
			httpRequest = new HttpPost(url);

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			Log.i("code=",httpRequest+"");
			// 第三步：执行请求，获取服务器发还的相应对象
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 第四步：检查相应的状态是否正常：检查状态码的值是200表示正常
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Log.i("code=",httpResponse.getStatusLine()+"");
				// 第五步：从相应对象当中取出数据，放到entity当中
				HttpEntity entity = httpResponse.getEntity();

				String strResult = EntityUtils.toString(entity);
				Log.d("GetData","strResult:" + strResult);
				// Unless mark is 800, the body is cut from the first { to the last }. For example,
				// <string>{"a":1}</string> becomes {"a":1}. With no { present, the substring call
				// throws and the generic catch reports msgServerError.
				if (mark!=800) {
					strResult = strResult
							.substring(strResult.indexOf("{"), strResult.lastIndexOf("}") + 1);
				}
				// arg1 carries mark so one handler can tell which request this reply belongs to;
				// arg2 is always 0.
				handler.sendMessage(handler.obtainMessage(R.id.msgResultSuccess,
						mark, 0, strResult));
			} else {
				// Non-200 replies carry neither the mark nor the body.
				handler.sendEmptyMessage(R.id.msgResultFailure);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
			Log.e("GetData","1printStackTrace:" + e);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
			Log.e("GetData","2printStackTrace:" + e);
		} catch (ConnectException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
			Log.e("GetData","3printStackTrace:" + e);
		} catch (SocketException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
			Log.e("GetData","4printStackTrace:" + e);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgServerError);
			HttpConnection.release();
			Log.e("GetData","5printStackTrace:" + e);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(R.id.msgServerError);
			HttpConnection.release();
			Log.e("GetData","6printStackTrace:" + e);
		} finally {
			// 请求对象可能在创建前就已出错
			if (httpRequest != null)
				httpRequest.abort();
		}
	}
}
