/*
 * Fetches new messages for the application's member id on a fixed schedule and surfaces them.
 * onCreate seeds the application's unread count from the local message store, schedules a
 * repeating alarm that restarts this same service every POLL_INTERVAL, and registers a receiver
 * that clears the notification. Every onStartCommand, whether from the first start or an alarm,
 * runs poll. A non-empty response is stored message by message, added to the unread count,
 * announced through two broadcasts and, unless the user is in the message screen, shown as one
 * notification. onDestroy cancels the alarm, unregisters the receiver and removes the
 * notification.
 */
package com.valleren.industry885.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.IntentConstants;
import com.valleren.industry885.db.MessageManager;
import com.valleren.industry885.model.Message;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息轮询：登录后启动，每隔POLL_INTERVAL由闹钟（ACTION_ALARM）唤起取一次新消息，
 * 存入本地库、增加未读数并通知；注销时停止
 */
public class PollingService extends Service {
	/** 轮询间隔，毫秒 */
	public static final long POLL_INTERVAL = 60 * 1000;
	/**
	 * The same id is used to show and to cancel, so each new batch replaces the previous
	 * notification instead of adding another.
	 */
	private static final int NOTIFY_ID = 0;

	private IndustryApplication application;
	private MessageManager manager;
	private HttpApi api;
	/**
	 * Kept so that onDestroy can cancel exactly the alarm scheduled in onCreate.
	 */
	private PendingIntent alarm;
	private CancelReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application, message store and API client are created once per service instance and
		// shared by every poll.
		application = IndustryApplication.getInstance();
		manager = new MessageManager(this);
		api = new HttpApi(application.getAppID());
		// 未读数以本地库为准
		application.setMessageCount(manager.getUnreadCount());

		// The alarm restarts this same service with ACTION_ALARM, so each firing arrives in
		// onStartCommand and triggers a poll.
		Intent intent = new Intent(this, PollingService.class);
		intent.setAction(IntentConstants.ACTION_ALARM);
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent rather than creating a second one,
		// so the later cancel matches it.
		alarm = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The first alarm is one interval away because onStartCommand already polls immediately.
		// RTC does not wake the device, so a firing while the device sleeps is delivered when it
		// wakes.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + POLL_INTERVAL,
				POLL_INTERVAL, alarm);

		// The receiver lets other components clear the message notification by broadcasting
		// MESSAGE_NOTI_CANCEL.
		receiver = new CancelReceiver();
		registerReceiver(receiver, new IntentFilter(IntentConstants.MESSAGE_NOTI_CANCEL));
	}

	/**
	 * 启动时和每次闹钟到时各取一次
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Polls on every start, whatever the intent's action. START_STICKY asks the system to
		// recreate the service if it is killed, and the new onCreate schedules the alarm again.
		poll();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarm);
		// Must pair with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		cancelNotification();
		super.onDestroy();
	}

	private void poll() {
		// The member id is turned into a string by concatenation; the response arrives through the
		// listener below.
		api.getMessage(application.getMemberID() + "", new RequestListener() {

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(TixaException e) {
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONArray data = new JSONObject(response).optJSONArray("data");
					// An empty or missing "data" array changes nothing: no store write, no count
					// change, no broadcast.
					if (data == null || data.length() == 0) {
						return;
					}
					Message last = null;
					// Every message is inserted in order, and the last one is kept because its
					// title becomes the notification text.
					for (int i = 0; i < data.length(); i++) {
						last = new Message(data.optJSONObject(i));
						manager.insertMessage(last);
					}
					// The count grows by the batch size; for example, 5 unread plus 3 new gives 8.
					application.setMessageCount(application.getMessageCount() + data.length());
					sendBroadcast(new Intent(IntentConstants.NEW_MESSAGE));
					sendBroadcast(new Intent(IntentConstants.CHANGE_MESSAGE));
					// When isInMessage reports true, the store and count still update, but no
					// notification is shown.
					if (!application.isInMessage()) {
						showNotification(last, data.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 通知栏提示，点击打开主界面的消息页签
	 */
	private void showNotification(Message message, int count) {
		// CHECK_MESSAGE_TAB tells MainActivity to open its message tab. CLEAR_TOP with SINGLE_TOP
		// reuses an existing MainActivity instead of stacking a new one, and NEW_TASK is needed
		// because a service starts it.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CHECK_MESSAGE_TAB", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pit = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The title carries the batch count and the text the last message's title. setAutoCancel
		// removes it once tapped.
		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.logo)
				.setTicker("新推送消息").setContentTitle("您有" + count + "条新消息")
				.setContentText(message.getTitle()).setContentIntent(pit).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, n);
	}

	private void cancelNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
	}

	/**
	 * Inner class, so it can call the service's cancelNotification directly.
	 */
	class CancelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			cancelNotification();
		}
	}
}
