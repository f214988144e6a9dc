package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the vendor jar is not available): the
 * device's position is the system property "baidu.location" ("lat,lng"); without it there is no
 * fix. Positions reach the listeners on the main thread: at once after requestLocation(), and
 * every scan span while started.
 */
public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	private Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			String position = System.getProperty("baidu.location");
			if (position != null) {
				String[] latLng = position.split(",");
				BDLocation location = new BDLocation(Double.parseDouble(latLng[0].trim()),
						Double.parseDouble(latLng[1].trim()));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		}
	};

	private Runnable scan = new Runnable() {
		@Override
		public void run() {
			report.run();
			if (started) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		if (option.scanSpan >= 1000) {
			handler.postDelayed(scan, option.scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public void requestLocation() {
		handler.post(report);
	}
}
