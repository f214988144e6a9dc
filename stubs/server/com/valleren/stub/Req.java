package com.valleren.stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A request to the stand-in: form fields from the query and the body, and an uploaded file. */
public class Req {
	private final Map<String, String> params = new HashMap<String, String>();
	private byte[] file;

	Req(String query, String contentType, InputStream body) throws Exception {
		parseForm(query);
		byte[] data = readAll(body);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(data, contentType.substring(contentType.indexOf("boundary=") + 9));
		} else {
			parseForm(new String(data, StandardCharsets.UTF_8));
		}
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	public String str(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	public int integer(String key, int def) {
		try {
			return Integer.parseInt(str(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long lng(String key, long def) {
		try {
			return Long.parseLong(str(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double dbl(String key, double def) {
		try {
			return Double.parseDouble(str(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The bytes of the uploaded part named "file", or null. */
	public byte[] file() {
		return file;
	}

	private void parseForm(String form) throws Exception {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void parseMultipart(byte[] data, String boundary) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0)
				continue;
			String head = part.substring(0, headEnd);
			String value = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2
					: part.length());
			int n = head.indexOf("name=\"");
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			if (name.equals("file"))
				file = value.getBytes(StandardCharsets.ISO_8859_1);
			else
				params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1),
						StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
