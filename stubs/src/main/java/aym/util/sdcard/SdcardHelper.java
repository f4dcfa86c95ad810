package aym.util.sdcard;

import android.os.Environment;

/**
 * Stand-in for the aym library's sdcard helper: tells whether external storage is mounted.
 */
public class SdcardHelper {

	public boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
