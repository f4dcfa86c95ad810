/*
 * Shows a product's detail page. It reads the name, id and price from the intent extras and puts
 * the price and id number into header text. It then loads the server's product detail page for
 * that id into sv_info, which onDestroy destroys before the activity finishes. A touch listener
 * turns two-finger pinches into zoomIn and zoomOut calls on the same view.
 */
package so.shanku.goodfood.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import aym.util.log.Log;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;
import so.shanku.goodfood.util.getdata.GetDataConfing;
import so.shanku.goodfood.view.LayoutProductInfoInfoShowView;

public class ProductInfoInfoActivity extends AymActivity {
	private String pruductName;
	private String pruductId;
	private String pruductPrice;

	@ViewInject(id = R.id.p_i_i_tv_proPrice)
	private TextView tv_proPrice;
	@ViewInject(id = R.id.p_i_i_tv_proNO)
	private TextView tv_proNO;
	@ViewInject(id = R.id.p_i_i_sv_info)
	private LayoutProductInfoInfoShowView sv_info;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info_info);
		Intent intent = getIntent();
		pruductName = intent.getStringExtra("msg1");
		pruductId = intent.getStringExtra("msg2");
		pruductPrice = intent.getStringExtra("msg3");

		initActivityTitle(pruductName, true);

		tv_proPrice.setText(pruductPrice);
		tv_proNO.setText(getString(R.string.product_info_info_proNO) + pruductId);

		// The page address is the configured server base plus ProductDetail.aspx with the product
		// id as proId.
		sv_info.loadUrl(GetDataConfing.ip + "/ProductDetail.aspx?proId=" + pruductId);

	}

	@Override
	protected void onDestroy() {
		// Destroys the detail view before super.onDestroy; the null check covers an injection that
		// never happened.
		if (sv_info != null) {
			sv_info.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Remembers the last two-finger positions between events; -1 in the old coordinates marks that
	 * no pinch is in progress.
	 */
	View.OnTouchListener wvTouchListener = new View.OnTouchListener() {
		private float OldX1, OldY1, OldX2, OldY2;
		private float NewX1, NewY1, NewX2, NewY2;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_POINTER_2_DOWN:// 双指按下事件
				if (event.getPointerCount() == 2) {
					OldX1 = event.getX(0);
					OldY1 = event.getY(0);
					OldX2 = event.getX(1);
					OldY2 = event.getY(1);
				}
				break;
			case MotionEvent.ACTION_UP: // 单指抬起清空坐标
				if (event.getPointerCount() < 2) {
					OldX1 = OldY1 = OldX2 = OldY2 = -1;
				}
				break;
			case MotionEvent.ACTION_MOVE:// 双指移动事件
				if (event.getPointerCount() == 2 && !(OldX1 == -1 && OldX2 == -1)) {
					// 计算缩放参数
					NewX1 = event.getX(0);
					NewY1 = event.getY(0);
					NewX2 = event.getX(1);
					NewY2 = event.getY(1);

					// Compares the finger distance before and after a move. For example, 100 px
					// apart shrinking to 70 px gives 30 ≥ 25, so zoomOut is called; changes under
					// 25 px do nothing.
					float spaceOld = (float) Math.sqrt(Math.pow(OldX2 - OldX1, 2) + Math.pow(OldY2 - OldY1, 2));
					float spaceNew = (float) Math.sqrt(Math.pow(NewX2 - NewX1, 2) + Math.pow(NewY2 - NewY1, 2));
					Log.i("onTouch", "disOld=" + spaceOld + "|disNew=" + spaceNew);

					if (spaceOld - spaceNew >= 25) {
						sv_info.zoomOut();
						Log.i("onTouch", "zoomOut");
					} else if (spaceNew - spaceOld >= 25) {
						sv_info.zoomIn();
						Log.i("onTouch", "zoomIn");
					}

					// Moves the baseline to the new positions, so each further 25 px of pinch
					// triggers another zoom step.
					OldX1 = NewX1;
					OldX2 = NewX2;
					OldY1 = NewY1;
					OldY2 = NewY2;
				}
				break;
			}
			// Returning true consumes every touch event passed to this listener.
			return true;
		}
	};
}
