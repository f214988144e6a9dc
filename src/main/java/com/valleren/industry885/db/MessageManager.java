/*
 * Keeps messages in a local SQLite table scoped to the logged-in member. Reads and the unread
 * count filter by the member ID taken from the application at call time, and inserts stamp that
 * same ID on each row. Update and delete address a single row by its generated _id without
 * checking the member. Each method gets the database through the helper and closes any cursor it
 * opens.
 */
package com.valleren.industry885.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.model.Message;

import java.util.ArrayList;

/**
 * 本地消息库，按会员存放：行号(_id)即Message的id，
 * 存入时的消息ID记为originalId（服务器消息的ID，本地系统消息为-1）
 */
public class MessageManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "industry_message.db";
	private static final String TABLE = "message";

	public MessageManager(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps _id values from being reused after a deletion, and _id becomes the
		// id of each Message read back.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " originalId INTEGER, memberID INTEGER, title TEXT, content TEXT,"
				+ " createTime INTEGER, readStatus INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String memberID() {
		// Appending an empty string turns the numeric ID into text, used both as a selection
		// argument and as the stored column value.
		return IndustryApplication.getInstance().getMemberID() + "";
	}

	/**
	 * 当前会员的消息，新的在前
	 */
	public ArrayList<Message> getMessages() {
		ArrayList<Message> list = new ArrayList<Message>();
		// Ties on createTime fall back to the higher _id, so of two messages with the same time
		// the later insert is listed first.
		Cursor c = getReadableDatabase().query(TABLE, null, "memberID=?",
				new String[] { memberID() }, null, null, "createTime DESC, _id DESC");
		while (c.moveToNext()) {
			Message m = new Message();
			m.setId(c.getLong(c.getColumnIndex("_id")));
			m.setOriginalId(c.getLong(c.getColumnIndex("originalId")));
			m.setTitle(c.getString(c.getColumnIndex("title")));
			m.setContent(c.getString(c.getColumnIndex("content")));
			m.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
			m.setReadStatus(c.getInt(c.getColumnIndex("readStatus")));
			list.add(m);
		}
		c.close();
		return list;
	}

	/**
	 * 存一条消息，消息的id作为原始ID
	 */
	public void insertMessage(Message m) {
		ContentValues v = new ContentValues();
		// The incoming message's id goes into originalId, while the row's own _id is assigned by
		// the database.
		v.put("originalId", m.getId());
		v.put("memberID", memberID());
		v.put("title", m.getTitle());
		v.put("content", m.getContent());
		v.put("createTime", m.getCreateTime());
		v.put("readStatus", m.getReadStatus());
		getWritableDatabase().insert(TABLE, null, v);
	}

	public void updateReadStatus(long id) {
		ContentValues v = new ContentValues();
		v.put("readStatus", 1);
		getWritableDatabase().update(TABLE, v, "_id=?", new String[] { id + "" });
	}

	public void deleteMessage(long id) {
		getWritableDatabase().delete(TABLE, "_id=?", new String[] { id + "" });
	}

	/**
	 * 当前会员的未读消息数
	 */
	public int getUnreadCount() {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + TABLE + " WHERE memberID=? AND readStatus=0",
				new String[] { memberID() });
		// A COUNT query always yields exactly one row, so moving to it needs no check; with no
		// matching rows the count is 0.
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}
}
