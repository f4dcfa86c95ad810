package aym.util.getservicesdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the aym library's request runner: sends a GetServicesDataQueue over HTTP
 * (HttpURLConnection, form fields UTF-8 encoded) on a worker thread and hands it to its callback
 * on the main looper.
 */
public class GetServicesDataUtil {

	private Handler handler;

	public GetServicesDataUtil(Context context) {
		handler = new Handler(Looper.getMainLooper());
	}

	public void getData(final GetServicesDataQueue queue) {
		new Thread() {
			@Override
			public void run() {
				try {
					String body = encode(queue.params);
					String url = queue.ip + queue.actionName;
					if (queue.isGet && body.length() > 0) {
						url = url + "?" + body;
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (!queue.isGet) {
							conn.setRequestMethod("POST");
							conn.setDoOutput(true);
							conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
							OutputStream out = conn.getOutputStream();
							out.write(body.getBytes("UTF-8"));
							out.close();
						}
						queue.ok = conn.getResponseCode() == 200;
						if (queue.ok) {
							queue.info = read(conn.getInputStream());
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					queue.ok = false;
					queue.info = null;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (queue.callBack != null) {
							queue.callBack.onLoaded(queue);
						}
					}
				});
			}
		}.start();
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public interface IGetServicesDataCallBack {
		void onLoaded(GetServicesDataQueue entity);
	}
}
