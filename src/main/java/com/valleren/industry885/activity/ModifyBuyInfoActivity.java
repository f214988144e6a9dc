package com.valleren.industry885.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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
import com.valleren.industry885.model.BuyInfo;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.CataChooser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;

import org.json.JSONObject;

/**
 * @Description: 修改求购；不带buyInfo时发布新求购
 */
public class ModifyBuyInfoActivity extends Activity {

	private Activity context;
	private HttpApi api;
	private IndustryApplication application;
	private PageConfig config;
	private TopBar topbar;
	private EditText title, price, num, size, pack, contact, mobile, tel;
	private TextView cata;
	private CataChooser chooser;
	private LXProgressDialog pd;
	private BuyInfo info; // 修改时的求购，发布时为null

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_modify_buyinfo);
		initData();
		initView();
	}

	private void initData() {
		context = this;
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		config = new PageConfigParser(context, "layout/DemandLayout.xml").parser();
		info = (BuyInfo) getIntent().getSerializableExtra("buyInfo");
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		title = (EditText) findViewById(R.id.title);
		price = (EditText) findViewById(R.id.price);
		num = (EditText) findViewById(R.id.num);
		size = (EditText) findViewById(R.id.size);
		pack = (EditText) findViewById(R.id.pack);
		contact = (EditText) findViewById(R.id.contact);
		mobile = (EditText) findViewById(R.id.mobile);
		tel = (EditText) findViewById(R.id.tel);
		cata = (TextView) findViewById(R.id.cata);
		chooser = new CataChooser(context, api, cata);
		cata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooser.show();
			}
		});

		TopBarUtil util = new TopBarUtil(false, config.getNavi().getBackItem(), topbar,
				info == null ? "发布求购" : "修改求购", null, context,
				application.getTemplateId(), false, config.getNavi().getType());
		util.showConfig();
		util.showButton3("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		if (info != null) {
			title.setText(info.getSubject());
			price.setText(info.getGoodsPrice());
			num.setText(info.getGoodsNumber() + "");
			size.setText(info.getGoodsStandard());
			pack.setText(info.getPackList());
			contact.setText(info.getContact());
			mobile.setText(info.getMobile());
			tel.setText(info.getTel());
			chooser.setCata(info.getCataCode(), info.getCataName());
		}
	}

	/**
	 * 检查必填项后提交
	 */
	private void submit() {
		String number = num.getText().toString().trim();
		if (StrUtil.isEmpty(title.getText().toString().trim())) {
			T.shortT(context, "请填写求购标题");
		} else if (StrUtil.isEmpty(price.getText().toString().trim())) {
			T.shortT(context, "请填写价格");
		} else if (StrUtil.isEmpty(number) || Integer.parseInt(number) <= 0) {
			T.shortT(context, "请填写求购数量");
		} else if (StrUtil.isEmpty(chooser.getCataCode())) {
			T.shortT(context, "请选择分类");
		} else if (StrUtil.isEmpty(contact.getText().toString().trim())) {
			T.shortT(context, "请填写联系人");
		} else if (StrUtil.isEmpty(mobile.getText().toString().trim())) {
			T.shortT(context, "请填写手机号码");
		} else {
			save(Integer.parseInt(number));
		}
	}

	private void save(int number) {
		BuyInfo b = info == null ? new BuyInfo() : info;
		b.setSubject(title.getText().toString().trim());
		b.setGoodsPrice(price.getText().toString().trim());
		b.setGoodsNumber(number);
		b.setGoodsStandard(size.getText().toString().trim());
		b.setPackList(pack.getText().toString().trim());
		b.setCataCode(chooser.getCataCode());
		b.setContact(contact.getText().toString().trim());
		b.setMobile(mobile.getText().toString().trim());
		b.setTel(tel.getText().toString().trim());

		pd = new LXProgressDialog(context, "正在提交");
		pd.show();
		String memberID = application.getMemberID() + "";
		RequestListener listener = new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				L.e("未知错误:" + e.getMessage());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onError(TixaException e) {
				L.e("未知错误:" + e.getMessage() + " " + e.getStatusCode());
				handler.sendEmptyMessage(1003);
			}

			@Override
			public void onComplete(String result) {
				// 成功返回{"buyInfo":{...}}，失败为{"buyInfo":"-1"}
				try {
					JSONObject object = new JSONObject(result).optJSONObject("buyInfo");
					if (object == null) {
						handler.sendEmptyMessage(1002);
					} else {
						Message msg = new Message();
						msg.obj = new BuyInfo(object);
						msg.what = 1001;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
					handler.sendEmptyMessage(1003);
				}
			}
		};
		if (info == null) {
			api.createBuyInfo(memberID, b, listener);
		} else {
			api.modifyBuyInfo(memberID, b, listener);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 1001:
				Intent intent = new Intent();
				intent.setAction(info == null ? "com.valleren.action.createbuysellAction"
						: "com.valleren.action.modifybuysellAction");
				intent.putExtra("buyInfo", (BuyInfo) msg.obj);
				sendBroadcast(intent);
				T.shortT(context, info == null ? "发布成功" : "修改成功");
				AndroidUtil.collapseSoftInputMethod(context, getCurrentFocus());
				finish();
				break;
			case 1002:
				T.shortT(context, "提交失败，请检查填写的内容");
				break;
			case 1003:
				T.shortT(context, getResources().getString(R.string.nonetwork));
				break;
			}
		}
	};
}
