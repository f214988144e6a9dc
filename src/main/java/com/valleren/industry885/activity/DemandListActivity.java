/*
 * Shows the purchase requests of one category in the paged list of InfoListFragment. It supplies
 * the layout file, default title, "buyList" response key, BuyInfo parsing, adapter, and a
 * getBuyList request filtered by the "cataCode" argument. Tapping a row opens BuyInfoDetail, and
 * the list reloads on the two actions returned by getReloadActions.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.adapter.BaseRowAdapter;
import com.valleren.industry885.adapter.BuyInfoAdapter;
import com.valleren.industry885.model.BuyInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description: 某分类下的求购信息列表
 */
public class DemandListActivity extends InfoListFragment<BuyInfo> {

	/**
	 * Passed to BuyInfoDetail as the "isMyself" extra; false in this class.
	 */
	protected boolean isMyself = false; // 自己的求购，详情可编辑
	private String cataCode; // 求购分类代码

	@Override
	protected void initData(Bundle bundle) {
		// Must be set before super.initData, because initView then runs the first getList, which
		// sends cataCode.
		cataCode = bundle.getString("cataCode");
		super.initData(bundle);
	}

	@Override
	protected String getLayoutFile() {
		return "layout/DemandLayout.xml";
	}

	@Override
	protected String getDefaultName() {
		return "求购信息";
	}

	@Override
	protected String getListKey() {
		return "buyList";
	}

	@Override
	protected BuyInfo newItem(JSONObject json) {
		return new BuyInfo(json);
	}

	@Override
	protected BaseRowAdapter<BuyInfo> newAdapter(ArrayList<BuyInfo> data) {
		// rowNum is the page size of the base list.
		return new BuyInfoAdapter(context, data, rowNum);
	}

	@Override
	protected void getList(int number, int direct, int lastID, RequestListener listener) {
		api.getBuyList(cataCode, number, direct, lastID, listener);
	}

	@Override
	protected long getItemId(BuyInfo item) {
		// The base class uses the id of the last loaded item as lastID when fetching the next
		// page.
		return item.getId();
	}

	@Override
	protected Intent getDetailIntent(BuyInfo item) {
		Intent intent = new Intent(context, BuyInfoDetail.class);
		intent.putExtra("buyInfo", item);
		intent.putExtra("isMyself", isMyself);
		return intent;
	}

	@Override
	protected String[] getReloadActions() {
		return new String[] { "com.valleren.action.createbuysellAction",
				"com.valleren.action.modifybuysellAction" };
	}
}
