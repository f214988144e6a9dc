/*
 * Lists the member's saved favourites in a single request, keeping each raw JSONObject as the
 * item. toRow and open both call collected, which builds a model from "type": 1 gives Goods, 2
 * gives BuyInfo, and any other value gives Article. Each row shows the name or title, a kind label
 * and the save time; a click opens the matching detail screen.
 */
package com.valleren.industry885.activity;

import android.content.Intent;

import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.model.Article;
import com.valleren.industry885.model.BuyInfo;
import com.valleren.industry885.model.Goods;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏：供应(1)、求购(2)、新闻(3)，新收藏的在前；点击打开对应详情
 */
public class MyCollectList extends BaseListFragment<JSONObject> {

	public MyCollectList() {
		super(0, true);
	}

	@Override
	protected String title() {
		return "我的收藏";
	}

	@Override
	protected void request(int direct, int lastID, RequestListener listener) {
		// The direct and lastID arguments are ignored; one call returns the whole list.
		api.getCollectList(application.getMemberID() + "", listener);
	}

	@Override
	protected JSONArray list(JSONObject response) {
		return response.optJSONArray("collectList");
	}

	@Override
	protected JSONObject item(JSONObject obj) {
		return obj;
	}

	@Override
	protected String[] toRow(JSONObject each) {
		// "createTime" is read as epoch milliseconds; a missing value gives 0, which formats as
		// the epoch.
		String time = DateUtil.formatDate(new Date(each.optLong("createTime")),
				"yyyy-MM-dd HH:mm");
		Object item = collected(each);
		if (item instanceof Goods) {
			return new String[] { ((Goods) item).getGoodsName(), "供应", time };
		} else if (item instanceof BuyInfo) {
			return new String[] { ((BuyInfo) item).getSubject(), "求购", time };
		}
		// This covers type 3 and any other type, matching the default case in collected.
		return new String[] { ((Article) item).getTitle(), "新闻", time };
	}

	@Override
	protected void showEmpty() {
		loadView.noDataShowPrompt("还没有收藏", null, null);
	}

	@Override
	protected void open(JSONObject each) {
		Object item = collected(each);
		Intent intent = new Intent();
		if (item instanceof Goods) {
			intent.setClass(context, SellInfoActivity.class);
			intent.putExtra("good", (Goods) item);
			// The goods detail opens with isMyself false, that is, not as the owner.
			intent.putExtra("isMyself", false);
		} else if (item instanceof BuyInfo) {
			intent.setClass(context, BuyInfoDetail.class);
			intent.putExtra("buyInfo", (BuyInfo) item);
			// The buy request detail also opens with isMyself false.
			intent.putExtra("isMyself", false);
		} else {
			intent.setClass(context, NewsDetailActivity.class);
			intent.putExtra("article", (Article) item);
		}
		startActivity(intent);
	}

	/** 收藏的信息 */
	private Object collected(JSONObject each) {
		// optInt returns 0 for a missing "type", which falls to the default and builds an Article.
		switch (each.optInt("type")) {
		case 1:
			return new Goods(each.optJSONObject("goods"));
		case 2:
			return new BuyInfo(each.optJSONObject("buyInfo"));
		default:
			return new Article(each.optJSONObject("article"));
		}
	}
}
