/*
 * Shows one job posting passed in the launching intent and lets a logged-in member who did not
 * post it send one of their resumes to it. onCreate reads the posting, loads the login state and
 * page layout config, registers a broadcast receiver and fills the views. Pressing the deliver
 * button fetches the member's resume list, shows a picker, then submits the chosen resume. Each
 * network callback only posts a numbered message to the handler field, which dismisses the shared
 * progress dialog and shows the dialog or toast for that code. The receiver refreshes the views
 * after the posting is edited and refreshes the login state after a login.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.model.RecruitInfo;
import com.valleren.industry885.model.RecruitingInfo;
import com.valleren.industry885.model.Resume;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位详细
 * 
 */
public class RecruitDetailAct extends Activity {
	private IndustryApplication application;
	private PageConfig config;
	private Activity context;
	private boolean isLogin;
	private String memberID;
	private String appID;
	private HttpApi api;
	private RelativeLayout button;
	private TextView companyName;
	private TextView company_hangye;
	private TextView zoon;
	private TextView needNum;
	private TextView company_zhiwei;
	private TextView company_xinzi;
	private TextView company_jieshao;
	private TextView jobRequire;
	private TextView jobRequire_detail;
	private TextView LinkMan;
	private TextView LinkTel;
	private TextView LinkEmail;
	private TextView time;
	private TopBar topbar;
	private LXProgressDialog pd;

