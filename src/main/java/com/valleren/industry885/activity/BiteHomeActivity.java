/*
 * Builds a configurable home screen as a fragment. The layout is inflated, the page configuration
 * is parsed and the application data is read. A top bar, an ad banner, a grid of home modulars and
 * a series of configured windows are then inserted into one vertical container, at positions the
 * configuration gives. Windows draw their entries from a shared working list of modulars, taking
 * items from its front and removing them, so the windows' order and sizes decide which modular
 * each tile gets. Tile clicks go through ButtonClick, which either opens the login screen or
 * builds and shows the fragment class configured for that modular's type.
 */
package com.valleren.industry885.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valleren.framework.util.L;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.widget.NoScrollGridView;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.adapter.GridAdapter;
import com.valleren.industry885.adapter.WinAdapter;
import com.valleren.industry885.model.AD;
import com.valleren.industry885.model.Advert;
import com.valleren.industry885.model.HomePageConfig;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.IndexModularConfig;
import com.valleren.industry885.model.Modular;
import com.valleren.industry885.model.ModularConfig;
import com.valleren.industry885.model.Navi;
import com.valleren.industry885.model.Win;
import com.valleren.industry885.model.Window;
import com.valleren.industry885.parser.BiteHomeParser;
import com.valleren.industry885.util.CommonUtil;
import com.valleren.industry885.util.FragmentUtil;
import com.valleren.industry885.util.TopBarUtil;
import com.valleren.industry885.widget.BannerView;
import com.valleren.industry885.widget.TopBar;

import java.util.ArrayList;

/**
 * Fragment whose whole content is built in code from the parsed HomePageConfig each time its view
 * is created.
 */
