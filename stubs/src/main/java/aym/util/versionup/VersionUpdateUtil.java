package aym.util.versionup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the aym library's version updater: asks the server for the current version (the
 * reply goes to the callback with the installed version on the main thread) and downloads a new
 * package to a file on a worker thread.
 */
public class VersionUpdateUtil {

	private Context context;

	private VersionUpdateUtil(Context context) {
		this.context = context;
	}

	public static VersionUpdateUtil init(Context context) {
		return new VersionUpdateUtil(context);
	}

	public void doSelectVersion(String host, String actionName, Map<String, String> params, boolean isGet,
			final IVersionSelectedCallBack callBack) {
		GetServicesDataQueue queue = new GetServicesDataQueue(0, null, isGet, host, actionName, params,
				new GetServicesDataUtil.IGetServicesDataCallBack() {
					@Override
					public void onLoaded(GetServicesDataQueue entity) {
						if (!entity.isOk()) {
							callBack.netError(entity.getInfo());
							return;
						}
						try {
							PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
							callBack.isUpdate(entity.getInfo(), info.versionName, info.versionCode);
						} catch (PackageManager.NameNotFoundException e) {
							callBack.netError(e.toString());
						}
					}
				});
		new GetServicesDataUtil(context).getData(queue);
	}

	public void doUpdateVersion(final String url, final String savePath, String appName, int iconRes,
			boolean isShowNotification) {
		new Thread() {
			@Override
			public void run() {
				try {
					File file = new File(savePath);
					file.getParentFile().mkdirs();
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					android.util.Log.e("VersionUpdateUtil", "download " + url + ": " + e);
				}
			}
		}.start();
	}
}
