/*
 * Shows the recruiting list as a paged list built on BaseListFragment, with 20 rows per request.
 * request passes rowNum, the paging direction and the last id to getRecruitList. list takes the
 * "recruitList" array from the response, item wraps each entry in a RecruitingInfo, and idOf gives
 * that entry's id. open starts RecruitDetailAct with the entry and the isFromRec flag.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.ResumeAdapter;
import com.valleren.industry885.model.RecruitingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招聘列表模块（类型20）：每页20条，底部“查看更多”取更早的，点击进入RecruitDetailAct
 */
public class JobListActivity extends BaseListFragment<Object> {

	/**
	 * Sent as the "isFromRec" extra in open; RecruitActivity sets it to true in onCreateView, and
	 * it stays false here.
	 */
	protected boolean isFromRec = false; // 招聘管理进入详细页可修改

	public JobListActivity() {
		super(20, false);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.ind_job_list, null);
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new ResumeAdapter(context, myData, rowNum);
	}

	@Override
	protected void refresh() {
		((ResumeAdapter) adapter).setCount(myData.size());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void request(int direct, int lastID, RequestListener listener) {
		api.getRecruitList(rowNum, direct, lastID, listener);
	}

	@Override
	protected JSONArray list(JSONObject response) {
		// 没有时为{"recruitList":"none"}
		return response.optJSONArray("recruitList");
	}

	@Override
	protected Object item(JSONObject obj) {
		return new RecruitingInfo(obj);
	}

	@Override
	protected long idOf(Object item) {
		return ((RecruitingInfo) item).getId();
	}

	@Override
	protected void open(Object item) {
		Intent intent = new Intent(context, RecruitDetailAct.class);
		intent.putExtra("recruitingInfo", (RecruitingInfo) item);
		intent.putExtra("isFromRec", isFromRec);
		startActivity(intent);
	}
}