	/**
	 * Posting from the "recruitingInfo" extra; initView dereferences it without a null check, so
	 * callers must always supply it.
	 */
	private RecruitingInfo recruitingInfo;
	/**
	 * Edited posting delivered by the create-recruit broadcast; it is only read by setView.
	 */
	private RecruitInfo recruitInfo;
	private boolean isMy = false;// 默认不是我的职位
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private SuccessReceiver receiver;
	private TopBarUtil util;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_job_detail);
		context = this;
		recruitingInfo = (RecruitingInfo) getIntent().getSerializableExtra(
				"recruitingInfo");
		isMy = getIntent().getBooleanExtra("isMy", false);

		// Must run before initView, which reads config, application and isLogin set here.
		getPageConfig();
		registerIntentReceivers();
		initView();
	}

	/**
	 * The names array is built in the same order as resumes, so the dialog's which index selects
	 * the matching Resume; a null list shows nothing.
	 */
	protected void showResumeDialog(final ArrayList<Resume> resumes) {
		if (resumes != null) {
			String[] item = new String[resumes.size()];
			for (int i = 0; i < resumes.size(); i++) {
				item[i] = resumes.get(i).getTalentName();
			}
			new AlertDialog.Builder(context).setTitle("请选择要投递的简历")
					.setItems(item, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendResume(resumes.get(which));
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Submits the chosen resume to this posting's id and poster, from the current member. A
	 * positive DeliverID posts 1007 (success) and zero posts 1015 (already delivered). A negative
	 * id, a missing key, bad JSON or a network error all post 1008 (failure).
	 */
	protected void sendResume(Resume resume) {
		pd = new LXProgressDialog(context, "正在处理");
		pd.show();

		api.sendResume(resume.getId() + "", recruitingInfo.getId() + "",
				recruitingInfo.getMemberID() + "", memberID,
				new RequestListener() {

					@Override
					public void onError(TixaException e) {
						handler.sendEmptyMessage(1008);
					}

					@Override
					public void onComplete(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.has("DeliverID")) {
								int deliverId = json.optInt("DeliverID");
								if (deliverId > 0) {
									handler.sendEmptyMessage(1007);
								} else if (deliverId == 0) {
									handler.sendEmptyMessage(1015);
								} else {
									handler.sendEmptyMessage(1008);
								}

							} else {
								handler.sendEmptyMessage(1008);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1008);
						}
					}

					@Override
					public void onIOException(IOException e) {
						handler.sendEmptyMessage(1008);
					}
				});
	}

	/**
	 * A member id of zero or less counts as logged out, though memberID is still stored as its
	 * string, e.g. "0".
	 */
	private void getPageConfig() {
		application = IndustryApplication.getInstance();
		if (application.getMemberID() <= 0) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		memberID = application.getMemberID() + "";
		appID = application.getAppID();
		api = new HttpApi(appID);
		// Page layout config; initView reads its navigation back-item and type for the top bar.
		config = (new PageConfigParser(context, "layout/JobDetailLayout.xml"))
				.parser();
	}

	private void initView() {

		companyName = (TextView) findViewById(R.id.companyName);
		company_hangye = (TextView) findViewById(R.id.company_hangye);
		time = (TextView) findViewById(R.id.time);
		button = (RelativeLayout) findViewById(R.id.button);

		company_zhiwei = (TextView) findViewById(R.id.company_zhiwei);
		company_xinzi = (TextView) findViewById(R.id.company_xinzi);
		company_jieshao = (TextView) findViewById(R.id.company_jieshao);
		jobRequire = (TextView) findViewById(R.id.jobRequire);
		jobRequire_detail = (TextView) findViewById(R.id.jobRequire_detail);
		LinkMan = (TextView) findViewById(R.id.LinkMan);
		LinkTel = (TextView) findViewById(R.id.LinkTel);
		LinkEmail = (TextView) findViewById(R.id.email);

		zoon = (TextView) findViewById(R.id.zoon);
		// Opens the requirement text in a full-screen reader, passing the text shown at click
		// time.
		jobRequire_detail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FullScreenTextViewActivity.class);
				intent.putExtra("data", jobRequire_detail.getText().toString());
				intent.putExtra("modularName", "职位要求");
				startActivity(intent);
			}

		});
		// The zone code holds comma-separated parts and the part after the first comma is shown,
		// e.g. "12,Beijing" shows "Beijing". Without a comma the index is out of bounds, and a
		// null code throws; both are caught and leave the field empty.
		try {
			zoon.setText(recruitingInfo.getZoneCode().split(",")[1]);
		} catch (Exception e) {
			zoon.setText("");
		}

		needNum = (TextView) findViewById(R.id.needNum);

		needNum.setText(recruitingInfo.getNeedNumber() + "");
		topbar = (TopBar) findViewById(R.id.topbar);
		LinkEmail.setText((recruitingInfo.getLinkEmail()));
		time.setText(DateUtil.parseDateFromStr(recruitingInfo.getCreateTime(),
				"-"));
		// 1, 招聘主信息
		companyName.setText(recruitingInfo.getHiringCompany());
		try {

			// Same comma rule as the zone: the second part of the catalogue code is the industry
			// label.
			company_hangye.setText(recruitingInfo.getCatalogueCode().split(",")[1]+"");

		} catch (Exception e) {
			company_hangye.setText("");
		}
		company_zhiwei.setText(recruitingInfo.getPositionCode() + "");
		// A salary that is not an integer, e.g. "abc" or null, leaves salaryC at 0.
		int salaryC = 0;
		try {
			salaryC = Integer.parseInt(recruitingInfo.getSalary());
		} catch (Exception e) {
		}
		// The salary code is looked up among the create screen's codes, and the found index picks
		// the label from salary_str. A not-found result (negative) falls back to entry 0.
		int i = CreateRecruitInfoActivity.salaryCataCode.indexOfValue(salaryC);
		i = i > 0 ? i : 0;
		company_xinzi.setText("" + CreateRecruitInfoActivity.salary_str[i]);

		// 2. 岗位信息
		if (recruitingInfo.getJobRequire() != null
				&& !recruitingInfo.getJobRequire().equals("")) {
			jobRequire_detail.setText(recruitingInfo.getJobRequire().trim());
		} else {
			jobRequire.setVisibility(View.GONE);
			jobRequire_detail.setVisibility(View.GONE);
		}
		if (recruitingInfo.getLinkMan() != null
				&& !recruitingInfo.getLinkMan().equals("")) {
			LinkMan.setText("" + recruitingInfo.getLinkMan().trim());
		} else {
			LinkMan.setVisibility(View.GONE);
		}

		if (recruitingInfo.getLinkTel() != null
				&& !recruitingInfo.getLinkTel().equals("")) {
			LinkTel.setText("" + recruitingInfo.getLinkTel().trim());
		} else {
			LinkTel.setVisibility(View.GONE);
		}

		int backItem = config.getNavi().getBackItem();
		int type = config.getNavi().getType();

		util = new TopBarUtil(false, backItem, topbar, "招聘详情", null, context,
				application.getTemplateId(), true, type);
		util.showConfig();

		// 投递按钮只在非自己发布且非来自招聘管理时显示
		if (!isMy && !getIntent().getBooleanExtra("isFromRec", false)) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isLogin) {
						Intent intent = new Intent(context,
								LoginActivity.class);
						// Type 5 marks this login as started from here; SuccessReceiver only
						// updates the login state when the login broadcast carries the same type.
						intent.putExtra("type", 5);
						context.startActivity(intent);
					} else {
						sendResume();
					}
				}
			});
		}

		// Edit opens the create screen in "modify" mode with this posting; a later create-recruit
		// broadcast brings the edited data back through setView.
		if (getIntent().getBooleanExtra("isFromRec", false)) {
			util.showButton3("修改", new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("enterType", "modify");
					intent.putExtra("recruitingInfo", recruitingInfo);
					intent.setClass(context,
							CreateRecruitInfoActivity.class);
					startActivity(intent);

				}
			});
		}
	}

	/**
	 * Fetches the member's resume list and posts 1001 with the parsed list, or 1002 with an empty
	 * list when the server returns the string "none". JSON or network failures post 1003, which
	 * handleMessage only uses to dismiss the dialog.
	 */
	protected void sendResume() {
		pd = new LXProgressDialog(context, "正在处理");
		pd.show();
		api.getResumeList(memberID, new RequestListener() {

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String response) {
				ArrayList<Resume> resumes = new ArrayList<Resume>();
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("TalentEssentialInfoList")) {
						if (json.optString("TalentEssentialInfoList").equals(
								"none")) {
							Message msg = new Message();
							msg.what = 1002;
							msg.obj = resumes;
							handler.sendMessage(msg);
						} else {
							JSONArray arrays = json
									.optJSONArray("TalentEssentialInfoList");
							for (int i = 0; i < arrays.length(); i++) {
								resumes.add(new Resume(arrays.optJSONObject(i)));
							}
							Message msg = new Message();
							msg.what = 1001;
							msg.obj = resumes;
							handler.sendMessage(msg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1003);
				}
			}

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}
		});
	}

	@Override
	public void onDestroy() {
		unregisterIntentReceivers();
		super.onDestroy();
	}

	/**
	 * Any exception from unregistering is ignored so onDestroy always reaches super.onDestroy.
	 */
	private void unregisterIntentReceivers() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {

		}
	}

	private void registerIntentReceivers() {
		receiver = new SuccessReceiver();
		IntentFilter filter = new IntentFilter();

		// Both actions share one receiver; onReceive branches on the action string.
		filter.addAction("com.valleren.action.createrecruitAction");
		filter.addAction("com.valleren.action.loginSuccessAction");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Overwrites the detail fields with the edited values as given and does not change which views
	 * are visible.
	 */
	private void setView() {
		company_hangye.setText(recruitInfo.getIndustry());
		zoon.setText(recruitInfo.getZoon());
		needNum.setText(recruitInfo.getNeedNum());
		company_zhiwei.setText(recruitInfo.getPosition());
		company_xinzi.setText(recruitInfo.getSalary());
		jobRequire_detail.setText(recruitInfo.getJobRequire());
		LinkMan.setText(recruitInfo.getLinkMan());
		LinkTel.setText(recruitInfo.getPhone());
		LinkEmail.setText(recruitInfo.getEmail());

	}

	/**
	 * Built on the thread that creates the activity, so callbacks only post codes here and the
	 * views and toasts are touched from that thread. The progress dialog is dismissed first for
	 * every code, including ones with no case.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 1001:
				ArrayList<Resume> resumes = (ArrayList<Resume>) msg.obj;
				showResumeDialog(resumes);
				break;
			case 1002:
				T.shortT(context, "您还没有创建简历，请先创建简历");
				break;
			case 1015:
				T.shortT(context, "该职位已经投过了，去试试其他的职位吧");
				break;
			case 1007:
				T.shortT(context, "投简历成功");
				break;
			case 1008:
				T.shortT(context, "投简历失败，请稍候再试");
				break;
			}
		}
	};
	
	/**
	 * 发布招聘与登录成功的广播接收者
	 * 
	 */
	class SuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The edited posting replaces the shown fields at once, without reopening the screen.
			if (action.equals("com.valleren.action.createrecruitAction")) {// 发布招聘成功
				recruitInfo = (RecruitInfo) intent
						.getSerializableExtra("recruitInfo");
				setView();

			} else if (action.equals("com.valleren.action.loginSuccessAction")) {// 登陆成功
				int type = intent.getIntExtra("type", 0);
				// Only a login started by this screen's button (type 5) updates memberID and
				// isLogin, so the next button press goes on to fetch the resume list.
				if (type == 5) {
					memberID = application.getMemberID() + "";
					isLogin = true;
				}
			}
		}

	}
}
