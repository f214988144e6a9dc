/*
 * Lays out an adapter's views in two equal-width vertical columns, putting item i in column i % 2.
 * Every change the adapter reports through the registered observer rebuilds all item views in
 * fill. Each rebuild reuses the previous view at the same position as convertView and attaches a
 * click handler that reports the position and the adapter's item id.
 */
package com.valleren.framework.widget.multicolumnlist;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 两列瀑布流：adapter的条目按位置交替放入左右两列，每项保持自身高度
 */
public class PLA_AdapterView<T extends Adapter> extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private LinearLayout[] columns = new LinearLayout[2];
	private ArrayList<View> items = new ArrayList<View>();
	private T adapter;
	private OnItemClickListener listener;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public PLA_AdapterView(Context context) {
		super(context);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 makes the two columns split the width evenly.
			addView(columns[i], new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setAdapter(T adapter) {
		// Unregisters from the old adapter so that its changes stop triggering fill here.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	// 重新生成全部条目，已有的View作为convertView复用
	private void fill() {
		// Columns are cleared first so reused views are detached before being added again, because
		// adding a view that still has a parent throws.
		for (LinearLayout column : columns)
			column.removeAllViews();
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Example with five items: positions 0, 2 and 4 go into the left column, and 1 and 3
			// into the right.
			LinearLayout column = columns[i % columns.length];
			// Reuse is by position only: view i from the last fill is offered back as convertView
			// for item i.
			View view = adapter.getView(i, i < items.size() ? items.get(i) : null, column);
			final int position = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onItemClick(PLA_AdapterView.this, v, position,
								adapter.getItemId(position));
				}
			});
			column.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			views.add(view);
		}
		// Replacing the list drops views beyond the new count; for example, shrinking from 6 to 4
		// items keeps only the first four for reuse.
		items = views;
	}
}
