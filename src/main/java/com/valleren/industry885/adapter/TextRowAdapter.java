/*
 * Shows plain text rows from String arrays of title, info and time; each array needs at least
 * three entries, or bind throws.
 */
package com.valleren.industry885.adapter;

import android.content.Context;
import android.view.View;

import com.valleren.industry885.R;

import java.util.ArrayList;

/**
 * 文字列表：每行{标题, 说明, 时间}
 */
public class TextRowAdapter extends BaseRowAdapter<String[]> {

	public TextRowAdapter(Context context, ArrayList<String[]> rows) {
		super(context, rows, R.layout.ind_text_item);
	}

	@Override
	protected void bind(View row, String[] texts) {
		text(row, R.id.item_title).setText(texts[0]);
		text(row, R.id.item_info).setText(texts[1]);
		text(row, R.id.item_time).setText(texts[2]);
	}
}
