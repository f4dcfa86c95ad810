package aym.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the aym library's paged list: a ListView with a load-more footer. Pages count from
 * 1: the current page is worked out from the rows the adapter holds (0 with no adapter), so
 * getNextPage() is what to request next. When the last row shows (or the footer is clicked) the
 * listener's loadMore runs; the load ends when the adapter is set or notifies a change, or on
 * loadDataError(). A page with fewer rows than the page size ends the paging.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private View loadMoreView;
	private boolean autoLoadMore;
	private OnLoadMoreDataListener onLoadMoreDataListener;
	private ListAdapter dataAdapter;
	private int pageSize = 10;
	private boolean isLoading;
	private boolean hasMore = true;
	private boolean isError;
	private int countBeforeLoad;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (isLoading) {
				isLoading = false;
				hasMore = isFullPage(dataAdapter.getCount() - countBeforeLoad);
				updateLoadMoreView();
				if (onLoadMoreDataListener != null) {
					onLoadMoreDataListener.loadMoreFinish(loadMoreView);
				}
			}
		}
	};

	public LoadMoreListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setLoadMoreView(View view) {
		loadMoreView = view;
		addFooterView(view, null, false);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isError = false;
				loadMore();
			}
		});
		updateLoadMoreView();
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setOnLoadMoreDataListener(OnLoadMoreDataListener onLoadMoreDataListener) {
		this.onLoadMoreDataListener = onLoadMoreDataListener;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Pages are always derived from the row count; this sets the rows per page used for it. */
	public void openAutoCorrectCurrentPage(int pageSize) {
		this.pageSize = pageSize;
	}

	/** The number of pages the adapter holds: 0 before the first page arrives. */
	public int getCurrentPage() {
		if (dataAdapter == null) {
			return 0;
		}
		int count = dataAdapter.getCount();
		if (pageSize <= 0) {
			return count > 0 ? 1 : 0;
		}
		return (count + pageSize - 1) / pageSize;
	}

	public int getNextPage() {
		return getCurrentPage() + 1;
	}

	/** The last load failed: stop loading until the footer is clicked or a new adapter is set. */
	public void loadDataError() {
		isLoading = false;
		isError = true;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (dataAdapter != null) {
			dataAdapter.unregisterDataSetObserver(observer);
		}
		dataAdapter = adapter;
		isLoading = false;
		isError = false;
		hasMore = adapter == null || isFullPage(adapter.getCount());
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		super.setAdapter(adapter);
		updateLoadMoreView();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (autoLoadMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			post(new Runnable() {
				@Override
				public void run() {
					loadMore();
				}
			});
		}
	}

	private void loadMore() {
		if (onLoadMoreDataListener != null && dataAdapter != null && hasMore && !isLoading && !isError) {
			isLoading = true;
			countBeforeLoad = dataAdapter.getCount();
			onLoadMoreDataListener.loadMore(loadMoreView);
		}
	}

	private boolean isFullPage(int rows) {
		return pageSize > 0 ? rows >= pageSize : rows > 0;
	}

	private void updateLoadMoreView() {
		if (loadMoreView != null) {
			loadMoreView.setVisibility(dataAdapter != null && hasMore ? VISIBLE : GONE);
		}
	}

	public interface OnLoadMoreDataListener {
		void loadMore(View view);

		void loadMoreFinish(View view);
	}
}
