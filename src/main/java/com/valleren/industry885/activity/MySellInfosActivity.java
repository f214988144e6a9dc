/*
 * Shows the current member's supply listings through InfoListFragment<Goods>. The overrides give
 * the page config file, a default title, the "goodsList" response key, Goods construction, a
 * SellInfoAdapter, the getMyGoods request with the member id, item ids and the detail intent. A
 * create button opens CreateSupplyInfo, and the two returned broadcast actions are the ones given
 * for reloading.
 */
package com.valleren.industry885.activity;

import android.content.Intent;

import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.adapter.BaseRowAdapter;
import com.valleren.industry885.adapter.SellInfoAdapter;
import com.valleren.industry885.model.Goods;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description: 我的供应，可发布、编辑
 */
public class MySellInfosActivity extends InfoListFragment<Goods> {

	@Override
	protected void initView() {
		super.initView();
		showCreateButton(CreateSupplyInfo.class);
	}

	@Override
	protected String getLayoutFile() {
		return "layout/SupplyLayout.xml";
	}

	@Override
	protected String getDefaultName() {
		return "我的供应";
	}

	@Override
	protected String getListKey() {
		return "goodsList";
	}

	@Override
	protected Goods newItem(JSONObject json) {
		return new Goods(json);
	}

	@Override
	protected BaseRowAdapter<Goods> newAdapter(ArrayList<Goods> data) {
		// rowNum is taken from the base class and passed to the adapter.
		return new SellInfoAdapter(context, data, rowNum);
	}

	@Override
	protected void getList(int number, int direct, int lastID, RequestListener listener) {
		api.getMyGoods(application.getMemberID() + "", number, direct, lastID, listener);
	}

	@Override
	protected long getItemId(Goods item) {
		return item.getId();
	}

	@Override
	protected Intent getDetailIntent(Goods item) {
		Intent intent = new Intent(context, SellInfoActivity.class);
		intent.putExtra("good", item);
		// The detail opens with isMyself true, marking the viewer as the owner of the listing.
		intent.putExtra("isMyself", true);
		return intent;
	}

	@Override
	protected String[] getReloadActions() {
		// The actions for a created and for a modified supply listing.
		return new String[] { "com.valleren.action.createsellInfoAction",
				"com.valleren.action.modifySellInfoAction" };
	}
}
