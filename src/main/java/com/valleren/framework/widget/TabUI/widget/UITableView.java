/*
 * Builds a vertical table from BasicItem objects: callers add items, then call commit to inflate
 * every row, with one-pixel divider views between rows. Clicks on clickable rows report the row's
 * index in the item list to the single ClickListener. setNewPoint and changeBasicItem edit an item
 * and then rebuild all views through commit, so the views match the items only after a commit.
 */
package com.valleren.framework.widget.TabUI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.framework.R;
import com.valleren.framework.widget.TabUI.model.BasicItem;

import java.util.ArrayList;

/**
 * 分组表格：按加入顺序排列的行，点击时回调行号
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private ArrayList<BasicItem> items = new ArrayList<BasicItem>();
	private ClickListener listener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// A background set through XML attributes is kept; white is only the fallback.
		if (getBackground() == null) {
			setBackgroundResource(R.color.f_white);
		}
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Only stores the item; nothing is shown until commit runs.
	 */
	public void addBasicItem(BasicItem item) {
		items.add(item);
	}

	/**
	 * 生成各行，行之间加分隔线
	 */
	public void commit() {
		// Clears the old rows and dividers so that repeated commits don't stack copies.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < items.size(); i++) {
			// Dividers go before every row except the first, so n rows get n-1 dividers; for
			// example, 3 rows give 2 lines.
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundResource(R.color.f_divider);
				addView(line, LayoutParams.MATCH_PARENT, 1);
			}
			addView(createRow(inflater, i));
		}
	}

	private View createRow(LayoutInflater inflater, final int index) {
		BasicItem item = items.get(index);
		View row = inflater.inflate(R.layout.f_table_row, this, false);
		ImageView icon = (ImageView) row.findViewById(R.id.f_row_icon);
		// The icon is made visible only when a drawable id is set; otherwise the layout's own
		// visibility stays.
		if (item.getDrawable() != 0) {
			icon.setImageResource(item.getDrawable());
			icon.setVisibility(VISIBLE);
		}
		TextView title = (TextView) row.findViewById(R.id.f_row_title);
		title.setText(item.getTitle());
		row.findViewById(R.id.f_row_new).setVisibility(item.isShowNewPoint() ? VISIBLE : GONE);
		row.findViewById(R.id.f_row_arrow).setVisibility(item.isShowArrow() ? VISIBLE : GONE);
		if (item.isClickable()) {
			OnClickListener l = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so a listener set after commit still
					// receives clicks.
					if (listener != null) {
						listener.onClick(index);
					}
				}
			};
			// 整行和标题都可点
			row.setOnClickListener(l);
			title.setOnClickListener(l);
		}
		return row;
	}

	public void showNewPoint(int index) {
		setNewPoint(index, true);
	}

	public void closeNewPoint(int index) {
		setNewPoint(index, false);
	}

	private void setNewPoint(int index, boolean show) {
		// 行还没加入时不处理
		if (index < items.size()) {
			items.get(index).setShowNewPoint(show);
			commit();
		}
	}

	public void changeBasicItem(int index, String title, boolean clickable) {
		// Keeps the item's current drawable; items.get throws for an index that was never added.
		changeBasicItem(index, title, clickable, items.get(index).getDrawable());
	}

	public void changeBasicItem(int index, String title, boolean clickable, int drawable) {
		BasicItem item = items.get(index);
		item.setTitle(title);
		item.setClickable(clickable);
		item.setDrawable(drawable);
		commit();
	}
}
