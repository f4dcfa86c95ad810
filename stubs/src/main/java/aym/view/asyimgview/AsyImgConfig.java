package aym.view.asyimgview;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the aym library's image-loading settings: whether loaded pictures are kept in
 * memory, and how many worker threads load them.
 */
public class AsyImgConfig {

	static boolean isCache;
	static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
	static ExecutorService executor;

	public static void init(boolean isCache, int threadCount) {
		AsyImgConfig.isCache = isCache;
		if (executor != null) {
			executor.shutdown();
		}
		executor = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "AsyImg");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	static void execute(Runnable runnable) {
		if (executor == null) {
			init(false, 3);
		}
		executor.execute(runnable);
	}
}
