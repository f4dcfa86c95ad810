/*
 * Row of five star images that shows a rating. setStartNum fills the first startNum stars with
 * checkedRes and the rest with noCheckedRes. setbigStar swaps both images and redraws the current
 * count. setOpenChange lets each tapped star set the rating to its own 1-based number.
 */
package so.shanku.goodfood.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import so.shanku.goodfood.R;

/**
 * 评价的星星
 */
public class LayoutProductCommentStartView extends LinearLayout
{
	private ImageView[] iv_starts;
	private int startNum;
	private int checkedRes = R.drawable.layout_product_comment_startview_start_checked;
	private int noCheckedRes = R.drawable.layout_product_comment_startview_start_nochecked;

	public LayoutProductCommentStartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_product_comment_start, this);
		iv_starts = new ImageView[] { (ImageView) findViewById(R.id.l_p_c_s_iv_1), (ImageView) findViewById(R.id.l_p_c_s_iv_2),
				(ImageView) findViewById(R.id.l_p_c_s_iv_3), (ImageView) findViewById(R.id.l_p_c_s_iv_4),
				(ImageView) findViewById(R.id.l_p_c_s_iv_5) };
		// Starts with all five stars empty.
		setStartNum(0);
	}

	/** 大星星 */
	public void setbigStar()
	{
		checkedRes = R.drawable.big_red_star;
		noCheckedRes = R.drawable.big_gray_star;
		setStartNum(startNum);
	}

	public void setStartNum(int startNum)
	{
		this.startNum = startNum;
		for (int i = 0; i < iv_starts.length; i++)
		{
			// For example, startNum 3 fills indexes 0 to 2; values above 5 fill all stars and 0 or
			// below fill none, while getStartNum still returns the value given.
			iv_starts[i].setImageResource(i < startNum ? checkedRes : noCheckedRes);
		}
	}

	/** 点星星可以修改星数 */
	public void setOpenChange(boolean openChange)
	{
		for (int i = 0; i < iv_starts.length; i++)
		{
			// Each star needs its own final copy for the listener; star i sets i + 1, so tapping
			// the first star sets 1.
			final int num = i + 1;
			// Passing false removes the listeners and clickability, leaving the stars
			// display-only.
			iv_starts[i].setOnClickListener(openChange ? new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setStartNum(num);
				}
			} : null);
			iv_starts[i].setClickable(openChange);
		}
	}

	public int getStartNum()
	{
		return startNum;
	}
}
