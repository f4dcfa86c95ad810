/*
 * Extends the library list view so that it configures itself on the first setAdapter call: it
 * hides the scroll bars and clears the background. If a LoadMoreDataListener is already set at
 * that point, it also attaches a load-more footer with automatic loading. Load-more events from
 * the library are forwarded to that listener. The page size is fixed to Confing.PageSize, whatever
 * value callers pass.
 */
package so.shanku.goodfood.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import aym.view.listview.LoadMoreListView;

import so.shanku.goodfood.R;
import so.shanku.goodfood.util.Confing;

public class MyLoadMoreListView extends LoadMoreListView implements LoadMoreListView.OnLoadMoreDataListener
{
	private Context context;
	/**
	 * Makes init run only once. A listener set after the first setAdapter never gets the footer or
	 * automatic loading.
	 */
	private boolean isInited;
	private LoadMoreDataListener loadMoreDataListener;

	public MyLoadMoreListView(Context context)
	{
		super(context);
		this.context = context;
	}

	public MyLoadMoreListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MyLoadMoreListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Setup happens here rather than in the constructors, so a listener set between construction
	 * and the first setAdapter is seen.
	 */
	private void init()
	{
		if (!isInited)
		{
			if (loadMoreDataListener != null)
			{
				setLoadMoreView(LayoutInflater.from(context).inflate(R.layout.layout_loadmore, null));
				setAutoLoadMore(true);
				setOnLoadMoreDataListener(this);
			}
			setHorizontalScrollBarEnabled(false);
			setVerticalScrollBarEnabled(false);
			setBackgroundDrawable(null);
			isInited = true;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		init();
		super.setAdapter(adapter);
	}

	@Override
	public void loadMore(View view)
	{
		// Does nothing when no listener is set.
		if (loadMoreDataListener != null)
		{
			loadMoreDataListener.loadMore();
		}
	}

	@Override
	public void loadMoreFinish(View view)
	{

	}

	public void setLoadMoreDataListener(LoadMoreDataListener loadMoreDataListener)
	{
		this.loadMoreDataListener = loadMoreDataListener;
	}

	@Override
	public void setPageSize(int pageSize)
	{
		// The argument is ignored and the shared Confing.PageSize is always passed up.
		// openAutoCorrectCurrentPage below does the same.
		super.setPageSize(Confing.PageSize);
	}

	@Override
	public void openAutoCorrectCurrentPage(int pageSize)
	{
		super.openAutoCorrectCurrentPage(Confing.PageSize);
	}

	public interface LoadMoreDataListener
	{
		/**
		 * 加载更多数据的方法
		 */
		public void loadMore();
	}
}
