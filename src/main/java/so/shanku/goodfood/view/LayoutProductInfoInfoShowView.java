/*
 * WebView with its own WebViewClient. It can show a progress dialog while each page loads and
 * calls an optional callback when each page finishes.
 */
package so.shanku.goodfood.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import so.shanku.goodfood.R;

/**
 * 显示网页，链接在本控件里打开
 */
public class LayoutProductInfoInfoShowView extends WebView
{
	private WebViewClickCallBack webViewClickCallBack;
	private ProgressDialog loadingDialog;

	public LayoutProductInfoInfoShowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// There is no dialog unless setIsLoading was called, and it must be called before
				// loading for the first page to show it.
				if (loadingDialog != null)
				{
					loadingDialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
				}
				if (webViewClickCallBack != null)
				{
					// WebClick is called after every finished page, including pages reached from
					// links.
					webViewClickCallBack.WebClick();
				}
			}
		});
	}

	/** 加载网页时显示加载提示 */
	public void setIsLoading()
	{
		loadingDialog = new ProgressDialog(getContext());
		loadingDialog.setMessage(getContext().getString(R.string.text_loadingdata));
	}

	public void setWebViewClickCallBack(WebViewClickCallBack webViewClickCallBack)
	{
		this.webViewClickCallBack = webViewClickCallBack;
	}

	public interface WebViewClickCallBack
	{
		void WebClick();
	}
}
