/*
 * Installs itself as the process-wide default uncaught-exception handler through init, keeping
 * whatever handler was set before. When a thread dies with an exception, handleException starts
 * two background threads with their own Loopers. One shows a toast when Constants.isCorder is set.
 * The other builds a text report (account, name, time, user agent, versions, stack trace), logs
 * it, and posts it to the error page when isCorder is not set. The crashing thread then waits
 * three seconds and kills the process. init must run before any crash, because sendCrashReport
 * reads the app field.
 */
package com.valleren.lxcenter;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.valleren.analysis.CommonUtil;
import com.valleren.config.Constants;
import com.valleren.droid.util.AndroidUtil;
import com.valleren.droid.util.HttpUtil;
import com.valleren.droid.util.LoggerUtil;
import com.valleren.framework.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "error";
	/**
	 * Eager singleton, so every caller of getInstance shares the same handler and the same app
	 * field.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();
	private static final String HTTPURL = Constants.webDomain+"standard/error.jsp";
	/**
	 * Captured in init and used only when handleException returns false, which happens only for a
	 * null throwable.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private LXCenterApp app;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}


	public void uncaughtException(Thread thread, Throwable ex) {
		// Any non-null exception is handled here, so the previous handler is skipped and the
		// process is always killed below.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The toast and report threads are never joined, so this 3000 ms pause is all the
				// time they get before the process dies.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				LoggerUtil.log(TAG,"error : ");
			}
			// killProcess normally ends the process at once; System.exit(1) covers the case where
			// it returns.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private boolean handleException(final Throwable ex) {
		if (ex == null) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				// Toast needs a Looper on the calling thread; Looper.loop then blocks, keeping
				// this thread alive until the process is killed.
				Looper.prepare();
				if(Constants.isCorder){
									Toast.makeText(app,LXCenterApp.getInstance().getString(R.string.crash_text), Toast.LENGTH_LONG).show();
					
				}
				Looper.loop();
			}
		}.start();

		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				sendCrashReport(ex);
				Looper.loop();
			}
		}.start();

		return true;
	}

	private void sendCrashReport(Throwable ex) {
		LoggerUtil.log(TAG,"enter send mail");
		StringWriter info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		long timestamp = System.currentTimeMillis();
		Date date = new Date(timestamp);
		String time = formatter.format(date);
		StringBuilder message = new StringBuilder();
		// The report lines are joined with CRLF, and the stack trace printed above goes last.
		message.append("账户ID:"+app.getAccountId()+"\r\n");
		message.append("姓名:"+app.getMtName()+"\r\n");
		message.append("时间:"+time+"\r\n");
		message.append("平台:"+AndroidUtil.getUserAgent()+"\r\n");
		message.append("版本名称:"+CommonUtil.getVersionCode(app)+"\r\n");
		message.append("版本号:"+CommonUtil.getVersion(app)+"\r\n");
		message.append("错误信息:"+info.toString()+"\r\n");
		Log.e("error", message.toString());
		// The toast and the HTTP post are exclusive: isCorder true shows the toast, false posts
		// the report.
		if(!Constants.isCorder){
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("errorMsg", message.toString()));
			// Adds type=1 to the form fields only when SENDEXCEPTIONREPORT_SMS is on.
			if(Constants.SENDEXCEPTIONREPORT_SMS){
				params.add(new BasicNameValuePair("type", "1"));
			}
			HttpUtil.doPost(app, HTTPURL, params);
		}
		
	}

	public void init(LXCenterApp ctx) {
		app = ctx;
		// Read the old default before installing this one; in the reverse order
		// getDefaultUncaughtExceptionHandler would return this instance.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
