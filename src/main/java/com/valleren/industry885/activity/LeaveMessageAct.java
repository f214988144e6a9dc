/*
 * Sends a member's message to customer service and reports the outcome. submit checks the text,
 * shows a progress dialog and calls leaveMessage with the member id. The listener turns every
 * outcome into one of two handler codes: 1007 for success, 1008 for an IO error, a server error,
 * bad JSON or a non-1 "success" value. The handler dismisses the dialog that submit stored in the
 * shared dialog field, shows a toast, and closes the screen only on success.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服中心：给我们留言
 */
public class LeaveMessageAct extends Activity {

	private IndustryApplication application;
	private HttpApi api;
	private EditText content;
	private LXProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_leave_message);
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());

		TopBar topbar = (TopBar) findViewById(R.id.topbar);
		new TopBarUtil(false, 2, topbar, getString(R.string.leave_message_title), null, this,
				application.getTemplateId(), false, 1).showConfig();

		content = (EditText) findViewById(R.id.content);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Trimming first means whitespace-only input counts as empty and no request is sent.
		String text = content.getText().toString().trim();
		if (StrUtil.isEmpty(text)) {
			T.shortT(this, "请填写留言内容");
			return;
		}
		dialog = new LXProgressDialog(this, "正在提交");
		dialog.show();
		api.leaveMessage(application.getMemberID() + "", text, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1008);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1008);
			}

			@Override
			public void onComplete(String result) {
				try {
					// Only "success" equal to 1 counts; a missing key reads as 0 through optInt
					// and so gives 1008.
					handler.sendEmptyMessage(new JSONObject(result).optInt("success") == 1 ? 1007
							: 1008);
				} catch (JSONException e) {
					handler.sendEmptyMessage(1008);
				}
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * listener's messages dismiss the dialog and show toasts on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 1007) {
				T.shortT(LeaveMessageAct.this, "留言成功，感谢您的反馈");
				// The screen closes only on success; on failure the typed text stays so the member
				// can retry.
				finish();
			} else {
				T.shortT(LeaveMessageAct.this, "留言失败，请重试");
			}
		}
	};
}
