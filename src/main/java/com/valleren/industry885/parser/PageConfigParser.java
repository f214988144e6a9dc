/*
 * Reads an asset page template, chosen by path, into a PageConfig with its navigation, advert and
 * block settings. It also exposes the attribute helpers that BiteHomeParser shares: navi, ad and
 * attr. Numeric attributes that are missing become 0.
 */
package com.valleren.industry885.parser;

import android.content.Context;
import android.util.Xml;

import com.valleren.industry885.model.AD;
import com.valleren.industry885.model.Block;
import com.valleren.industry885.model.Navi;
import com.valleren.industry885.model.PageConfig;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析assets中的页面模板：&lt;navi/&gt;、&lt;ad/&gt;、&lt;block/&gt;的属性
 */
public class PageConfigParser {

	private Context context;
	private String path;

	public PageConfigParser(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/**
	 * ad, navi and block stay null when their element is absent or parsing fails first; a later
	 * element of the same name replaces the earlier one.
	 */
	public PageConfig parser() {
		AD ad = null;
		Navi navi = null;
		Block block = null;
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = p.getName();
				if ("navi".equals(tag)) {
					navi = navi(p);
				} else if ("ad".equals(tag)) {
					ad = ad(p);
				} else if ("block".equals(tag)) {
					// Only the showType attribute of <block> is read.
					block = new Block(attr(p, "showType"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// The argument order is ad, navi, block, unlike the order in which they are declared
		// above.
		return new PageConfig(ad, navi, block);
	}

	/**
	 * Reads the current start tag's show, type and backItem attributes; the parser must be
	 * positioned on a <navi> start tag.
	 */
	static Navi navi(XmlPullParser p) {
		return new Navi(attr(p, "show"), attr(p, "type"), attr(p, "backItem"));
	}

	static AD ad(XmlPullParser p) {
		return new AD(attr(p, "show"), attr(p, "type"), attr(p, "width"), attr(p, "height"),
				attr(p, "index"));
	}

	// 没有的属性为0
	static int attr(XmlPullParser p, String name) {
		String value = p.getAttributeValue(null, name);
		// Trims and parses the value as a decimal integer, or returns 0 when the attribute is
		// absent. For example, " 12 " gives 12, while "abc" throws NumberFormatException to the
		// caller's catch.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}
}
