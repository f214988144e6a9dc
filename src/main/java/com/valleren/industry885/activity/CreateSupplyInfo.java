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
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.CataChooser;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

import java.io.IOException;

import org.json.JSONObject;

/**
 * @Description: 发布供应；带good时修改该供应，带buyInfo时按求购标题发布
 */
public class CreateSupplyInfo extends Activity {

	private Activity context;
	private HttpApi api;
	private IndustryApplication application;
	private PageConfig config;
	private TopBar topbar;
	private EditText name, price, brief, desc, mobile, tel;
	private TextView cata;
	private CataChooser chooser;
	private LXProgressDialog pd;
	private Goods good; // 修改时的供应，发布时为null

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ind_create_supply);
		initData();
		initView();
	}

	private void initData() {
		context = this;
		application = IndustryApplication.getInstance();
		api = new HttpApi(application.getAppID());
		config = new PageConfigParser(context, "layout/SupplyLayout.xml").parser();
		good = (Goods) getIntent().getSerializableExtra("good");
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar);
		name = (EditText) findViewById(R.id.name);
		price = (EditText) findViewById(R.id.price);
		brief = (EditText) findViewById(R.id.brief);
		desc = (EditText) findViewById(R.id.desc);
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
				good == null ? "发布供应" : "修改供应", null, context,
				application.getTemplateId(), false, config.getNavi().getType());
		util.showConfig();
		util.showButton3("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		BuyInfo buyInfo = (BuyInfo) getIntent().getSerializableExtra("buyInfo");
		if (good != null) {
			name.setText(good.getGoodsName());
			price.setText(good.getGoodsPrice());
			brief.setText(good.getGoodsBrief());
			desc.setText(good.getGoodsDescStr());
			mobile.setText(good.getMobile());
			tel.setText(good.getTel());
			chooser.setCata(good.getCataCode(), good.getCataName());
		} else if (buyInfo != null) {
			// 针对求购供货：沿用求购的标题和分类
			name.setText(buyInfo.getSubject());
			chooser.setCata(buyInfo.getCataCode(), buyInfo.getCataName());
		}
	}

	/**
	 * 检查必填项后提交
	 */
	private void submit() {
		if (StrUtil.isEmpty(name.getText().toString().trim())) {
			T.shortT(context, "请填写产品名称");
		} else if (StrUtil.isEmpty(price.getText().toString().trim())) {
			T.shortT(context, "请填写价格");
		} else if (StrUtil.isEmpty(chooser.getCataCode())) {
			T.shortT(context, "请选择分类");
		} else if (StrUtil.isEmpty(mobile.getText().toString().trim())) {
			T.shortT(context, "请填写手机号码");
		} else {
			save();
		}
	}

	private void save() {
		Goods g = good == null ? new Goods() : good;
		g.setGoodsName(name.getText().toString().trim());
		g.setGoodsPrice(price.getText().toString().trim());
		g.setGoodsBrief(brief.getText().toString().trim());
		g.setGoodsDescStr(desc.getText().toString().trim());
		g.setCataCode(chooser.getCataCode());
		g.setMobile(mobile.getText().toString().trim());
		g.setTel(tel.getText().toString().trim());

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
				// 成功返回{"goods":{...}}，失败为{"goods":"-1"}
				try {
					JSONObject object = new JSONObject(result).optJSONObject("goods");
					if (object == null) {
						handler.sendEmptyMessage(1002);
					} else {
						Message msg = new Message();
						msg.obj = new Goods(object);
						msg.what = 1001;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
					handler.sendEmptyMessage(1003);
				}
			}
		};
		if (good == null) {
			api.createGoods(memberID, g, listener);
		} else {
			api.modifyGoods(memberID, g, listener);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 1001:
				Intent intent = new Intent();
				intent.setAction(good == null ? "com.valleren.action.createsellInfoAction"
						: "com.valleren.action.modifySellInfoAction");
				intent.putExtra("good", (Goods) msg.obj);
				sendBroadcast(intent);
				T.shortT(context, good == null ? "发布成功" : "修改成功");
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
