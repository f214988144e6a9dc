/*
 * Shows a list of adverts as full-size pages in a ViewPager, with a caption of the advert name and
 * its index out of the total. The caption is kept in step through onPageSelected. The view forces
 * its own fixed width and height. While attached, it registers itself with the MainActivity
 * sliding menu and, when automatic paging applies, runs turn on a repeating delay. show must be
 * called after construction to install the adapter and the first caption.
 */
package com.valleren.industry885.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.activity.MainActivity;
import com.valleren.industry885.activity.WebViewActivity;
import com.valleren.industry885.model.Advert;
import com.valleren.industry885.util.CommonUtil;
import com.valleren.industry885.util.FragmentUtil;

import java.util.ArrayList;

/**
 * 广告轮播：每页一张广告图，底部显示名称和页码；pageStyle为1时每隔几秒自动翻页，否则只能手动滑动；
 * 点击打开广告链接
 */
public class BannerView extends FrameLayout {

	/**
	 * Milliseconds between automatic page turns, used both for the first post on attach and for
	 * each repost.
	 */
	private static final int DELAY = 4000;

	private ArrayList<Advert> adList;
	private int pageStyle;
	private int width;
	private int height;
	private ViewPager pager;
	private TextView name;
	private TextView index;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	// 自动翻到下一张，最后一张后回到第一张
	private Runnable turn = new Runnable() {

		@Override
		public void run() {
			// turn is started only when isAuto holds, so adList has at least two items and the
			// modulo never divides by zero. With 3 adverts the index goes 0, 1, 2, 0. The runnable
			// reposts itself, so the loop stops only when removeCallbacks runs on detach.
			pager.setCurrentItem((pager.getCurrentItem() + 1) % adList.size());
			postDelayed(this, DELAY);
		}
	};

	/**
	 * 列表页用：屏幕宽，高为320宽设计中的120
	 */
	public BannerView(Context context, ArrayList<Advert> adList, int pageStyle) {
		this(context, adList, pageStyle, CommonUtil.getWidthPx(context), CommonUtil
				.formatScaleToPx(context, 120));
	}

	public BannerView(Context context, ArrayList<Advert> adList, int pageStyle, int width,
			int height) {
		super(context);
		this.adList = adList;
		this.pageStyle = pageStyle;
		this.width = width;
		this.height = height;
		// Inflating with attachToRoot true makes the banner layout a child of this FrameLayout, so
		// the findViewById calls below find its views.
		LayoutInflater.from(context).inflate(R.layout.ind_banner, this, true);
		pager = (ViewPager) findViewById(R.id.bannerPager);
		name = (TextView) findViewById(R.id.bannerName);
		index = (TextView) findViewById(R.id.bannerIndex);
	}

	public void show() {
		pager.setAdapter(new BannerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// An empty list still gets an adapter, with zero pages but no caption, because select
		// calls get on the list and index 0 does not exist.
		if (adList.size() > 0) {
			select(0);
		}
	}

	private void select(int position) {
		name.setText(adList.get(position).getName());
		// The string resource takes the 1-based page and the total, so page 0 of 5 is formatted
		// with 1 and 5.
		index.setText(getContext().getString(R.string.home_banner_index, position + 1,
				adList.size()));
	}

	/**
	 * Automatic turning needs pageStyle 1 and at least two adverts, so a single advert stays
	 * still.
	 */
	private boolean isAuto() {
		return pageStyle == 1 && adList.size() > 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent constraints are ignored, and both dimensions are always measured EXACTLY at the
		// values given to the constructor.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onAttachedToWindow() {
		// getContext must be a MainActivity, because both attach and detach cast it to reach the
		// sliding menu.
		super.onAttachedToWindow();
		// 侧滑菜单不抢轮播图上的滑动
		((MainActivity) getContext()).getSlidingMenu().addIgnoredView(this);
		// The first turn is scheduled only here and is removed on detach, so re-attaching restarts
		// the timer from a full DELAY.
		if (isAuto()) {
			postDelayed(turn, DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callbacks first stops the self-reposting runnable, and removing the ignored
		// view undoes the add made in onAttachedToWindow.
		removeCallbacks(turn);
		((MainActivity) getContext()).getSlidingMenu().removeIgnoredView(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Builds one ImageView per page on demand. Each page's view is also its key object, which
	 * isViewFromObject compares by identity.
	 */
	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Advert advert = adList.get(position);
			ImageView image = new ImageView(getContext());
			// FIT_XY stretches each image to the page size whatever its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(StrUtil.formatUrlHasHttp(advert.getImgPath()), image,
					IndustryApplication.getInstance().getOptions());
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The fragment receives the normalized link, the advert name under
					// modularName, and isNav false.
					Bundle bundle = new Bundle();
					bundle.putString("linkUrl", StrUtil.formatUrlHasHttp(advert.getLinkUrl()));
					bundle.putString("modularName", advert.getName());
					bundle.putBoolean("isNav", false);
					FragmentUtil.startFragment(bundle, new WebViewActivity(), IndustryApplication
							.getInstance().getFragmentManager());
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// instantiateItem added the view to the container, so it must be removed here when the
			// pager discards the page.
			container.removeView((View) object);
		}
	}
}
