/*
 * Shows a created order's total, number and goods count, and lets the user pay for it through an
 * Alipay payment plugin or leave the screen. onCreate registers a package-install receiver, reads
 * the order from the launching intent and the page config, then binds the views. The pay button
 * calls performPay, which builds and RSA-signs an order string and hands it to MobileSecurePayer.
 * The plugin's result reaches mHandler, and a verified success triggers processSuccess, which asks
 * the server to mark the order paid. That request's outcome is posted as codes to handler, which
 * on success broadcasts a payment action and closes the activity.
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
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.valleren.framework.pay.BaseHelper;
import com.valleren.framework.pay.MobileSecurePayHelper;
import com.valleren.framework.pay.MobileSecurePayer;
import com.valleren.framework.pay.ResultChecker;
import com.valleren.framework.pay2.Result;
import com.valleren.framework.pay2.Rsa;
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
import com.valleren.industry885.model.OrderProduct;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付生成订单成功
 * 
 * 
 */
public class CreateOrderSuccess extends FragmentActivity {

	/**
	 * Set to this activity in initData; the handlers and listeners that run after onCreate use it,
	 * so it must be assigned before any payment call.
	 */
	private Activity context;

	private int pageStyle;
	private int pageStatus;
	private PageConfig config;

	private TopBar topbar;
	private String modularName;
	private String memberID;
	private String appID;
	private IndustryApplication application;
	private HttpApi api;
	private OrderInfo info;

	private TextView order_money;
	private TextView orderNum;
	private TextView goodsNum;
	private ImageView pay;
	private ImageView payLater;
	private TextView allMoney;
	/**
	 * Page type from the navigation config, passed with naviStyle into TopBarUtil in initView.
	 */
	private int navi;
	private int naviStyle;// 结合navi
	private TopBarUtil util;
	/**
	 * Progress dialog shown while the server order-status update runs; each processSuccess call
	 * creates a new one, and handler codes 1007 and 1003 dismiss it.
	 */
	private LXProgressDialog pd;

	// <-----------------------------------用于接收支付结果 支付宝用
	private ProgressDialog mProgress = null;
	/**
	 * Holds the pay position requested while the plugin was not detected; -1 means nothing is
	 * pending. The install receiver replays performPay with it and resets it to -1, so one install
	 * triggers at most one replay.
	 */
	private int mPosition = -1;

	// 支付插件返回结果的消息号
	private static final int RQF_PAY = 1;

	private String TAG = "pay";

	/**
	 * Receives 1016 from the SDK thread in pay(), and 1007, 1008 and 1003 from the order-status
	 * request in processSuccess. It is created with the activity, so the dialogs, toasts and
	 * finish() here run on that thread whatever thread posts the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1016:
				// Result parses the raw string returned by AliPay.pay; only a success reading goes
				// on to the server update, otherwise its result text is toasted.
				Result result = new Result((String) msg.obj);
				if (result.isPaymentSuccess()) {
					processSuccess();

				} else {
					T.shortT(context, result.getResultStr());
				}
				break;
			case 1007:
				// 修改订单状态成功
				if (pd != null) {
					pd.dismiss();
				}
				// The broadcast lets screens listening for this action react to the paid order
				// before this one finishes.
				Intent intent = new Intent(
						"com.valleren.action.payOrderSuccessAction");
				context.sendBroadcast(intent);
				context.finish();
				break;
			case 1008:
				// 修改订单状态返回的数据无法解析
				processSuccess();
				break;
			case 1003:
				// 修改订单状态 网络故障
				T.shortT(context, "网络故障");
				if (pd != null) {
					pd.dismiss();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_order_success);

		// Registering the install receiver here pairs with unregisterReceiver in onDestroy;
		// dropping either side would leak the receiver or make the unregister call throw.
		initAliPay();

		// initData must run first, because initView reads info, naviStyle, navi, modularName and
		// application.
		initData();
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mPackageInstallationListener);
		Log.v(TAG, "onDestroy");
		try {
			// mProgress is null unless a payment was started, so the resulting
			// NullPointerException is caught here.
			mProgress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAliPay() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this,
				"alipay_plugin_20120428msp.apk");
		// The return value is discarded here; performPay repeats this check before each payment.
		mspHelper.detectMobile_sp();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED intents carry a package: URI, so without this scheme no broadcast
		// would match the filter.
		intentFilter.addDataScheme("package");
		registerReceiver(mPackageInstallationListener, intentFilter);
	}

	private void pay() {
		// Builds the order string, signs it, and appends sign and sign_type in the same quoted
		// key="value" form; the signature is URL-encoded because base64 can contain +, / and =.
		// AliPay.pay blocks, so it runs on a new thread and its result is posted to handler as
		// 1016.
		final String info = getNewOrderInfo(this.info);
		String sign = Rsa.sign(info, "test");
		final String orderInfo = info + "&sign=" + "\"" + URLEncoder.encode(sign) + "\"&sign_type=\"RSA\"";
		Log.i(TAG, "info = " + orderInfo);
		// start the pay.
		new Thread() {
			public void run() {
				AliPay alipay = new AliPay(context, handler);

				String result = alipay.pay(orderInfo);
				Log.i(TAG, "result = " + result);
				Message msg = handler.obtainMessage();
				msg.what = 1016;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Each append opens with the closing quote of the previous value, so the result is key="value"
	 * pairs joined by &, e.g. partner="test"&seller_id="test"&out_trade_no="...", and the last
	 * append closes the final value. The subject is the first product's goods name, so an order
	 * with no products throws here.
	 */
	private String getNewOrderInfo(OrderInfo info) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("test");
		sb.append("\"&seller_id=\"");
		sb.append("test");

