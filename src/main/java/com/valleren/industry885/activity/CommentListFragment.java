package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Comment;
import com.valleren.industry885.widget.LoadView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条信息的评论列表，发表评论后刷新
 */
public class CommentListFragment extends Fragment implements View.OnClickListener {
	private Activity context;
	private View view;
	private HttpApi api;
	private LoadView loadView;
	private ListView listView;
	private CommentAdapter adapter;
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private boolean isLogin;
	private String itemID, itemMemberID;
	private int type;
	private CommentReceiver receiver;
	private boolean isDestroy;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_comment_list, null);
		context = getActivity();
		Bundle bundle = getArguments();
		isLogin = bundle.getBoolean("isLogin");
		itemID = bundle.getString("itemID");
		itemMemberID = bundle.getString("itemMemberID");
		type = bundle.getInt("type");
		api = new HttpApi(IndustryApplication.getInstance().getAppID());
		registerIntentReceivers();

		loadView = (LoadView) view.findViewById(R.id.loadView);
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
		view.findViewById(R.id.send).setOnClickListener(this);
		getData();
		return view;
	}

	@Override
	public void onDestroy() {
		isDestroy = true;
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	private void getData() {
		api.getCommentList(type, itemID, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// 没有评论时为"none"
					if ("none".equals(obj.optString("commentList"))) {
						handler.sendEmptyMessage(1002);
						return;
					}
					JSONArray array = obj.getJSONArray("commentList");
					ArrayList<Comment> list = new ArrayList<Comment>();
					for (int i = 0; i < array.length(); i++) {
						list.add(new Comment(array.getJSONObject(i)));
					}
					handler.sendMessage(handler.obtainMessage(1001, list));
				} catch (Exception e) {
					handler.sendEmptyMessage(1003);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (isDestroy)
				return;
			switch (msg.what) {
			case 1001:
				comments = (ArrayList<Comment>) msg.obj;
				adapter.notifyDataSetChanged();
				loadView.close();
				break;
			case 1002:
				comments = new ArrayList<Comment>();
				adapter.notifyDataSetChanged();
				loadView.noDataShowPromept("暂无评论", null, null);
				break;
			case 1003:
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

	@Override
	public void onClick(View v) {
		Intent intent;
		if (isLogin) {
			intent = new Intent(context, CreateComment.class);
			intent.putExtra("itemID", itemID);
			intent.putExtra("itemMemberID", itemMemberID);
			intent.putExtra("type", type);
		} else {
			intent = new Intent(context, LoginActivity.class);
			intent.putExtra("type", type);
		}
		startActivity(intent);
	}

	private void registerIntentReceivers() {
		receiver = new CommentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valleren.action.sendCommentAction");
		filter.addAction("com.valleren.action.loginSuccessAction");
		context.registerReceiver(receiver, filter);
	}

	class CommentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("type", 0) != type)
				return;
			if (intent.getAction().equals("com.valleren.action.sendCommentAction")) {
				getData();
			} else {
				isLogin = true;
			}
		}
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.ind_comment_item, null);
			}
			Comment comment = comments.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(comment.getMemberName());
			((TextView) convertView.findViewById(R.id.time)).setText(DateUtil.formatDate(
					new Date(comment.getCreateTime()), "yyyy-MM-dd HH:mm"));
			((TextView) convertView.findViewById(R.id.content)).setText(comment.getContent());
			return convertView;
		}
	}
}
