/*
 * Exhibition list on the BaseListFragment base. request fetches rowNum entries for the given
 * direction and last ID, list takes the "exhibitionList" array and item parses each entry into an
 * Exhibition. toRow turns each Exhibition into three display strings, and open shows its detail.
 */
package com.valleren.industry885.activity;

import android.content.Intent;

import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.model.Exhibition;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展会列表模块（类型19）：每页20条，底部“查看更多”取更早的，点击进入TradeDetailAct
 */
public class ExhibitionListActivity extends BaseListFragment<Exhibition> {

	public ExhibitionListActivity() {
		super(20, true);
	}

	@Override
	protected String title() {
		return "展会信息";
	}

	@Override
	protected void request(int direct, int lastID, RequestListener listener) {
		api.getExhibitionList(rowNum, direct, lastID, listener);
	}

	@Override
	protected JSONArray list(JSONObject response) {
		// optJSONArray returns null when the key is missing or not an array.
		return response.optJSONArray("exhibitionList");
	}

	@Override
	protected Exhibition item(JSONObject obj) {
		return new Exhibition(obj);
	}

	@Override
	protected String[] toRow(Exhibition e) {
		// Name, venue, then opening and closing times, which are millisecond timestamps, each
		// formatted as yyyy-MM-dd and joined by " 至 ".
		return new String[] { e.getExName(), e.getExStadium(),
				DateUtil.formatDate(new Date(e.getOpenTime()), "yyyy-MM-dd") + " 至 "
						+ DateUtil.formatDate(new Date(e.getCloseTime()), "yyyy-MM-dd") };
	}

	@Override
	protected long idOf(Exhibition e) {
		return e.getId();
	}

	@Override
	protected void open(Exhibition e) {
		Intent intent = new Intent(context, TradeDetailAct.class);
		// The whole Exhibition goes into the intent under "exhibition".
		intent.putExtra("exhibition", e);
		startActivity(intent);
	}
}
