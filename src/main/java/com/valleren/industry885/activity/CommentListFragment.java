/*
 * Shows the comments of one item in a list run by the BaseListFragment base, loading them with
 * api.getCommentList for the item's type and ID. The fragment arguments say which item is shown
 * and whether the user is logged in. The send button opens the comment form, or the login screen
 * when not logged in. A broadcast receiver reloads the list after a comment is sent, or marks the
 * user as logged in after a login. It ignores any broadcast whose "type" extra differs from this
 * list's type.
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
import android.widget.BaseAdapter;

import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.BaseRowAdapter;
import com.valleren.industry885.model.Comment;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条信息的评论列表，发表评论后刷新
 */
public class CommentListFragment extends BaseListFragment<Comment> implements
		View.OnClickListener {
	/**
	 * Starts from the "isLogin" argument and is only ever switched to true, by a login-success
	 * broadcast carrying the same type.
	 */
	private boolean isLogin;
	private String itemID, itemMemberID;
	private int type;
	private CommentReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must not be null here; all four fields are read before super.onCreateView
		// so they are already set while the base class builds the list.
		Bundle bundle = getArguments();
		isLogin = bundle.getBoolean("isLogin");
		itemID = bundle.getString("itemID");
		itemMemberID = bundle.getString("itemMemberID");
		type = bundle.getInt("type");
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Registered once per view creation and unregistered in onDestroy.
		registerIntentReceivers();
		view.findViewById(R.id.send).setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the empty catch lets super.onDestroy still run.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.ind_comment_list, null);
	}

	@Override
	protected void initTopBar(View view) {
		// 没有顶栏
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new BaseRowAdapter<Comment>(context, myData, R.layout.ind_comment_item) {

			@Override
			protected void bind(View row, Comment comment) {
				text(row, R.id.name).setText(comment.getMemberName());
				// createTime is a millisecond timestamp, shown to the minute.
				text(row, R.id.time).setText(DateUtil.formatDate(
						new Date(comment.getCreateTime()), "yyyy-MM-dd HH:mm"));
				text(row, R.id.content).setText(comment.getContent());
			}
		};
	}

	@Override
	protected void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void showEmpty() {
		loadView.noDataShowPrompt("暂无评论", null, null);
	}

	@Override
	protected void request(int direct, int lastID, RequestListener listener) {
		// direct and lastID are not used: the whole comment list for this type and item is fetched
		// in one request.
		api.getCommentList(type, itemID, listener);
	}

	@Override
	protected JSONArray list(JSONObject response) throws JSONException {
		// 没有评论时为"none"
		if ("none".equals(response.optString("commentList")))
			return null;
		// getJSONArray throws JSONException when the key is missing or not an array, and the
		// exception goes up to the caller.
		return response.getJSONArray("commentList");
	}

	@Override
	protected Comment item(JSONObject obj) {
		return new Comment(obj);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Both intents carry type, the same value the receiver compares incoming broadcasts
		// against.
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
			// A broadcast without a "type" extra reads as 0, so it is ignored unless this list's
			// type is also 0.
			if (intent.getIntExtra("type", 0) != type)
				return;
			if (intent.getAction().equals("com.valleren.action.sendCommentAction")) {
				// getData(-1, 0) asks for the newest comments again; any other action can only be
				// the login one, since the filter holds just two actions.
				getData(-1, 0);
			} else {
				isLogin = true;
			}
		}
	}
}

