package com.valleren.industry885.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.TextRowAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论管理：我发表的评论，新的在前，显示评论内容、所评的信息和时间
 */
public class MyCommentList extends Fragment {

	private static final String[] TYPES = { "", "供应", "求购", "新闻" };

	private FragmentActivity context;
	private View view;
	private HttpApi api;
	private String memberID;
	private LoadView loadView;
	private TextRowAdapter adapter;
	private ArrayList<String[]> rows = new ArrayList<String[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_text_list, null);
		context = getActivity();
		IndustryApplication application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		memberID = application.getMemberID() + "";

		String name = getArguments().getString("modularName");
		if (StrUtil.isEmpty(name))
			name = "评论管理";
		new TopBarUtil(getArguments().getBoolean("isNav"), 2,
				(TopBar) view.findViewById(R.id.topbar), name, getFragmentManager(), context,
				application.getTemplateId(), false, 1).showConfig();

		loadView = (LoadView) view.findViewById(R.id.loadView);
		adapter = new TextRowAdapter(context, rows);
		((ListView) view.findViewById(R.id.list)).setAdapter(adapter);

		loadView.loading();
		getData();
		return view;
	}

	private void getData() {
		api.getMyComments(memberID, new RequestListener() {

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
					JSONArray list = new JSONObject(response).optJSONArray("commentList");
					if (list == null) {
						handler.sendEmptyMessage(1002);
						return;
					}
					handler.sendMessage(handler.obtainMessage(1001, list));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001: // 取到数据
				JSONArray list = (JSONArray) msg.obj;
				rows.clear();
				for (int i = 0; i < list.length(); i++) {
					JSONObject each = list.optJSONObject(i);
					rows.add(new String[] {
							each.optString("content"),
							TYPES[each.optInt("type")] + "：" + each.optString("itemName"),
							DateUtil.formatDate(new Date(each.optLong("createTime")),
									"yyyy-MM-dd HH:mm") });
				}
				adapter.notifyDataSetChanged();
				loadView.close();
				break;
			case 1002: // 没有数据
				loadView.noDataShowPromept("还没有发表过评论", null, null);
				break;
			case 1003: // 网络错误
				loadView.noNetWork(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadView.loading();
						getData();
					}
				});
				break;
			}
		}
	};
}
