/*
 * Builds the home-page configuration from the bundled asset layout/HomeLayout.xml in one pass with
 * a pull parser. The <home> background colour, the <navi/>, <ad/> and <modular/> settings, and
 * every <window> with its <win/> children are read from attributes. Numbers come from
 * PageConfigParser.attr, which gives 0 for a missing attribute, and text comes from str, which
 * gives "". The result is always returned, holding whatever was read before any error.
 */
package com.valleren.industry885.parser;

import static com.valleren.industry885.parser.PageConfigParser.attr;

import android.content.Context;
import android.util.Xml;

import com.valleren.industry885.model.AD;
import com.valleren.industry885.model.HomePageConfig;
import com.valleren.industry885.model.IndexModularConfig;
import com.valleren.industry885.model.Navi;
import com.valleren.industry885.model.Win;
import com.valleren.industry885.model.Window;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析首页模板assets/layout/HomeLayout.xml：&lt;home&gt;的背景色，&lt;navi/&gt;、&lt;ad/&gt;、
 * &lt;modular/&gt;，&lt;window&gt;及其中的&lt;win/&gt;
 */
public class BiteHomeParser {

	/**
	 * Path relative to the assets root, opened through the context's AssetManager.
	 */
	private static final String PATH = "layout/HomeLayout.xml";

	private Context context;

	public BiteHomeParser(Context context) {
		this.context = context;
	}

	/**
	 * navi, ad and config stay null if their elements are absent. backgroundColor stays "" if
	 * <home> is absent or has no such attribute.
	 */
	public HomePageConfig parser() {
		Navi navi = null;
		AD ad = null;
		IndexModularConfig config = null;
		ArrayList<Window> windows = new ArrayList<Window>();
		String backgroundColor = "";
		Window window = null;
		InputStream in = null;
		try {
			in = context.getAssets().open(PATH);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			// Only start-tag events are handled; a self-closing element such as <navi/> also
			// reports a start tag, so it is caught here.
			for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = p.getName();
				// Tags are matched by name at any depth. A repeated <home>, <navi>, <ad> or
				// <modular> overwrites the earlier value, while each <window> adds a new entry.
				if ("home".equals(tag)) {
					backgroundColor = str(p, "backgroundColor");
				} else if ("navi".equals(tag)) {
					navi = PageConfigParser.navi(p);
				} else if ("ad".equals(tag)) {
					ad = PageConfigParser.ad(p);
				} else if ("modular".equals(tag)) {
					// Each integer attribute goes through Integer.parseInt, so a non-numeric value
					// throws here and the catch below ends the scan.
					config = new IndexModularConfig(attr(p, "show"), attr(p, "numColumns"),
							attr(p, "rowColumns"), attr(p, "textShow"), str(p, "textColor"),
							str(p, "margin"), str(p, "backgroundColor"), attr(p, "index"));
				} else if ("window".equals(tag)) {
					window = new Window(attr(p, "show"), attr(p, "type"), attr(p, "index"),
							attr(p, "textShow"), str(p, "textColor"), attr(p, "textSize"),
							attr(p, "text_gravity"), str(p, "backgroundColor"), str(p, "margin"));
					windows.add(window);
				} else if ("win".equals(tag)) {
					// Each <win/> is attached to the most recently started <window>, so in the
					// template every <win/> must come after the <window> it belongs to.
					window.getWins().add(new Win(attr(p, "width"), attr(p, "height"),
							str(p, "gravity"), str(p, "win_margin"), attr(p, "numColumns"),
							attr(p, "rowColumns"), str(p, "margin"), attr(p, "verticalSpacing")));
				}
			}
		} catch (Exception e) {
			// Any exception stops reading at that point. The method still returns a HomePageConfig
			// built from the values gathered so far.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// windows is never null; it is empty when the template has no <window> elements.
		return new HomePageConfig(navi, ad, config, windows, backgroundColor);
	}

	// 没有的属性为空串
	private static String str(XmlPullParser p, String name) {
		// Returns the trimmed attribute, or "" when it is absent. For example, backgroundColor="
		// #ffffff " yields "#ffffff".
		String value = p.getAttributeValue(null, name);
		return value == null ? "" : value.trim();
	}
}
