/*
 * Lets the user pick a goods category one level at a time. Tapping the label, or calling show,
 * requests the top-level categories with an empty parent code and shows them as a dialog. Each
 * pick records its code and name through setCata. If that category reports children, the chooser
 * then requests them and shows the next dialog, titled with the picked name. getCataCode returns
 * the last pick, and network or parse failures log and toast instead of showing a dialog.
 */
package com.valleren.industry885.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.valleren.framework.util.L;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;
import com.valleren.industry885.model.GoodsCata;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布表单的分类选择：逐级弹出分类列表，选中的分类名显示在label上
 */
public class CataChooser {

	private Activity context;
	private HttpApi api;
	private TextView label;
	/**
	 * Stays "" until setCata runs, either from a dialog pick or called directly.
	 */
	private String cataCode = ""; // 选中的分类码

	/** 点击label时从顶级分类开始选 */
	public CataChooser(Activity context, HttpApi api, TextView label) {
		this.context = context;
		this.api = api;
		this.label = label;
		// The constructor installs the click handler, so the label opens the chooser without
		// further setup.
		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show();
			}
		});
	}

	/** 预先选中的分类，name为空时显示分类码 */
	public void setCata(String code, String name) {
		// When name is empty the code is shown instead; for example, setCata("0102", "") shows
		// "0102".
		cataCode = code;
		label.setText(StrUtil.isEmpty(name) ? code : name);
	}

	public String getCataCode() {
		return cataCode;
	}

	/** 从顶级分类开始选 */
	public void show() {
		// An empty parent code asks for the top level.
		load("", "选择分类");
	}

	private void load(String parentCode, final String title) {
		// title is final because the callback uses it later to title the dialog for this level.
		api.getGoodsCataByParent(parentCode, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				fail(e.getMessage());
			}

			@Override
			public void onError(TixaException e) {
				fail(e.getMessage() + " " + e.getStatusCode());
			}

			@Override
			public void onComplete(String result) {
				final ArrayList<GoodsCata> list = new ArrayList<GoodsCata>();
				try {
					JSONArray array = new JSONObject(result).optJSONArray("goodsCataList");
					// A response without "goodsCataList" leaves the list empty, and then no dialog
					// appears.
					for (int i = 0; array != null && i < array.length(); i++) {
						list.add(new GoodsCata(array.optJSONObject(i)));
					}
				} catch (Exception e) {
					// Returns right after reporting, so a response that fails to parse never
					// reaches the dialog.
					fail(e.toString());
					return;
				}
				// The dialog is built on the UI thread and is skipped when the activity is
				// finishing or the list is empty.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty result at a deeper level leaves the parent choice as the final
						// selection.
						if (!context.isFinishing() && list.size() > 0)
							showList(title, list);
					}
				});
			}
		});
	}

	private void fail(String msg) {
		L.e("未知错误:" + msg);
		T.shortT(context, context.getString(R.string.nonetwork));
	}

	private void showList(String title, final ArrayList<GoodsCata> list) {
		// The dialog rows follow the response order, so which indexes straight into list.
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getCataName();
		}
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GoodsCata cata = list.get(which);
						// The pick is recorded before its children load. For example, choosing A,
						// which has children, and then B leaves cataCode equal to B's code, while
						// cancelling the second dialog leaves A's code.
						setCata(cata.getCataCode(), cata.getCataName());
						// 有下级时接着选，取消则停在这一级
						if (cata.getIsExistChild() == 1)
							load(cata.getCataCode(), cata.getCataName());
					}
				}).show();
	}
}
