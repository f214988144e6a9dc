/*
 * Static helpers for the app. initApplication loads the bundled home data and module configuration
 * into IndustryApplication once and restores a saved member from shared preferences. The remaining
 * helpers build the Bundles that module pages receive, convert template sizes to pixels, and parse
 * colour and margin strings. Every method is static and keeps no state of its own.
 */
package com.valleren.industry885.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import com.valleren.framework.util.L;
import com.valleren.framework.util.StrUtil;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.model.IndexData;
import com.valleren.industry885.model.MemberUser;
import com.valleren.industry885.model.Modular;
import com.valleren.industry885.model.ModularConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static methods; all state lives in the IndustryApplication passed in or fetched through
 * getInstance.
 */
public class CommonUtil {

	/**
	 * 读取assets/index.json中的首页数据、模块配置和开关（只读一次），并恢复已登录的会员
	 */
	public static void initApplication(FragmentActivity context, IndustryApplication app) {
		// getMainData is the guard. It is set last, so if anything before it throws, the next call
		// reads the file again.
		if (app.getMainData() == null) {
			try {
				InputStream in = context.getAssets().open("index.json");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
				// bytes is copied in full.
				while ((n = in.read(buf)) > 0)
					bytes.write(buf, 0, n);
				in.close();
				// The whole file is buffered first, then decoded as UTF-8 in one step, so
				// multibyte characters are never split between chunks.
				JSONObject json = new JSONObject(bytes.toString("UTF-8"));
				SparseArray<ModularConfig> map = new SparseArray<ModularConfig>();
				JSONArray configs = json.optJSONArray("modularConfigs");
				// Configs are keyed by getType; when two share a type, the later one in the array
				// replaces the earlier.
				for (int i = 0; configs != null && i < configs.length(); i++) {
					ModularConfig config = new ModularConfig(configs.optJSONObject(i));
					map.put(config.getType(), config);
				}
				app.setModularMap(map);
				app.setTemplateId(json.optString("templateId"));
				app.setPushMessage(json.optBoolean("pushMessage"));
				app.setEnterChat(json.optBoolean("enterChat"));
				// IndexData receives the whole JSON object, so any of its keys are available to
				// it.
				app.setMainData(new IndexData(json));
			} catch (Exception e) {
				L.e("读取首页数据错误 " + e.toString());
			}
		}
		// The member is restored only when none is already set, so one loaded at login is never
		// overwritten.
		if (app.getMemberUser() == null) {
			SharedPreferences pre = context.getSharedPreferences("userMessage",
					Context.MODE_PRIVATE);
			String user = pre.getString("userMessage", "");
			// An empty string, which is also the default when no member is saved, skips the
			// restore; invalid JSON is logged and ignored.
			if (StrUtil.isNotEmpty(user)) {
				try {
					app.setMemberUser(new MemberUser(new JSONObject(user)));
				} catch (Exception e) {
					L.e("恢复登录信息错误 " + e.toString());
				}
			}
		}
	}

	/**
	 * The app argument is not used; the result comes only from the config and showType.
	 */
	public static String formatClassName(IndustryApplication app, ModularConfig config,
			long showType) {
		return config.getClassName(showType);
	}

	/**
	 * 首页模块打开时传递的参数
	 */
	public static Bundle packageModuleBundle(Modular modular) {
		Bundle bundle = new Bundle();
		bundle.putString("modularName", modular.getModularName());
		// Home modules open with isNav false; packageNaviModuleBundle sets it to true for tab
		// pages.
		bundle.putBoolean("isNav", false);
		// The numeric id is passed as a string under typeID.
		bundle.putString("typeID", modular.getId() + "");
		bundle.putInt("type", modular.getType());
		bundle.putString("childType", modular.getChildType());
		bundle.putString("cataCode", modular.getCataCode());
		// The link passes through StrUtil.formatUrlHasHttp before it is stored.
		bundle.putString("linkUrl", StrUtil.formatUrlHasHttp(modular.getLinkUrl()));
		bundle.putString("albumID", modular.getAlbumID());
		bundle.putString("appID", IndustryApplication.getInstance().getAppID());
		return bundle;
	}

	/**
	 * 底部导航tab的参数：RootFragment按className创建根页面，其余参数交给根页面
	 */
	public static Bundle packageNaviModuleBundle(Modular modular, String className, int index,
			FragmentActivity context) {
		// The base bundle is built first, then isNav is overwritten to true and className and
		// index are added. The context argument is not used.
		Bundle bundle = packageModuleBundle(modular);
		bundle.putBoolean("isNav", true);
		bundle.putString("className", className);
		bundle.putInt("index", index);
		return bundle;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dip at density
		// 1.5 gives 15.5, then 15.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 模板中的尺寸以320宽的屏幕为准，按屏幕宽度换算成像素
	 */
	public static int formatScaleToPx(Context context, int scale) {
		// Multiplying before dividing keeps integer precision; for example, 100 on a
		// 720-pixel-wide screen gives 72000 / 320 = 225.
		return scale * getWidthPx(context) / 320;
	}

	/**
	 * "#RRGGBB"或"r,g,b"转为{r,g,b}
	 */
	public static int[] convertToRGB(String color) {
		// The hex part is read as one number and split into bytes; for example, "#FF8000" gives
		// {255, 128, 0}.
		if (color.startsWith("#")) {
			int c = Integer.parseInt(color.substring(1), 16);
			return new int[] { (c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff };
		}
		// The comma form must have at least three parts, each an integer once trimmed; for
		// example, "255, 128, 0" gives {255, 128, 0}.
		String[] parts = color.split(",");
		return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()) };
	}

	/**
	 * "左,上,右,下"边距(dip)
	 */
	public static float[] parserAndConvert(String margin) {
		// Always returns four values, in the order left, top, right, bottom; an empty or null
		// string gives all zeros.
		float[] result = new float[4];
		if (StrUtil.isEmpty(margin))
			return result;
		String[] parts = margin.split(",");
		// Missing parts stay 0 and parts past the fourth are ignored; for example, "5,10" gives
		// {5, 10, 0, 0}.
		for (int i = 0; i < 4 && i < parts.length; i++)
			result[i] = Float.parseFloat(parts[i].trim());
		return result;
	}
}
