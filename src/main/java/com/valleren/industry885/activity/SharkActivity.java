/*
 * Shake screen. A 400 ms timer and one extra delayed message drive handler message 1, which
 * redraws a hand image tilted left or right. While the fragment is resumed, accelerometer readings
 * are checked. When any axis passes 19, the phone vibrates and SENSOR_SHAKE is posted, and the
 * handler replaces this fragment with ShakeListActivity. iswave gates detection: onResume sets it,
 * and onStop or a detected shake clears it. The timer starts in initData and is cancelled in
 * onDestroy; the sensor listener is registered in onResume and removed in onStop.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.framework.util.ShakeListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 摇一摇
 */
public class SharkActivity extends Fragment implements SensorEventListener {
	private Activity context;
	private View view;
	private IndustryApplication application;
	private TopBar topbar;
	private TopBarUtil util;
	private String modularName;
	private TextView text_indicate;
	private FragmentTransaction fragmentTransaction;

	private Timer timer;
	private TimerTask task;
	private ImageView img;

	private SensorManager sensorManager;
	private ShakeListener mShakeListener = null;
	private Vibrator mVibrator;
	private Vibrator vibrator;
	private boolean isNav;
	/**
	 * Kept different from 1 so shake and animation messages share one handler.
	 */
	private static final int SENSOR_SHAKE = 10;
	private boolean iswave;// 是否需要摇动效果

	/**
	 * Static, so it is shared by every instance and kept while the process lives. Only its value
	 * modulo 3 is used.
	 */
	private static int count = 0;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				count++;
				// The drawable is decoded fresh on each tick, so every rotation starts from the
				// upright image rather than adding to the last one.
				Bitmap bitmapOrg = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.shake_hand);
				Bitmap bitmapsOrg = Bitmap.createScaledBitmap(bitmapOrg,
						bitmapOrg.getWidth(), bitmapOrg.getHeight(), true);
				// 旋转图片 动作
				Matrix matrix = new Matrix();

				int width = bitmapsOrg.getWidth();
				int height = bitmapsOrg.getHeight();
				// count 1 or 2 gives +10 degrees and count 3 gives -10, so two of every three
				// ticks tilt the same way.
				switch (count % 3) {
				case 0:
					matrix.setRotate(-10);
					break;
				case 1:
					matrix.setRotate(10);
					break;
				case 2:
					matrix.setRotate(10);
					break;
				default:
					break;
				}
				// Drawing through a rotation matrix produces a bitmap large enough to hold the
				// rotated image.
				Bitmap resizedBitmap = Bitmap.createBitmap(bitmapsOrg, 0, 0,
						width, height, matrix, true);
				img.setImageBitmap(resizedBitmap);
				break;
			case SENSOR_SHAKE:
				// Cleared first, so further strong readings do not open more list screens until
				// onResume sets it again.
				iswave = false;
				Bundle b = new Bundle();
				b.putString("modularName", "摇一摇");
				FragmentUtil.startFragment(b, new ShakeListActivity(), getFragmentManager());
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		System.out.println("onCreateView");
		view = inflater.inflate(R.layout.ind_shake, null);
		img = (ImageView) view.findViewById(R.id.img);
		initData();
		initView();
		return view;
	}

	private void initData() {

		// TimerTask runs on the timer's own thread. It only posts a message, leaving the bitmap
		// work and setImageBitmap to the handler.
		task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// When onCreateView runs again on the same instance, the previous timer is cancelled, so
		// only one keeps ticking.
		if (timer != null)
			timer.cancel();
		timer = new Timer(true);
		// Timer(true) runs as a daemon thread. Its first tick comes after 400 ms, then one every
		// 400 ms.
		timer.schedule(task, 400, 400);

		application = IndustryApplication.getInstance();
		context = getActivity();
		Bundle bundle = getArguments();
		// Arguments must be present; a null bundle fails here.
		isNav = bundle.getBoolean("isNav");
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

	}

	private void initView() {
		text_indicate = (TextView) view.findViewById(R.id.text_indicate);
		topbar = (TopBar) view.findViewById(R.id.topbar);
		Bundle bundle = getArguments();
		modularName = bundle.getString("modularName");
		if (StrUtil.isEmpty(modularName)) {
			modularName = "摇一摇";
		}

		util = new TopBarUtil(isNav, 2, topbar,
				modularName, getFragmentManager(), context,
				application.getTemplateId(), false, 1);
		util.showConfig();
		// Posts one extra animation tick at 400 ms, in addition to the timer's ticks.
		startAnim();
	}

	private void startAnim() {
		Message message = new Message();
		message.what = 1;
		handler.sendMessageDelayed(message, 400);
	}

	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
		System.out.println("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		System.out.println("onResume11");
		super.onResume();
		if (sensorManager != null) {// 注册监听器
			System.out.println("onResume22");
			iswave = true;
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			// 第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率
		}
	}

	@Override
	public void onStop() {
		System.out.println("onStop");
		// Drops animation ticks already queued. The timer itself keeps posting until onDestroy
		// cancels it.
		handler.removeMessages(1);
		if (sensorManager != null) {// 取消监听器
			sensorManager.unregisterListener(this);
			iswave = false;
		}
		super.onStop();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && iswave) {
			float[] values = event.values;
			float x = values[0]; // x轴方向的重力加速度，向右为正
			float y = values[1]; // y轴方向的重力加速度，向前为正
			float z = values[2]; // z轴方向的重力加速度，向上为正
			// A still phone reads about 9.8 on the axis facing up, so only a jolt close to twice
			// gravity on any single axis counts as a shake.
			if (Math.abs(x) > 19 || Math.abs(y) > 19 || Math.abs(z) > 19) {
				vibrator.vibrate(200);
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				// Posted to the handler, so the fragment switch happens there rather than inside
				// the sensor callback.
				handler.sendMessage(msg);
			}
		}
	}
}