		sb.append("\"&out_trade_no=\"");
		sb.append(info.getOrderNum());

		sb.append("\"&subject=\"");
		sb.append(((OrderProduct) info.getProducts().get(0)).getGoodsName());

		sb.append("\"&body=\"");
		if (StrUtil.isEmpty(info.getOrderDesc())) {
			sb.append("产品描述");
		} else {
			sb.append(info.getOrderDesc());
		}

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

	// 支付宝插件安装完成后继续之前的支付
	private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getDataString returns the full package URI, so the comparison is against "package:"
			// plus the package name, not the bare name.
			final String packageName = intent.getDataString();
			String pkgName = "package:com.alipay.android.app";
			if (TextUtils.equals(packageName, pkgName)) {
				if (mPosition != -1) {
					performPay(mPosition);
					mPosition = -1;
				}
			}
		}
	};

	private void performPay(int position) {
		// 检测支付宝插件是否已安装
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this,
				"alipay_plugin_20120428msp.apk");
		// When the plugin is not detected, only the position is saved; the install receiver
		// resumes payment later.
		if (!mspHelper.detectMobile_sp()) {
			mPosition = position;
		} else {
			if (!checkInfo()) {
				BaseHelper.showDialog(this, "提示", "缺少partner或者seller",
						R.drawable.infoicon);
				return;
			}
			String orderInfo = null;
			try {
				orderInfo = getOrderInfo(this.info);
				String sign_type = getSignType();
				String sign = sign(sign_type, orderInfo);

				Log.v("sign:", sign);

				sign = URLEncoder.encode(sign, "UTF-8");
				// Produces orderInfo&sign="<encoded>"&sign_type="RSA". The signature covers only
				// the text built by getOrderInfo, before sign and sign_type are appended.
				orderInfo += "&sign=" + "\"" + sign + "\"" + "&" + sign_type;

			
				Log.v("orderInfo:", orderInfo);
				MobileSecurePayer msp = new MobileSecurePayer();
				// The result comes back asynchronously to mHandler as RQF_PAY. A true return means
				// the request was handed off, so any earlier dialog is closed before a new one is
				// shown, keeping at most one in mProgress.
				boolean bRet = msp.pay(orderInfo, mHandler, RQF_PAY, this);
				if (bRet) {
					closeProgress();
					mProgress = BaseHelper.showProgress(this, null, "正在支付", false,
							true);
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	private boolean checkInfo() {
		String partner = "test";
		String seller = "test";
		if (partner == null || partner.length() <= 0 || seller == null
				|| seller.length() <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Same fields as getNewOrderInfo up to notify_url, but it uses seller instead of seller_id and
	 * leaves the notify URL unencoded; this string is exactly the content passed to sign.
	 */
	String getOrderInfo(OrderInfo info) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"test\"");
		sb.append("&");
		sb.append("seller=\"test\"");
		sb.append("&");
		sb.append("out_trade_no=\"" + info.getOrderNum() + "\"");
		sb.append("&");
		sb.append("subject=\""
				+ ((OrderProduct) info.getProducts().get(0)).getGoodsName() + "\"");
		sb.append("&");
		sb.append("body=\"");
		if (StrUtil.isEmpty(info.getOrderDesc())) {
			sb.append("产品描述\"");
		} else {
			sb.append(info.getOrderDesc() + "\"");
		}
		sb.append("&");
		sb.append("total_fee=\"" + info.getTotalPrice() + "\"");
		sb.append("&");
		sb.append("notify_url=\"http://notify.payment.example/index.jsp\"");
		return sb.toString();
	}

	/**
	 * signType is not read; RSA signing is always applied with the fixed key argument.
	 */
	String sign(String signType, String content) {
		return com.valleren.framework.pay.Rsa.sign(content, "test");
	}

	String getSignType() {
		return "sign_type=\"RSA\"";
	}

	String getCharset() {
		return "charset=\"utf-8\"";
	}

	/**
	 * Handles the plugin result that MobileSecurePayer posts under RQF_PAY. The outer try keeps a
	 * null or malformed result from crashing the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				L.e("ret is" + strRet);
				switch (msg.what) {
				case RQF_PAY: {
					closeProgress();
					BaseHelper.log(TAG, strRet);

					try {
						// The status code is the text between "resultStatus={" and "};memo=". For
						// "resultStatus={9000};memo={}", prefix is 0, the start is 0+14, and the
						// substring is "9000".
						int prefix = strRet.indexOf("resultStatus=");
						String code = strRet
								.substring(prefix + "resultStatus={".length(),
										strRet.indexOf("};memo="));
						ResultChecker resultChecker = new ResultChecker(strRet,
								"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCo7C8/dZ8wEUuYOOzr14xuEXdTQLh4gRb+ckSdDOrQm4Dy/xULSTEvhAPdNvcVZYoE+WrF58PHzospZ1wEcoIlmjoVUH1rWyzBZp56uERICqZzgkCAAvXSXALdAbEjoqtnBMOAs4Gaor2hUWjLqlFFLfrT1F62yTUgmUm9PqGSCQIDAQAB");
						// Success needs both code 9000 and a signature that verifies against the
						// embedded public key. Any other code except 6001 shows a dialog with the
						// code, and 6001 shows nothing.
						if (code.equals("9000") && resultChecker.checkSign()) {
							processSuccess();
						} else {
							if (!code.equals("6001"))
								BaseHelper.showDialog(CreateOrderSuccess.this,
										"提示", "支付失败。交易状态码:" + code,
										R.drawable.infoicon);

						}
					} catch (Exception e) {
						// The fallback extracts the code again and shows the raw result string
						// instead of the code; if the markers are missing, this substring throws
						// again and the outer catch logs it.
						e.printStackTrace();
						int prefix = strRet.indexOf("resultStatus=");
						String code = strRet
								.substring(prefix + "resultStatus={".length(),
										strRet.indexOf("};memo="));
						if (!code.equals("6001")) {
							BaseHelper.showDialog(CreateOrderSuccess.this, "提示",
									strRet, R.drawable.infoicon);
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
	 * Turns a dialog cancel into a BACK key press on the given activity. The KeyEvent passed is
	 * null, so onKeyDown must not read it.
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

	/**
	 * Does nothing when no dialog is showing. Clearing the field after dismiss keeps a later call
	 * from dismissing the same dialog twice.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void processSuccess() {
		// Without an order number no request is made and no feedback is shown. Otherwise the order
		// ID is sent with status 1: a reply payStatus of 1 maps to 1007, any other value or a
		// network or API error maps to 1003, and unparseable JSON maps to 1008.
		if (!StrUtil.isEmpty(info.getOrderNum())) {
			pd = new LXProgressDialog(context, "正在处理……");
			pd.show();
			api.updateOrderStatus("" + info.getOrderID(), 1,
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
						public void onComplete(String result) {
							try {
								JSONObject json = new JSONObject(result);
								int status = json.optInt("payStatus");
								if (status == 1) {
									handler.sendEmptyMessage(1007);
								} else {
									handler.sendEmptyMessage(1003);
								}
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
		util = new TopBarUtil(false, naviStyle, topbar, modularName, null,
				context, application.getTemplateId(), false, navi);
		util.showConfig();

		allMoney = (TextView) findViewById(R.id.order_bay_money);
		pay = (ImageView) findViewById(R.id.order_im);
		orderNum = (TextView) findViewById(R.id.order_numbers);
		goodsNum = (TextView) findViewById(R.id.order_goods_numbers);
		order_money = (TextView) findViewById(R.id.order_money);
		payLater = (ImageView) findViewById(R.id.order_la_buy);
		allMoney.setText("￥" + info.getTotalPrice() + "元");
		order_money.setText("￥" + info.getTotalPrice() + "元");
		orderNum.setText("" + info.getOrderNum());

		// A missing or empty product list throws here and the exception is swallowed, leaving the
		// goods count at its layout default.
		try {
			goodsNum.setText(""
					+ info.getProducts().get(0).getGoodsNumber());
		} catch (Exception e) {
		}

		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The value 2 is only carried through mPosition for a replay after install;
				// performPay does not otherwise use it.
				performPay(2);
			}
		});

		payLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Paying later only closes the screen; no order update or broadcast is sent.
				finish();
			}
		});
	}

	private void initData() {
		context = this;
		application = IndustryApplication.getInstance();
		appID = application.getAppID();
		api = new HttpApi(appID);
		memberID = "" + application.getMemberID();

		config = new PageConfigParser(context, "layout/SupplyLayout.xml")
				.parser();
		pageStyle = config.getAd().getType();// 广告样式
		pageStatus = config.getAd().getShow();// 广告是否隐藏

		naviStyle = config.getNavi().getBackItem();// 顶部样式
		navi = config.getNavi().getType();// 页面样式

		modularName = "订单支付";

		// A missing "order" extra falls back to an empty OrderInfo so the view code can read it,
		// though its empty order number makes processSuccess do nothing.
		info = (OrderInfo) getIntent().getSerializableExtra("order");
		if (info == null) {
			info = new OrderInfo();
		}

	}

}
