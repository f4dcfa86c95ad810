/*
 * List adapter that, on top of the row binding done by SimpleAsyImgAdapter, can make one child
 * view of each row clickable and report the click with the row's position. The view id and the
 * listener come from the longer constructor. With the shorter one no listener is set, and rows
 * behave as the base adapter builds them.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;
import java.util.Map;

/**
 * 带单个控件点击的list适配器
 */
public class HasClickAdapter extends SimpleAsyImgAdapter
{
	private int resId;
	private ItemOneViewClickListener clickListener;

	public HasClickAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource)
	{
		super(context, data, resource, from, to, defaultImgResource);
	}

	public HasClickAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener clickListener)
	{
		super(context, data, resource, from, to, defaultImgResource);
		this.resId = resId;
		this.clickListener = clickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);
		if (clickListener != null)
		{
			// A new listener is set every time a row is built, so a recycled row reports its
			// current position, not the one it was first made for.
			v.findViewById(resId).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					clickListener.onClick(view, position);
				}
			});
		}
		return v;
	}

	public interface ItemOneViewClickListener
	{
		void onClick(View v, int position);
	}
}
