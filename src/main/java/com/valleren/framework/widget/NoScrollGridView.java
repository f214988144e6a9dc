/*
 * Full-height grid built in code, with its column count fixed when it is created.
 */
package com.valleren.framework.widget;

import android.content.Context;

/**
 * 指定列数的全高GridView
 */
public class NoScrollGridView extends MyNoScrollGridView {

	public NoScrollGridView(Context context, int numColumns) {
		super(context);
		setNumColumns(numColumns);
	}
}
