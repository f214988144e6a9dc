/*
 * Gives form activities one shared submit flow. showTopBar wires the top bar's right button to the
 * subclass's submit(). The RequestListener returned by submitting(key) reports from the network
 * thread by posting a message code to handler. handler runs on the main thread and closes the wait
 * dialog. On success it broadcasts savedIntent(parse(...)), shows savedText() and finishes. A
 * reply that the server rejects shows failedText(), and a network or reading error shows the
 * no-network string.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valleren.framework.util.AndroidUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 发布/修改表单的共用部分：顶栏的提交按钮，提交时的等待框和结果处理
 */
public abstract class SubmitFormActivity extends Activity {

	protected Activity context;
	protected HttpApi api;
	protected IndustryApplication application;
	protected LXProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		application = IndustryApplication.getInstance();
		// api carries the application's app ID into every request. context, application and api
		// are set only here, so nothing may use them before onCreate.
		api = new HttpApi(application.getAppID());
	}

	/**
	 * 顶栏显示标题，右侧按钮点击时submit()
	 */
	protected void showTopBar(int backItem, String title, int type, String button) {
		TopBarUtil util = new TopBarUtil(false, backItem, (TopBar) findViewById(R.id.topbar),
				title, null, context, application.getTemplateId(), false, type);
		util.showConfig();
		util.showButton3(button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 检查必填项后提交
	 */
	protected abstract void submit();

	/**
	 * 显示等待框，返回提交用的回调：成功返回{key:{...}}，失败为{key:"-1"}
	 */
	protected RequestListener submitting(final String key) {
		// Each call creates a new dialog and overwrites pd, so handler dismisses whichever dialog
		// was created last.
		pd = new LXProgressDialog(context, "正在提交");
		pd.show();
		// These callbacks run on HttpApi's worker thread, so they only post codes: 1001 for
		// success with the parsed object, 1002 for a reply with no object under key, and 1003 for
		// a network, HTTP or parse failure.
		return new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				L.e("未知错误:" + e.getMessage());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String result) {
				try {
					// optJSONObject returns null when key is missing or its value is not an
					// object. For example, with key "resume", the reply {"resume":"-1"} gives 1002
					// and {"resume":{"id":3}} gives 1001 with parse() of the inner object.
					JSONObject object = new JSONObject(result).optJSONObject(key);
					if (object == null) {
						handler.sendEmptyMessage(1002);
					} else {
						handler.sendMessage(handler.obtainMessage(1001, parse(object)));
					}
				} catch (Exception e) {
					// A body that is not JSON, or an exception from parse(), is reported the same
					// way as a network error.
					L.e(e.toString());
					handler.sendEmptyMessage(1003);
				}
			}
		};
	}

	/** 服务器返回的对象，转成随广播传出的内容；默认不用 */
	protected Object parse(JSONObject object) {
		return null;
	}

	/** 提交成功后发出的广播，saved为parse()的结果 */
	protected abstract Intent savedIntent(Object saved);

	/** 提交成功的提示 */
	protected abstract String savedText();

	/** 服务器不接受时的提示 */
	protected String failedText() {
		return "提交失败，请检查填写的内容";
	}

	/** 提交结果以外的消息 */
	protected void handleOther(Message msg) {
	}

	/**
	 * The Handler is created while the activity is constructed, so messages are handled on the
	 * main thread, where the dialog and toasts may be touched.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome closes the dialog first, including messages that are passed on to
			// handleOther.
			pd.dismiss();
			switch (msg.what) {
			case 1001:
				sendBroadcast(savedIntent(msg.obj));
				T.shortT(context, savedText());
				// The soft keyboard of the focused view is hidden before the activity closes.
				AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
				finish();
				break;
			case 1002:
				T.shortT(context, failedText());
				break;
			case 1003:
				T.shortT(context, getResources().getString(R.string.nonetwork));
				break;
			// Codes other than 1001 to 1003 go to handleOther, so subclasses use different what
			// values for their own messages.
			default:
				handleOther(msg);
				break;
			}
		}
	};
}
