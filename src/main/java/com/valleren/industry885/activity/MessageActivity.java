/*
 * Shows the member's stored messages as a list that reveals a page of rows at a time, with
 * pull-to-refresh from the server, tap to open and long press to delete. A refresh runs through
 * upData, whose callbacks post codes to handler. For fetched messages, handler calls dealData,
 * which saves them, raises the application's message count and broadcasts changeMessageAction. The
 * messageReceiver registered in onCreateView catches that action, reloads the list from
 * MessageManager and rebinds the adapter, so the list ends up showing the database rather than the
 * server reply. Deletes here and reads in MessageDetailFragment reach the list the same way.
 */
package com.valleren.industry885.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.MessageAdapter;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.db.MessageManager;
import com.valleren.industry885.model.Message;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.PushListView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends Fragment implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private IndustryApplication application;
	private FragmentActivity context;
	private HttpApi api;
	private View view;
	private String memberId;
	private TopBarUtil util;
	private PageConfig config;
	private PushListView listView;
	private MessageAdapter adapter;
	private MessageManager manager;
	private ArrayList<Message> msgs;
	private TextView dialogText;
	private messageReceiver receiver;
	private LinearLayout loadingLayout;
	private boolean isHttpRunning = false;
	private TextView loadView;
	private ProgressBar seeMore_progressBar;
	/**
	 * Page size: the adapter starts with this many rows, each footer click adds this many more,
	 * and the footer is only added when the list holds at least this many messages.
	 */
	private int rowNum = 20;
	private ArrayList<Message> myData;

	private boolean isNav;

	private TopBar topbar;
	private LoadView view_loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ind_listview, null);

		// initData must run before initView, because initView reads the config, isNav and myData
		// that it sets; the receiver is registered last, once the adapter exists for onReceive to
		// update.
		initData();

		initView();

		registerIntentReceivers();

		return view;
	}

	private void initData() {
		context = getActivity();

		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		// Concatenation turns the numeric member ID into the string used for both the server
		// request and the list's cache path.
		this.memberId = application.getMemberID() + "";
		manager = new MessageManager(context);

		myData = manager.getMessages();
		// getArguments() must not be null here; a missing "isNav" key reads as false.
		isNav = getArguments().getBoolean("isNav");

		config = new PageConfigParser(context, "layout/DemandLayout.xml").parser();

		// The flag is raised here as well as in onResume, and dropped in onPause and onDestroy, so
		// it is true while this list is in front.
		application.setInMessage(true);

		context.sendBroadcast(new Intent("com.valleren.action.noticancelAction"));

	}

	private void initView() {
		listView = (PushListView) view.findViewById(R.id.list);
		listView.setOnItemLongClickListener(this);
		listView.setDivider(null);
		listView.setDividerHeight(10);
		listView.setOnItemClickListener(this);

		topbar = (TopBar) view.findViewById(R.id.topbar);

		view_loading = (LoadView) view.findViewById(R.id.loadView);
		view_loading.close();

		String name = getArguments().getString("modularName");
		if (StrUtil.isEmpty(name))
			name = "消息列表";
		// The back target and template type come from the navigation entry of DemandLayout.xml and
		// go to TopBarUtil together with the title.
		int backClickPage = config.getNavi().getBackItem();
		int backTemplateId = config.getNavi().getType();

		util = new TopBarUtil(isNav, backClickPage, topbar, name,
				getFragmentManager(), context, application.getTemplateId(),
				false, backTemplateId);
		util.showConfig();

		listView.setAdapter(adapter, Constants.MSGPATH + memberId + ".tx");
		listView.setOnRefreshListener(new com.valleren.framework.widget.PushListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				upData();
			}
		});
		// The placeholder appears only when nothing is stored, but the adapter is still created so
		// a later refresh can fill it.
		if (myData == null || myData.size() == 0) {
			view_loading.showNodataView();
		}
		adapter = new MessageAdapter(myData, context, rowNum);
		listView.setAdapter(adapter);
		loadingLayout = null; // 重建的列表还没有底部
		initListBottom();

	}

	private void initListBottom() {
		// For example, 25 stored messages get the paging footer and 12 do not; if the footer
		// already exists, only its label and visibility are restored.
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
				// With 45 messages and 20 shown, the first click shows 40; the next finds 60 > 45,
				// shows all 45, removes the footer and nulls loadingLayout so initListBottom can
				// build a new one later.
				if ((adapter.getCount() + rowNum) <= myData.size()) {
					adapter.setCount((adapter.getCount() + rowNum));
					adapter.notifyDataSetChanged();
				} else {
					adapter.setCount(myData.size());
					adapter.notifyDataSetChanged();
					if (loadingLayout != null) {
						listView.removeFooterView(loadingLayout);
						loadingLayout = null;
					}
				}
			}
		});
	}

	@Override
	public void onPause() {
		application.setInMessage(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		application.setInMessage(true);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		application.setInMessage(false);
		unregisterIntentReceivers();
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View itemView,
			int position, long id) {
		// Subtracting the list's header views maps the list position to an index in myData.
		final int pos = position - listView.getHeaderViewsCount();
		L.e("myData.get(pos).getOriginalId() is "+myData.get(pos).getOriginalId());
		// Messages whose originalId is -1 are refused with a toast; any other message goes through
		// a confirm dialog before deleteMessage.
		if (myData.get(pos).getOriginalId() == -1) {
			T.shortT(context, "系统消息，不能删除");
		} else {
			new AlertDialog.Builder(context).setTitle("提示")
					.setMessage("确认删除此条消息？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								deleteMessage(myData.get(pos));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", null).create().show();
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * Each fetched message is inserted, then the count grows by the number fetched and the
	 * broadcast makes the receiver reload from the database. An exception stops the loop and skips
	 * both the count update and the broadcast, but earlier inserts stay.
	 */
	private void dealData(ArrayList<Message> newMessages) {
		try {
			for (Message message : newMessages) {
				manager.insertMessage(message);
			}
			application.setMessageCount(application.getMessageCount()
					+ newMessages.size());
			context.sendBroadcast(new Intent(
					"com.valleren.action.changeMessageAction"));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteMessage(final Message m) {
		// The database delete runs on a new thread, and the outcome is posted to handler so the
		// count update and toasts run on handler's thread. A read message only triggers a reload;
		// an unread one also lowers the count by one.
		new Thread(new Runnable() {
			public void run() {
				try {
					manager.deleteMessage(m.getId());
					if (m.getReadStatus() == 1) {
						handler.sendEmptyMessage(DELETE_READ);
					} else {
						handler.sendEmptyMessage(DELETE_UNREAD);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// delete failed
					handler.sendEmptyMessage(1008);
				}
			}
		}).start();
	}

	private static final int DELETE_READ = 1088;
	private static final int DELETE_UNREAD = 1099;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment. Codes
	 * 1001 to 1003 come from upData, 1088, 1099 and 1008 from deleteMessage, and 1002 also from
	 * the receiver.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001: // data loaded
				listView.onRefreshComplete();
				// The server list first replaces myData and the adapter data; the broadcast from
				// dealData later swaps in the full database list. The footer is added when the
				// fetched list reaches rowNum and removed otherwise.
				myData = (ArrayList<Message>) msg.obj;
				if (myData != null && myData.size() > 0) {
					dealData(myData);
				}
				adapter.setData(myData);
				adapter.notifyDataSetChanged();

				if (myData.size() >= rowNum) {
					if (loadingLayout == null) {
						initFooter();
						listView.addFooterView(loadingLayout);
					} else {
						loadView.setText("查看更多");
						loadView.setVisibility(View.VISIBLE);
					}
				} else if (loadingLayout != null) {
					listView.removeFooterView(loadingLayout);
					loadingLayout = null;
				}
				break;
			case 1002: // no data
				listView.onRefreshComplete();
				// The placeholder appears only if nothing is already listed, so an empty server
				// reply keeps the existing messages on screen.
				if (myData == null ||myData.size()==0) {
					view_loading.showNodataView();
				}
				break;
			case 1003: // network error
				listView.onRefreshComplete();
				T.shortT(context, "网络故障，请检查您的网络连接");
				break;
			case DELETE_UNREAD:
				application.setMessageCount(application.getMessageCount() - 1);
				context.sendBroadcast(new Intent(
						"com.valleren.action.changeMessageAction"));
				break;
			case DELETE_READ:
				context.sendBroadcast(new Intent(
						"com.valleren.action.changeMessageAction"));
				break;
			case 1008: // delete failed
				T.shortT(context, "删除失败，请稍后再试");
				break;
			}
		}
	};

	private void unregisterIntentReceivers() {
		// This pairs with registerIntentReceivers in onCreateView and uses the same host activity
		// to unregister.
		context.unregisterReceiver(receiver);
	}

	private void registerIntentReceivers() {
		receiver = new messageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valleren.action.changeMessageAction");
		context.registerReceiver(receiver, filter);
	}

	class messageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The list is reloaded from the database. The footer is only ensured when the adapter
			// shows fewer rows than are stored. An empty result goes to code 1002, which shows the
			// placeholder because myData is now empty.
			if (action.equals("com.valleren.action.changeMessageAction")) {
				try {
					ArrayList<Message> result = manager.getMessages();
					myData = result;
					adapter.setData(result);
					adapter.notifyDataSetChanged();
					if (adapter.getCount() < result.size()) {
						initListBottom();
					}
					if (result.size() == 0) {
						handler.sendEmptyMessage(1002);
					} else {
						view_loading.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void upData() {
		api.getMessage(memberId, new RequestListener() {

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
				try {
					ArrayList<Message> temp = new ArrayList<Message>();
					JSONObject obj = new JSONObject(response);
					// A reply without a non-empty "data" array, or one that fails to parse, is
					// reported as code 1002; IO and TixaException failures are reported as 1003.
					if (obj.has("data") && obj.optJSONArray("data").length() > 0) {
						JSONArray data = obj.optJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							Message p = new Message(data.optJSONObject(i));
							temp.add(p);
						}
						android.os.Message msg = new android.os.Message();
						msg.what = 1001;
						msg.obj = temp;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(1002);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1002);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int pos = position - listView.getHeaderViewsCount();
		// The tapped message goes to MessageDetailFragment under the "msg" key, where that
		// fragment reads it back as a Serializable.
		Message each = myData.get(pos);

		context.getSupportFragmentManager();

		Bundle b = new Bundle();
		b.putSerializable("msg", each);
		FragmentUtil.startFragment(b, new MessageDetailFragment(),
				getFragmentManager());

	}

}
