/*
 * Places a two-column PLA_AdapterView as the body of a pull scroll container and adapts the
 * container's API to list-style calls. Refresh and load-more gestures from the container reach the
 * caller's IXListViewListener. The header and footer fields inherited from the container handle
 * refresh time and loading state. Item click positions are shifted up by one before they reach the
 * caller.
 */
package com.valleren.framework.widget.multicolumnlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

import com.valleren.framework.widget.PullScrollView;

/**
 * 两列瀑布流列表，带下拉刷新和"查看更多"；
 * 点击回调中第0位是刷新头部，条目从1开始
 */
public class MultiColumnXListView extends PullScrollView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private PLA_AdapterView<BaseAdapter> grid;

	public MultiColumnXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		grid = new PLA_AdapterView<BaseAdapter>(context);
		addBodyView(grid);
	}

	/** cachePath为列表缓存文件，其修改时间作为最后更新时间 */
	public void setAdapter(BaseAdapter adapter, String cachePath) {
		header.setCachePath(cachePath);
		grid.setAdapter(adapter);
	}

	/**
	 * For example, grid position 0 arrives at the caller as 1, and position 5 as 6.
	 */
	public void setOnItemClickListener(final PLA_AdapterView.OnItemClickListener l) {
		grid.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// 加上刷新头部占的一位
				l.onItemClick(parent, view, position + 1, id);
			}
		});
	}

	/**
	 * Each call replaces the container's pull listener with one that forwards both gestures to l.
	 */
	public void setXListViewListener(final IXListViewListener l) {
		setOnPullListener(new OnPullListener() {
			@Override
			public void refresh() {
				l.onRefresh();
			}

			@Override
			public void loadMore() {
				l.onLoadMore();
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		footer.setLoadEnable(enable);
	}

	public void setRefreshTime() {
		header.setRefreshTime();
	}

	public void stopRefresh() {
		header.stopRefresh();
	}

	public void stopLoadMore() {
		footer.stopLoading();
	}
}
