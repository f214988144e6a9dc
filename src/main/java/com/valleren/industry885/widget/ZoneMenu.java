/*
 * A zone filter menu. parse rebuilds zones with a first ZoneInfo of code "0" and name "全部地区", then
 * adds one per element of the "zone" array from getSysZone. It returns the names in the same
 * order, so onSelected can hand back zones.get(position) directly.
 */
package com.valleren.industry885.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valleren.framework.util.RequestListener;
import com.valleren.industry885.model.ZoneInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区筛选菜单，第一项"全部地区"(代码"0")
 */
public class ZoneMenu extends FilterMenu {

	public interface OnZoneSelectedListener {
		void onZoneSelected(ZoneInfo zone);
	}

	private ArrayList<ZoneInfo> zones;
	private OnZoneSelectedListener listener;

	public ZoneMenu(Activity context, TextView label, View darkBg) {
		super(context, label, darkBg);
	}

	public void setOnZoneSelectedListener(OnZoneSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void loadItems(RequestListener listener) {
		api.getSysZone(listener);
	}

	@Override
	protected ArrayList<String> parse(JSONObject result) throws JSONException {
		zones = new ArrayList<ZoneInfo>();
		zones.add(new ZoneInfo(new JSONObject().put("zoneCode", "0").put("zoneName", "全部地区")));
		JSONArray array = result.optJSONArray("zone");
		// A reply without a "zone" array still gives the single all-zones row.
		for (int i = 0; array != null && i < array.length(); i++) {
			zones.add(new ZoneInfo(array.getJSONObject(i)));
		}
		ArrayList<String> names = new ArrayList<String>();
		for (ZoneInfo zone : zones) {
			names.add(zone.getZoneName());
		}
		return names;
	}

	@Override
	protected void onSelected(int position) {
		// listener must be set before any row can be tapped.
		listener.onZoneSelected(zones.get(position));
	}
}
