/*
 * Shows a form for creating or editing the signed-in member's enterprise profile and sends it to
 * the server. Industry and area are picked from lists that are fetched on first tap and then
 * cached, and an optional logo is picked or shot, cropped and shown as a thumbnail. On submit the
 * form is checked and copied into the shared EnterpriseUser. When a picture was chosen it is
 * uploaded first, and then the profile is either modified or created by upgrading the member.
 * Every network callback posts a numbered message to one Handler, which closes the progress dialog
 * and updates the UI on the main thread.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.AndroidUtil;
import com.valleren.framework.util.CameraUtil;
import com.valleren.framework.util.ImageUtils;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.config.Constants;
import com.valleren.industry885.db.MessageManager;
import com.valleren.industry885.model.EnterpriseUser;
import com.valleren.industry885.model.GoodsCata;
import com.valleren.industry885.model.MemberUser;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.model.ZoneInfo;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.SubBottomBarUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.BottomTabBar;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建企业会员
 * 
 */
public class CreateEnterpriseActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Same object as this, set in initData, so anonymous listeners can use it wherever an Activity
	 * or Context is needed.
	 */
	private Activity context;
	private EditText name;
	private TextView industry, area;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Profile being edited. initData makes it non-null and submit fills it from the form. Handler
	 * message 1007 with arg1 1 puts the uploaded logo name on it.
	 */
	private EnterpriseUser user;
	private FrameLayout image;
	private ImageView imageDetail;
	/**
	 * Written by the thumbnail thread in onActivityResult and read by the handler on message 1012.
	 */
	private Bitmap portraitBitmap;
	private CameraUtil camera;
	private PageConfig config;
	private int backItem, naviType;
	private int pageStyle, pageStatus;
	private TopBar topbar;
	private TopBarUtil util;
	private BottomTabBar tabBar;
	private String modularName;
	private IndustryApplication application;
	private String appID;
	private EditText runScope, productAndService, weibo, homepage, weixin,
			corporation, businessCode, phone, mobile, contact, email, address;
	private String memberID;
	private static final String FILE_SAVEPATH = Constants.IMG_DIR;// 头像保存
	private SubBottomBarUtil subUtil;
	private HttpApi api;
	private MemberUser member;
	private int hasOldPic;
	private String picName;
	/**
	 * Code of the chosen industry. It is empty until picked or pre-filled, submit stops while it
	 * is empty, and a non-empty value makes the back button ask for confirmation.
	 */
	private String industryCode;
	/**
	 * Code of the chosen area, set the same way as industryCode and checked by submit right after
	 * it.
	 */
	private String zoneCode;
	private MessageManager manager;
	/**
	 * Lists from the last fetch, reused by onClick. A null or empty list makes the next tap fetch
	 * again.
	 */
	private ArrayList<GoodsCata> myIndustryData;
	private ArrayList<ZoneInfo> myZoneData;
	/**
	 * Single progress dialog slot. Each request replaces it with a new dialog, and the handler
	 * dismisses the current one on any message.
	 */
	private LXProgressDialog pd;
	/**
	 * Request code for the full-screen description editor, matched in onActivityResult.
	 */
	private static final int PRO_CODE = 1002;
	private String productDesc;

	/**
	 * Builds the labels in list order, so the index the dialog reports is also the index into
	 * zones. An empty list gives an empty array.
	 */
	private String[] formatZone(ArrayList<ZoneInfo> zones) {
		String[] zoneLabel = new String[zones.size()];
		for (int i = 0; i < zones.size(); i++) {
			zoneLabel[i] = zones.get(i).getZoneName();
		}
		return zoneLabel;

	}

	/**
	 * Stores the message, raises the application's message count by one, broadcasts the change and
	 * posts a notification, in that order. Any exception, for instance from the database insert,
	 * is printed and the remaining steps are skipped.
	 */
	private void dealData(com.valleren.industry885.model.Message message) {
		try {
			manager.insertMessage(message);
			IndustryApplication.getInstance().setMessageCount(
					IndustryApplication.getInstance().getMessageCount() + 1);
			context.sendBroadcast(new Intent("com.valleren.action.changeMessageAction"));
			launchNotification(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void launchNotification(com.valleren.industry885.model.Message message) {
		// 声明通知管理器
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification();
		// 设置通知的图标
		n.icon = R.drawable.logo;
		// 设置通知到达的文本
		n.tickerText = "新推送消息";
		// 设置通知的默认效果
		n.defaults = Notification.DEFAULT_SOUND;

		// The notification disappears once the user taps it.
		n.flags = Notification.FLAG_AUTO_CANCEL;

		n.when = System.currentTimeMillis();

		// 点击通知时使用的空 Intent
		Intent intent = new Intent();
		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 before this
		// one is made.
		PendingIntent pit = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		n.setLatestEventInfo(this, "新推送消息", message.getTitle(), pit);
		// Uses id 0 every time, so a new notification replaces the previous one instead of
		// stacking.
		nm.notify(0, n);

	}

	/**
	 * Same as formatZone: label i is element i, which lets the click handler look up the code by
	 * index.
	 */
	private String[] formatIndustry(ArrayList<GoodsCata> goods) {
		String[] industryLabel = new String[goods.size()];
		for (int i = 0; i < goods.size(); i++) {
			industryLabel[i] = goods.get(i).getCataName();
		}
		return industryLabel;

	}

	/**
	 * Does nothing for a null or empty list, so an empty server reply shows neither a dialog nor a
	 * message. The chosen index sets both the visible name and industryCode from the same element.
	 */
	private void showIndustryDialog(final ArrayList<GoodsCata> industryList) {
		if (industryList != null && industryList.size() > 0) {
			String[] industryLabel = formatIndustry(industryList);
			AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("请选择分类")
					.setItems(industryLabel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							industry.setText(industryList.get(which)
									.getCataName());
							industryCode = industryList.get(which)
									.getCataCode();
							dialog.dismiss();
						}
					});
			dialog.show();
		}

	}

	/**
	 * Same shape as showIndustryDialog: nothing for an empty list, and the picked element sets
	 * both the area label and zoneCode.
	 */
	public void showZoneDialog(final ArrayList<ZoneInfo> zoneList) {
		if (zoneList != null && zoneList.size() > 0) {
			String[] zoneLabel = formatZone(zoneList);
			AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("请选择地区")
					.setItems(zoneLabel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							area.setText(zoneList.get(which).getZoneName());
							zoneCode = zoneList.get(which).getZoneCode();
							dialog.dismiss();
						}
					});
			dialog.show();
		}

	}

	/**
	 * The handler is created on the main thread, so HttpApi callbacks and the thumbnail thread
	 * reach the UI through it. Every message first dismisses the current progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			// 1001 carries a fetched list: arg1 1 means zones and arg1 2 means industries. The
			// list is cached before the dialog opens.
			case 1001:
				if (msg.arg1 == 1) {
					myZoneData = (ArrayList<ZoneInfo>) msg.obj;

					showZoneDialog(myZoneData);
				} else if (msg.arg1 == 2) {
					myIndustryData = (ArrayList<GoodsCata>) msg.obj;
					showIndustryDialog(myIndustryData);

				}

				break;
			case 1003:
				T.shortT(context, "网络故障，请稍后再试");
				break;
			// 1007 means success. arg1 1 follows a logo upload, with msg.obj holding the new logo
			// name, and the profile request starts next. arg1 2 follows an upgrade to enterprise.
			// arg1 0 follows a modify, because that success message leaves arg1 at its default.
			case 1007:
				if (msg.arg1 == 1) {
					user.setLogo((String) msg.obj);
					createOrUpdateUser(CreateEnterpriseActivity.this.user);

				} else if (msg.arg1 == 2) {
					// Builds a local notice with id -1 and read status 0, stores it through
					// dealData, broadcasts the upgrade and closes the screen.
					com.valleren.industry885.model.Message message2 = new com.valleren.industry885.model.Message();
					message2.setTitle("温馨提示");
					message2.setContent("您已通过审核，成功升级企业账户。企业账户管理后台请登录 http://portal.example/imember/index.jsp");
					message2.setId(-1L);
					message2.setReadStatus(0);
					dealData(message2);
					context.sendBroadcast(new Intent(
							"com.valleren.action.upgradeenterAction"));
					context.finish();
				} else {
					AndroidUtil.collapseSoftInputMethod(context,
							getCurrentFocus());
					context.finish();
				}
				break;
			case 1008:
				T.shortT(context, "操作失败，请稍后再试");
				break;
			// 1012 signals that the thumbnail decoded in onActivityResult is ready.
			case 1012:
				imageDetail.setImageBitmap(portraitBitmap);
			}
		}
	};

	/**
	 * initData must run before initView, because initView reads user, member, application and the
	 * navigation values that initData sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_create_enterprise);
		initData();
		initView();
	}

	/**
	 * Binds the views, pre-fills the form for an existing enterprise, wires the logo picker, and
	 * sets up the top bar's submit and back buttons.
	 */
	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		tabBar = (BottomTabBar) findViewById(R.id.bottombar);
		image = (FrameLayout) findViewById(R.id.image);
		imageDetail = (ImageView) findViewById(R.id.imageDetail);
		name = (EditText) findViewById(R.id.name);
		industry = (TextView) findViewById(R.id.industry);
		area = (TextView) findViewById(R.id.area);
		industry.setOnClickListener(this);
		area.setOnClickListener(this);
		runScope = (EditText) findViewById(R.id.runScope);
		productAndService = (EditText) findViewById(R.id.productAndService);
		weibo = (EditText) findViewById(R.id.weibo);
		homepage = (EditText) findViewById(R.id.homePage);
		weixin = (EditText) findViewById(R.id.weixin);
		corporation = (EditText) findViewById(R.id.corporation);
		businessCode = (EditText) findViewById(R.id.businessCode);
		phone = (EditText) findViewById(R.id.phone);
		mobile = (EditText) findViewById(R.id.mobile);
		contact = (EditText) findViewById(R.id.contact);
		email = (EditText) findViewById(R.id.email);
		address = (EditText) findViewById(R.id.address);
		productAndService.setOnClickListener(this);
		// Pre-fills only for an existing enterprise record, where enterpriseMemberID is above
		// zero. toString is called on every getter result, so each of these fields must be
		// non-null here.
		if (user != null) {
			if (user.getEnterpriseMemberID() > 0) {
				name.setText(user.getName().toString());
				runScope.setText(user.getRunScope().toString());
				productAndService.setText(user.getProductAndService()
						.toString());
				weibo.setText(user.getMicroBlog().toString());
				homepage.setText(user.getHomePage().toString());
				weixin.setText(user.getMicroMessage().toString());
				corporation.setText(user.getCorporation().toString());
				businessCode.setText(user.getBusinessCode().toString());
				phone.setText(user.getTel().toString());
				mobile.setText(user.getMobile().toString());
				contact.setText(user.getMasterName().toString());
				email.setText(user.getEmail().toString());
				address.setText(user.getAddress().toString());

				imageLoader.displayImage(StrUtil.formatUrlHasHttp(user
						.getLogo()), imageDetail, IndustryApplication
						.getInstance().getOptions());
				// For both category and zone, SplitCommaStr index 0 is kept as the code that
				// submit sends back, and index 1 is shown as the label.
				String cataCode = user.getCataCode();
				industryCode = StrUtil.SplitCommaStr(cataCode, 0);
				industry.setText(StrUtil.SplitCommaStr(cataCode, 1));
				String userZoneCode = user.getZoneCode();
				zoneCode = StrUtil.SplitCommaStr(userZoneCode, 0);
				area.setText(StrUtil.SplitCommaStr(userZoneCode, 1));
			}
		}
		// Gallery (0) or camera (1) starts the CameraUtil flow, whose results come back through
		// onActivityResult.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
				String items[] = { "手机相册", "手机拍照" };
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("上传头像")
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									camera.startImagePick();
								} else if (which == 1) {
									camera.startActionCamera();
								}
							}
						});
				dialog.show();
			}
		});
		util = new TopBarUtil(false, backItem, topbar, modularName, null,
				context, application.getTemplateId(), false, naviType);
		util.showConfig();

		// A type 0 member whose enterprise record already exists is pending review, so submit only
		// shows a toast. Every other case wires the button to submit().
		if (member.getTypeID() == 0) {
			if (user != null) {
				if (user.getEnterpriseMemberID() > 0) {
					T.longT(context, "正在审核中，请等待审核");
					util.showButton3("提交", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AndroidUtil.collapseSoftInputMethod(context,
									getCurrentFocus());
							T.shortT(context, "正在审核中，请等待审核");
							

						}
					});
				} else {
					util.showButton3("提交", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AndroidUtil.collapseSoftInputMethod(context,
									getCurrentFocus());
							submit();

						}
					});
				}
			} else {
				util.showButton3("提交", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AndroidUtil.collapseSoftInputMethod(context,
								getCurrentFocus());
						submit();

					}
				});
			}
		} else {
			util.showButton3("提交", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AndroidUtil.collapseSoftInputMethod(context,
							getCurrentFocus());
					submit();

				}
			});

		}
		// Back asks for confirmation when industry, area, name or contact holds input, and closes
		// right away otherwise.
		topbar.setButton1OnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StrUtil.isNotEmpty(industryCode)
						|| (StrUtil.isNotEmpty(zoneCode))
						|| (StrUtil.isNotEmpty(name.getText().toString().trim()))
						|| (StrUtil.isNotEmpty(contact.getText().toString()
								.trim()))
						|| (StrUtil.isNotEmpty(contact.getText().toString()
								.trim()))) {

					final AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage("您确定要放弃本次操作吗？").setTitle("温馨提示")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AndroidUtil.collapseSoftInputMethod(
											context, getCurrentFocus());
									dialog.cancel();
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AndroidUtil.collapseSoftInputMethod(
											context, getCurrentFocus());
									context.finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					AndroidUtil.collapseSoftInputMethod(context,
							getCurrentFocus());
					context.finish();
				}
			}
		});
	}

	/**
	 * Checks the fields in a fixed order, shows the toast for the first missing one and stops.
	 * Phone and mobile pass if either is filled. Name, email, homepage, weibo, weixin and the
	 * product text are not checked.
	 */
	protected void submit() {
		if (StrUtil.isEmpty(industryCode)) {
			T.shortT(context, "请选择行业");
		} else if (StrUtil.isEmpty(zoneCode)) {
			T.shortT(context, "其选择地区");
		} else if (StrUtil.isEmpty(corporation.getText().toString().trim())) {
			T.shortT(context, "请填写法人代表");
		} else if (StrUtil.isEmpty(businessCode.getText().toString().trim())) {
			T.shortT(context, "请填写工商编号");
		} else if (StrUtil.isEmpty(runScope.getText().toString().trim())) {
			T.shortT(context, "请填写经营范围");
		} else if (StrUtil.isEmpty(address.getText().toString().trim())) {
			T.shortT(context, "请填写公司地址");
		} else if (StrUtil.isEmpty(phone.getText().toString().trim())
				&& StrUtil.isEmpty(mobile.getText().toString().trim())) {
			T.shortT(context, "请至少填写一种通讯方式");
		} else if (StrUtil.isEmpty(contact.getText().toString().trim())) {
			T.shortT(context, "请填写联系人");
		} else {
			// Fields are written onto the existing user, so its enterpriseMemberID is kept and
			// createOrUpdateUser can choose between modify and create.
			if (user == null) {
				user = new EnterpriseUser();
			}
			user.setAddress(address.getText().toString());
			user.setBusinessCode(businessCode.getText().toString());
			user.setCataCode(industryCode);
			user.setCorporation(corporation.getText().toString());
			user.setEmail(email.getText().toString());
			user.setAppId(appID);
			user.setHomePage(homepage.getText().toString());
			user.setMasterName(contact.getText().toString());
			user.setMemberID(memberID);
			user.setMicroBlog(weibo.getText().toString());
			user.setMicroMessage(weixin.getText().toString());
			user.setMobile(mobile.getText().toString());
			user.setName(name.getText().toString());

			user.setProductAndService(productAndService.getText().toString());
			user.setRunScope(runScope.getText().toString());
			// Only the phone number is trimmed. The other text is stored as typed.
			user.setTel(phone.getText().toString().trim());
			user.setZoneCode(zoneCode);
			// industryCode is stored both as the category code and as the goods category code.
			user.setGoodsCataCode(industryCode);
			// With no cropped picture path the profile is sent at once. Otherwise uploadImg runs
			// first, and the handler sends the profile once the upload returns a name.
			if (StrUtil.isEmpty(camera.getPortraitPath())) {
				createOrUpdateUser(user);
			} else {

				uploadImg();
			}

		}
	}

	/**
	 * The picture is uploaded before the profile. hasOldPic is 1 when the user already had a logo and 0
	 * otherwise, and picName is the existing logo name. Only a non-empty "PICUpLoad" name counts
	 * as success (1007, arg1 1). Anything else posts 1008, and a failed request 1003.
	 */
	private void uploadImg() {
		pd = new LXProgressDialog(context, "正在处理…");
		pd.show();
		api.uploadImage(1, camera.getPortraitPath(), hasOldPic, picName,
				new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onError(TixaException e) {
						handler.sendEmptyMessage(1003);
					}

					@Override
					public void onComplete(String value) {
						try {
							JSONObject json = new JSONObject(value);
							if (json.has("PICUpLoad")) {
								// This local picName shadows the field, so the field keeps the old
								// logo name.
								String picName = json.optString("PICUpLoad");
								if (!StrUtil.isEmpty(picName)) {
									Message msg = new Message();
									msg.obj = picName;
									msg.what = 1007;
									msg.arg1 = 1;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(1008);

								}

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

	/**
	 * Sets up the state the rest of the screen relies on: the API client, member and user, the
	 * navigation values from the parsed page config, the title, the camera helper and the old-logo
	 * flags.
	 */
	private void initData() {
		context = this;
		manager = new MessageManager(context);
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		// The numeric member ID becomes a string for EnterpriseUser.setMemberID.
		memberID = application.getMemberID() + "";
		member = application.getMemberUser();
		user = member.getUser();
		// A member without an enterprise record gets a blank user. createOrUpdateUser later
		// decides modify or create from its enterpriseMemberID.
		if (user == null) {
			user = new EnterpriseUser();
		}

		PageConfigParser parser = new PageConfigParser(context,
				"layout/SupplyLayout.xml");
		config = parser.parser();
		pageStyle = config.getAd().getType();
		pageStatus = config.getAd().getShow();
		backItem = config.getNavi().getBackItem();
		naviType = config.getNavi().getType();

		modularName = getIntent().getStringExtra("modularName");
		// Falls back to a default title when the caller passes none.
		if (StrUtil.isEmpty(modularName)) {
			modularName = "企业管理";
		}
		camera = new CameraUtil(context);
		// An existing logo name is reused on upload, and hasOldPic tells the server whether a picture
		// already exists.
		picName = user.getLogo();
		if (StrUtil.isEmpty(picName)) {
			hasOldPic = 0;
		} else {
			hasOldPic = 1;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Industry and area taps fetch their list on first use or when the cached list is empty, and
	 * reuse the cache otherwise.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.industry:
			if (myIndustryData == null || myIndustryData.size() == 0) {
				getIndustry();
			} else {
				showIndustryDialog(myIndustryData);
			}
			break;
		case R.id.area:
			if (myZoneData == null || myZoneData.size() == 0) {
				getZone();
			} else {
				showZoneDialog(myZoneData);
			}
			break;
		case R.id.productAndService:
			Intent intent = new Intent();
			intent.putExtra("modularName", "公司简介");
			// The current description is passed to the editor as data so it opens pre-filled. The
			// edited text returns under the same key.
			if (StrUtil.isNotEmpty(productAndService.getText().toString())) {
				intent.putExtra("data", productAndService.getText().toString());
			}
			intent.setClass(context, FullScreenInputActivity.class);
			startActivityForResult(intent, PRO_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// 裁剪完成，加载头像缩略图
			new Thread(new Runnable() {

				@Override
				public void run() {

					if (StrUtil.isNotEmpty(camera.getPortraitPath())) {

						portraitBitmap = ImageUtils.loadImgThumbnail(
								camera.getPortraitPath(), 200, 200);
						if (null != portraitBitmap) {
							handler.sendEmptyMessage(1012);
						}
					}

				}
			}).start();
			break;
		case 1:
			// 拍照返回，裁剪原图
			if (camera.getOrigUri() != null) {
				camera.startActionCrop(camera.getOrigUri());
			} else {
				T.shortT(context, "操作失败，请重试");
			}
			break;
		case 2:
			// 相册选图返回，裁剪所选图片
			if (data != null) {
				Uri originalUri = data.getData();
				camera.startActionCrop(originalUri);
			}
			break;
		case PRO_CODE:
			// With null data the current description text is left unchanged.
			if (data != null) {
				productDesc = data.getStringExtra("data");
				productAndService.setText(productDesc);
			}
			break;
		}
	}

	/**
	 * Calls modifyEnter for a positive enterpriseMemberID and user2enter otherwise. Both accept a
	 * reply only when it holds a memberUser whose user has a positive enterpriseMemberID. That
	 * JSON is saved to preferences and set on the application before 1007 is posted, so the stored
	 * member matches the server. Request failures post 1003 and any other reply posts 1008.
	 */
	private void createOrUpdateUser(final EnterpriseUser enterUser) {
		pd = new LXProgressDialog(context, "正在处理…");
		pd.show();
		if (enterUser.getEnterpriseMemberID() > 0) {
			api.modifyEnter(enterUser, new RequestListener() {

				@Override
				public void onIOException(IOException e) {
					handler.sendEmptyMessage(1003);
				}

				@Override
				public void onError(TixaException e) {
					handler.sendEmptyMessage(1003);
				}

				@Override
				public void onComplete(String value) {
					try {
						JSONObject json = new JSONObject(value);
						if (json.has("memberUser")) {
							JSONObject memberJson = json
									.optJSONObject("memberUser");
							MemberUser memberUser = new MemberUser(memberJson);
							EnterpriseUser enterpriseUser = memberUser.getUser();
							if (enterpriseUser != null) {
								if (enterpriseUser.getEnterpriseMemberID() > 0) {
									writeToPre("userMessage", memberJson.toString());// 保存企业信息
									IndustryApplication.getInstance()
											.setMemberUser(memberUser);// 设置企业信息
									// arg1 stays 0, so the handler only hides the keyboard and
									// closes the screen.
									Message msg = new Message();
									msg.what = 1007;
									msg.obj = enterpriseUser;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(1008);

								}
							} else {
								handler.sendEmptyMessage(1008);
							}

						} else {
							handler.sendEmptyMessage(1008);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(1008);
						e.printStackTrace();
					}

				}

			});
		} else {
			api.user2enter(enterUser, new RequestListener() {

				@Override
				public void onIOException(IOException e) {
					handler.sendEmptyMessage(1003);
				}

				@Override
				public void onError(TixaException e) {
					handler.sendEmptyMessage(1003);
				}

				@Override
				public void onComplete(String value) {
					try {
						JSONObject json = new JSONObject(value);
						if (json.has("memberUser")) {
							JSONObject memberJson = json
									.optJSONObject("memberUser");
							MemberUser memberUser = new MemberUser(memberJson);
							EnterpriseUser enterpriseUser = memberUser.getUser();
							if (enterpriseUser != null) {
								if (enterpriseUser.getEnterpriseMemberID() > 0) {
									writeToPre("userMessage", memberJson.toString());// 保存企业信息
									IndustryApplication.getInstance()
											.setMemberUser(memberUser);// 设置企业信息
									Message msg = new Message();
									msg.what = 1007;
									// arg1 2 makes the handler record the upgrade notice,
									// broadcast it and close.
									msg.arg1 = 2;
									msg.obj = enterpriseUser;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(1008);

								}
							} else {
								handler.sendEmptyMessage(1008);
							}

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

	/**
	 * Writes into the preferences file named userMessage. commit blocks until the value is
	 * written.
	 */
	private void writeToPre(String key, String value) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"userMessage", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * A memberCataList of "none" yields an empty list, which the dialog ignores, so the next tap
	 * fetches again. Otherwise each array element becomes a GoodsCata in order.
	 */
	private void getIndustry() {
		pd = new LXProgressDialog(context, "正在加载…");
		pd.show();
		api.getMemberCatas(new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String value) {
				ArrayList<GoodsCata> goods = new ArrayList<GoodsCata>();
				try {
					JSONObject json = new JSONObject(value);
					String memberCataList = "";
					if (json.has("memberCataList")) {
						memberCataList = json.optString("memberCataList");
					}
					if (memberCataList.equals("none")) {
						Message message = new Message();
						message.obj = goods;
						message.arg1 = 2;
						message.what = 1001;
						handler.sendMessage(message);
					} else {
						JSONArray array = json.optJSONArray("memberCataList");
						GoodsCata g = null;
						for (int i = 0; i < array.length(); i++) {
							g = new GoodsCata(array.optJSONObject(i));
							goods.add(g);
						}
						Message message = new Message();
						message.obj = goods;
						message.arg1 = 2;
						message.what = 1001;
						handler.sendMessage(message);

					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is reported with the same 1003 as a network
					// failure.
					handler.sendEmptyMessage(1003);
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * A reply without a zone key posts an empty list, so no dialog appears and the next tap
	 * fetches again. A parse failure posts 1003.
	 */
	private void getZone() {
		pd = new LXProgressDialog(context, "正在加载…");
		pd.show();

		api.getSysZone(new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String value) {
				ArrayList<ZoneInfo> zones = new ArrayList<ZoneInfo>();
				try {
					JSONObject json = new JSONObject(value);
					if (json.has("zone")) {
						JSONArray array = json.optJSONArray("zone");
						for (int i = 0; i < array.length(); i++) {
							ZoneInfo zoneInfo = new ZoneInfo(
									array.optJSONObject(i));
							zones.add(zoneInfo);
						}

					}
					Message msg = new Message();
					msg.what = 1001;
					msg.arg1 = 1;
					msg.obj = zones;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					handler.sendEmptyMessage(1003);
					e.printStackTrace();
				}

			}
		});

	}
}
