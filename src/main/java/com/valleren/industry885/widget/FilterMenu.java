/*
 * Base for dropdown filter menus that share one dark overlay container. show toggles the menu view
 * into or out of the overlay, and the first opening calls the subclass's loadItems. Results come
 * back through a RequestListener and move to the UI thread with runOnUiThread. There parse fills
 * the ListView, and only then is the menu marked loaded. A failure turns the status text into a
 * tap-to-retry prompt. A tapped row's text becomes the label, the menu closes, and onSelected gets
 * the position.
 */
package com.valleren.industry885.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表页的筛选菜单：放在暗色背景(dark_bg)里显示，第一次打开时从服务器取选项，
 * 选中后标签显示选项名
 */
public abstract class FilterMenu implements AdapterView.OnItemClickListener {

	protected Activity context;
	protected HttpApi api;
	private TextView label;
	private ViewGroup darkBg;
	private View menuView;
	private TextView stateText;
	private ListView listView;
	/**
	 * Set only after a successful parse, so a load that has not yet succeeded starts again on the
	 * next opening.
	 */
	private boolean isLoaded;

	public FilterMenu(Activity context, TextView label, View darkBg) {
		this.context = context;
		this.label = label;
		this.darkBg = (ViewGroup) darkBg;
		api = new HttpApi(IndustryApplication.getInstance().getAppID());
		// Inflated without a parent so it can be added to and removed from the shared overlay
		// again and again.
		menuView = LayoutInflater.from(context).inflate(R.layout.ind_filter_menu, null);
		stateText = (TextView) menuView.findViewById(R.id.filter_state);
		listView = (ListView) menuView.findViewById(R.id.filter_list);
		listView.setOnItemClickListener(this);
	}

	/** 打开菜单，已打开时关闭 */
	public void show() {
		// A non-null parent means this menu is in the overlay now, so a second call closes it.
		if (menuView.getParent() != null) {
			hide();
			return;
		}
		// 暗色背景由几个菜单共用，只放当前菜单
		darkBg.removeAllViews();
		darkBg.addView(menuView);
		// The overlay's click listener is replaced on each opening, so a tap outside the list
		// hides whichever menu is shown.
		darkBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		darkBg.setVisibility(View.VISIBLE);
		if (!isLoaded)
			load();
	}

	private void hide() {
		darkBg.removeView(menuView);
		darkBg.setVisibility(View.GONE);
	}

	private void load() {
		// Clearing the click listener keeps a tap on the loading text from starting a second load.
		stateText.setText(R.string.f_loading);
		stateText.setOnClickListener(null);
		stateText.setVisibility(View.VISIBLE);
		loadItems(new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				showFailure();
			}

			@Override
			public void onError(TixaException e) {
				showFailure();
			}

			@Override
			public void onComplete(final String result) {
				// onComplete may arrive off the UI thread, so the adapter and views are touched
				// only inside runOnUiThread.
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							ArrayList<String> names = parse(new JSONObject(result));
							listView.setAdapter(new ArrayAdapter<String>(context,
									R.layout.ind_filter_menu_item, names));
							stateText.setVisibility(View.GONE);
							// A JSONException skips this line, leaving isLoaded false and showing
							// the retry prompt.
							isLoaded = true;
						} catch (JSONException e) {
							showFailure();
						}
					}
				});
			}
		});
	}

	private void showFailure() {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The status text stays visible from load. Its new listener calls load again,
				// which sets the text back to the loading message.
				stateText.setText("加载失败，点击重试");
				stateText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						load();
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// onSelected runs after hide, and the same position indexes the list the subclass built in
		// parse.
		label.setText((String) parent.getItemAtPosition(position));
		hide();
		onSelected(position);
	}

	/** 向服务器取选项 */
	protected abstract void loadItems(RequestListener listener);

	/** 解析回复、保存选项，返回各项名称（第一项为"全部"） */
	protected abstract ArrayList<String> parse(JSONObject result) throws JSONException;

	/** 选中了第position项 */
	protected abstract void onSelected(int position);
}
