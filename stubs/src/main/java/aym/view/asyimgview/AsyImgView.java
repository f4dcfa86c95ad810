package aym.view.asyimgview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the aym library's network image view: an ImageView whose setImgUrl loads the
 * picture on a worker thread (BitmapFactory) and shows it on the main thread.
 */
public class AsyImgView extends ImageView {

	/** The URL each view waits for, so a recycled view only shows its latest picture (main thread). */
	private static final Map<ImageView, String> waiting = new WeakHashMap<ImageView, String>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public AsyImgView(Context context) {
		super(context);
	}

	public AsyImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImgUrl(String url) {
		loadImgUrl(this, url);
	}

	/** Loads url into any ImageView; call on the main thread. An empty url loads nothing. */
	public static void loadImgUrl(final ImageView view, final String url) {
		waiting.remove(view);
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = AsyImgConfig.cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		waiting.put(view, url);
		AsyImgConfig.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					android.util.Log.e("AsyImgView", "load " + url + ": " + e);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null && url.equals(waiting.get(view))) {
							waiting.remove(view);
							if (AsyImgConfig.isCache) {
								AsyImgConfig.cache.put(url, result);
							}
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
