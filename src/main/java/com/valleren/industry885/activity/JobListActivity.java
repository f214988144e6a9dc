package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.ResumeAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.RecruitingInfo;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招聘列表模块（类型20）：每页20条，底部“查看更多”取更早的，点击进入RecruitDetailAct
 */
public class JobListActivity extends Fragment implements AdapterView.OnItemClickListener {

	protected FragmentActivity context;
	protected IndustryApplication application;
	protected HttpApi api;
	protected TopBarUtil util;
	protected LoadView loadView;
	protected boolean isFromRec = false; // 招聘管理进入详细页可修改
	private ListView listView;
	private LinearLayout moreLayout;
	private TextView moreText;
	private ProgressBar moreBar;
	private ResumeAdapter adapter;
	private ArrayList<Object> myData = new ArrayList<Object>();
	protected int rowNum = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ind_job_list, null);
		context = getActivity();
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		util = new TopBarUtil(getArguments().getBoolean("isNav"), 2,
				(TopBar) view.findViewById(R.id.topbar), getArguments().getString("modularName"),
				getFragmentManager(), context, application.getTemplateId(), false, 1);
		util.showConfig();

		loadView = (LoadView) view.findViewById(R.id.loadView);
		listView = (ListView) view.findViewById(R.id.list);
		moreLayout = (LinearLayout) inflater.inflate(R.layout.ind_seemorelayout, null);
		moreText = (TextView) moreLayout.findViewById(R.id.seeMoreText);
		moreBar = (ProgressBar) moreLayout.findViewById(R.id.seeMore_progressBar);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreBar.setVisibility(View.VISIBLE);
				moreText.setText("加载中..");
				getData(1, (int) ((RecruitingInfo) myData.get(myData.size() - 1)).getId());
			}
		});
		adapter = new ResumeAdapter(context, myData, rowNum);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		loadView.loading();
		getData(-1, 0);
		return view;
	}

	/**
	 * direct为-1取最新一页，1取lastID之前的一页
	 */
	protected void getData(final int direct, int lastID) {
		request(direct, lastID, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String response) {
				try {
					// 没有时为{"recruitList":"none"}
					JSONArray list = new JSONObject(response).optJSONArray("recruitList");
					ArrayList<Object> temp = new ArrayList<Object>();
					for (int i = 0; list != null && i < list.length(); i++) {
						temp.add(new RecruitingInfo(list.optJSONObject(i)));
					}
					handler.sendMessage(handler.obtainMessage(1001, direct, 0, temp));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}

	protected void request(int direct, int lastID, RequestListener listener) {
		api.getRecruitList(rowNum, direct, lastID, listener);
	}

	/** 列表为空时的提示 */
	protected void showEmpty() {
		loadView.showNodataView();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			moreBar.setVisibility(View.GONE);
			moreText.setText("查看更多");
			switch (msg.what) {
			case 1001: // 取到数据
				ArrayList<Object> temp = (ArrayList<Object>) msg.obj;
				if (msg.arg1 == -1) {
					myData.clear();
				}
				myData.addAll(temp);
				adapter.setCount(myData.size());
				adapter.notifyDataSetChanged();
				if (myData.size() == 0) {
					showEmpty();
				} else {
					loadView.close();
				}
				showMore(temp.size() >= rowNum);
				break;
			case 1003: // 网络错误
				if (myData.size() == 0) {
					loadView.noNetWork(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadView.loading();
							getData(-1, 0);
						}
					});
				} else {
					T.shortT(context, getString(R.string.nonetwork));
				}
				break;
			}
		}
	};

	private void showMore(boolean show) {
		if (show && listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreLayout, null, false);
		} else if (!show) {
			listView.removeFooterView(moreLayout);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, RecruitDetailAct.class);
		intent.putExtra("recruitingInfo",
				(RecruitingInfo) myData.get(position - listView.getHeaderViewsCount()));
		intent.putExtra("isFromRec", isFromRec);
		startActivity(intent);
	}
}
