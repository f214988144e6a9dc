/*
 * A ContentProvider over four SQLite tables (t_im_conversation, t_im, tnotification, logininfo) in
 * database "lx_db", opened through DBManager. Each URI is matched to a table code. The "/#" form
 * addresses a single row by _id. query, delete and update accept both forms and add an _id
 * condition for the single-row form. insert accepts only the collection form and returns the new
 * row's URI. Every write notifies the content resolver, and query registers its cursor for those
 * notifications.
 */
package com.valleren.lxcenter.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class DroidProvider extends ContentProvider {


	private  DBManager mOpenHelper;
	
	/**
	 * Codes come in pairs: the lower one is a whole table, the higher one is a single row
	 * addressed by numeric id.
	 */
	private static final int IMGROUP = 1;
	private static final int IMGROUP_ID  = 2;
	private static final int IM = 3;
	private static final int IM_ID = 4;
	private static final int NOTIFI = 5;
	private static final int NOTIFI_ID = 6;
	private static final int LOGININFO = 11;
	private static final int LOGININFO_ID = 12;

	/**
	 * Built with NO_MATCH, so an unregistered URI matches -1 and falls to the default branch that
	 * throws. "#" matches digits only: t_im/42 gives IM_ID, t_im/abc gives no match.
	 */
	private static final UriMatcher sUriMatcher ;
	static{
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.valleren.industry885", "t_im_conversation", IMGROUP);
		sUriMatcher.addURI("com.valleren.industry885", "t_im_conversation/#", IMGROUP_ID);
		sUriMatcher.addURI("com.valleren.industry885", "t_im", IM);
		sUriMatcher.addURI("com.valleren.industry885", "t_im/#", IM_ID);
		sUriMatcher.addURI("com.valleren.industry885", "tnotification", NOTIFI);
		sUriMatcher.addURI("com.valleren.industry885", "tnotification/#", NOTIFI_ID);
		sUriMatcher.addURI("com.valleren.industry885", "logininfo", LOGININFO);
		sUriMatcher.addURI("com.valleren.industry885", "logininfo/#", LOGININFO_ID);
	}

	/**
	 * Identity maps naming the columns each table exposes. SQLiteQueryBuilder rejects a requested
	 * projection column missing from the active map, and a null projection selects every mapped
	 * column.
	 */
	private static HashMap<String, String> sprogrammersProjectionMap_IMGroup;
	private static HashMap<String, String> sprogrammersProjectionMap_IM;
	private static HashMap<String, String> sprogrammersProjectionMap_Notifi;
	private static HashMap<String, String> sprogrammersProjectionMap_LoginInfo;
	static{
		sprogrammersProjectionMap_IMGroup = new HashMap<String, String>();
		sprogrammersProjectionMap_IMGroup.put("_id", "_id");
		sprogrammersProjectionMap_IMGroup.put("msg", "msg");
		sprogrammersProjectionMap_IMGroup.put("accountid", "accountid");
		sprogrammersProjectionMap_IMGroup.put("type", "type");
		sprogrammersProjectionMap_IMGroup.put("groupid", "groupid");
		sprogrammersProjectionMap_IMGroup.put("rids", "rids");
		sprogrammersProjectionMap_IMGroup.put("status", "status");
		sprogrammersProjectionMap_IMGroup.put("createtime", "createtime");
		sprogrammersProjectionMap_IMGroup.put("latesttime", "latesttime");
		sprogrammersProjectionMap_IMGroup.put("newmsgcount", "newmsgcount");
		sprogrammersProjectionMap_IMGroup.put("groupname", "groupname");
		sprogrammersProjectionMap_IMGroup.put("imgroupname", "imgroupname");
		sprogrammersProjectionMap_IMGroup.put("imgroupid", "imgroupid");
		sprogrammersProjectionMap_IMGroup.put("imgroupnum", "imgroupnum");
		sprogrammersProjectionMap_IMGroup.put("ext_1", "ext_1");
		sprogrammersProjectionMap_IMGroup.put("ext_2", "ext_2");
		sprogrammersProjectionMap_IMGroup.put("ext_3", "ext_3");
		sprogrammersProjectionMap_IM = new HashMap<String, String>();
		sprogrammersProjectionMap_IM.put("_id", "_id");
		sprogrammersProjectionMap_IM.put("msg", "msg");
		sprogrammersProjectionMap_IM.put("accountid", "accountid");
		sprogrammersProjectionMap_IM.put("imid", "imid");
		sprogrammersProjectionMap_IM.put("date", "date");
		sprogrammersProjectionMap_IM.put("type", "type");
		sprogrammersProjectionMap_IM.put("groupid", "groupid");
		sprogrammersProjectionMap_IM.put("fromaccountid", "fromaccountid");
		sprogrammersProjectionMap_IM.put("toacccountid", "toacccountid");
		sprogrammersProjectionMap_IM.put("status", "status");
		sprogrammersProjectionMap_IM.put("filetype", "filetype");
		sprogrammersProjectionMap_IM.put("filepath", "filepath");
		sprogrammersProjectionMap_IM.put("fileimagepath", "fileimagepath");
		sprogrammersProjectionMap_IM.put("filetime", "filetime");
		sprogrammersProjectionMap_IM.put("imgroupid", "imgroupid");
		sprogrammersProjectionMap_IM.put("filename", "filename");
		sprogrammersProjectionMap_IM.put("filesize", "filesize");
		sprogrammersProjectionMap_IM.put("shareurls", "shareurls");
		sprogrammersProjectionMap_IM.put("ext_1", "ext_1");
		sprogrammersProjectionMap_IM.put("ext_2", "ext_2");
		sprogrammersProjectionMap_IM.put("ext_3", "ext_3");
		sprogrammersProjectionMap_Notifi = new HashMap<String, String>();
		sprogrammersProjectionMap_Notifi.put("_id", "_id");
		sprogrammersProjectionMap_Notifi.put("accountid", "accountid");
		sprogrammersProjectionMap_Notifi.put("type", "type");
		sprogrammersProjectionMap_Notifi.put("totleType", "totleType");
		sprogrammersProjectionMap_Notifi.put("status", "status");
		sprogrammersProjectionMap_Notifi.put("isRead", "isRead");
		sprogrammersProjectionMap_Notifi.put("resstatus", "resstatus");
		sprogrammersProjectionMap_Notifi.put("createtime", "createtime");
		sprogrammersProjectionMap_Notifi.put("saccountid", "saccountid");
		sprogrammersProjectionMap_Notifi.put("saccountname", "saccountname");
		sprogrammersProjectionMap_Notifi.put("saccountlogo", "saccountlogo");
		sprogrammersProjectionMap_Notifi.put("expiretime", "expiretime");
		sprogrammersProjectionMap_Notifi.put("desc", "desc");
		sprogrammersProjectionMap_Notifi.put("cntent", "cntent");
		sprogrammersProjectionMap_Notifi.put("canresponse", "canresponse");
		sprogrammersProjectionMap_Notifi.put("contentdes", "contentdes");
		sprogrammersProjectionMap_Notifi.put("messageid", "messageid");
		sprogrammersProjectionMap_Notifi.put("senderid", "senderid");
		sprogrammersProjectionMap_Notifi.put("apptype", "apptype");
		sprogrammersProjectionMap_Notifi.put("appid", "appid");
		sprogrammersProjectionMap_Notifi.put("uid", "uid");
		sprogrammersProjectionMap_Notifi.put("spaceid", "spaceid");
		sprogrammersProjectionMap_Notifi.put("extend1", "extend1");
		sprogrammersProjectionMap_Notifi.put("extend2", "extend2");
		sprogrammersProjectionMap_Notifi.put("extend3", "extend3");
		// The ORIGINAL* keys come from NotificationColum constants rather than literals, and each
		// maps to itself like the rest.
		sprogrammersProjectionMap_Notifi.put(NotificationColum.ORIGINALCONTENT, NotificationColum.ORIGINALCONTENT);
		sprogrammersProjectionMap_Notifi.put(NotificationColum.ORIGINALCREATETIME, NotificationColum.ORIGINALCREATETIME);
		sprogrammersProjectionMap_Notifi.put(NotificationColum.ORIGINALFILE, NotificationColum.ORIGINALFILE);
		sprogrammersProjectionMap_Notifi.put(NotificationColum.ORIGINALFILENAME, NotificationColum.ORIGINALFILENAME);
		sprogrammersProjectionMap_Notifi.put(NotificationColum.ORIGINALFILETYPE, NotificationColum.ORIGINALFILETYPE);
		sprogrammersProjectionMap_Notifi.put(NotificationColum.ORIGINALIMG, NotificationColum.ORIGINALIMG);
		sprogrammersProjectionMap_Notifi.put(NotificationColum.ORIGINALSMALLIMG, NotificationColum.ORIGINALSMALLIMG);
		sprogrammersProjectionMap_Notifi.put("jsondesc", "jsondesc");
		// The login table's map. It is applied to both logininfo and logininfo/# queries.
		sprogrammersProjectionMap_LoginInfo = new HashMap<String,String>();
		sprogrammersProjectionMap_LoginInfo.put("_id", "_id");
		sprogrammersProjectionMap_LoginInfo.put("username", "username");
		sprogrammersProjectionMap_LoginInfo.put("password", "password");
		sprogrammersProjectionMap_LoginInfo.put("savepass", "savepass");
		sprogrammersProjectionMap_LoginInfo.put("autologin", "autologin");
		sprogrammersProjectionMap_LoginInfo.put("info", "info");
		sprogrammersProjectionMap_LoginInfo.put("current", "current");
		sprogrammersProjectionMap_LoginInfo.put("authType", "authType");
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper with database name lx_db and reports success unconditionally.
		mOpenHelper = new DBManager(getContext(), "lx_db");
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// First pass chooses the table and defaults an empty or null sort to "_id DESC". For
		// example, t_im with no sort queries t_im newest-first. Unknown URIs throw here, before
		// any database access.
		switch (sUriMatcher.match(uri)) {
		case IMGROUP:
		case IMGROUP_ID:
			qb.setTables("t_im_conversation");
			sortOrder = TextUtils.isEmpty(sortOrder) ? "_id DESC" : sortOrder;
			break;
		case IM:
		case IM_ID:
			qb.setTables("t_im");
			sortOrder = TextUtils.isEmpty(sortOrder) ? "_id DESC" : sortOrder;
			break;
		case NOTIFI:
		case NOTIFI_ID:
			qb.setTables("tnotification");
			sortOrder = TextUtils.isEmpty(sortOrder) ? "_id DESC" : sortOrder;
			break;
		case LOGININFO:
		case LOGININFO_ID:
			qb.setTables("logininfo");
			sortOrder = TextUtils.isEmpty(sortOrder) ? "_id DESC" : sortOrder;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		// Second pass matches the URI again to pick the projection map. For single-row URIs it
		// also restricts by id. Segment 0 is the table path, so t_im/42 yields segments [t_im, 42]
		// and the condition "_id=42". The builder ANDs this with the caller's selection.
		switch (sUriMatcher.match(uri)) {
		case IMGROUP:
			qb.setProjectionMap(sprogrammersProjectionMap_IMGroup);
			break;
		case IMGROUP_ID:
			qb.setProjectionMap(sprogrammersProjectionMap_IMGroup);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		case IM:
			qb.setProjectionMap(sprogrammersProjectionMap_IM);
			break;
		case IM_ID:
			qb.setProjectionMap(sprogrammersProjectionMap_IM);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		case NOTIFI:
			qb.setProjectionMap(sprogrammersProjectionMap_Notifi);
			break;
		case NOTIFI_ID:
			qb.setProjectionMap(sprogrammersProjectionMap_Notifi);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		case LOGININFO:
			qb.setProjectionMap(sprogrammersProjectionMap_LoginInfo);
			break;
		case LOGININFO_ID:
			qb.setProjectionMap(sprogrammersProjectionMap_LoginInfo);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The writable database is used for reads as well.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// No GROUP BY or HAVING is passed, so rows come back ungrouped in sortOrder.
		Cursor c = qb.query(db, projection, selection, selectionArgs, 
				null , null , sortOrder);

		// The cursor observes this URI and its descendants, so a cursor on t_im is notified when
		// insert announces t_im/7.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {

		// Collection codes map to a dir MIME type and single-row codes to an item type, each with
		// its own vendor subtype.
		switch (sUriMatcher.match(uri)) {
		case IMGROUP:
			return "vnd.android.cursor.dir/vnd.tdroid.imgroup";
		case IMGROUP_ID:
			return "vnd.android.cursor.item/vnd.tdroid.imgroup";
		case IM:
			return "vnd.android.cursor.dir/vnd.tdroid.im";
		case IM_ID:
			return "vnd.android.cursor.item/vnd.tdroid.im";
		case NOTIFI:
			return "vnd.android.cursor.dir/vnd.tdroid.notification";
		case NOTIFI_ID:
			return "vnd.android.cursor.item/vnd.tdroid.notification";
		case LOGININFO:
			return "vnd.android.cursor.dir/vnd.tdroid.logininfo";
		case LOGININFO_ID:
			return "vnd.android.cursor.item/vnd.tdroid.logininfo";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		// Works on a copy of the caller's values. A null argument becomes an empty set.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		long rowId;
		String tableName;
		// Only collection URIs are accepted. A row URI such as t_im/5 hits the default branch and
		// throws.
		switch (sUriMatcher.match(uri)) {
		case IMGROUP:
			tableName = "t_im_conversation";
			break;
		case IM:
			tableName = "t_im";
			break;
		case NOTIFI:
			tableName = "tnotification";
			break;
		case LOGININFO:
			tableName = "logininfo";
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, hence the positive check. A new row 7 in
		// t_im gives t_im/7, which is the URI both announced and returned.
		rowId = db.insert(tableName, null, values);
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		// Every non-positive rowId ends here, so the caller never receives null.
		throw new SQLException("Failed to insert row into " + uri);

	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		// Collection URIs pass the caller's where straight through. With a null where,
		// SQLiteDatabase.delete removes every row in the table. Row URIs prefix the id: t_im/42
		// with where "status=?" becomes "_id=42 AND (status=?)". whereArgs fill only the caller's
		// placeholders.
		switch (sUriMatcher.match(uri)) {

		case IMGROUP:
			count = db.delete("t_im_conversation", where, 
					whereArgs);
			break;
		case IMGROUP_ID:
			String imgroupId = uri.getPathSegments().get(1);
			count = db.delete("t_im_conversation", "_id" + "=" + imgroupId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case IM:
			count = db.delete("t_im", where,
					whereArgs);
			break;
		case IM_ID:
			String imId = uri.getPathSegments().get(1);
			count = db.delete("t_im", "_id" + "=" + imId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case NOTIFI:
			count = db.delete("tnotification", where,
					whereArgs);
			break;
		case NOTIFI_ID:
			String nId = uri.getPathSegments().get(1);
			count = db.delete("tnotification", "_id" + "=" + nId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case LOGININFO:
			count = db.delete("logininfo", where,
					whereArgs);
			break;
		case LOGININFO_ID:
			String logininfoId = uri.getPathSegments().get(1);
			count = db.delete("logininfo", "_id" + "=" + logininfoId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Fires for every matched URI, even when count is 0, and uses the requested URI rather
		// than per-row URIs.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		// Mirrors delete: the same table routing and the same "_id=<segment> AND (where)"
		// composition for row URIs. A null where on a collection URI updates every row.
		switch (sUriMatcher.match(uri)) {

		case IMGROUP:
			count = db.update("t_im_conversation", values, where,
					whereArgs);
			break;
		case IMGROUP_ID:
			String imgroupId = uri.getPathSegments().get(1);
			count = db.update("t_im_conversation", values, "_id" + "=" + imgroupId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case IM:
			count = db.update("t_im", values, where,
					whereArgs);
			break;
		case IM_ID:
			String imId = uri.getPathSegments().get(1);
			count = db.update("t_im", values, "_id" + "=" + imId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case NOTIFI:
			count = db.update("tnotification", values, where,
					whereArgs);
			break;
		case NOTIFI_ID:
			String noId = uri.getPathSegments().get(1);
			count = db.update("tnotification", values, "_id" + "=" + noId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case LOGININFO:
			count = db.update("logininfo", values, where,
					whereArgs);
			break;
		case LOGININFO_ID:
			String logId = uri.getPathSegments().get(1);
			count = db.update("logininfo", values,"_id" + "=" + logId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// As in delete, observers of the requested URI and its ancestors are notified whatever the
		// number of rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
