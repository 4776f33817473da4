package com.android.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.custom.util.TimeUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalDB extends SQLiteOpenHelper {
	private SQLiteDatabase mydb;

	private static GlobalDB myDataBase = null;

	private static String DBNAME = "CorpUMSApp";
	
	// corps消息表
	private final String CorpsMessagesql = "create table if not exists CorpsMessage(id integer primary key autoincrement,"
			+ "roomId text"
			+ ",corpId text"
			+ ",messageType text"
			+ ",type text"
			+ ",messageId text"
			+ ",roomType text"
			+ ",note text)";
	
	private final String RemindDetailSql = "create table if not exists RemindDetail (key integer primary key, "
			+ "alertId text"
			+ ",unreceivedMembers text"
			+ ",title text"
			+ ",corpId text"
			+ ",content text"
			+ ",dateAlert text"
			+ ",senderId text"
			+ ",senderName text"
			+ ",senderIcon text"
			+ ",unconfirmedMembers text"
			+ ",confirmedMembers text)";
	
	private final String RemindListSql = "create table if not exists RemindList (key integer primary key, "
			+ "alertId text"
			+ ",title text"
			+ ",memberId text"
			+ ",content text"
			+ ",dateCreated text"
			+ ",dateRead text"
			+ ",confirmed text"
			+ ",countReceived text"
			+ ",countUnreceived text"
			+ ",countConfirmed text"
			+ ",countUnconfirmed text"
			+ ",dateAlert text"
			+ ",senderId text"
			+ ",senderName text"
			+ ",senderIcon text"
			+ ",revoked text)";
	
	public SQLiteDatabase contactsDb;

	private GlobalDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		// The constructor runs onCreate itself on the opened database, so the three tables and
		// their unique indexes exist even when the helper found an existing file and skipped its
		// own onCreate; every statement uses "if not exists", so running it twice is harmless.
		mydb =  getReadableDatabase();
		onCreate(mydb);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] sqlArray = new String[] { 
				CorpsMessagesql,  
				RemindDetailSql,
				RemindListSql
		};
		for (String sql : sqlArray)
			db.execSQL(sql);
		createIndex(db);
	}
	
	private void createIndex(SQLiteDatabase db) {
		String[] sqlArray = {
				"CREATE UNIQUE INDEX if not exists CorpsMessageIndex on CorpsMessage(messageId)",//corps消息表
				
				"CREATE UNIQUE INDEX if not exists RemindDetailIndex on RemindDetail(alertId)",//提醒详情表
				
				"CREATE UNIQUE INDEX if not exists RemindListIndex on RemindList(alertId)",//提醒列表表
					
		};
		for (String sql : sqlArray)
			db.execSQL(sql);
	}
	
	/**
	 * 创建db对象的单利模式方法
	 * 
	 * @param appcontext 当前的context
	 */
	public synchronized static GlobalDB getInstance(Context appcontext) {
		if (myDataBase == null) {
			// The file name is fixed by the user id the first time an instance is built, so each
			// user gets a separate database; after a user switch, clearMyDataBase must run before
			// getInstance or the old user's file stays in use.
			DBNAME = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "userId") + "_CORP";
			myDataBase = new GlobalDB(appcontext.getApplicationContext(),DBNAME);
		}
		return myDataBase;
	}

	private GlobalDB(Context context, String name, int version) {
		this(context, name, null, version);
	}

	private GlobalDB(Context context, String dbName) {
		// The app's version code becomes the schema version, so every release with a new version
		// code goes through onUpgrade, and any step other than 24 to 25 drops the stored tables.
		this(context, dbName, null, Integer.parseInt(Utils
				.getVersionCode(context)));

	}

	public void openDb() {
	}

	/**
	 * Closing leaves the singleton in place holding a closed handle, so clearMyDataBase is needed
	 * before the next getInstance call to get a working instance.
	 */
	public void closeDb() {
		if (mydb != null) {
			mydb.close();
		}
	}

	public void clearMyDataBase() {
		myDataBase = null;
	}

	/** 重新创建表 */
	public void reCreateDB() {
		// Tables are dropped and rebuilt on the same handle, so all rows in the three tables are
		// lost.
		for (String name : tableNameArray) {
			mydb.execSQL("DROP TABLE IF EXISTS " + name);
		}
		onCreate(this.mydb);
	}

	private static String[] tableNameArray = new String[] { 
		"CorpsMessage",// corps消息表
		
		"RemindDetail",//提醒详情表
		
		"RemindList",//提醒列表表
		
	};
		@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from version 24 to 25 keeps data, by adding the revoked column to
		// RemindList; any other version change drops all three tables and, because onUpgrade does
		// not recreate them, relies on the constructor's onCreate call afterwards.
		if (oldVersion == 24 && newVersion == 25) {//表RemindList 添加字段 撤销
			db.execSQL("ALTER TABLE 'RemindList' ADD 'revoked' VARCHAR(10)");
		} else {
			for (String name : tableNameArray) {
				db.execSQL("DROP TABLE IF EXISTS " + name);
			}
		}
		
	}

	/** 转义单引号，避免拼接SQL字符串时被注入 */
	private static String escape(String value) {
		// Doubling single quotes keeps a value inside the quoted SQL literal, e.g. O'Neil becomes
		// O''Neil; null stays null and is spliced in as the text null.
		return value == null ? null : value.replace("'", "''");
	}

		/*-------------corps消息表----------------start------------*/
	/**
	 * 根据指定字段保存corps消息表
	 * @param data 字段map
	 * @return -1失败，>= 0成功
	 */
	public long saveCorpsMessage(Map<String, Object> data) {
		
		ContentValues values = new ContentValues();
		
		String[] keyArray = new String[]{
				"roomId"
				,"type"
				,"messageType"
				,"messageId"
				,"roomType"
				,"note"
				,"corpId"
		};
		for (String key : keyArray) {
			values.put(key, MapUtil.getString(data, key));
		}
		// replace inserts or overwrites by the unique index on messageId, so saving the same
		// messageId twice leaves one row holding the latest values.
		return mydb.replace("CorpsMessage", null, values);
	}
	
	/**
	 * 删除Corps未读信息表
	 * @param roomId Corps中的某个会话 根据roomId 删除
	 * @return 没有返回值，执行删除方法。
	 */
	public void deleteCorpsMessage(String roomId) {
		String sql = "delete from CorpsMessage where roomId = '" + escape(roomId) + "'";
		mydb.execSQL(sql);
	}
	
	/**
	 * 获取Corps 某个 中的未读会话
	 * 
	 * @param corpId 某个 corp 的Id
	 * @return true存在未读会话，false不存在
	 */
	public boolean getCorpUnread(String corpId) {
		Map<String, String> map = ObjectFactory.newHashMap();
		map.put("corpId", corpId);
		long count = getDataCount("CorpsMessage", map);
		return count > 0;
	}

	/**
	 * 获取 特定corpId 以外的所有 corpID 的未读会话 
	 * @param corpId 当前的corpID，排除他的未读会话
	 * @return true存在未读会话，false不存在
	 */
	public boolean getAllCorpsUnread(String corpId) {
		
		String sql = "SELECT count(*) FROM CorpsMessage where corpId<>'" + escape(corpId) + "'";
		
		Cursor cursor = mydb.rawQuery(sql, null);
		long count = 0;
		if (cursor.moveToFirst())
			count = cursor.getLong(0);
		cursor.close();
		
		int unCount = 0;
		// The count from the table is combined with the unread field of every other corp held in
		// memory, so either source alone is enough to return true.
		List<?> corpList = MapUtil.getList(CorpManager.getInstance().getCorpInfo(), "corps");
		
		for (Object item : corpList) {//corps 的列表
			Map tmpMap = (Map) item;
			
			String tempCorpId = MapUtil.getString(tmpMap, "corpId");
			// corpId is dereferenced here, so a null corpId throws once the corp list has any
			// entry.
			if (corpId.equals(tempCorpId))//不是当前的corpID 就取unread字段
				continue;
			
			unCount += MapUtil.getInt(tmpMap, "unread");
		}
		
		return count > 0 || unCount > 0;
	}
	
		/*-------------corps消息表----------------end------------*/
	
	
	public Map<String, String> queryOneDataBySql(String sql) {
		Map<String, String> map = ObjectFactory.newHashMap();
		Cursor cursor = null;
		try {
			cursor = mydb.rawQuery(sql, null);
			// Only the first row is read; with no rows or a failed query the map comes back empty
			// rather than null, since exceptions are swallowed.
			if (cursor != null && cursor.moveToFirst()) {
				String[] mCursorColumns = cursor.getColumnNames();
				for (String cl : mCursorColumns) {
					String value = cursor.getString(cursor.getColumnIndex(cl));
					map.put(cl, value);
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}
	
	public Map<String, Object> queryOneDataBySqlExt(String sql) {
		Map<String, Object> map = ObjectFactory.newHashMap();
		Cursor cursor = null;
		try {
			cursor = mydb.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				String[] mCursorColumns = cursor.getColumnNames();
				for (String cl : mCursorColumns) {
					String value = cursor.getString(cursor.getColumnIndex(cl));
					map.put(cl, value);
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}
	
	private List<Map<String, String>> queryDataBySql(String sql) {
		List<Map<String, String>> listMaps = ObjectFactory.newArrayList();
		Cursor cursor = null;
		try {
			cursor = mydb.rawQuery(sql, null);
			// Every value is read as a string whatever its column type, and on any failure the
			// rows collected so far are returned.
			if (cursor != null && cursor.moveToFirst()) {
				String[] mCursorColumns = cursor.getColumnNames();
				do {
					Map<String, String> map = new HashMap<String, String>();
					for (String cl : mCursorColumns) {
						String value = cursor.getString(cursor
								.getColumnIndex(cl));
						map.put(cl, value);
					}
					listMaps.add(map);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return listMaps;
	}
	
	private long getDataCount(String tbName, Map<String, String> where) {
		long count = 0;
		String sql = "SELECT count(*) FROM " + tbName;
		
		int i = 0;
		// Keys become column names verbatim and only values are escaped; the first key opens the
		// where clause and each following one adds an and, and an empty map counts the whole
		// table.
		for (String key : where.keySet()) {
			if (i == 0) {
				sql += " where " + key + " = '" + escape(where.get(key)) + "' ";
			} else {
				sql += " and " + key + " = '" + escape(where.get(key)) + "' ";
			}
			i++;
		}

		Cursor cursor = mydb.rawQuery(sql, null);
		if (cursor.moveToFirst())
			count = cursor.getLong(0);
		cursor.close();
		return count;
	}
	
	/*------------提醒的详情Start--------------------*/
	public Map<String, Object> getRemindDetail(String alertId) {
		String sql = "select * from RemindDetail where alertId = '" + escape(alertId) + "'";
		return queryOneDataBySqlExt(sql);
	}
	
	/**
	 * 根据指定字段保存提醒详情表
	 * @param data 字段map
	 * @return -1失败，>= 0成功
	 */
	public long saveRemindDetail(Map<String, Object> data) {
		
		ContentValues values = new ContentValues();
		
		String[] keyArray = new String[]{
				"alertId"
				,"title"
				,"content"
				,"corpId"
				,"unreceivedMembers"
				,"dateAlert"
				,"senderId"
				,"senderName"
				,"senderIcon"
				,"unconfirmedMembers"
				,"confirmedMembers"
		};
		for (String key : keyArray)
			values.put(key, MapUtil.getString(data, key));
		// The unique index on alertId makes this an upsert: a second save for the same alert
		// replaces the whole row, and any key missing from data is written as whatever
		// MapUtil.getString returns for it.
		return mydb.replace("RemindDetail", null, values);
	}
	
	/*------------提醒的详情End----------------------*/
	
	

	/*-------------提醒列表表----------------start------------*/
	
	/**
	 * 获取当前登陆者的提醒列表
	 * @param memberId
	 * @return 提醒列表
	 */
	public List<Map<String, String>> getRemindList(String memberId){
		String sql = "select * from RemindList where memberId = '" + escape(memberId) + "' order by dateAlert desc";
		return queryDataBySql(sql);
	}
	
	/**
	 * 获取当前登陆者 发送的提醒
	 * 
	 * @param memberId
	 *            当前登陆者的memberId
	 * @return 当前登陆者 发送的提醒
	 */

	public List<Map<String, String>> getSentRemindList(String memberId) {
		String sql = "select * from RemindList where memberId = '" + escape(memberId)
				+ "' and senderId = '" + escape(memberId) + "' order by dateAlert desc";
		return queryDataBySql(sql);
	}
	
	/**
	 * 获取当前登陆者 接收的提醒
	 * @param memberId
	 *            当前登陆者的memberId
	 * @return 当前登陆者 接收的提醒
	 */
	public List<Map<String, String>> getReceiveRemindList(String memberId) {
		List<Map<String, String>> list = ObjectFactory.newArrayList();
		List<Map<String, String>> listsnsendRemind = getAllRemindList();
		String sql = "select * from RemindList where memberId = '" + escape(memberId)
				+ "' and senderId <> '" + escape(memberId) + "' order by dateAlert desc";
		return queryDataBySql(sql);
	}
	
	/**
	 * 
	 * @param remind 提醒的Map
	 */
	public long saveRemindList(Map<String, String> remind) {
		ContentValues values = new ContentValues();
		String[] keyArray = new String[] { "alertId", "memberId", "title",
				"content", "dateCreated", "dateRead", "confirmed",
				"countReceived", "countUnreceived", "countConfirmed",
				"countUnconfirmed", "dateAlert", "senderId", "senderName",
				"senderIcon",
				"revoked"
		};
		for (String key : keyArray) {
			values.put(key, MapUtil.getString(remind, key));
		}
		// Rows are unique by alertId alone, not by alertId and memberId, so the same alert saved
		// for another member overwrites the earlier row.
		return mydb.replace("RemindList", null, values);
	}
	
	/**
	 * 取消要发送的提醒 从remindList表中删除
	 * 
	 * @param alertId 提醒Id
	 */
	public void deleteCancleRemind(String alertId) {
		String sql = "delete from RemindList where alertId = '" + escape(alertId) + "'";
		mydb.execSQL(sql);
	}

	
	public void alreadyCancleRemind(String alertId) {
		String updateSQL = "update RemindList set revoked = ? where alertId = ?";
		// The revoked column is text, and a bound true is read back as either "1" or "true", which
		// is why getAllUseableRemindList accepts both.
		mydb.execSQL(updateSQL, new Object[]{true,alertId});
	}
	
	/**
	 * 取消当前登陆者 全部的提醒记录
	 * 
	 * @param memberId
	 *            登陆者id
	 */
	public void deleteAllRemind(String memberId) {
		String sql = "delete from RemindList where memberId = '" + escape(memberId) + "'";
		mydb.execSQL(sql);
	}
	
	/**
	 * 获取remindList 表中全部的信息
	 * @return 全部的提醒列表
	 */
	public List<Map<String, String>> getAllRemindList(){
		String sql = "select * from RemindList";
		return queryDataBySql(sql);
	}

	public Map<String, String> getRemindListData(String alertId) {
		Map<String, String> remind = queryOneDataBySql("select * from RemindList where alertId = '" + escape(alertId) + "'");
		return remind;
	}
	
	/**
	 * 从RemindList 中获取可用的提醒列表（提醒日期不早于当前时间，且未撤销）
	 * @return
	 */
	public List<Map<String, String>> getAllUseableRemindList() {
		List<Map<String, String>> remindList = getAllRemindList();
		List<Map<String, String>> useableList = ObjectFactory.newArrayList();
		for (Map<String, String> remind : remindList) {
			// dateAlert is compared as a number with the current UTC time, so it must be stored in
			// the same unit; an alert exactly at the current time still counts as usable.
			long dateAlert = MapUtil.getLong(remind, "dateAlert");
			long currentDate = TimeUtil.getCurrentUtcTime();
			String revoked = MapUtil.getString(remind,"revoked");
			boolean isRevoked = false;
			if("1".equals(revoked) || "true".equals(revoked)){
				isRevoked = true;
			}
			if (dateAlert >= currentDate && !isRevoked){// 提醒日期不早于当前时间且未撤销 才 能添加为提醒
				useableList.add(remind);
			}
		}
		return useableList;
	}
	

	/*-------------提醒列表表----------------end------------*/
}
