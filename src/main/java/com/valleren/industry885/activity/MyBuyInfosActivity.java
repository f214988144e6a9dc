/*
 * Shows the current member's own buy requests, using DemandListActivity with isMyself set to true.
 * It adds a create button that opens ModifyBuyInfoActivity and fetches through getMyBuyList with
 * the member id.
 */
package com.valleren.industry885.activity;

import com.valleren.framework.util.RequestListener;

/**
 * @Description: 我的求购，可发布、编辑
 */
public class MyBuyInfosActivity extends DemandListActivity {

	public MyBuyInfosActivity() {
		// This is set in the constructor, so it is already true before any lifecycle code of the
		// base class runs.
		isMyself = true;
	}

	@Override
	protected void initView() {
		super.initView();
		showCreateButton(ModifyBuyInfoActivity.class);
	}

	@Override
	protected void getList(int number, int direct, int lastID, RequestListener listener) {
		api.getMyBuyList(application.getMemberID() + "", number, direct, lastID, listener);
	}
}
