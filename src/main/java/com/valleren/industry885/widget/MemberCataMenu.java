/*
 * Reuses GoodsCataMenu's parsing and its all-categories first row, but picks the request by
 * CataType. MemberCata and MemberCataByChild fetch member categories, the second one under
 * childType, and GoodsSingle uses the inherited goods request. getListKey follows the same choice,
 * so only GoodsSingle reads the goods key and the two member types read memberCataList.
 */
package com.valleren.industry885.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valleren.framework.util.RequestListener;

/**
 * 企业列表的分类菜单：会员（行业）分类、某类下的会员分类，或商品一级分类
 */
public class MemberCataMenu extends GoodsCataMenu {

	public enum CataType {
		/** 全部会员分类 */
		MemberCata,
		/** 商品一级分类 */
		GoodsSingle,
		/** childType下的会员分类 */
		MemberCataByChild
	}

	private CataType type;
	private String childType;

	public MemberCataMenu(CataType type, String childType, Activity context, TextView label,
			View darkBg) {
		super(context, label, darkBg);
		this.type = type;
		this.childType = childType;
	}

	@Override
	protected void loadItems(RequestListener listener) {
		switch (type) {
		case MemberCata:
			api.getMemberCatas(listener);
			break;
		case MemberCataByChild:
			api.getMemberCataByChild(childType, listener);
			break;
		default:
			super.loadItems(listener);
			break;
		}
	}

	@Override
	protected String getListKey() {
		return type == CataType.GoodsSingle ? super.getListKey() : "memberCataList";
	}
}
