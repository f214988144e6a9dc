/*
 * Holds the list and a display cap for list adapters, and reuses recycled rows. getView inflates a
 * row only when none is recycled, then calls the subclass's bind(). bind() looks up child views
 * through find(), which caches them per row in a SparseArray stored as the row's tag, so each id
 * is searched once per row.
 */
package com.valleren.industry885.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.IndustryApplication;

import java.util.ArrayList;

/**
 * 列表适配器的公共部分：数据、显示的条数（不超过数据条数）、行的复用；子类只填一行
 */
public abstract class BaseRowAdapter<T> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> data;
	private int layout;
	private int count; // 显示的条数，不超过数据条数

	public BaseRowAdapter(Context context, ArrayList<T> data, int layout, int count) {
		this.context = context;
		this.data = data;
		this.layout = layout;
		this.count = count;
	}

	/** 显示全部数据 */
	public BaseRowAdapter(Context context, ArrayList<T> data, int layout) {
		// With MAX_VALUE, the min in getCount always takes the data size.
		this(context, data, layout, Integer.MAX_VALUE);
	}

	/** 显示的行数 */
	public void setCount(int count) {
		// The new count takes effect at the next getCount. Callers still call notifyDataSetChanged
		// for the list to redraw.
		this.count = count;
	}

	/**
	 * data must stay non-null, because getCount reads its size.
	 */
	public void setData(ArrayList<T> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// For example, count 5 with 12 items shows 5 rows, and count 5 with 3 items shows 3.
		return Math.min(count, data.size());
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows come from newRow, so subclasses can change how a row is built.
			convertView = newRow(parent);
		}
		bind(convertView, getItem(position));
		return convertView;
	}

	/** 新建一行 */
	protected View newRow(ViewGroup parent) {
		// The row is inflated without a parent, so the root's layout params from the XML are not
		// applied.
		return LayoutInflater.from(context).inflate(layout, null);
	}

	/** 把一条数据填到行里 */
	protected abstract void bind(View row, T item);

	/** 行里的视图，查过一次后记在行的tag里 */
	@SuppressWarnings("unchecked")
	protected View find(View row, int id) {
		// The row's tag belongs to this cache. Anything else stored in the tag would make this
		// cast fail.
		SparseArray<View> views = (SparseArray<View>) row.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			row.setTag(views);
		}
		View view = views.get(id);
		// A null lookup result is not really cached, so a missing id is searched again on every
		// call.
		if (view == null) {
			view = row.findViewById(id);
			views.put(id, view);
		}
		return view;
	}

	protected TextView text(View row, int id) {
		return (TextView) find(row, id);
	}

	/** 行里的图片显示网络图片 */
	protected void image(View row, int id, String url) {
		// Every image uses the application's shared display options.
		ImageLoader.getInstance().displayImage(StrUtil.formatUrlHasHttp(url),
				(ImageView) find(row, id), IndustryApplication.getInstance().getOptions());
	}
}
