/*
 * A SQLiteOpenHelper at version 1 whose onCreate builds four tables, each with an autoincrement
 * _id, for conversations, messages, notifications and login records. RecordMainAct, LXAccount and
 * LoginHandler name columns of t_im and logininfo directly, so a column renamed here must also
 * change there. onUpgrade does nothing, so raising VERSION alone leaves existing tables as they
 * are.
 */
package com.valleren.lxcenter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 商信数据库：会话、聊天记录、通知、登录信息四张表
 */
public class DBManager extends SQLiteOpenHelper {
	/**
	 * onCreate runs only when the database file does not exist yet, so schema changes need a new
	 * version and matching onUpgrade steps.
	 */
	private static final int VERSION = 1;

	public DBManager(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE t_im_conversation (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " msg TEXT, accountid TEXT, type INTEGER, groupid TEXT, rids TEXT,"
				+ " status INTEGER, createtime INTEGER, latesttime INTEGER, newmsgcount INTEGER,"
				+ " groupname TEXT, imgroupname TEXT, imgroupid TEXT, imgroupnum INTEGER,"
				+ " ext_1 TEXT, ext_2 TEXT, ext_3 TEXT)");
		db.execSQL("CREATE TABLE t_im (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT,"
				+ " accountid TEXT, imid TEXT, date INTEGER, type INTEGER, groupid TEXT,"
				+ " fromaccountid TEXT, toacccountid TEXT, status INTEGER, filetype INTEGER,"
				+ " filepath TEXT, fileimagepath TEXT, filetime INTEGER, imgroupid TEXT,"
				+ " filename TEXT, filesize INTEGER, shareurls TEXT, ext_1 TEXT, ext_2 TEXT,"
				+ " ext_3 TEXT)");
		// desc是关键字，要加引号
		db.execSQL("CREATE TABLE tnotification (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " accountid TEXT, type INTEGER, totleType INTEGER, status INTEGER,"
				+ " isRead INTEGER, resstatus INTEGER, createtime INTEGER, saccountid TEXT,"
				+ " saccountname TEXT, saccountlogo TEXT, expiretime INTEGER, \"desc\" TEXT,"
				+ " cntent TEXT, canresponse INTEGER, contentdes TEXT, messageid TEXT,"
				+ " senderid TEXT, apptype INTEGER, appid TEXT, uid TEXT, spaceid TEXT,"
				+ " extend1 TEXT, extend2 TEXT, extend3 TEXT, "
				+ NotificationColum.ORIGINALCONTENT + " TEXT, "
				+ NotificationColum.ORIGINALCREATETIME + " INTEGER, "
				+ NotificationColum.ORIGINALFILE + " TEXT, "
				+ NotificationColum.ORIGINALFILENAME + " TEXT, "
				+ NotificationColum.ORIGINALFILETYPE + " INTEGER, "
				+ NotificationColum.ORIGINALIMG + " TEXT, "
				+ NotificationColum.ORIGINALSMALLIMG + " TEXT, jsondesc TEXT)");
		// current is 1 on the signed-in row, username is the key LoginHandler uses to keep one row
		// per account, and info holds the account JSON.
		db.execSQL("CREATE TABLE logininfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " username TEXT, password TEXT, savepass INTEGER, autologin INTEGER,"
				+ " info TEXT, current INTEGER, authType INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第一版，无需升级
	}
}
