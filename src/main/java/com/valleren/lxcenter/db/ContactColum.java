/*
 * Column names, table name, content URI and MIME types for the t_contact table, shared as
 * constants by code that reads or writes contacts. Implementing BaseColumns also brings in _ID and
 * _COUNT. ID repeats the "_id" value.
 */
package com.valleren.lxcenter.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class ContactColum implements BaseColumns {
	public static final String ID = "_id";
	public static final String TABLE_NAME = "t_contact";
	/**
	 * Largest _id first, so the rows added most recently come first.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id DESC";
	/**
	 * Uses the same authority as DroidProvider, but DroidProvider's UriMatcher registers no
	 * t_contact path, so DroidProvider itself rejects this URI with IllegalArgumentException.
	 */
	public final static Uri CONTENT_URI = Uri.parse("content://com.valleren.industry885/t_contact");
	public static final String CONTACTID = "contactid";
	/**
	 * The item type describes one row and the dir type a set of rows, following the Android cursor
	 * MIME convention.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.tdroid.contact";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.tdroid.contact";
	public static final String ACCOUNTID = "accountid";
	public static final String CNAME = "cname";
	public static final String MNAME = "mname";
	public static final String LOGO = "logo";
	public static final String GENDER = "gender";
	public static final String DES = "des";
	public static final String AUTHTYPE = "authtype";
	public static final String MOBILES = "mobiles";
	public static final String EMAILS = "emails";
	public static final String VERSION = "version";
	public static final String TYPE = "type";
	public static final String STATUS = "status";
	public static final String CREATETIME = "createtime";
	public static final String EXT_1 = "ext1";
	public static final String EXT_2 = "ext2";
	public static final String EXTJSON="extjson";
	public static final String MFALPHA="malpha";
	public static final String MSORTKEY="msortkey";
	public static final String CFALPHA="calpha";
	public static final String CSORTKEY="csortkey";
	public static final String MID="mid";

}
