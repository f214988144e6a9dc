/*
 * Shares the submit flow of the account forms. A subclass calls the three-argument onCreate with
 * its layout and title. That method loads the UserLayout.xml page settings, finds the account
 * field and binds the top bar's submit button to submit(). sending(text) shows a wait dialog and
 * returns a listener that posts a code to handler from the network thread. On the main thread,
 * handler closes the dialog. When the server's success is 1 it calls onSuccess() and finishes;
 * otherwise it shows failedText with that code, or with 0 when the reply cannot be read.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.valleren.framework.util.AndroidUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册、找回密码的共用部分：账户框，顶栏的提交按钮，提交时的等待框，
 * 服务器返回的success为1时成功
 */
public abstract class UserFormActivity extends Activity {
	protected Activity context;
	protected IndustryApplication application;
	protected HttpApi api;
	protected EditText account;
	/**
	 * pd stays null until sending() first runs, and each call replaces it.
	 */
	private LXProgressDialog pd;

	/**
	 * 载入布局，顶栏显示标题和提交按钮
	 */
	protected void onCreate(Bundle savedInstanceState, int layout, int title) {
		// This overload runs the framework's onCreate itself, so a subclass calls it in place of
		// super.onCreate, not in addition to it.
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or account and the top bar
		// would be null.
		setContentView(layout);
		context = this;
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		PageConfig config = new PageConfigParser(context, "layout/UserLayout.xml").parser(); // 获取页面配置
		account = (EditText) findViewById(R.id.account);
		TopBarUtil util = new TopBarUtil(false, config.getNavi().getBackItem(),
				(TopBar) findViewById(R.id.topbar), getString(title), null, context,
				application.getTemplateId(), false, config.getNavi().getType());
		util.showConfig();
		util.showButton3("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 依次检查，只提示第一项不合格的
	 */
	protected abstract void submit();

	/** success为1时 */
	protected abstract void onSuccess();

	/** success不为1时的提示，code为0时即无法解析 */
	protected abstract String failedText(int code);

	/**
	 * 显示等待框，返回提交用的回调
	 */
	protected RequestListener sending(String text) {
		pd = new LXProgressDialog(context, text);
		pd.show();
		// 1003 网络错误，1007 arg1为服务器的success，1008 无法解析
		return new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only the presence of success is checked here; handler judges the value.
					// optInt turns "1" into 1 and any non-numeric value into 0.
					if (jsonObject.has("success")) {
						Message message = handler.obtainMessage(1007);
						message.arg1 = jsonObject.optInt("success");
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(1008);
					}
				} catch (JSONException e) {
					// A body that is not JSON ends here and is reported the same way as a reply
					// without success.
					handler.sendEmptyMessage(1008);
				}
			}
		};
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null) {
				pd.dismiss();
			}
			// There is no default case, so an unknown code only closes the dialog.
			switch (msg.what) {
			case 1003:
				T.shortT(context, "网络故障，请稍后再试");
				break;
			// 1 is the only accepted value. For example, {"success":0} calls failedText(0), the
			// same text shown for an unreadable reply, and {"success":2} calls failedText(2).
			case 1007:
				if (msg.arg1 == 1) {
					onSuccess();
					// The keyboard is collapsed through the account field before the activity
					// finishes.
					AndroidUtil.collapseSoftInputMethod(context, account);
					finish();
				} else {
					T.shortT(context, failedText(msg.arg1));
				}
				break;
			case 1008:
				T.shortT(context, failedText(0));
				break;
			}
		}
	};
}
