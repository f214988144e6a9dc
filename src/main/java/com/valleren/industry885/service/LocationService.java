/*
 * Started-only service: onBind returns null, so clients cannot bind to it.
 */
package com.valleren.industry885.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 定位服务，注销时停止
 */
public class LocationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
