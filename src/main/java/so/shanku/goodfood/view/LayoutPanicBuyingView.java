/*
 * Countdown view that shows the remaining seconds as hours, minutes and seconds. It ticks once a
 * second on the view's own message queue until it reaches zero.
 */
package so.shanku.goodfood.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.shanku.goodfood.R;

/**
 * 抢购倒计时：时、分、秒
 */
public class LayoutPanicBuyingView extends LinearLayout
{
	private TextView tv_shi, tv_fen, tv_miao;
	/** 剩余秒数 */
	private int time;

	public LayoutPanicBuyingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_panic_buying_product, this);
		tv_shi = (TextView) findViewById(R.id.lpbp_tv_qinggou_shi);
		tv_fen = (TextView) findViewById(R.id.lpbp_tv_qinggou_fen);
		tv_miao = (TextView) findViewById(R.id.lpbp_tv_qinggou_miao);
	}

	public void setTime(int time)
	{
		this.time = time;
		// Removing the pending tick first keeps a single countdown running when setTime is called
		// again.
		removeCallbacks(countDown);
		countDown.run();
	}

	private Runnable countDown = new Runnable()
	{
		@Override
		public void run()
		{
			// For example, time 3725 shows 01 02 05: 3725 / 3600 = 1, 3725 % 3600 / 60 = 2 and
			// 3725 % 60 = 5; hours do not wrap at 24.
			tv_shi.setText(String.format("%02d", time / 3600));
			tv_fen.setText(String.format("%02d", time % 3600 / 60));
			tv_miao.setText(String.format("%02d", time % 60));
			// Zero is drawn and then no further tick is posted; a negative time is drawn once and
			// not counted.
			if (time > 0)
			{
				time--;
				postDelayed(this, 1000);
			}
		}
	};
}
