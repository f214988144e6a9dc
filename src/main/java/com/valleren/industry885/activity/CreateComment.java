/*
 * Screen where the user writes a comment on an item and sends it. onCreate runs initData, which
 * reads the app and member IDs, the page config and the intent extras, and then initView, which
 * builds the top bar with a send button and a back button. submit posts the trimmed text through
 * HttpApi. The request callback only posts a message code to handler, which dismisses the progress
 * dialog and shows a toast; on success it also broadcasts an action carrying the type and closes
 * the screen.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.valleren.framework.util.AndroidUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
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
 * 供求--添加评论
 * 
 */
public class CreateComment extends Activity {

	/**
	 * Read from the parsed page config in initData and passed to TopBarUtil to style the top bar.
	 */
	private int navi, naviStyle;
	private TopBar topbar;
	private Activity context;
	private TopBarUtil util;
	private int pageStyle, pageStatus;
	private PageConfig config;
	private IndustryApplication application;

	private HttpApi api;

	private EditText comment;

	/**
	 * memberID is the application's member number turned into a String by concatenation; itemID
	 * comes from the intent extras.
	 */
	private String memberID, itemID, appID;

	private String itemMemberID;

	/**
	 * Defaults to 1 when the intent has no "type" extra; it is sent with the comment and copied
	 * into the success broadcast.
	 */
	private int type;

	/**
	 * A new dialog is created on each submit; handler dismisses whichever one is current when any
	 * result code arrives.
	 */
	private LXProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_create_comment);
		// initData must come first, because initView passes application, naviStyle and navi to
		// TopBarUtil.
		initData();
		initView();
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		comment = (EditText) findViewById(R.id.comment);
		util = new TopBarUtil(false, naviStyle, topbar, "发表评论", null, context, application.getTemplateId(), false, navi);
		util.showConfig();
		util.showButton3("发送", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		topbar.setButton1OnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that is empty after trimming, such as "   ", counts as nothing entered, so
				// the screen closes without asking.
				if (StrUtil.isEmpty(comment.getText().toString().trim())) {
					AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
					context.finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("确定要放弃当前操作吗").setTitle("温馨提示")

					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
							// Cancelling only closes the dialog and keeps the draft on screen.
							dialog.cancel();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
							context.finish();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});
	}

	/**
	 * 提交评论
	 */

	protected void submit() {
		// The same trimmed text that passes this check is what gets sent below.
		if (StrUtil.isEmpty(comment.getText().toString().trim())) {
			T.shortT(context, "请输入评论");
		} else {
			pd = new LXProgressDialog(context, "正在处理……");
			pd.show();
			// The arguments are the type, the item, the current member, the fixed values 0 and
			// "0", the trimmed text and the item owner's member ID from the intent.
			api.buysellComment(type, itemID, memberID, 0, "0", comment.getText().toString().trim(), itemMemberID,
					new RequestListener() {
						@Override
						public void onIOException(IOException e) {
							// Callbacks only post codes, so toasts and finishing happen in handler
							// on the thread that created it.
							handler.sendEmptyMessage(1003);
						}

						@Override
						public void onError(TixaException e) {
							handler.sendEmptyMessage(1003);
						}

						@Override
						public void onComplete(String result) {
							try {
								JSONObject obj = new JSONObject(result);
								// Success depends only on the "buySellComment" key being present;
								// its value is never read, and malformed JSON is treated as
								// failure.
								if (obj.has("buySellComment")) {
									handler.sendEmptyMessage(1007);
								} else {
									handler.sendEmptyMessage(1008);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(1008);
								e.printStackTrace();
							}
						}
					});
		}
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		context = this;
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		memberID = application.getMemberID() + "";

		config = new PageConfigParser(context, "layout/DemandLayout.xml").parser();
		pageStyle = config.getAd().getType();
		pageStatus = config.getAd().getShow();
		naviStyle = config.getNavi().getBackItem();
		navi = config.getNavi().getType();
		itemMemberID = getIntent().getStringExtra("itemMemberID");
		itemID = getIntent().getStringExtra("itemID");
		type = getIntent().getIntExtra("type", 1);
	}

	/**
	 * Built as a field while the activity is constructed, so it is bound to the main looper.
	 * Codes: 1007 sent, 1008 rejected, 1003 I/O or request error.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 1007:
				T.shortT(context, "评论成功");
				Intent intent = new Intent();
				// Any receiver registered for this action learns that a comment of this type was
				// posted.
				intent.setAction("com.valleren.action.sendCommentAction");
				intent.putExtra("type", type);
				sendBroadcast(intent);
				AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
				context.finish();
				break;
			case 1008:
				T.shortT(context, "评论失败，请稍候再试");
				break;
			case 1003:
				T.shortT(context, "网络故障，请检查您的网络连接");
				break;
			default:
				break;
			}

		};
	};

}
