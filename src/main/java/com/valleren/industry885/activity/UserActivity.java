/*
 * Shows the signed-in member's profile screen as a fragment, with the avatar, name, membership
 * grade and a table of management rows that each open another fragment or activity. onCreateView
 * registers a broadcast receiver, reads the member from the application, parses the page config,
 * and builds the top bar and views. It then posts getData to the handler, which fills the table
 * and sends message 1010 to commit it and hide the loading view. Avatar changes go from the logo
 * tap through the camera helper, come back as imageUploadAction broadcasts to ImageReceiver, and
 * end in uploadNewPhoto, whose callback sends 1007 or 1008 to the handler. The same receiver also
 * renames rows after an enterprise upgrade and toggles the unread-message dot on row 6.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.CameraUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.framework.widget.TabUI.model.BasicItem;
import com.valleren.framework.widget.TabUI.widget.UITableView;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.EnterpriseUser;
import com.valleren.industry885.model.MemberUser;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.LoadView;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects arguments holding "modularName" and "isNav"; initData reads both from getArguments
 * without a null check, so the fragment must be created with a Bundle.
 */
public class UserActivity extends Fragment {
    private View view;

    private TopBar topbar;
    private TopBarUtil util;
    private LoadView loadView;
    private IndustryApplication application;
    /**
     * Enterprise record attached to the member; it counts only together with type 1 when initData
     * decides isEnterUser.
     */
    private EnterpriseUser user;
    private MemberUser memberUser;
    private String appID;
    private HttpApi api;
    private UITableView tableView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView member_name, grade, time;
    private String titleName;
    private ImageView imageDetail;
    private FrameLayout logo;
    private PageConfig config;
    private FragmentActivity context;
    private CameraUtil camera;
    private ImageReceiver receiver;
    /**
     * Sent as a decimal string in the avatar upload request.
     */
    private long memberID = 0;
    private String modularName;
    private boolean isNav = false;
    /**
     * Drives the titles of rows 0 and 4, the grade label and which screen row 4 opens.
     */
    private boolean isEnterUser = false;//是否是企业用户

