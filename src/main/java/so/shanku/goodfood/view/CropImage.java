/*
 * Builds the intent for the system crop screen on one image.
 */
package so.shanku.goodfood.view;

import android.content.Intent;
import android.net.Uri;

/**
 * 裁剪图片
 */
public class CropImage
{
	/** 系统裁剪，200x200，结果图片在"data"里返回 */
	public static Intent getCropImageIntent(Uri photoUri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect ratio of 1:1 keeps the crop square, matching the square 200 x 200 output.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}
}
