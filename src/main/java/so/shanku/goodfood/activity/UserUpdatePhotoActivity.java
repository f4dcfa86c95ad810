/*
 * Lets the user replace their avatar. A three-button dialog offers camera or gallery: the camera
 * writes a full photo to a fixed file that is then sent to a crop screen, while the gallery picker
 * is asked to crop on its own. Both paths come back with request code 4 and a bitmap in the "data"
 * extra, which is shown, PNG-compressed, Base64-encoded and uploaded. On success the server's Msg
 * is shown as a toast.
 */
package so.shanku.goodfood.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.view.asyimgview.AsyImgView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetDataQueue;
import so.shanku.goodfood.util.getdata.ShowGetDataError;
import so.shanku.goodfood.view.CropImage;
import so.shanku.goodfood.view.WihteRoundCornersDialog;

/**
 * 用户头像上传
 * 
 * @todo 用户头像上传
 */
public class UserUpdatePhotoActivity extends AymActivity {
	/** 头像 */
	@ViewInject(id = R.id.u_p_u_aiv_uphoto)
	private AsyImgView aiv_uphoto;
	/** 选择上传方式 */
	@ViewInject(id = R.id.u_p_u_bt_select_photo, click = "selectPhoto")
	private Button bt_select_photo;
	/** 照镜头原图 */
	private File image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_photo_up);
		initActivityTitle(R.string.user_updata_pic, true);
		// msg1 carries the current avatar URL; without it the image view keeps its layout default.
		String userPic = getIntent().getStringExtra("msg1");
		if (userPic != null) {
			aiv_uphoto.setImgUrl(userPic);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from the camera, crop or gallery are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera wrote the photo to the image file through EXTRA_OUTPUT, so data is not
			// read here; image must still hold the file set before launching.
			case 0:
				// 拍照
				doCropPhoto(image);
				break;
			case 4:
				// 剪切后的图片
				try {
					// If the result has no "data" bitmap, photo is null and compress throws; the
					// catch below turns that into an error toast.
					Bitmap photo = data.getParcelableExtra("data");
					aiv_uphoto.setImageBitmap(photo);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality of 100 has no effect on the output.
					photo.compress(Bitmap.CompressFormat.PNG, 100, baos);

					// Base64.DEFAULT adds line breaks to the encoded text, and that text is sent
					// as is.
					String filetext = new String(Base64.encode(
							baos.toByteArray(), Base64.DEFAULT));
					System.out.println("filetext" + filetext);
					String fileType = "png";
					upLoadUserPic(filetext, fileType);
				} catch (Exception e) {
					toast.showToast(R.string.user_updata_pic_error);
					Log.e("Exception", e.getMessage(), e);
				}

				break;
			}
		}
	};

	public void selectPhoto(View v) {
		picture();
	}

	private static Uri imageUri;
	private File copyimage;
	private WihteRoundCornersDialog builder;

	public void picture() {
		// The dialog's numeric arguments are passed through unchanged; its button presses arrive
		// in callBackdialog.
		builder = new WihteRoundCornersDialog(this, R.style.MyDialogStyle, 3,
				callBackdialog, 1);
		builder.setMessagetext("请选择上传方式");
		builder.setButtonText("打开相机", "打开相册", "以后再说");
		builder.show();
	}

	private WihteRoundCornersDialog.DialogCallBack callBackdialog = new WihteRoundCornersDialog.DialogCallBack() {

		@Override
		public void bttonclick(int index, int what) {
			// index is the button pressed, in the order of the labels set above; buttons 1 and 2
			// launch the camera or gallery only when what is 1.
			switch (index) {
			case 1:
				if (what == 1) {
					Intent intent = new Intent();
					intent.setAction("android.media.action.IMAGE_CAPTURE");
					// Folder under the external storage root, created if missing; the same file
					// name is reused, so each new photo overwrites the last.
					File file = new File(Environment
							.getExternalStorageDirectory() + "/MyPhoto");
					if (!file.exists()) {
						file.mkdirs();// 创建文件夹
					}
					image = new File(file, "myphoto.jpg");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(image));
					// Request code 0 sends the result to doCropPhoto in onActivityResult.
					startActivityForResult(intent, 0);
				} else if (what == 2) {
					builder.dismiss();
				}
				break;

			case 2:
				if (what == 1) {
					final Intent intent = getImageClipIntent();
					startActivityForResult(intent, 4);
				} else if (what == 2) {
					UserUpdatePhotoActivity.super.finish();
				}
				break;
			case 3:
				builder.dismiss();
				break;
			}
			// Dismisses after every press, so the dismiss calls in the branches above only repeat
			// it.
			builder.dismiss();
		}

		@Override
		public void bttonclick(int index) {

		}

	};

	/**
	 * 裁剪图片
	 */
	protected void doCropPhoto(File f) {
		try {
			Intent intent = CropImage.getCropImageIntent(Uri.fromFile(f));
			// Uses request code 4, so the cropped camera photo takes the same upload path as a
			// gallery pick.
			startActivityForResult(intent, 4);
		} catch (Exception e) {
			e.printStackTrace();
			toast.showToast(R.string.user_updata_pic_error);
		}
	}

	/**
	 * 剪切相册中的图片
	 * 
	 * @return
	 */
	public static Intent getImageClipIntent() {
		// These extras ask a gallery app that supports cropping for a square 200x200 crop,
		// returned as a bitmap in the "data" extra.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);

		return intent;
	}

	/**
	 * 上传头像
	 * 
	 * @param fileText
	 *            图片Base64字符串格式
	 * @param fileType
	 *            图片后缀格式
	 */
	private void upLoadUserPic(String fileText, String fileType) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userHeaderPic");
		params.put("userName", getMyApplication().getUserIdNoNull());
		params.put("headerPicContent", fileText);
		params.put("headerPicType", fileType);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdateUserHeaderPic");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isOkAndCodeIsNot1(
							UserUpdatePhotoActivity.this, entity.getInfo())) {
						toast.showToast(JsonParseHelper.getAttribute(entity
								.getInfo(), new String[] { "Msg" }));
					}
				} else {
					ShowGetDataError.showNetError(UserUpdatePhotoActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}
}
