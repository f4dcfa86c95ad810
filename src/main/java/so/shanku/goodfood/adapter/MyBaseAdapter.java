/*
 * Abstract base for list adapters that inflate their own rows through mInflater. It answers
 * getItem from the given list and uses the position as the item id, leaving getCount and getView
 * to subclasses.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 自己加载布局的list适配器的基类
 */
public abstract class MyBaseAdapter extends BaseAdapter
{
	protected LayoutInflater mInflater;
	/**
	 * Set only by the constructors that take a list; with the context-only constructor, a subclass
	 * must supply its own getItem.
	 */
	private List<? extends Map<String, ?>> datas;

	public MyBaseAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}

	public MyBaseAdapter(Context context, List<? extends Map<String, ?>> datas)
	{
		this(context);
		this.datas = datas;
	}

	public MyBaseAdapter(Context context, List<? extends Map<String, ?>> datas, boolean useDatafrom)
	{
		this(context, datas);
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
