/*
 * Lists the comments the current member has posted, fetched in one request with no paging. Each
 * raw JSONObject is kept as the item, and toRow shows the comment text, the kind and name of the
 * item commented on, and the time.
 */
package com.valleren.industry885.activity;

import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.RequestListener;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论管理：我发表的评论，新的在前，显示评论内容、所评的信息和时间
 */
public class MyCommentList extends BaseListFragment<JSONObject> {

	/**
	 * Indexed by "type": 1 to 3 give labels, and 0, which is also what a missing type reads as,
	 * gives an empty label.
	 */
	private static final String[] TYPES = { "", "供应", "求购", "新闻" };

	public MyCommentList() {
		super(0, true);
	}

	@Override
	protected String title() {
		return "评论管理";
	}

	@Override
	protected void request(int direct, int lastID, RequestListener listener) {
		api.getMyComments(application.getMemberID() + "", listener);
	}

	@Override
	protected JSONArray list(JSONObject response) {
		return response.optJSONArray("commentList");
	}

	@Override
	protected JSONObject item(JSONObject obj) {
		return obj;
	}

	@Override
	protected String[] toRow(JSONObject each) {
		// For example, type 2 with itemName "Steel" gives the second column "求购：Steel".
		return new String[] {
				each.optString("content"),
				TYPES[each.optInt("type")] + "：" + each.optString("itemName"),
				DateUtil.formatDate(new Date(each.optLong("createTime")), "yyyy-MM-dd HH:mm") };
	}

	@Override
	protected void showEmpty() {
		loadView.noDataShowPrompt("还没有发表过评论", null, null);
	}
}
