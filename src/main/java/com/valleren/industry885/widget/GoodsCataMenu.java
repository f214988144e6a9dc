/*
 * A category filter menu. parse builds catas with a made-up first entry, code "0" and name "全部分类",
 * then adds one GoodsCata per element of the array under getListKey. The same list order backs
 * both the shown names and onSelected, so position 0 always means the all-categories entry.
 */
package com.valleren.industry885.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.model.GoodsCata;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类筛选菜单：商品一级分类，第一项"全部分类"(代码"0")。
 * 子类可重写loadItems和getListKey改为别的分类接口
 */
public class GoodsCataMenu extends FilterMenu {

	public interface OnCataSelectedListener {
		void onCataSelected(GoodsCata cata);
	}

	private ArrayList<GoodsCata> catas;
	private OnCataSelectedListener listener;

	public GoodsCataMenu(Activity context, TextView label, View darkBg) {
		super(context, label, darkBg);
	}

	public void setOnCataSelectedListener(OnCataSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void loadItems(RequestListener listener) {
		api.getGoodsCata(100, -1, 0, listener);
	}

	/** 回复中分类数组的键 */
	protected String getListKey() {
		return "goodsCataList";
	}

	@Override
	protected ArrayList<String> parse(JSONObject result) throws JSONException {
		GoodsCata all = new GoodsCata();
		all.setCataCode("0");
		all.setCataName("全部分类");
		catas = new ArrayList<GoodsCata>();
		catas.add(all);
		// 没有分类时为"none"
		JSONArray array = result.optJSONArray(getListKey());
		// A missing or non-array value leaves only the all-categories entry, so a reply without
		// the key gives a single row.
		for (int i = 0; array != null && i < array.length(); i++) {
			catas.add(new GoodsCata(array.getJSONObject(i)));
		}
		ArrayList<String> names = new ArrayList<String>();
		for (GoodsCata cata : catas) {
			names.add(cata.getCataName());
		}
		return names;
	}

	@Override
	protected void onSelected(int position) {
		// catas is filled by parse before any row exists, but listener must be set before a row is
		// tapped.
		listener.onCataSelected(catas.get(position));
	}
}
