/*
 * Shows one marked place on a Baidu map from the "modularName", "latitude" and "longitude" extras.
 * The name is used both as the top bar title and as the marker title. The coordinates become a
 * GeoPoint in millionths of a degree, which is added as the single item of an ItemizedOverlay, and
 * the map is zoomed to level 15 and centred on it.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

/**
 * 在地图上标出一个位置（商家、商品地址）：extras modularName、latitude、longitude
 */
public class LocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_map);
		String modularName = getIntent().getStringExtra("modularName");
		// If either extra is missing it defaults to 0, so the marker falls on 0,0.
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);

		new TopBarUtil(false, 2, (TopBar) findViewById(R.id.topbar), modularName, null, this,
				IndustryApplication.getInstance().getTemplateId(), false, 1).showConfig();
		((LoadView) findViewById(R.id.loadView)).close();

		MapView mapView = (MapView) findViewById(R.id.mapView);
		// Degrees are scaled to integer millionths: latitude 30.5 becomes 30500000, and the cast
		// drops any digits past the sixth decimal.
		GeoPoint point = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
		Drawable marker = getResources().getDrawable(R.drawable.icon_geoo);
		ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(marker, mapView);
		overlay.addItem(new OverlayItem(point, modularName, ""));
		mapView.getOverlays().add(overlay);
		mapView.getController().setZoom(15);
		mapView.getController().setCenter(point);
		// Redraws the map so that the overlay and the new centre added above are shown.
		mapView.refresh();
	}
}
