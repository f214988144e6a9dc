/*
 * Column names, table name, content URI and MIME types for the t_ctag table, defined as constants
 * alongside ContactColum and built the same way.
 */
package com.valleren.lxcenter.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class ContactTagColum implements BaseColumns
{
    public static final String ID = "_id";
    public final static String TABLE_NAME = "t_ctag";
    public final static String DEFAULT_SORT_ORDER = "_id DESC";
    /**
     * This authority matches DroidProvider's, which does not register t_ctag.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://com.valleren.industry885/t_ctag");
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.tdroid.ctag";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.tdroid.ctag";
    public static final String ACCOUNTID = "accountid";
	public static final String DATE = "date";
	public static final String TYPE = "type";
	public static final String PY="py";
	public static final String TEXT="text";
	public static final String STATUS="status";
	public static final String GROUPID="groupid";
	public static final String CONTACTIDS="contactids";
	public static final String EXT_1 = "ext1";
	
}
