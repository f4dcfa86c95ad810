/*
 * Shows a web page in a LayoutProductInfoInfoShowView: either the address passed as msg2, with
 * msg1 as the title, or a built-in default page. The back button walks the page history first.
 * Once the history runs out, it closes the screen for a passed address or hides itself for the
 * default page. A two-finger touch listener turns changes in pinch distance into zoom steps, and
 * the web view is destroyed before the activity.
 */
package so.shanku.goodfood.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.MyActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.view.LayoutProductInfoInfoShowView;

public class ConsultingActivity extends MyActivity 
{
	@ViewInject(id=R.id.p_i_i_sv_consult)
	private LayoutProductInfoInfoShowView sv_consult;
	@ViewInject(click="btn_back",id=R.id.consult_btn_back)
	private ImageButton btn_back;
	@ViewInject(id=R.id.consult_txt_title)
	private TextView txt_title;
	private String url;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult);
		sv_consult.setIsLoading();
		// unregisterReceiver throws when the receiver is not registered, so any exception here is
		// ignored.
		try 
		{
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} 
		catch (Exception e) 
		{
			
		}
		url = getIntent().getStringExtra("msg2");
		if (url != null) 
		{
			btn_back.setVisibility(View.VISIBLE);
			txt_title.setText(getIntent().getStringExtra("msg1"));
			sv_consult.loadUrl(url);
		} 
		else 
		{
			String defaultUrl = "http://www.haosou.com/?src=zh";
			if (defaultUrl != null) 
			{
				sv_consult.loadUrl(defaultUrl);
				// On the default page the back button starts hidden and is shown only while clicks
				// in the page leave history to go back to.
				sv_consult.setWebViewClickCallBack(new LayoutProductInfoInfoShowView.WebViewClickCallBack() {
					
					@Override
					public void WebClick() {
						if (sv_consult.canGoBack()) 
						{
							btn_back.setVisibility(View.VISIBLE);
						}else{
							btn_back.setVisibility(View.GONE);
						}
					}
				});
				
			}
		}
	}
	public void btn_back(View v)
	{
		if (sv_consult.canGoBack()) 
		{
			sv_consult.goBack();
		} 
		else 
		{
			if (url != null) 
			{
				finish();
			}else{
				btn_back.setVisibility(View.GONE);			}

		}
	}

	/**
	 * Pinch state holds the last two finger positions, set to -1 after the fingers lift; before
	 * the first two-finger press they hold the Java default of 0.
	 */
	View.OnTouchListener wvTouchListener = new View.OnTouchListener()
	{
		/* 原先旧的点位置 */
		private float OldX1;
		private float OldY1;
		private float OldX2;
		private float OldY2;
		/* 更新过后，新的点位置 */
		private float NewX1;
		private float NewX2;
		private float NewY1;
		private float NewY2;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{

			// Records both finger positions when the second finger goes down.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				/**
				 * 第二个手指按下屏幕
				 */
				if (event.getPointerCount() == 2)
				{
					OldX1 = event.getX(0);
					OldY1 = event.getY(0);

					OldX2 = event.getX(1);
					OldY2 = event.getY(1);
				}

				break;
			case MotionEvent.ACTION_MOVE:
				/**
				 * 手指在移动
				 */
				if (event.getPointerCount() == 2)
				{
					if (OldX1 != -1 || OldX2 != -1)
					{

						NewX1 = event.getX(0);
						NewY1 = event.getY(0);
						NewX2 = event.getX(1);
						NewY2 = event.getY(1);

						float disOld = (float) Math.sqrt(Math.pow(OldX2 - OldX1, 2) + Math.pow(OldY2 - OldY1, 2));
						float disNew = (float) Math.sqrt(Math.pow(NewX2 - NewX1, 2) + Math.pow(NewY2 - NewY1, 2));

						Log.i("onTouch", "disOld=" + disOld + "|disNew=" + disNew);

						// A change of at least 25 in finger distance zooms one step: an old
						// distance of 100 and a new one of 70 differ by 30, so zoomOut runs. The
						// new points then become the old ones, so a long pinch zooms once for each
						// further 25 of movement.
						if (disOld - disNew >= 25)
						{
							sv_consult.zoomOut();
							Log.i("onTouch", "zoomOut");
						}
						else if (disNew - disOld >= 25)
						{
							sv_consult.zoomIn();
							Log.i("onTouch", "zoomIn");
						}

						OldX1 = NewX1;
						OldX2 = NewX2;
						OldY1 = NewY1;
						OldY2 = NewY2;

					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (event.getPointerCount() < 2)
				{
					OldX1 = -1;
					OldY1 = -1;
					OldX2 = -1;
					OldY2 = -1;
				}
				break;
			}
			// Every event is consumed by returning true.
			return true;
		}
	};
	
	@Override
	protected void onDestroy() 
	{
		if(sv_consult!=null)
		{
			sv_consult.destroy();
		}
		super.onDestroy();
	}
}
