/*
 * Base activity for list screens. Subclasses call show with title and empty-text resources, a
 * table and its columns. show sets up the top bar, the empty view, and a SimpleAdapter over rows
 * read by query. query filters by the current accountId, sorts by the third column descending, and
 * maps columns by position into the name, content, time and count keys.
 */
package com.valleren.lxcenter;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valleren.framework.util.DateUtil;
import com.valleren.industry885.R;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商信列表页：列出当前账户在一张表中的行，新的在前
 */
public abstract class LXListAct extends Activity {
	private static final String[] FROM = { "name", "content", "time", "count" };
	/**
	 * FROM and TO pair up by index, so each map key lands in the lx_list_item view with the
	 * matching id.
	 */
	private static final int[] TO = { R.id.name, R.id.content, R.id.time, R.id.count };

	/**
	 * @param columns 名称、内容、时间(毫秒)三列，可再加未读数
	 */
	protected void show(int title, int empty, String table, String[] columns) {
		setContentView(R.layout.lx_list);
		TopBar topbar = (TopBar) findViewById(R.id.topbar);
		// A null FragmentManager makes the back button finish this activity.
		new TopBarUtil(false, 2, topbar, getString(title), null, this, "", false, 1).showConfig();
		TextView emptyView = (TextView) findViewById(R.id.empty);
		emptyView.setText(empty);
		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(emptyView);
		list.setAdapter(new SimpleAdapter(this, query(table, columns), R.layout.lx_list_item,
				FROM, TO));
	}

	private List<Map<String, String>> query(String table, String[] columns) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		JSONObject account = LXAccount.current(this);
		if (account == null) {
			// With nobody logged in, the adapter gets an empty list and the empty view is shown.
			return rows;
		}
		Cursor c = getContentResolver().query(LXAccount.uri(table), columns, "accountid=?",
				new String[] { account.optString("accountId") }, columns[2] + " DESC");
		while (c.moveToNext()) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", c.getString(0));
			row.put("content", c.getString(1));
			// The third column is read as milliseconds and formatted to the minute.
			row.put("time", DateUtil.formatDate(new Date(c.getLong(2)), "yyyy-MM-dd HH:mm"));
			// The unread text appears only when a fourth column holds a positive number. A 0, or a
			// query with three columns, gives an empty string.
			row.put("count", columns.length > 3 && c.getInt(3) > 0 ? getString(R.string.lx_unread,
					c.getInt(3)) : "");
			rows.add(row);
		}
		c.close();
		return rows;
	}
}