public class BiteHomeActivity extends Fragment {
	private IndustryApplication application;
	private IndexData indexData;
	private ArrayList<Modular> modularList;
	private ArrayList<Advert> adList;
	private View view;
	private TopBar topbar;
	private BannerView banner;
	private Context context;
	/**
	 * Working queue of modulars for the windows; showWindows removes entries from index 0 as it
	 * fills tiles, so the list shrinks during layout.
	 */
	private ArrayList<Modular> windowList;
	private ArrayList<Window> windows;
	private IndexModularConfig modularConfig;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String backgroundColor;
	/**
	 * ModularConfig entries keyed by modular type, looked up in ButtonClick to decide on login and
	 * the target fragment class.
	 */
	private SparseArray<ModularConfig> map;
	private LinearLayout container;
	/**
	 * Style code handed to BannerView; initConfig fixes it at 1.
	 */
	private int pageStyle;
	private AD ad;
	private LinearLayout.LayoutParams params;
	private HomePageConfig config;
	private Navi navi;
	private TopBarUtil topUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated before initConfig runs because initConfig paints this view's
		// background colour.
		view = inflater.inflate(R.layout.ind_bit_common_scollview_layout, null);
		initConfig();
		initView();
		return view;
	}

	/**
	 * Sections are added in a fixed order, each at its configured 1-based index minus one.
	 * ViewGroup.addView appends for -1 (a configured index of 0). It throws
	 * IndexOutOfBoundsException if the index exceeds the number of children the container holds
	 * when that section is added.
	 */
	private void initView() {
		container = (LinearLayout) view.findViewById(R.id.container);
		showTopbar();
		showBanner();
		showModulars();
		showWindows();
	}

	/**
	 * Only windows with show == 1 are built. Each is inflated, filled by type (1 gives one image
	 * per Win, 2 gives a grid), coloured, given margins and inserted into the container.
	 */
	private void showWindows() {
		windows = config.getWindows();
		if (windows.size() > 0) {
			for (Window window : windows) {
				if (window.getShow() == 1) {
					View view = LayoutInflater.from(context).inflate(
							R.layout.window_bg_layout, null);
					// The title names the modular at the front of windowList, which is the first
					// one this window consumes. For example, with [A, B, C] and a two-icon window
					// the title is A, the icons take A and B, and the next window starts at C.
					if (windowList != null && windowList.size() > 0
							&& windowList.get(0) != null) {
						showWindowTitle(window, view, windowList.get(0));
					}
					RelativeLayout winContainer = (RelativeLayout) view
							.findViewById(R.id.winContainer);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					if (window.getType() == 1) {
						ArrayList<Win> wins = window.getWins();
						if (wins != null && wins.size() > 0)
							for (int i = 0; i < wins.size(); i++) {
								// Once windowList runs out, the remaining Wins of this window get
								// no icon.
								if (windowList != null && windowList.size() > 0) {
									showSubWindow(winContainer, wins, i,
											windowList.get(0));
									if (windowList.size() > 0)
										windowList.remove(0);
								}
							}
					} else if (window.getType() == 2) {
						// A grid window takes its columns, rows, tile size and margin from its
						// first Win only.
						Win win = window.getWins().get(0);
						NoScrollGridView gridView = new NoScrollGridView(
								context, win.getNumColumns());
						gridView.setCacheColorHint(0);
						// Number of modulars moved from windowList into this grid: 4 columns by 2
						// rows takes up to 8, fewer if the list runs short.
						int size = win.getNumColumns() * win.getRowColumns();
						final ArrayList<Modular> gridWindowList = new ArrayList<Modular>();
						for (int i = 0; i < size; i++) {
							if (windowList != null && windowList.size() > 0){
								gridWindowList.add(windowList.get(0));
								windowList.remove(0);
							}								
						}
						int height = CommonUtil.formatScaleToPx(
								context, window.getWins().get(0).getHeight());
						int width = CommonUtil.formatScaleToPx(
								context, window.getWins().get(0).getWidth());
						WinAdapter gridAdapter = new WinAdapter(context,
								gridWindowList,
								size, width, height, window.getWins().get(0)
										.getMargin());
						gridView.setAdapter(gridAdapter);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Positions past the end of the modulars actually taken are
								// ignored.
								if(!(gridWindowList==null||gridWindowList.size()<=position))
									ButtonClick(gridWindowList.get(position));
							}
						});
						// Spacing is converted from dp; a value of zero or less leaves the grid's
						// default spacing.
						if(win.getVerticalSpacing()>0){
							gridView.setVerticalSpacing(CommonUtil.dip2px(context, win.getVerticalSpacing()));
						}
						winContainer.addView(gridView);
					}
					String color = window.getBackgroundColor();
					if (!TextUtils.isEmpty(color)) {
						int[] rgb = CommonUtil.convertToRGB(color);
						view.setBackgroundColor(Color.rgb(rgb[0], rgb[1],
								rgb[2]));
					}
					// Four values applied as left, top, right and bottom, each converted from dp
					// to pixels.
					float[] margin = CommonUtil.parserAndConvert(window.getMargin());
					params.setMargins(CommonUtil.dip2px(context, margin[0]),
							CommonUtil.dip2px(context, margin[1]),
							CommonUtil.dip2px(context, margin[2]),
							CommonUtil.dip2px(context, margin[3]));
					container.addView(view, window.getIndex() - 1, params);
				}
			}
		}
	}

	/**
	 * Adds the image tile for wins[i] to the window's RelativeLayout. Here m and modular are both
	 * the front of windowList: the first supplies the icon and the second is the click target.
	 */
	private void showSubWindow(RelativeLayout winContainer, ArrayList<Win> wins,
			int i, Modular modular) {
		Win win = wins.get(i);
		Modular m = windowList.get(0);
		ImageView icon = new ImageView(context);
		// Ids start at 1, so the anchor i used below is the id of the icon added just before this
		// one.
		icon.setId(i+1);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				CommonUtil.formatScaleToPx(context, win.getWidth()),
				CommonUtil.formatScaleToPx(context, win.getHeight()));
		// Gravity is a comma-separated list of RelativeLayout rule constants. An entry that is not
		// an integer makes parseInt throw NumberFormatException, which this method does not catch.
		String gravity[] = win.getGravity().split(",");
		int len = gravity.length;
		if (len > 0) {
			for (String g : gravity) {
				int rule = Integer.parseInt(g.trim());
				// parent-relative rules take no anchor; the others anchor to the previous view
				if(rule==RelativeLayout.CENTER_HORIZONTAL||rule==RelativeLayout.CENTER_IN_PARENT||rule==RelativeLayout.CENTER_VERTICAL||rule==RelativeLayout.ALIGN_PARENT_BOTTOM||rule==RelativeLayout.ALIGN_PARENT_LEFT||rule==RelativeLayout.ALIGN_PARENT_RIGHT||rule==RelativeLayout.ALIGN_PARENT_TOP)
					params.addRule(rule);
				else
					params.addRule(rule,i);
			}
		}

		String icon_path = m.getModularIcon();
		if (StrUtil.isNotEmpty(icon_path)) {
			imageLoader.displayImage(StrUtil.formatUrlHasHttp(icon_path),
					icon, IndustryApplication.getInstance().getOptions());
		}
		icon.setOnClickListener(new MyClickListener(modular));
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		float margin[] = CommonUtil.parserAndConvert(win.getWin_margin());
		containerParams.setMargins(CommonUtil.dip2px(context, margin[0]),
				CommonUtil.dip2px(context, margin[1]),
				CommonUtil.dip2px(context, margin[2]),
				CommonUtil.dip2px(context, margin[3]));
		// Called once per icon, so the container keeps the margins of the last Win processed.
		winContainer.setLayoutParams(containerParams);
		// FIT_XY stretches the image to the scaled width and height set in params.
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		winContainer.addView(icon,params);
	}

	/**
	 * textShow 0 hides the title, 2 adds a background drawable, and any other value shows plain
	 * text. Size codes 1 to 3 pick the big, normal or small dimen, and gravity codes 1 to 3 pick
	 * left, centre or right. Any other code keeps the layout's setting.
	 */
	private void showWindowTitle(Window window, View view, Modular modular) {
		TextView title = (TextView) view.findViewById(R.id.winTitle);
		if (window.getTextShow() == 0) {
			title.setVisibility(View.GONE);

		} else {
			if (window.getTextShow() == 2) {
				title.setBackgroundResource(R.drawable.win_title_bg);
			}
			title.setVisibility(View.VISIBLE);
			title.setText(modular.getModularName());
			String textColor = window.getTextColor();
			if (!TextUtils.isEmpty(textColor))
				try {
					int[] rgb = CommonUtil.convertToRGB(textColor);
					title.setTextColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			switch (window.getTextSize()) {
			case 1:
				title.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(
								R.dimen.big_text_size));
				break;
			case 2:
				title.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(
								R.dimen.normal_text_size));
				break;
			case 3:
				title.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(
								R.dimen.small_text_size));
				break;
			}
			switch (window.getText_gravity()) {
			case 1:
				title.setGravity(Gravity.LEFT);
				break;
			case 2:
				title.setGravity(Gravity.CENTER);
				break;
			case 3:
				title.setGravity(Gravity.RIGHT);
				break;
			}
		}
	}

	/**
	 * This must run before showWindows. When the grid is hidden, windowList becomes a copy of
	 * modularList, and the windows then consume the home modulars instead.
	 */
	private void showModulars() {
		// The grid spans the whole modularList, with columns times rows passed to the adapter as
		// its size.
		if (modularConfig.getShow() == 1) {
			NoScrollGridView gridView = new NoScrollGridView(context,
					modularConfig.getNumColumns());
			gridView.setCacheColorHint(0);
			int size = modularConfig.getNumColumns()
					* modularConfig.getRowColumns();
			int showText = modularConfig.getTextShow();
			String textColor = modularConfig.getTextColor();
			GridAdapter ada = new GridAdapter(context, modularList, size,
					showText, textColor);
			gridView.setAdapter(ada);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicks on positions beyond modularList are ignored.
					if (modularList.size() > position) {
						ButtonClick(modularList.get(position));
					}

				}
			});
			float[] margin = CommonUtil.parserAndConvert(modularConfig
					.getMargin());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			String color = modularConfig.getBackgroundColor();
			if (!TextUtils.isEmpty(color)) {
				int[] rgb = CommonUtil.convertToRGB(color);
				gridView.setBackgroundColor(Color
						.rgb(rgb[0], rgb[1], rgb[2]));
			}
			params.setMargins(CommonUtil.dip2px(context, margin[0]),
					CommonUtil.dip2px(context, margin[1]),
					CommonUtil.dip2px(context, margin[2]),
					CommonUtil.dip2px(context, margin[3]));
			container.addView(gridView, modularConfig.getIndex() - 1,
					params);
		} else {
			windowList = new ArrayList<Modular>(modularList);
		}
	}

	/**
	 * The banner is added only when the config has an ad section with show == 1; its width and
	 * height are scaled with formatScaleToPx.
	 */
	private void showBanner() {
		AD ad2 = config.getAd();
		if (ad2 != null) {
			if (ad2.getShow() == 1) {
				banner = new BannerView(context, adList, pageStyle,
						CommonUtil.formatScaleToPx(context,
								ad2.getWidth()), CommonUtil
								.formatScaleToPx(context, ad2.getHeight()));
				banner.show();
				container.addView(banner,
						ad2.getIndex() - 1);
			}
		}
	}

	private void showTopbar() {
		topbar = (TopBar) view.findViewById(R.id.topbar);
		// With show == 1 the top bar is configured through TopBarUtil, using the app name and the
		// navi type; otherwise it is hidden.
		if (navi.getShow() == 1) {
			topbar.setVisibility(View.VISIBLE);		
			topUtil = new TopBarUtil(true, 0, topbar, getResources().getString(
					R.string.app_name), getFragmentManager(), getActivity(),
					"0", false, navi.getType());
			topUtil.showConfig();
		} else {
			topbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before initView, because it fills the fields that the show methods read.
	 */
	private void initConfig() {
		IndustryApplication.getInstance().setFragmentManager(
				getFragmentManager());
		context = getActivity();
		// A broadcast goes out each time the view is created, before any section is built.
		context.sendBroadcast(new Intent("com.valleren.action.HomePageInitsuccess"));
		application = IndustryApplication.getInstance();
		map = application.getModularMap();
		indexData = application.getMainData();
		modularList = indexData.getModularList();
		// A copy, so the removals in showWindows leave the application's list untouched.
		windowList = new ArrayList<Modular>(indexData.getWindowModulars());
		adList = indexData.getAdList();
		config = new BiteHomeParser(context).parser();
		navi = config.getNavi();
		windows = config.getWindows();
		modularConfig = config.getConfig();
		backgroundColor = config.getBackgroundColor();
		if (!TextUtils.isEmpty(backgroundColor)) {
			// Parse failures are caught, so a malformed colour only leaves the background unset.
			try {
				int[] rgb = CommonUtil.convertToRGB(backgroundColor);
				view.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		pageStyle = 1;
	}

	/**
	 * Resolves the modular's ModularConfig by type. If that config requires login and no member id
	 * above zero is stored, LoginActivity opens with position 0. Otherwise the class name from
	 * formatClassName is instantiated by reflection and shown as a fragment with the modular's
	 * bundle.
	 */
	public void ButtonClick(Modular modular) {
		ModularConfig config = map.get(modular.getType());
		long showType = modular.getShowType();
		int need_login = config.getLogin();
		String className = CommonUtil.formatClassName(application, config,
				showType);
		try {
			if (need_login == 1
					&& IndustryApplication.getInstance().getMemberID() <= 0) {
				Intent intent = new Intent(context,
						LoginActivity.class);
				intent.putExtra("position", 0);
				startActivity(intent);
			} else {
				Fragment fragment = (Fragment) Class.forName(className)
						.newInstance();
				// 封装要传递的参数
				Bundle bundle = CommonUtil.packageModuleBundle(modular);
				FragmentUtil.startFragment(bundle, fragment,
						getFragmentManager());
			}
		} catch (Exception e) {
			L.e("首页ButtonClick错误 " + e.toString());
		}
	}

	/**
	 * Click listener for either one fixed Modular or a list entry at a position; showSubWindow
	 * uses the fixed-Modular form.
	 */
	class MyClickListener implements View.OnClickListener {

		private int position;
		private ArrayList<Modular> list;
		private Modular m;

		public MyClickListener(int position, ArrayList<Modular> list) {
			super();
			this.position = position;
			this.list = list;
		}

		public MyClickListener(Modular m) {
			this.m = m;
		}

		@Override
		public void onClick(View v) {
			Modular modular = null;
			try {
				if (m != null) {
					modular = m;
					ButtonClick(modular);
				} else {
					// A position outside the list throws, and the catch below logs it.
					modular = list.get(position);
					if (modular != null) {
						ButtonClick(modular);
					}

				}
			} catch (Exception e) {
				L.e("首页解析错误 " + e.toString());
			}

		}

	}

}
