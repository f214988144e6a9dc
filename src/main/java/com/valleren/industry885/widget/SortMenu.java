/*
 * A fixed three-item FilterMenu. loadItems answers at once with an empty JSON object, parse
 * ignores it and returns NAMES, and onSelected reports the row position as a string.
 */
package com.valleren.industry885.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valleren.framework.util.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 企业列表的排序菜单，排序方式是固定的，不用问服务器：
 * "0"默认排序（按入驻先后），"1"人气最高，"2"最新入驻
 */
public class SortMenu extends FilterMenu {

	public interface OnSortSelectedListener {
		void onSortSelected(String orderType);
	}

	private static final String[] NAMES = { "默认排序", "人气最高", "最新入驻" };
	private OnSortSelectedListener listener;

	public SortMenu(Activity context, TextView label, View darkBg) {
		super(context, label, darkBg);
	}

	public void setOnSortSelectedListener(OnSortSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void loadItems(RequestListener listener) {
		// This answers inside load with no network call, so FilterMenu's runOnUiThread step builds
		// the list from NAMES straight away.
		listener.onComplete("{}");
	}

	@Override
	protected ArrayList<String> parse(JSONObject result) {
		return new ArrayList<String>(Arrays.asList(NAMES));
	}

	@Override
	protected void onSelected(int position) {
		// The position maps straight to the code, so the third row gives "2".
		listener.onSortSelected("" + position);
	}
}
