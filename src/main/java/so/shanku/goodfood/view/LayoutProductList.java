/*
 * Inflates a bar of three sort tabs into this view and reports taps to an IFlushDataCallBack. Each
 * tab is a clickable row with an arrow image and a label. Each tab keeps its last direction as a
 * Boolean in its view tag, and ll_current_type records the tab tapped last. Tapping the current
 * tab again flips its direction, while switching to another tab reuses that tab's stored
 * direction. Every click first resets all three arrows and labels, then highlights only the tapped
 * tab. setCallBack must be called before any tab is tapped, because the click handler calls it
 * without a check.
 */
package so.shanku.goodfood.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.shanku.goodfood.R;

public class LayoutProductList extends LinearLayout
{
	private Context context;

	private LinearLayout ll_type1;
	private LinearLayout ll_type2;
	private LinearLayout ll_type3;
	private ImageView iv_type1;
	private ImageView iv_type2;
	private ImageView iv_type3;
	private TextView tv_type1;
	private TextView tv_type2;
	private TextView tv_type3;
	/**
	 * The tab tapped last. It starts as the first tab, so the very first tap on tab 1 flips its
	 * direction, while a first tap on tab 2 or 3 keeps false.
	 */
	private LinearLayout ll_current_type;

	private IFlushDataCallBack callBack;

	public void setCallBack(IFlushDataCallBack callBack)
	{
		this.callBack = callBack;
	}

	public LayoutProductList(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public LayoutProductList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public LayoutProductList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Inflates the layout with this view as its root, then finds the tabs and their parts. Every
	 * constructor calls it, so the views exist however the view is created.
	 */
	private void init()
	{
		LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lInflater.inflate(R.layout.layout_productlist_show, this);
		ll_type1 = (LinearLayout) findViewById(R.id.l_p_ll_type1);
		ll_type2 = (LinearLayout) findViewById(R.id.l_p_ll_type2);
		ll_type3 = (LinearLayout) findViewById(R.id.l_p_ll_type3);
		ll_type1.setOnClickListener(allClickListener);
		ll_type2.setOnClickListener(allClickListener);
		ll_type3.setOnClickListener(allClickListener);
		// The tag holds each tab's direction flag. Setting it to false up front means the Boolean
		// casts in onClick never meet a null tag.
		ll_type1.setTag(false);
		ll_type2.setTag(false);
		ll_type3.setTag(false);
		ll_current_type = ll_type1;
		iv_type1 = (ImageView) findViewById(R.id.l_p_iv_type1);
		iv_type2 = (ImageView) findViewById(R.id.l_p_iv_type2);
		iv_type3 = (ImageView) findViewById(R.id.l_p_iv_type3);
		tv_type1 = (TextView) findViewById(R.id.l_p_tv_type1);
		tv_type2 = (TextView) findViewById(R.id.l_p_tv_type2);
		tv_type3 = (TextView) findViewById(R.id.l_p_tv_type3);
	}

	/**
	 * One listener serves all three tabs and tells them apart by view id. The ids used in the
	 * switch must match the ones wired in init.
	 */
	private OnClickListener allClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Returns every tab to the neutral arrow and black text, so that only the tab handled
			// below ends up highlighted.
			iv_type1.setImageResource(R.drawable.product_list_arrow4);
			iv_type2.setImageResource(R.drawable.product_list_arrow4);
			iv_type3.setImageResource(R.drawable.product_list_arrow4);
			tv_type1.setTextColor(getResources().getColor(R.color.TextColorBlack));
			tv_type2.setTextColor(getResources().getColor(R.color.TextColorBlack));
			tv_type3.setTextColor(getResources().getColor(R.color.TextColorBlack));
			boolean is_sequence;
			switch (v.getId())
			{
			case R.id.l_p_ll_type1:
				is_sequence = (Boolean) v.getTag();
				// Example: tapping tab 2 while it is current with tag false gives fulshData(1,
				// true) and arrow4a. A later tap on tab 1 reuses tab 1's stored flag without
				// flipping it.
				if (ll_current_type.equals(v))
				{
					is_sequence = is_sequence ? false : true;
				}
				// The callback gets the direction that has just been decided, before the tag and
				// arrow are updated to match it.
				callBack.fulshData(0, is_sequence);
				v.setTag(is_sequence);
				ll_current_type = ll_type1;
				if (is_sequence)
				{
					iv_type1.setImageResource(R.drawable.product_list_arrow4a);
				} else
				{
					iv_type1.setImageResource(R.drawable.product_list_arrow3a);
				}
				tv_type1.setTextColor(getResources().getColor(R.color.textcolorred1));
				break;
			case R.id.l_p_ll_type2:
				is_sequence = (Boolean) v.getTag();
				if (ll_current_type.equals(v))
				{
					is_sequence = is_sequence ? false : true;
				}
				callBack.fulshData(1, is_sequence);
				v.setTag(is_sequence);
				ll_current_type = ll_type2;
				if (is_sequence)
				{
					iv_type2.setImageResource(R.drawable.product_list_arrow4a);
				} else
				{
					iv_type2.setImageResource(R.drawable.product_list_arrow3a);
				}
				tv_type2.setTextColor(getResources().getColor(R.color.textcolorred1));
				break;
			case R.id.l_p_ll_type3:
				is_sequence = (Boolean) v.getTag();
				if (ll_current_type.equals(v))
				{
					is_sequence = is_sequence ? false : true;
				}
				callBack.fulshData(2, is_sequence);
				v.setTag(is_sequence);
				ll_current_type = ll_type3;
				if (is_sequence)
				{
					iv_type3.setImageResource(R.drawable.product_list_arrow4a);
				} else
				{
					iv_type3.setImageResource(R.drawable.product_list_arrow3a);
				}
				tv_type3.setTextColor(getResources().getColor(R.color.textcolorred1));
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Implemented by the owner that reloads data. It is invoked on every tab tap, including repeat
	 * taps on the same tab.
	 */
	public interface IFlushDataCallBack
	{
		/**
		 * 刷新title中数据
		 * 
		 * @param position
		 *            0.第一个 1.第二个2.第三个
		 * @param is_sequence
		 *            是否是顺序
		 */
		public void fulshData(int position, boolean is_sequence);
	}
}
