/*
 * Application object that holds app-wide state in one instance: the logged-in member, home page
 * data, module configurations, template id, message counters and flags, and a FragmentManager
 * reference. onCreate records the static instance, sets the default image options for the shared
 * ImageLoader and starts the crash handler. Other code reads this state through getInstance and
 * plain getters and setters with no synchronization.
 */
package com.valleren.industry885;

import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.baidu.mapapi.map.MapView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.MemberUser;
import com.valleren.industry885.model.ModularConfig;
import com.valleren.lxcenter.CrashHandler;
import com.valleren.lxcenter.LXCenterApp;

public class IndustryApplication extends LXCenterApp {
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static IndustryApplication instance;

	private IndexData mainData;
	private SparseArray<ModularConfig> modularMap;
	private String templateId = "";
	private boolean pushMessage;
	private boolean enterChat;
	private MemberUser memberUser;
	private int messageCount;
	private boolean inMessage;
	private String comment;
	private FragmentManager fragmentManager;
	private MapView mapView;
	private DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The placeholder, empty-URI and failure images are all the same load drawable, and images
		// are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.load)
				.showImageForEmptyUri(R.drawable.load).showImageOnFail(R.drawable.load)
				.cacheInMemory(true).cacheOnDisc(true).build();
		// ImageLoader must be initialized before any displayImage call, and Application.onCreate
		// runs before any activity starts.
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options)
						.build());
		CrashHandler.getInstance().init(this);
	}

	public static IndustryApplication getInstance() {
		return instance;
	}

	public String getAppID() {
		// Read from string resources; BaseListFragment passes it to HttpApi.
		return getString(R.string.appid);
	}

	public long getMemberID() {
		// 0 stands for no logged-in member.
		return memberUser == null ? 0 : memberUser.getId();
	}

	public MemberUser getMemberUser() {
		return memberUser;
	}

	public void setMemberUser(MemberUser memberUser) {
		this.memberUser = memberUser;
	}

	public IndexData getMainData() {
		return mainData;
	}

	public void setMainData(IndexData mainData) {
		this.mainData = mainData;
	}

	public SparseArray<ModularConfig> getModularMap() {
		return modularMap;
	}

	public void setModularMap(SparseArray<ModularConfig> modularMap) {
		this.modularMap = modularMap;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public boolean isPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(boolean pushMessage) {
		this.pushMessage = pushMessage;
	}

	public boolean isEnterChat() {
		return enterChat;
	}

	public void setEnterChat(boolean enterChat) {
		this.enterChat = enterChat;
	}

	/** 默认地区：全部 */
	public String getZoneCode() {
		return "0";
	}

	public String getZoneName() {
		return "";
	}

	public boolean isInMessage() {
		return inMessage;
	}

	public void setInMessage(boolean inMessage) {
		this.inMessage = inMessage;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}
}
