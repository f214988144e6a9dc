/*
 * Shows a member's resumes and the jobs they applied for as two tabs of one pull-to-refresh list,
 * and caches each tab's last result in a file. Both tabs share myData, the adapter and the "see
 * more" footer, and type selects the tab, its cache path and its request. Network callbacks do not
 * touch views. Each one posts a Message whose what names the outcome and whose arg1 names the tab
 * it was fetched for, and the Handler applies it unless the fragment has been destroyed. A
 * successful delete and the resume broadcast both lead back to upData for a reload.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valleren.framework.util.FileUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.ResumeAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.model.DeliverResume;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.model.RecruitingInfo;
import com.valleren.industry885.model.Resume;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.PushListView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [ClassName]MyResumeList 我的简历
 * 
 */
public class MyResumeList extends Fragment implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener  {

	/**
	 * File name of each tab's cache; the folder also holds appID, memberID and type, so the two
	 * tabs and different members keep separate files.
	 */
	private static final String COLLECT_LIST = "resume_list.tx";
	private LinearLayout loadingLayout;
	private TextView loadView;
	private TextView dialogText;
	private ProgressBar seeMore_progressBar;
	/**
	 * Holds Resume objects while type is 1 and DeliverResume objects while type is 2; it is
	 * replaced whenever the tab changes or a refresh brings rows.
	 */
	private ArrayList<Object> myData;
	private IndustryApplication application;
	private PushListView listView;

	private ResumeAdapter adapter;

	/**
	 * Page size. It is the number of rows shown at first, the step the footer reveals, and the
	 * rows asked for per delivery request.
	 */
	private int rowNum = 20;
	private RadioGroup rg;
	private RadioButton button1;
	private RadioButton button2;
	private String appID;
	private int firstID;
	private int lastID;
	/**
	 * Set by the paging thread and cleared by the 1001, 1004 and 1003 messages; while set, footer
	 * clicks start no new request.
	 */
	private boolean isHttpRunning = false;
	private HttpApi api;
	private LoadView view_loading;// 读取数据的时候显示的 View
	/**
	 * Checked first in the Handler, so answers that arrive after onDestroy change no views.
	 */
	private boolean isDestroy = false;// 是否销毁
	/**
	 * 1 is the resume tab and 2 the delivery tab; messages carry it in arg1 so stale answers can
	 * be told apart.
	 */
	private int type = 1;
	private String memberID;
	private LXProgressDialog pd;
	private PageConfig config;
	private String modularName;
	private SuccessReceiver receiver;
	private Activity context;
	private View view;
	private int pageStyle;
	private int pageStatus;
	private int naviStyle;
	private int navi;
	private TopBarUtil util;
	private TopBar topbar;

	/**
	 * Data must be set up before the views, because initView reads config, modularName and
	 * application.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_my_resume_list, null);
		// Order matters: initView and showView read config and build the cache path from appID and
		// memberID.
		initData();
		initView();
		return view;
	}

	/**
	 * Needs getArguments() to be non-null and to carry "modularName"; without arguments,
	 * bundle.getString fails with a null reference.
	 */
	private void initData() {
		context = this.getActivity();
		registerIntentReceivers();
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		// Appending "" turns the member ID into the string form used in requests and cache paths.
		memberID = application.getMemberID() + "";
		// 读配置文件
		config = new PageConfigParser(context,
				"layout/SupplyLayout.xml").parser();
		pageStyle = config.getAd().getType();
		pageStatus = config.getAd().getShow();
		naviStyle = config.getNavi().getBackItem();
		navi = config.getNavi().getType();
		Bundle bundle = getArguments();
		modularName = bundle.getString("modularName");
	}