    /**
     * 重写消息处理器
     */
    private Handler handler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that builds the fragment,
        // so these cases run there. 1010 commits the rows added by getData, 1007 redraws the
        // avatar after a successful upload, and 1008 reports a failed one; both upload codes
        // dismiss the progress dialog if one exists.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1010:
                    tableView.commit();
                    loadView.close();
                    break;
                case 1007:
                    // Re-read from the application because the upload callback stores the new
                    // MemberUser there, not in this field.
                    memberUser = application.getMemberUser();
                    imageLoader.displayImage(StrUtil.formatUrlHasHttp(memberUser.getPhoto()),
                            imageDetail, IndustryApplication.getInstance().getOptions());
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                case 1008:
                    if (pd != null) {
                        pd.dismiss();
                    }
                    T.shortT(context, "上传头像失败，请重试");
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        view = inflater.inflate(R.layout.ind_user_detail, null);
        // context must already be set, since registration goes through the hosting activity.
        registerIntentReceivers();
        // Order matters: initData needs the inflated view and arguments, initTopBar reads the
        // config parsed by getPageConfig, and initView creates the tableView that getData fills.
        initData();
        getPageConfig();
        initTopBar();
        initView();
        // The thread only posts getData back to the handler, so the rows are still built on the
        // handler's thread, but only after this method has returned the view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                });
            }
        }).start();

        return view;
    }

    /**
     * 获取数据
     */
    private void getData() {

        // Row order fixes the indexes that CustomClickListener switches on and that ImageReceiver
        // and changeTableView address: 0 account, 1 orders, 2 buy, 3 supply, 4 talent or job, 5
        // comments, 6 messages, 7 favourites, 8 account settings.
        String title = "申请企业账户";
        if (isEnterUser) {
            title = "企业管理";
        }
        BasicItem item0 = new BasicItem(title, true, false);
        item0.setDrawable(R.drawable.account);
        tableView.addBasicItem(item0);

        BasicItem item1 = new BasicItem("订单管理", true, false);
        item1.setDrawable(R.drawable.order);
        tableView.addBasicItem(item1);

        BasicItem item2 = new BasicItem("求购管理", true, false);
        item2.setDrawable(R.drawable.buy);
        tableView.addBasicItem(item2);

        BasicItem item3 = new BasicItem("供货管理", true, false);
        item3.setDrawable(R.drawable.job);
        tableView.addBasicItem(item3);

        if (isEnterUser) {
            BasicItem item04 = new BasicItem("人才管理", true, false);
            item04.setDrawable(R.drawable.user_person);
            tableView.addBasicItem(item04);
        } else {
            BasicItem item04 = new BasicItem("求职管理", true, false);
            item04.setDrawable(R.drawable.job);
            tableView.addBasicItem(item04);
        }


        BasicItem item5 = new BasicItem("评论管理", true, false);
        item5.setDrawable(R.drawable.user_comment);
        tableView.addBasicItem(item5);

        BasicItem item6;
        // The four-argument form is used only while unread messages exist, matching the dot that
        // ImageReceiver later shows or closes at index 6.
        if (application.getMessageCount() > 0) {
            item6 = new BasicItem("消息管理", true, false, true);
        } else {
            item6 = new BasicItem("消息管理", true, false);
        }
        item6.setDrawable(R.drawable.mes);
        tableView.addBasicItem(item6);

        BasicItem item7 = new BasicItem("我的收藏", true, false);
        item7.setDrawable(R.drawable.user_collect);
        tableView.addBasicItem(item7);

        BasicItem item8 = new BasicItem("账户管理", true, false);
        item8.setDrawable(R.drawable.account_manager);
        tableView.addBasicItem(item8);

        // 更新UI
        handler.sendEmptyMessage(1010);
    }

    /**
     * 打开Fragment
     *
     * @param fragment 目标fragment
     */
    public void startFragment(Fragment fragment, String modularName) {
        // Every fragment opened from this screen receives isNav false, whatever this fragment's
        // own isNav is.
        Bundle args = new Bundle();
        args.putString("modularName", modularName);
        args.putBoolean("isNav", false);
        FragmentUtil.startFragment(args, fragment, getFragmentManager());
    }

    /**
     * 打开Activity
     *
     * @param activity 目标activity
     */
    public void startActivity(Activity activity, String modularName) {
        Intent intent = new Intent();
        // Only the class of the passed instance is used; the Intent starts a fresh instance, so
        // the object the caller built is never shown.
        intent.setClass(context, activity.getClass());
        intent.putExtra("modularName", modularName);
        // Calls Fragment.startActivity(Intent), not this two-argument method.
        startActivity(intent);
    }

    /**
     * 初始化topBar
     */
    private void initTopBar() {
        topbar = (TopBar) view.findViewById(R.id.topbar);
        // Falls back to the fixed title when no module name was passed or it is empty.
        if (StrUtil.isEmpty(modularName)) {
            titleName = "我的";
        } else {
            titleName = modularName;
        }
        // Needs config from getPageConfig; a parse that yields no navi section would throw here.
        int backItem = config.getNavi().getBackItem();
        int type = config.getNavi().getType();
        util = new TopBarUtil(isNav, backItem, topbar, titleName, getFragmentManager(), context, application.getTemplateId(), false, type);
        util.showConfig();
        util.showButton3("注销", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 注销
                SharedPreferences preferences = context.getSharedPreferences("userMessage", Context.MODE_PRIVATE);
                // Clears the whole "userMessage" preferences file, including the member JSON that
                // writeToPre stores there.
                preferences.edit().clear().commit();

                // The logout broadcast is left to other receivers; this fragment's filter does not
                // include it.
                application.setMemberUser(null);
                // 发送广播
                context.sendBroadcast(new Intent("com.valleren.action.logOutSuccessAction"));
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        application = IndustryApplication.getInstance();
        memberID = application.getMemberID();
        memberUser = application.getMemberUser();
        // getMemberUser must return a member, or this line throws a NullPointerException.
        user = memberUser.getUser();
        appID = application.getAppID();
        api = new HttpApi(appID);
        // Both conditions are required; for example a member of type 1 with no enterprise record
        // stays an ordinary member. Nothing here resets the flag to false, so a repeated call can
        // only turn it on.
        if (memberUser.getTypeID() == 1 && user != null) {
            isEnterUser = true;
        }

        // This one instance keeps the capture state that ImageReceiver later reads through
        // getOrigUri and getPortraitPath, so it must not be replaced between picking and cropping.
        camera = new CameraUtil(context);
        modularName = getArguments().getString("modularName");
        isNav = getArguments().getBoolean("isNav");
        loadView = (LoadView) view.findViewById(R.id.loadView);
        member_name = (TextView) view.findViewById(R.id.member_name); // 用户名
        grade = (TextView) view.findViewById(R.id.grade);
        time = (TextView) view.findViewById(R.id.time);
        imageDetail = (ImageView) view.findViewById(R.id.imageDetail);
        logo = (FrameLayout) view.findViewById(R.id.image);
    }

    /**
     * 获取xml配置文件
     */
    private void getPageConfig() {

        // Supplies the back-button item and navigation type that initTopBar passes to TopBarUtil.
        PageConfigParser parser = new PageConfigParser(context, "layout/UserLayout.xml");
        config = parser.parser();

    }

    /**
     * 初始化View
     */
    public void initView() {
        // Also rerun after an enterprise upgrade, which is how the grade label switches to the
        // enterprise text.
        member_name.setText(memberUser.getName());
        imageLoader.displayImage(StrUtil.formatUrlHasHttp(memberUser.getPhoto()),
                imageDetail, IndustryApplication.getInstance().getOptions());
        if (isEnterUser) {
            grade.setText("企业会员");
        } else {
            grade.setText("普通会员");
        }
        time.setText("终身");

        // Item 0 starts the gallery pick and item 1 the camera; any other index does nothing.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = {"手机相册", "手机拍照"};
                new AlertDialog.Builder(context).setTitle("上传头像").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            camera.startImagePick();
                        } else if (which == 1) {
                            camera.startActionCamera();
                        }
                    }
                }).show();
            }
        });

        // Assigned here, so getData and the receiver's row updates work only after initView has
        // run.
        tableView = (UITableView) view.findViewById(R.id.tableView);
        CustomClickListener listener = new CustomClickListener();
        tableView.setClickListener(listener);
    }

    /**
     * 注册接受器
     */
    private void registerIntentReceivers() {
        // Registered in onCreateView and unregistered in onDestroy, so broadcasts can still arrive
        // while the view is gone; the receiver of an earlier view is dropped first.
        unregisterIntentReceivers();
        receiver = new ImageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valleren.action.imageUploadAction");
        filter.addAction("com.valleren.action.upgradeenterAction");
        filter.addAction("com.valleren.action.newmessageAction");
        filter.addAction("com.valleren.action.changeMessageAction");
        // Registered on the activity, not the view, so it keeps receiving until onDestroy
        // unregisters it.
        context.registerReceiver(receiver, filter);
    }

    /**
     * 注销接受器
     */
    private void unregisterIntentReceivers() {
        // The catch absorbs the failure when nothing is registered yet, as on the first call, when
        // receiver is still null.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    // 广播接受器
    class ImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valleren.action.imageUploadAction")) {
                String photoPath;
                // A missing requestCode gives -1 and is ignored. Case 0 uploads the portrait path
                // held by the camera helper, case 1 crops the helper's original Uri and case 2
                // crops the Uri passed in the "myUri" extra.
                switch (intent.getIntExtra("requestCode", -1)) {
                    case 0:
                        photoPath = camera.getPortraitPath();
                        uploadNewPhoto(photoPath);
                        break;
                    case 1:
                        if (camera.getOrigUri() != null) {
                            camera.startActionCrop(camera.getOrigUri());
                        } else {
                            // context here is the receiver's parameter, which shadows the
                            // fragment's field.
                            T.shortT(context, "操作失败，请重试");
                        }
                        break;
                    case 2:
                        Uri imageUri = intent.getParcelableExtra("myUri");
                        camera.startActionCrop(imageUri);
                        break;
                    default:
                        break;
                }

            } else if (action.equals("com.valleren.action.upgradeenterAction")) {
                // 升级到企业账户
                initData();
                // initData re-reads the member so isEnterUser can become true; initView then
                // refreshes the labels, and changeTableView renames rows in place instead of
                // rebuilding the table.
                initView();
                changeTableView();
            } else if (action.equals("com.valleren.action.newmessageAction")) {
                L.e("---------------新消息-----------------");
                // Index 6 is the message row in the order fixed by getData.
                tableView.showNewPoint(6);

            } else if (action.equals("com.valleren.action.changeMessageAction")) {
                L.e("---------------CHANGE_MESSAGE-----------------");
                // A count of zero or below hides the dot; any positive count shows it.
                if (application.getMessageCount() <= 0) {
                    tableView.closeNewPoint(6);
                } else {
                    tableView.showNewPoint(6);
                }
            }
        }
    }

    /**
     * 点击分组点击事件监听
     */
    private class CustomClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
            // Indexes follow the row order built in getData; the cases appear out of order, which
            // does not affect dispatch.
            switch (index) {
                case 0:
                    // 打开创建企业Activity
                    CreateEnterpriseActivity enterpriseActivity = new CreateEnterpriseActivity();
                    // Both account states open the same activity; only the title passed as
                    // modularName differs.
                    if (isEnterUser) {
                        startActivity(enterpriseActivity, "企业管理");
                    } else {
                        startActivity(enterpriseActivity, "申请企业账户");
                    }
                    break;
                case 1:
                    // 进入所有订单列表
                    OrderListFragment orderListFragment = new OrderListFragment();
                    startFragment(orderListFragment, "订单管理");
                    break;
                case 2:
                    // 进入求购界面
                    MyBuyInfosActivity buyInfosActivity = new MyBuyInfosActivity();
                    startFragment(buyInfosActivity, "求购管理");
                    break;
                case 3:
                    // 进入供货界面
                    MySellInfosActivity sellInfosActivity = new MySellInfosActivity();
                    startFragment(sellInfosActivity, "供货管理");
                    break;
                case 7:
                    // 收藏界面
                    MyCollectList myCollectList = new MyCollectList();
                    startFragment(myCollectList, "我的收藏");
                    break;
                case 6:
                    // 消息界面
                    MessageActivity messageActivity = new MessageActivity();
                    startFragment(messageActivity, "消息管理");
                    break;
                case 5:
                    // 评论管理
                    MyCommentList commentList = new MyCommentList();
                    startFragment(commentList, "评论管理");
                    break;
                case 4:
                    if (isEnterUser) {
                        // 人才管理
                        RecruitActivity recruitActivity = new RecruitActivity();
                        startFragment(recruitActivity, "人才管理");
                    } else {
                        //我的简历
                        MyResumeList resumeList = new MyResumeList();
                        startFragment(resumeList, "求职管理");
                    }
                    break;
                case 8:
                    // 账户管理
                    UpdatePasswordActivity updatePasswordActivity = new UpdatePasswordActivity();
                    startActivity(updatePasswordActivity, "账户管理");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新Tableview
     */
    private void changeTableView() {
        // Only the upgrade direction is handled; rows are not changed back for an ordinary member.
        if (isEnterUser) {
            tableView.changeBasicItem(0, "企业管理", true);
            tableView.changeBasicItem(4, "人才管理", true, R.drawable.user_person);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the activity-level receiver so no broadcast reaches this fragment after it is
        // destroyed.
        unregisterIntentReceivers();
        super.onDestroy();
    }

    /**
     * .上传头像部分 .下面是一些上传头像的相关细节
     */

    private LXProgressDialog pd;

    /**
     * The callbacks only send handler messages, so the dialog and views are touched on the
     * handler's thread whichever thread the listener runs on.
     */
    public void uploadNewPhoto(String path) {

        // Replaced on each upload; the handler dismisses whichever dialog was created last.
        pd = new LXProgressDialog(context, "正在上传");
        pd.show();

        // memberID is converted to a string for the request. The I/O and error callbacks report
        // a failed upload (1008).
        api.uploadLogo(memberID + "", path, new RequestListener() {

            @Override
            public void onIOException(IOException e) {
                handler.sendEmptyMessage(1008);
            }

            @Override
            public void onError(TixaException e) {
                handler.sendEmptyMessage(1008);
            }

            @Override
            public void onComplete(String response) {

                L.e("response is " + response);

                try {
                    JSONObject jb = new JSONObject(response);
                    JSONObject jsonObject = null;
                    // Success needs a JSON object with a "UserMember" object inside; a missing key
                    // or a non-object value leaves jsonObject null and reports failure with 1008.
                    if (jb.has("UserMember")) {
                        jsonObject = jb.optJSONObject("UserMember");
                    }
                    if (jsonObject == null) {
                        handler.sendEmptyMessage(1008);
                        return;
                    }
                    // Saved under key "userMessage" in the preferences file of the same name, the
                    // file that logout clears.
                    writeToPre("userMessage", jsonObject.toString());
                    MemberUser memberUser = new MemberUser(jsonObject);
                    // The handler's 1007 case reads this stored member to redraw the avatar.
                    IndustryApplication.getInstance().setMemberUser(memberUser);
                    handler.sendEmptyMessage(1007);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(1008);
                    e.printStackTrace();

                }

            }
        });

    }

    /**
     * commit writes synchronously and replaces any earlier value under the same key.
     */
    private void writeToPre(String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("userMessage", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }


}
