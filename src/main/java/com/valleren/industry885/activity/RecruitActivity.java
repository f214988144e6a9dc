/*
 * Shows the enterprise member's own recruiting posts by reusing JobListActivity with member-scoped
 * requests. isFromRec is set to true so detail pages allow editing, and a "发布" top bar button and
 * the empty prompt both open CreateRecruitInfoActivity. A receiver registered in onCreate reloads
 * the list when the createrecruit action arrives, and onDestroy unregisters it.
 */
package com.valleren.industry885.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.framework.util.RequestListener;

/**
 * 人才管理（企业会员）：本企业发布的招聘，可发布新招聘，点击进入详细页修改
 */
public class RecruitActivity extends JobListActivity {

	private SuccessReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 发布或修改招聘后重新加载
		receiver = new SuccessReceiver();
		getActivity().registerReceiver(receiver,
				new IntentFilter("com.valleren.action.createrecruitAction"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before the base builds the view, so every later open passes true.
		isFromRec = true;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		util.showButton3("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				create();
			}
		});
		return view;
	}

	@Override
	protected void request(int direct, int lastID, RequestListener listener) {
		// This keeps the base class's page size and paging arguments but limits the list to this
		// member's posts.
		api.getMyRecruitList(application.getMemberID() + "", rowNum, direct, lastID, listener);
	}

	@Override
	protected void showEmpty() {
		loadView.noDataShowPrompt("暂时没有招聘信息，您可以发布招聘", "发布",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						create();
					}
				});
	}

	private void create() {
		startActivity(new Intent(context, CreateRecruitInfoActivity.class));
	}

	@Override
	public void onDestroy() {
		// Unregistered on the same activity it was registered on in onCreate.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	class SuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A created or modified post triggers a fresh load of the list.
			load();
		}
	}
}
