/*
 * Shows one goods detail page. Page settings from layout/SupplyLayout.xml set up the top bar. The
 * URL comes from the searchUrl argument, or from the Goods's own searchUrl when the argument is
 * empty. With a URL, the page loads in the WebView and the scroll area is hidden; without one,
 * showGoods fills the native views from the Goods.
 */
package com.valleren.industry885.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.Goods;
import com.valleren.industry885.model.PageConfig;
import com.valleren.industry885.parser.PageConfigParser;
import com.valleren.industry885.util.CommonUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.TopBar;

/**
 * 供信商品详情：有searchUrl时在网页中显示，否则显示商品的图片、名称、价格和简介
 */
public class SupplySamuluDetailFragment extends Fragment {
	private Activity context;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so the root's XML layout params are not applied.
		// It is kept in a field because showGoods looks up its children.
		view = inflater.inflate(R.layout.ind_samulu_detail, null);
		context = getActivity();
		IndustryApplication application = IndustryApplication.getInstance();
		// The page config is parsed again on every view creation; its navi part supplies the back
		// item and the bar type.
		PageConfig config = new PageConfigParser(context, "layout/SupplyLayout.xml").parser();
		new TopBarUtil(false, config.getNavi().getBackItem(), (TopBar) view.findViewById(R.id.topbar),
				"商品详情", getFragmentManager(), context, application.getTemplateId(), false,
				config.getNavi().getType()).showConfig();

		// 外部商品打开其网页：参数searchUrl，或商品自带的searchUrl
		String searchUrl = getArguments().getString("searchUrl");
		Goods goods = (Goods) getArguments().getSerializable("goods");
		// The argument wins when it is non-empty. The goods URL is used only if a Goods was
		// passed.
		if (StrUtil.isEmpty(searchUrl) && goods != null)
			searchUrl = goods.getSearchUrl();
		if (StrUtil.isNotEmpty(searchUrl)) {
			view.findViewById(R.id.scroll).setVisibility(View.GONE);
			WebView web = (WebView) view.findViewById(R.id.web);
			web.setVisibility(View.VISIBLE);
			// A plain WebViewClient makes followed links load inside this WebView instead of being
			// handed to another app.
			web.setWebViewClient(new WebViewClient());
			web.loadUrl(StrUtil.formatUrlHasHttp(searchUrl));
		} else {
			// This branch is reached with no URL. showGoods then needs a non-null goods, because
			// it reads the goods' fields directly.
			showGoods(goods);
		}
		return view;
	}

	private void showGoods(Goods goods) {
		((TextView) view.findViewById(R.id.title)).setText(goods.getGoodsName());
		((TextView) view.findViewById(R.id.price)).setText(goods.getGoodsPrice());
		((TextView) view.findViewById(R.id.desc)).setText(goods.getGoodsDescStr());
		LinearLayout images = (LinearLayout) view.findViewById(R.id.images_linear);
		// goodsImg is a comma-separated list, and empty pieces are skipped. For example,
		// "x.jpg,,y.jpg" adds two images.
		for (String url : goods.getGoodsImg().split(",")) {
			if (StrUtil.isEmpty(url))
				continue;
			ImageView img = new ImageView(context);
			// Each image is fixed at 210 by 140 dip with a 10 dip right gap, converted to pixels
			// for this screen.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					CommonUtil.dip2px(context, 210), CommonUtil.dip2px(context, 140));
			lp.setMargins(0, 0, CommonUtil.dip2px(context, 10), 0);
			img.setLayoutParams(lp);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(StrUtil.formatUrlHasHttp(url), img,
					IndustryApplication.getInstance().getOptions());
			images.addView(img);
		}
	}
}
