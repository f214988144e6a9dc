/*
 * Shows one order passed in the intent extra "order" and lets the user pay for it through Alipay
 * along two paths. pay() signs an order string and calls the AliPay SDK on a worker thread,
 * reporting to handler with code 1016; performPay() uses MobileSecurePayer and reports to mHandler
 * with code 1. A successful result on either path calls processSuccess, which asks the server to
 * mark the order paid and routes the outcome back through handler to show an error, close the
 * screen or try again. onCreate must run initData before initView, because initView reads info,
 * application and modularName. initAliPay registers a package-install receiver that onDestroy
 * unregisters; it resumes a pending performPay once the plugin is installed.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.valleren.framework.pay.BaseHelper;
import com.valleren.framework.pay.MobileSecurePayHelper;
import com.valleren.framework.pay.MobileSecurePayer;
import com.valleren.framework.pay.ResultChecker;
import com.valleren.framework.pay2.Result;
import com.valleren.framework.pay2.Rsa;
import com.valleren.framework.util.DateUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.OrderInfo;
import com.valleren.industry885.model.OrderStatus;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail extends Activity {
	private Activity context;
	private String appID;
	/**
	 * Filled from the intent in initData and read by initView, both order-string builders and
	 * processSuccess; each of them calls getProducts().get(0), so an order with no products
	 * throws.
	 */
	private OrderInfo info;
	private TextView title, price, num, orderNo, time, desc, phone, payStatus,
			payType;
	private TopBarUtil util;
	private TopBar topbar;
	private PageConfig config;
	private int pageStyle, pageStatus, naviStyle, navi;
	private String modularName;
	private RelativeLayout button;
	/**
	 * Set to false in initData and read only by the button condition in initView.
	 */
	private boolean isPay;
	private LXProgressDialog pd;
	private HttpApi api;
	private IndustryApplication application;
	private ProgressDialog mProgress = null;
	/**
	 * -1 means no payment is waiting; performPay stores its argument here when the plugin is
	 * missing, and the install receiver consumes it.
	 */
	private int mPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_order_detail);

		// initAliPay runs first so the receiver is registered before any payment can start.
		initAliPay();
		initData();
		initView();
	}

	private void initAliPay() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this,
				"alipay_plugin_20120428msp.apk");
		// The result is not read here; performPay calls detectMobile_sp again and acts on its
		// answer.
		mspHelper.detectMobile_sp();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED intents carry a "package:" data URI, and a filter with no data
		// scheme would not match them.
		intentFilter.addDataScheme("package");
		registerReceiver(mPackageInstallationListener, intentFilter);
	}

	private String TAG = "pay";

	private void pay() {
		String orderInfo = getNewOrderInfo(info);
		
		// Only the unsigned order string is signed; the sign and sign_type fields are appended
		// afterwards, so they are not part of the signed content.
		String sign = Rsa.sign(orderInfo, "test");

		/**
		 * 仅需对sign 做URL编码
		 */
		sign = URLEncoder.encode(sign);
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String info = orderInfo + "&sign=\"" + sign + "\"&"
				+ "sign_type=\"RSA\"";

		Log.i(TAG, "info = " + info);

		// aliPay.pay returns the result string directly, so the call stays off the main thread and
		// its result is handed to handler as code 1016.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造AliPay对象
				AliPay aliPay = new AliPay(context, handler);

				// 调用支付接口
				String result = aliPay.pay(info);

				Log.i(TAG, "result = " + result);
				Message msg = handler.obtainMessage();
				msg.what = 1016;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 准备订单信息
	 * 
	 * @return 订单信息
	 */
	private String getNewOrderInfo(OrderInfo info) {
		// Builds key="value" pairs joined by "&", for example
		// partner="test"&seller_id="test"&out_trade_no="<order number>"; only the notify and
		// return URLs are URL-encoded, while the subject, body and fee go in as they are.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("test");
		sb.append("\"&seller_id=\"");
		sb.append("test");
		sb.append("\"&out_trade_no=\"");
		sb.append(info.getOrderNum());
		sb.append("\"&subject=\"");
		sb.append(info.getProducts().get(0).getGoodsName());
		sb.append("\"&body=\"");// 商品的描述信息
		if (StrUtil.isEmpty(info.getOrderDesc()))
			sb.append("产品描述");
		else
			sb.append(info.getOrderDesc());
		sb.append("\"&total_fee=\"");
		sb.append(info.getTotalPrice());
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder.encode("http://notify.payment.example/index.jsp"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return new String(sb);
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread; pay()
	 * and the processSuccess listener both send their codes here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1016: {
				Result result = new Result((String) msg.obj);

				if (result.isPaymentSuccess()) {
					processSuccess();
				} else {
					T.shortT(context, result.getResultStr());
				}

				break;
			}

			// Sent when the status request fails or the server's payStatus is not 1; the progress
			// dialog is closed and the order stays open.
			case 1003: {
				T.shortT(context, "网络故障");
				if (pd != null)
					pd.dismiss();
				break;
			}

			// The server confirmed payment: other screens are told through the broadcast, then
			// this activity closes.
			case 1007: {
				if (pd != null)
					pd.dismiss();
				context.sendBroadcast(new Intent(
						"com.valleren.action.payOrderSuccessAction"));
				context.finish();

				break;
			}

			// Sent when the server reply is not valid JSON; processSuccess runs again and repeats
			// the whole status request.
			case 1008: {
				processSuccess();

				break;
			}

			}
		}

	};

	/**
	 * 支付插件安装完成后继续之前的支付
	 */
	private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getDataString();
			// getDataString returns "package:" plus the installed package name, so only the
			// install of this one package resumes a payment.
			if (TextUtils.equals(action, "package:com.alipay.android.app")) {
				if (mPosition != -1) {
					performPay(mPosition);
					mPosition = -1;
				}
			}
		}
	};

	/**
	 * the handler which receives the messages after performing paying
	 */
	private Handler mHandler = new Handler() {
		// Handles code 1 from MobileSecurePayer, where ret has a form like
		// resultStatus={9000};memo=...; any exception in the handler is caught at the end and only
		// printed.
		public void handleMessage(Message msg) {
			try {
				String ret = (String) msg.obj;
				L.e("ret is" + ret);
				switch (msg.what) {
				case 1: {
					closeProgress();

					BaseHelper.log(TAG, ret);

					try {
						// 获取交易状态码,具体状态代码请参看文档
						String tradeStatus = "resultStatus={";
						int imei = ret.indexOf("resultStatus=");

						// Cuts the code out between the braces: with ret
						// "resultStatus={9000};memo=...", the prefix starts at 0 and is 14
						// characters long, "};memo=" starts at 18, and substring(14, 18) gives
						// "9000".
						tradeStatus = ret.substring(imei
								+ tradeStatus.length(), ret.indexOf("};memo="));

						String rsa = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCo7C8/dZ8wEUuYOOzr14xuEXdTQLh4gRb+ckSdDOrQm4Dy/xULSTEvhAPdNvcVZYoE+WrF58PHzospZ1wEcoIlmjoVUH1rWyzBZp56uERICqZzgkCAAvXSXALdAbEjoqtnBMOAs4Gaor2hUWjLqlFFLfrT1F62yTUgmUm9PqGSCQIDAQAB";

						ResultChecker resultChecker = new ResultChecker(ret, rsa);

						// Success needs both status 9000 and a passing signature check; 6001 shows
						// nothing, and any other code shows a dialog with the status.
						if (tradeStatus.equals("9000") && resultChecker.checkSign()) {
							processSuccess();
						} else if (!tradeStatus.equals("6001")) {
							// 6001 为用户取消，不提示
							BaseHelper.showDialog(OrderDetail.this, "提示",
									"支付失败。交易状态码:" + tradeStatus,
									R.drawable.infoicon);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Fallback when the checker throws: the status is parsed again and the raw
						// result string is shown unless the code is 6001. If this parse also
						// throws, the outer catch absorbs it.
						String tradeStatus = "resultStatus={";
						int imei = ret.indexOf("resultStatus=");

						tradeStatus = ret.substring(imei
								+ tradeStatus.length(), ret.indexOf("};memo="));
						if (!tradeStatus.equals("6001")) {
							BaseHelper
									.showDialog(OrderDetail.this, "提示", ret,
											R.drawable.infoicon);
						}
					}
					break;
				}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * perform paying
	 */
	private void performPay(final int position) {
		// Plugin detection is repeated on every call; when the plugin is absent, the position is
		// saved and the install receiver calls this method again.
		boolean b = new MobileSecurePayHelper(OrderDetail.this,
				"alipay_plugin_20120428msp.apk").detectMobile_sp();
		if (!b) {
			// 支付插件未安装，安装完成后再继续支付
			mPosition = position;
			return;
		}
		if (!checkInfo()) {
			BaseHelper.showDialog(OrderDetail.this, "提示", "缺少partner或者seller",
					R.drawable.infoicon);
			return;
		}
		try {

			// The order is signed without its signature, the signature is URL-encoded as UTF-8,
			// and then sign and sign_type are appended.
			String orderInfo = getOrderInfo(info);
			String signType = getSignType();
			String strsign = sign(signType, orderInfo);
			Log.v("sign:", strsign);
			strsign = URLEncoder.encode(strsign, "UTF-8");
			orderInfo += "&" + "sign=" + "\"" + strsign + "\"&"
					+ getSignType();
			Log.v("orderInfo:", orderInfo);
			// A progress dialog is shown only when the payer reports that the call started;
			// mHandler closes it in case 1.
			b = new MobileSecurePayer().pay(orderInfo, mHandler, 1,
					OrderDetail.this);

			if (b) {
				closeProgress();
				mProgress = BaseHelper.showProgress(OrderDetail.this, null,
						"正在支付", false, true);
			}

		} catch (Exception ex) {

			Toast.makeText(OrderDetail.this, R.string.remote_call_failed,
					Toast.LENGTH_SHORT).show();
		}

	}

	private boolean checkInfo() {
		// With these literal values, both checks pass and the method returns true.
		String partner = "test";
		String seller = "test";
		if ((partner == null || partner.length() <= 0)
				|| (seller == null || seller.length() <= 0))
			return false;

		return true;
	}

	/**
	 * sign the order info.
	 * 
	 * @param signType
	 *            签名的算法类型
	 * @param content
	 *            待签名的订单信息
	 */
	String sign(String signType, String content) {
		// Signs with com.valleren.framework.pay.Rsa, which is a different class from the pay2 Rsa
		// that pay() uses.
		return com.valleren.framework.pay.Rsa.sign(content, "test");
	}

	/**
	 * get the order info. 获取订单信息(不包含签名信息)
	 */
	String getOrderInfo(OrderInfo info) {
		// Differs from getNewOrderInfo: it uses the key "seller", leaves notify_url unencoded and
		// has no service, charset, return_url or timeout fields.
		String strOrderInfo = "partner=" + "\"" + "test" + "\""; // partner
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + "test" + "\""; // seller
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + info.getOrderNum() + "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject="
				+ "\""
				+ info.getProducts().get(0)
						.getGoodsName() + "\"";
		strOrderInfo += "&";
		strOrderInfo += "body=\"";// 商品的描述信息
		if (StrUtil.isEmpty(info.getOrderDesc()))
			strOrderInfo += "产品描述\"";
		else
			strOrderInfo += info.getOrderDesc() + "\"";

		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + info.getTotalPrice() + "\"";
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\""
				+ "http://notify.payment.example/index.jsp" + "\"";
		return strOrderInfo;
	}

	/**
	 * get the sign type we use.获取签名方式
	 */
	String getSignType() {
		String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
		return getSignType;
	}

	/**
	 * get the characet which is utf-8 通常都需要为utf-8
	 */
	String getCharset() {
		return "charset=\"utf-8\"";
	}

	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				// Setting the field to null makes later calls do nothing until performPay shows a
				// new dialog.
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在Activity退出时调用
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initAliPay; the activity would leak the receiver without
		// it.
		unregisterReceiver(mPackageInstallationListener);

		Log.v(TAG, "onDestroy");
		try {
			// mProgress is null unless performPay showed a dialog, and in that case the exception
			// is caught here.
			mProgress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化常用数据
	 */
	private void initData() {
		context = this;
		application = IndustryApplication.getInstance();
		// Reads the page configuration from the named layout asset; its ad and navigation values
		// are copied into the int fields.
		config = new PageConfigParser(context, "layout/DemandLayout.xml").parser();
		pageStyle = config.getAd().getType();
		pageStatus = config.getAd().getShow();
		naviStyle = config.getNavi().getBackItem();
		navi = config.getNavi().getType();
		// If the extra is missing, info is null and initView throws.
		info = (OrderInfo) getIntent().getSerializableExtra("order");
		modularName = "订单详情";
		appID = application.getAppID();
		api = new HttpApi(appID);
		isPay = false;
	}

	protected void processSuccess() {
		// An empty order number does nothing, with no message or dialog; otherwise the order
		// status is set to 1 and the listener only posts codes to handler, which handles every UI
		// change.
		if (!StrUtil.isEmpty(info.getOrderNum())) {
			pd = new LXProgressDialog(context, "正在处理……");
			pd.show();

			/***************************************** 网络模块 ********************************************/
			api.updateOrderStatus(info.getOrderID() + "",
					1, new RequestListener() {

						@Override
						public void onIOException(IOException e) {
							handler.sendEmptyMessage(1003);
						}

						@Override
						public void onError(TixaException te) {
							handler.sendEmptyMessage(1003);
						}

						@Override
						public void onComplete(String response) {
							try {
								// optInt returns 0 when payStatus is absent, so a reply without it
								// is treated as failure (1003) instead of a parse error.
								if (new JSONObject(response).optInt("payStatus") == 1)
									handler.sendEmptyMessage(1007);
								else
									handler.sendEmptyMessage(1003);
							} catch (JSONException e) {
								handler.sendEmptyMessage(1008);
								e.printStackTrace();
							}
						}

					});

		}
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		num = (TextView) findViewById(R.id.num);
		orderNo = (TextView) findViewById(R.id.orderNo);
		time = (TextView) findViewById(R.id.time);
		desc = (TextView) findViewById(R.id.desc);
		phone = (TextView) findViewById(R.id.phone);
		button = (RelativeLayout) findViewById(R.id.button);
		payStatus = (TextView) findViewById(R.id.payStatus);
		payType = (TextView) findViewById(R.id.payType);

		/********************************** 导航模块(TopBar) ******************************************/
		util = new TopBarUtil(false, 2, topbar,
				modularName, null, context,
				application.getTemplateId(), false,
				1);

		util.showConfig();

		title.setText(info.getProducts().get(0).getGoodsName());
		price.setText(info.getTotalPrice() + "");
		num.setText(info.getProducts().get(0).getGoodsNumber() + "");
		orderNo.setText(info.getOrderNum());
		// getCreateTime is treated as milliseconds since the epoch by the Date constructor.
		time.setText(DateUtil.dateFormat(new Date(info.getCreateTime()),
				"yyyy-MM-dd HH:mm:ss"));
		desc.setText(info.getOrderDesc());
		phone.setText(info.getInvoice());
		payStatus.setText(OrderStatus.getOrderStatus(info.getPaymentStatus()));
		// 0 shows offline payment, and any other value shows Alipay.
		payType.setText(info.getPayType() == 0 ? "线下支付"
				: "支付宝");

		// The button appears only for an Alipay order (payType 1) that is unpaid (status 0) and
		// only when isPay is true; the 2 passed to performPay is what mPosition holds if the
		// plugin must be installed first.
		if (info.getPayType() == 1
				&& info.getPaymentStatus() == 0
				&& isPay) {
			button.setVisibility(View.VISIBLE);

			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					performPay(2);
				}
			});
		}
	}

	/**
	 * Turns a dialog cancel into a back-key press on the given activity, with a null KeyEvent.
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

}
