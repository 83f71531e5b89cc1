package com.zalvevia.qrcodecheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalvevia.qrcodecheck.R;

/**
 * 上拉加载更多的ListView: when a scroll comes to rest on the last row and no load is running, it
 * shows its footer and asks its listener for more.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private View mFooter;
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoading = false;

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * 加载完成: hides the footer and ends the load.
	 */
	public void onLoadMoreComplete() {
		removeFooterView(mFooter);
		mIsLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !mIsLoading && mOnLoadMoreListener != null
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			mIsLoading = true;
			addFooterView(mFooter);
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
