/*
 * Defines app-wide string constants and no behaviour. Each constant holds a dotted action name
 * that signals one event, such as login, logout, creating or editing supply, buy or recruit posts,
 * new messages, payment, image upload or a page change. Senders and listeners share a field so
 * they agree on the exact text, since matching compares the full string.
 */
package com.valleren.industry885.config;

/**
 * 公共常量
 * 
 *
 */
public class IntentConstants 
{
	/**
	 * 登录成功
	 */
	public static final String MY_LOGIN_SUCCESS_ACTION = "com.valleren.action.loginSuccessAction";
	
	/**
	 * 注册成功
	 */
	public static final String MY_REGISTER_SUCCESS_ACTION = "com.valleren.action.registerSuccessAction";
	
	/**
	 * 退出成功
	 */
	public static final String MY_LOGOUT_SUCCESS_ACTION = "com.valleren.action.logOutSuccessAction";
	
	/**
	 * 创建供应信息成功
	 */
	public static final String CREATE_SELLINFO_SUCCESS_ACTION = "com.valleren.action.createsellInfoAction";
	
	/**
	 * 修改供应信息成功
	 */
	public static final String MODIFY_SELLINFO_SUCCESS_ACTION = "com.valleren.action.modifySellInfoAction";
	
	/** 通知消息 **/
	public static final String ACTION_ALARM = "com.valleren.industry885.action.alarm";
	
	// 刷新消息列表
	public static final String NEW_MESSAGE = "com.valleren.action.newmessageAction"; // 新消息广播
	public static final String MESSAGE_NOTI_CANCEL = "com.valleren.action.noticancelAction"; // 取消消息通知广播
	/**
	 * The value's spelling differs from the field name, so code that matches on it must use this
	 * field rather than rebuild the text by hand.
	 */
	public static final String NEWSCHANGE = "com.valleren.action.niewsChangeAction";
	
	// 隐藏底部控件
	public static final String HIDE_MESSAGE = "com.valleren.action.hideMessageAction";

	/**
	 * The hide comment above covers only HIDE_MESSAGE; this value is separate, so hiding and
	 * changing are told apart.
	 */
	public static final String CHANGE_MESSAGE = "com.valleren.action.changeMessageAction";
	
	//选中侧边栏tab
	public static final String SLIDING_CHECK_TAB = "com.valleren.action.slidingchecktabAction";
	
	//修改登陆政企信息
	public static final String UPGRADE_ENTER_SUCCESS = "com.valleren.action.upgradeenterAction";
	
	/**
	 * 创建/修改求购信息成功
	 */
	public static final String CREATE_BUYINFO_SUCCESS_ACTION = "com.valleren.action.createbuysellAction";
	/**
	 * Its value differs from CREATE_BUYINFO_SUCCESS_ACTION, so listeners can react to a new buy
	 * post and an edited one separately.
	 */
	public static final String MODIFY_BUYINFO_SUCCESS_ACTION = "com.valleren.action.modifybuysellAction";
	/**
	 * 创建/修改招聘信息成功
	 */
	public static final String CREATE_RECRUIT_SUCCESS_ACTION = "com.valleren.action.createrecruitAction";
	public static final String MODIFY_RECRUIT_SUCCESS_ACTION = "com.valleren.action.createrecruitAction";
	/**
	 * This is not covered by the recruit comment above, and its value differs from both recruit
	 * actions.
	 */
	public static final String SEND_COMMENT_SUCCESS_ACTION = "com.valleren.action.sendCommentAction";
	
	//显示产品供应/需求
	public static final String SHOW_CATA_PRODUCT_OR_DEMAND_ACTION = "com.valleren.action.showCataProAction";
	//支付订单成功
	public static final String PAY_ORDER_SUCCESS_ACTION = "com.valleren.action.payOrderSuccessAction";
	//新消息页签有未读消息提示
	public static final String CHECK_MESSAGE_TAB = "com.valleren.action.CHECK_MESSAGE_TAB";
	//首页初始化成功
	public static final String HomePageInitsuccess = "com.valleren.action.HomePageInitsuccess";
	//有图片上传完成
	public static final String IMAGE_UPLOAD_ACTION = "com.valleren.action.imageUploadAction";
	
	//更换页面
	public static final String FRAGMENT_CHANGE = "com.valleren.action.fragmentChange";
	/*作为联系人创建简历成功*/
	public static final String OPERATE_RESUME_SUCCESS_ACTION = "com.valleren.action.opreatResumeAction";
	
}