	/**
	 * Wires the list, the tab radio group and the top bar, then shows the first tab from its cache
	 * or the network and adds the footer if enough rows are present.
	 */
	private void initView() {
		topbar = (TopBar) view.findViewById(R.id.topbar);
		listView = (PushListView) view.findViewById(R.id.list);
		view_loading = (LoadView) view.findViewById(R.id.loadView);

		// 选项
		int backItem = config.getNavi().getBackItem();
		rg = (RadioGroup) view.findViewById(R.id.radio);
		button1 = (RadioButton) view.findViewById(R.id.button_one);
		button2 = (RadioButton) view.findViewById(R.id.button_two);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The first tab starts highlighted by hand, since onCheckedChanged only runs on a later
		// change.
		button1.setBackgroundResource(R.drawable.check_button_bg_selected);
		rg.setOnCheckedChangeListener(this);
		// 顶部状态栏
		navi = config.getNavi().getType();
		util = new TopBarUtil(false, backItem, topbar, modularName,
				getFragmentManager(), context, application.getTemplateId(),
				false, navi);
		util.showConfig();

		// The third top-bar button opens the editor in create mode; onCheckedChanged turns it on
		// only for the resume tab.
		util.showButton3("添加", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CreateOrUpdateResume.class);
				intent.putExtra("modularName", "添加简历");
				startActivity(intent);
			}
		});

		showView();
		initListBottom(); // 初始化加载更多按钮
	}

	/**
	 * Runs at start and on every tab switch, after type is set. It builds a fresh adapter over the
	 * cached rows of the current tab and fetches from the network only when no cached row exists.
	 */
	private void showView() {
		// showView treats a null result as "no cache", and the loading view then stays until an
		// answer comes.
		myData = getFromLocal(COLLECT_LIST);
		if (myData == null) {
			myData = new ArrayList<Object>();
		} else {
			view_loading.close();
		}

		// The adapter is given rowNum, so at most 20 rows show at first even if the cache holds
		// more.
		adapter = new ResumeAdapter(context, myData, rowNum);
		listView.setAdapter(adapter, Constants.CACHE_DIR + appID + "/" + memberID
				+ "/" + type + "/" + COLLECT_LIST);

		listView.setOnRefreshListener(new com.valleren.framework.widget.PushListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				upData();
			}
		});

		// 本地没有数据时获取网络数据
		if (myData == null || myData.size() == 0) {
			upData();
		}

	}

	/**
	 * 监听是否显示加载按钮
	 */
	private void initListBottom() {
		// The footer is shown only when at least a full page is held; for example, 12 cached
		// resumes get no footer.
		if (myData.size() >= rowNum) {
			if (loadingLayout == null) {
				initFooter();
				listView.addFooterView(loadingLayout);
			} else {
				loadView.setText("查看更多");
				loadView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the footer once; the 1001 handler removes it and sets loadingLayout to null when a
	 * result is shorter than a page.
	 */
	private void initFooter() {

		loadingLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.ind_seemorelayout, null);
		seeMore_progressBar = (ProgressBar) loadingLayout
				.findViewById(R.id.seeMore_progressBar);
		loadView = (TextView) loadingLayout.findViewById(R.id.seeMoreText);
		loadView.setText("查看更多");
		loadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The footer first reveals rows already held and fetches only when all are shown.
				// For example, with 45 items and count 20 the count becomes 40; at 40 it becomes
				// 45; at 45 the next page is requested. Only deliveries come in pages; the resume
				// list is whole.
				if (adapter.getCount() + rowNum <= myData.size()) {
					adapter.setCount(adapter.getCount() + rowNum);
					adapter.notifyDataSetChanged();
				} else if (adapter.getCount() == myData.size() && type == 2) {
					if (!isHttpRunning) {
						seeMore_progressBar.setVisibility(View.VISIBLE);
						loadView.setText("加载中..");
						// The paging request runs off the current thread, and its answer comes
						// back as message 1004 or 1003.
						new Thread(new Runnable() {
							@Override
							public void run() {
								isHttpRunning = true;
								getHistory();
							}
						}).start();
					}
				} else {
					adapter.setCount(myData.size());
					adapter.notifyDataSetChanged();
				}

			}
		});

	}

	/**
	 * [Summary] getFromLocal 从本地获取
	 * 
	 * @param fName
	 *            保存的文件名称-COLLECT_LIST
	 * @return 缓存的数据
	 */
	private ArrayList<Object> getFromLocal(String fName) {
		// Reads the cache of the current type, so the result depends on type at the moment of the
		// call.
		return (ArrayList) FileUtil.getFile(Constants.CACHE_DIR + appID + "/"
				+ memberID + "/" + type + "/" + fName);
	}

	/**
	 * [Summary] saveToLocal 缓存数据到本地
	 * 
	 * @param arrayList
	 *            ArrayList中需要缓存的数据
	 * @param fName
	 *            缓存数据的文件名
	 */
	private void saveToLocal(ArrayList<Object> arrayList, String fName) {
		// A failed write is only printed; the shown list does not depend on the cache.
		try {
			FileUtil.saveFile(Constants.CACHE_DIR + appID + "/" + memberID
					+ "/" + type + "/", fName, arrayList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * [Summary] upData 获取简历列表
	 */
	private void upData() {

		// Fetches the whole list of the current tab. Every path posts 1001 (rows), 1002 (list
		// reported as "none") or 1003 (network or server error), with arg1 set to the tab. A
		// response without the list key, or one that is not valid JSON, posts nothing.
		if (type == 1)
			api.getResumeList(memberID, new RequestListener() {

				@Override
				public void onIOException(IOException e) {
					onError(null);
				}

				@Override
				public void onError(TixaException e) {
					Message msg = new Message();
					msg.what = 1003;
					msg.arg1 = 1;// type=1
					handler.sendMessage(msg);
				}

				@Override
				public void onComplete(String response) {

					ArrayList<Object> resumes = new ArrayList<Object>();
					JSONObject obj;
					try {
						// A non-"none" value that is not an array makes optJSONArray return null,
						// so array.length() fails here.
						obj = new JSONObject(response);

						// get talentEssentialInfoList
						if (obj.has("TalentEssentialInfoList")) {
							// 若json中返回类型为none（talentEssentialInfoList列表为空）
							if (obj.optString("TalentEssentialInfoList")
							       .equals("none")) {
								Message msg = new Message();
								msg.what = 1002;
								msg.obj = resumes;
								msg.arg1 = 1;// type=1;
								handler.sendMessage(msg);
							} else {
								JSONArray array = obj.optJSONArray(
										"TalentEssentialInfoList");
								for (int i = 0; i < array.length(); i++) {
									Resume mResume = new Resume(array
											.optJSONObject(i));
									resumes.add(mResume);
								}
								Message msg = new Message();
								msg.what = 1001;
								msg.obj = resumes;
								msg.arg1 = 1;// type=1
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		else if (type == 2) {

			if (myData != null && myData.size() > 0) {
				if (myData.get(0) instanceof DeliverResume) {
					lastID = ((DeliverResume) myData.get(myData.size() - 1)).getSelfID();
					firstID = ((DeliverResume) myData.get(0)).getSelfID();
				}
			}

			// The delivery tab always asks for the first rowNum rows here; later pages come from
			// getHistory.
			api.getDeliverList(memberID, rowNum, -1, 0, new RequestListener() {

				@Override
				public void onIOException(IOException e) {
					onError(null);
				}

				@Override
				public void onError(TixaException e) {
					Message msg = new Message();
					msg.what = 1003;
					msg.arg1 = 2;// type=2
					handler.sendMessage(msg);
				}

				@Override
				public void onComplete(String response) {
					ArrayList<Object> resumes = new ArrayList<Object>();
					JSONObject obj;
					try {
						obj = new JSONObject(response);

						// get deliverList
						if (obj.has("deliverList")) {
							// 若json中返回类型为none（deliver列表为空）
							if (obj.optString("deliverList").equals("none")) {
								Message msg = new Message();
								msg.what = 1002;
								msg.obj = resumes;
								msg.arg1 = 2;// type=2
								handler.sendMessage(msg);
							} else {
								JSONArray array = obj.optJSONArray("deliverList");
								for (int i = 0; i < array.length(); i++) {
									DeliverResume mResume = new DeliverResume(array.optJSONObject(i));
									resumes.add(mResume);
								}
								Message msg = new Message();
								msg.what = 1001;
								msg.obj = resumes;
								msg.arg1 = 2;// type=2
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * [Summary] getHistory 分页加载投递列表
	 */
	private void getHistory() {

		// Asks for the next delivery page after lastID, the ID of the last row held. Results come
		// back as 1004 whether empty or not, so the footer can hide itself.
		if (myData != null && myData.size() > 0) {
			if (myData.get(0) instanceof DeliverResume) {
				lastID = (int) ((RecruitingInfo) myData.get(myData.size() - 1)).getId();
				firstID = (int) ((RecruitingInfo) myData.get(0)).getId();
			}
		}

		// Sends rowNum, 1 and lastID, where upData sends rowNum, -1 and 0.
		api.getDeliverList(memberID, rowNum, 1, lastID, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				onError(null);
			}

			@Override
			public void onError(TixaException e) {
				Message msg = new Message();
				msg.what = 1003;
				msg.arg1 = 2;// type=2
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(String response) {

				ArrayList<Object> historyResumes = new ArrayList<Object>();
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					// get deliverList
					if (obj.has("deliverList")) {
						// 若json中返回类型为none（deliverList列表为空）
						if (obj.optString("deliverList").equals("none")) {
							Message msg = new Message();
							msg.what = 1004;
							msg.obj = historyResumes;
							msg.arg1 = 2;//type=2
							handler.sendMessage(msg);
						} else {
							JSONArray array = obj.optJSONArray("deliverList");
							for (int i = 0; i < array.length(); i++) {
								DeliverResume mResume = new DeliverResume(
										array.optJSONObject(i));
								historyResumes.add(mResume);
							}
							Message msg = new Message();
							msg.what = 1004;
							msg.obj = historyResumes;
							msg.arg1 = 2;//type=2
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Takes an instance of android.os.Handler with no Looper argument, so it runs on the looper of
	 * the thread that creates the fragment. Every server answer reaches the views through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// msg.obj is null for the empty messages sent by delete, so each case checks arrayList
			// before use.
			ArrayList<Object> arrayList = (ArrayList) msg.obj;
			if (isDestroy)
				return;
			switch (msg.what) {

			// After a successful delete the current tab is reloaded from the server instead of
			// being edited in place.
			case 1007:// 删除成功后重新加载

				if (pd != null)
					pd.dismiss();
				view_loading.loading();
				upData();
				break;
			/*
			 * 下拉刷新
			 */
			case 1001:
				isHttpRunning = false;
				view_loading.close();
				// An empty or missing result keeps the current data instead of replacing it, as does
				// a result for the tab that is no longer shown (arg1 is the type it was made for).
				if (arrayList != null && arrayList.size() > 0 && msg.arg1 == type) {
					myData = arrayList;
					saveToLocal(myData, COLLECT_LIST);
				}
				// Same footer rule as initListBottom, applied again because the row count may have
				// grown or shrunk.
				if (myData.size() >= rowNum) {
					if (loadingLayout == null) {
						initFooter();
						listView.addFooterView(loadingLayout);
					} else {
						loadView.setText("查看更多");
						loadView.setVisibility(View.VISIBLE);
					}
				} else {
					if (loadingLayout != null) {
						listView.removeFooterView(loadingLayout);
						loadingLayout = null;
					}
				}

				// Resets to the first page. For example, 45 rows give a count of 20, and 12 rows
				// give 12.
				adapter.setCount(myData.size() > rowNum ? rowNum
						: myData.size());
				adapter.setData(myData);
				adapter.notifyDataSetChanged();
				// The resume tab passes true and 0 to the list, and the delivery tab passes false
				// with the row count.
				if(msg.arg1 == 1){
					listView.onRefreshComplete(true,0);
				}else{
					listView.onRefreshComplete(false,myData.size());
				}
				break;
			/*
			 * 上拉加载更多
			 */
			case 1004:
				// Appends a page of deliveries to myData and then shows all held rows.
				isHttpRunning = false;
				view_loading.close();

				if(arrayList != null && arrayList.size() > 0 && msg.arg1 == type){
					if(myData == null){
						myData = new ArrayList<Object>();
					}
					myData.addAll(arrayList);
				}
				seeMore_progressBar.setVisibility(View.GONE);
				adapter.setCount(myData.size());
				adapter.notifyDataSetChanged();
				// An empty page hides the "see more" text, so the user stops asking. Any non-empty
				// page restores the label that was replaced by "加载中..".
				if (arrayList != null && arrayList.size() == 0) {
					loadView.setVisibility(View.GONE);
				}else if(arrayList != null && arrayList.size() >= 0){
					loadView.setText("查看更多");
				}
				break;
			case 1002://

				// Handles "none": the list is empty on the server.
				listView.onRefreshComplete();
				// Only the resume tab clears its data and overwrites its cache on an empty answer
				// for it. The delivery tab keeps what it has.
				if(type == 1 && msg.arg1 == type){
					myData = new ArrayList<Object>();
					saveToLocal(myData, COLLECT_LIST);
				}
				// 列表为空，提示添加简历
				if (myData == null || myData.size() == 0) {

					// On the resume tab the empty view offers the same create action as the
					// top-bar button. The delivery tab shows the plain no-data view.
					if (type == 1) {
						view_loading.noDataShowPrompt("暂时没有简历，您可以添加新简历",
								"添加", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(context, CreateOrUpdateResume.class);
										intent.putExtra("modularName", "添加简历");
										startActivity(intent);
									}
								});
					} else {
						view_loading.showNodataView();
					}
				}
				break;
			// Also reached from delete, where arg1 is 0. The progress bar and label are reset only
			// if the footer was ever built.
			case 1003:
				listView.onRefreshComplete();
				isHttpRunning = false;
				if (seeMore_progressBar!=null){
					seeMore_progressBar.setVisibility(View.GONE);
					loadView.setText("查看更多");
				}
				// With nothing to show, a retry view replaces the list; if rows are already shown,
				// only a short toast appears.
				if (myData == null || myData.size() == 0) {
					view_loading.noNetWork(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							view_loading.loading();
							upData();
						}
					});
				} else {
					T.shortT(context,getResources().getString(R.string.nonetwork));
				}
				break;

			case 1008:// 删除失败
				if (pd!=null)
					pd.dismiss();
				T.shortT(context,"删除失败");
				break;
			case 1010:
				dialogText.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 选择类型：简历列表 / 投递列表
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedid) {

		// type changes before showView, so the cache file, the request and the check of arg1 all
		// follow the new tab. Answers still on the way for the old tab are ignored by the arg1
		// test.
		switch (checkedid) {
			case R.id.button_one:
				button1.setBackgroundResource(R.drawable.check_button_bg_selected);
				button2.setBackgroundColor(this.getResources().getColor(R.color.transparent));
				type = 1;
				topbar.showButton3(true);
				view_loading.loading();
				showView();
				break;

			case R.id.button_two:
				button2.setBackgroundResource(R.drawable.check_button_bg_selected);
				button1.setBackgroundColor(this.getResources().getColor(R.color.transparent));
				type = 2;
				topbar.showButton3(false);
				view_loading.loading();
				showView();
				break;
			default:
				break;
		}
	}


	@Override
	public void onDestroy() {
		// The receiver registered in initData is released here, and later answers are ignored.
		isDestroy = true;
		unregisterIntentReceivers();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// Positions count the list's header views, so those are subtracted to index myData.
		int pos = position - listView.getHeaderViewsCount();
		// A resume opens the editor in update mode. A delivery opens the job details built from
		// the delivery's info, with "isMy" set.
		if(type == 1){
			Resume resume = (Resume) myData.get(pos);
			Intent intent = new Intent();
			intent.setClass(context, CreateOrUpdateResume.class);
			intent.putExtra("modularName", "修改简历");
			intent.putExtra("resume", resume);
			startActivity(intent);
		}else{
			Intent intent = new Intent(context,RecruitDetailAct.class);
			intent.putExtra("isMy", true);  //我申请的进入详细页
			intent.putExtra("recruitingInfo", ((DeliverResume)myData.get(pos)).getInfo());
			startActivity(intent);
		}
	}
	
	/**
	 * Register Intent Receivers
	 */
	private void registerIntentReceivers() {
		// Registered with the host activity in initData and removed in onDestroy; each broadcast
		// with this action reloads the current tab.
		receiver = new SuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valleren.action.opreatResumeAction");
		context.registerReceiver(receiver, filter);
	}
	
	/**
	 * Any exception from unregistering, such as the receiver not being registered, is swallowed so
	 * that onDestroy still finishes.
	 */
	private void unregisterIntentReceivers() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {

		}
	}
	
	class SuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reloads whichever tab is current, not only the resume tab.
			if (action.equals("com.valleren.action.opreatResumeAction")) {
				view_loading.loading();
				upData();
			}
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long press works only on the resume tab, where myData holds Resume objects.
		int pos = position - listView.getHeaderViewsCount();
		if(type == 1){
			showDeleteDialog(((Resume)myData.get(pos)).getId());
		}
		// A long press that opened the delete dialog is consumed, so lifting the finger does not
		// also open the resume.
		return type == 1;
	}

	/**
	 * Shows a one-item menu; choosing "删除" sends the delete request for that resume ID and closes
	 * the dialog.
	 */
	private void showDeleteDialog(final long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("操作");

		final String[] items = { "删除"};

		builder.setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(id);
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Maps the answer to the Handler: "delete" true gives 1007 and a reload, false gives 1008 and
	 * a toast, and network or server errors give 1003. An answer without the "delete" key, or one
	 * that is not valid JSON, posts nothing.
	 */
	private void delete(final long id) {
		api.deleteResume(id + "", new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String response) {
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					if (obj.has("delete")) {
						if (obj.optBoolean("delete")) {
							handler.sendEmptyMessage(1007);
						} else {
							handler.sendEmptyMessage(1008);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
