package com.valleren.industry885.activity;

import android.content.Intent;
import android.view.View;

import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.IndustryApplication;

/**
 * @Description: 我的求购，可发布、编辑
 */
public class MyBuyInfosActivity extends DemandListActivity {

	public MyBuyInfosActivity() {
		isMyself = true;
	}

	@Override
	protected void initView() {
		super.initView();
		util.showButton3("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ModifyBuyInfoActivity.class));
			}
		});
	}

	@Override
	protected void getList(int number, int direct, int lastID, RequestListener listener) {
		api.getMyBuyList(IndustryApplication.getInstance().getMemberID() + "", number, direct,
				lastID, listener);
	}
}
