/*
 * Paged news list with 20 rows per request. request passes the paging direction and last id to
 * getArticleList; the "articleList" entries become Article objects that are shown as rows and
 * identified by id, and a click opens NewsDetailActivity.
 */
package com.valleren.industry885.activity;

import android.content.Intent;

import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.model.Article;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻列表模块（类型16）：每页20条，底部“查看更多”取更早的，点击进入NewsDetailActivity
 */
public class NewsListActivity extends BaseListFragment<Article> {

	public NewsListActivity() {
		super(20, true);
	}

	@Override
	protected String title() {
		return "新闻资讯";
	}

	@Override
	protected void request(int direct, int lastID, RequestListener listener) {
		// rowNum is the 20 given to the constructor; direct and lastID come from the base class
		// for loading earlier pages.
		api.getArticleList(rowNum, direct, lastID, listener);
	}

	@Override
	protected JSONArray list(JSONObject response) {
		return response.optJSONArray("articleList");
	}

	@Override
	protected Article item(JSONObject obj) {
		return new Article(obj);
	}

	@Override
	protected String[] toRow(Article a) {
		// The row columns are the title, the author and the creation time string as received.
		return new String[] { a.getTitle(), a.getAuthor(), a.getCreateTime() };
	}

	@Override
	protected long idOf(Article a) {
		return a.getId();
	}

	@Override
	protected void open(Article a) {
		Intent intent = new Intent(context, NewsDetailActivity.class);
		intent.putExtra("article", a);
		startActivity(intent);
	}
}
