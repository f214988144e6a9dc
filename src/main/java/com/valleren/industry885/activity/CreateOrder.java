/*
 * Screen for placing an order on a goods item passed in the intent as "good". initData loads the
 * IDs, the page config and the payment options map; initView fills in the title, price and phone
 * from the goods and wires the back button, the pay-type picker and the submit button. submit
 * checks the quantity, phone and description, builds an OrderInfo, and createOrder sends it
 * through HttpApi. The callback posts a code to handler, which dismisses the progress dialog and
 * then either opens CreateOrderSuccess or shows a toast and closes.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.framework.util.AndroidUtil;
import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.framework.widget.LXProgressDialog;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.OrderInfo;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.DialogDataUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单
 * 
 */
public class CreateOrder extends Activity {

	/**
	 * pay holds the payMap key chosen in showPayDialog; it is 0 until the user picks one.
	 */
	private int navi, naviStyle, pay;
	private TextView title, price, payType;
	private TopBar topbar;
	private Activity context;
	private TopBarUtil util;
	private int pageStyle, pageStatus;
	private PageConfig config;
	private IndustryApplication application;
	private HttpApi api;
	private String memberID, appID;
	private EditText num, desc;
	private Goods info;
	private EditText phone;
	private LXProgressDialog dialog;
	private String modularName;
	private RelativeLayout button;
	/**
	 * Maps a pay-type key to its display label; the dialog position selects an entry by index.
	 */
	private SparseArray<String> payMap;
	/**
	 * Must be true, together with pay == 1, for handler to open the success screen.
	 */
	private boolean isPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_sell_info_create_order);
		initData();
		initView();
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		util = new TopBarUtil(false, naviStyle, topbar, modularName, null, context, application.getTemplateId(),
				false, navi);
		util.showConfig();
		topbar.setButton1OnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only quantity and description are checked; the phone field is prefilled from the
				// goods, so it does not count as user input. The text is not trimmed, so a single
				// space still triggers the prompt.
				if (StrUtil.isNotEmpty(num.getText().toString()) || StrUtil.isNotEmpty(desc.getText().toString())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("您确定取消本次操作吗？").setTitle("温馨提示")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
									dialog.cancel();
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
									context.finish();
								}
							});
					AlertDialog dialogLeave = builder.create();
					dialogLeave.show();
				} else {
					AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
					context.finish();
				}
			}
		});

		num = (EditText) findViewById(R.id.num);
		desc = (EditText) findViewById(R.id.desc);
		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		phone = (EditText) findViewById(R.id.phone);
		payType = (TextView) findViewById(R.id.payType);

		title.setText(info.getGoodsName());
		price.setText(info.getGoodsPrice());
		phone.setText(info.getPhone());
		button = (RelativeLayout) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
		payType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPayDialog();
			}
		});
	}

	public void showPayDialog() {

		// keyAt(which) assumes getPayValues lists labels in the same order as payMap; choosing the
		// second row sets pay to payMap's second key.
		new AlertDialog.Builder(context).setTitle("请选择支付方式").setItems(DialogDataUtil.getPayValues(), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				pay = payMap.keyAt(which);
				payType.setText(payMap.valueAt(which));
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * 提交订单
	 */

	protected void submit() {
		if (StrUtil.isEmpty(num.getText().toString())) {
			T.shortT(context, "请填写数量");
		} else {
			int number;
			try {
				// Non-numeric text such as "3a", or a value beyond int range, throws here and is
				// rejected with the same message as a non-positive count.
				number = Integer.parseInt(num.getText().toString());
			} catch (Exception e) {
				T.shortT(context, "数量必须为正整数");
				return;
			}
			// "-2" and "0" parse without error but are rejected here.
			if (number <= 0) {
				T.shortT(context, "数量必须为正整数");
				return;
			}
			if (StrUtil.isEmpty(phone.getText().toString())) {
				T.shortT(context, "请填写联系电话");
			} else if (StrUtil.isEmpty(desc.getText().toString())) {
				T.shortT(context, "请填写订单描述");
			} else {
				// 创建订单实体
				OrderInfo info = new OrderInfo();
				// If any parse in this block throws, the error is only logged; the setters after
				// the try still run and the order is sent with the fields set so far.
				try {
					info.setAppID(Long.parseLong(appID));
					info.setMemberID(Long.parseLong(memberID));
					// Total is price times quantity, formatted to one decimal place.
					double total = Double.parseDouble(this.info.getGoodsPrice()) * number;
					String formatted = new DecimalFormat("0." + "0").format(total);
					// Prepends "0" if the formatted text starts with a dot, so ".5" becomes "0.5"
					// before parsing.
					info.setTotalPrice(Double.parseDouble(formatted.startsWith(".") ? "0" + formatted : formatted));// 保留一位小数
				} catch (Exception e) {
					L.e("转型错误 e=" + e.toString());
				}
				info.setItemType(1);
				info.setItemID((int) this.info.getId());
				info.setOrderDesc(desc.getText().toString());
				info.setPayType(pay);
				info.setInvoice(phone.getText().toString());// 用于装电话
				// For goods id 42 and quantity 3 this is "42,3".
				info.setGoodsIDAndNumber(this.info.getId()+","+number);// 用于装数量

				// 提交订单
				createOrder(info);
			}
		}
	}

	/*
	 * 创建订单
	 */
	private void createOrder(final OrderInfo info) {

		dialog = new LXProgressDialog(context, "正在提交");
		dialog.show();

		// The I/O and error callbacks both post 1008, the same code as a reply without
		// "memberOrder".
		api.createOrder(info, new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				handler.sendEmptyMessage(1008);
			}

			@Override
			public void onError(TixaException arg0) {
				handler.sendEmptyMessage(1008);
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.has("memberOrder")) {
						// The memberOrder object is parsed into an OrderInfo and sent in msg.obj
						// for the success screen.
						obj = obj.optJSONObject("memberOrder");
						OrderInfo order = new OrderInfo(obj);
						Message msg = new Message();
						msg.obj = order;
						msg.what = 1007;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(1008);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1008);
				}

			}
		});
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

		config = new PageConfigParser(context, "layout/SupplyLayout.xml").parser();
		pageStyle = config.getAd().getType();
		pageStatus = config.getAd().getShow();
		naviStyle = config.getNavi().getBackItem();
		navi = config.getNavi().getType();
		payMap = DialogDataUtil.getPayData();
		pay = 0;
		info = (Goods) getIntent().getSerializableExtra("good");
		modularName = "提交订单";
		isPay = false;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1007:
				// The success screen opens only when the chosen pay key is 1 and isPay is true;
				// otherwise the user sees a toast and the screen closes.
				if (pay == 1 && isPay) {
					OrderInfo order = (OrderInfo) msg.obj;
					//订单创建成功
					Intent intent=new Intent();
					intent.setClass(context, CreateOrderSuccess.class);
					intent.putExtra("order", order);
					startActivity(intent);
					// Finishing here takes this form out of the back stack, so Back from the
					// success screen does not return to it.
					finish();
				}else {
					T.shortT(context, "生成订单成功");
					context.finish();
				}
				break;
			case 1008:
				T.shortT(context, "生成订单失败，请重试");
				break;
			case 1003:
				T.shortT(context, "网络故障，生成订单失败，请重试");
				break;
			default:
				break;
			}

		};
	};

}
