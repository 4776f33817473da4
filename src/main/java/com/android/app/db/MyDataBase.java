/*
 * Keeps one local SQLite database per member and corp for chat rooms, single and group messages,
 * room members, pushed and message-centre items, workbench apps and extra contact fields.
 * getInstance builds the file name from memberId and corpId and creates a single helper; its
 * constructor opens the database and runs every create statement. From then on, all methods share
 * the one mydb handle. Save methods call replace(), and the unique indexes from createIndex turn
 * that into an insert-or-overwrite keyed on roomId, messageId, businessId or similar. Readers turn
 * cursor rows into maps of column name to string, mostly through queryOneDataBySql and
 * queryDataBySql. To switch user, call clearMyDataBase or deleteMyDataBase first, because
 * getInstance otherwise keeps returning the first instance.
 */
package com.android.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.android.app.manager.UserInfoManager;
import com.android.custom.util.TimeUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate or onUpgrade while the constructor
 * opens the database, and the constructor then calls onCreate again itself.
 */
public class MyDataBase extends SQLiteOpenHelper{
    /**
     * The process-wide single instance, built lazily by either getInstance overload and reset to
     * null only by clearMyDataBase and deleteMyDataBase.
     */
    private static MyDataBase myDataBase = null;
    /**
     * The one handle that every query and write uses, taken from getReadableDatabase in the
     * constructor; writes succeed because that call normally hands back a writable database.
     */
    private SQLiteDatabase mydb;
    /**
     * Starts as "core_ums" but is overwritten with memberId + "_" + corpId before the first
     * instance is built, for example "m1_c9"; deleteMyDataBase deletes the file with this name.
     */
    private static String DBNAME = "core_ums";
    //团信息
    private final String chatRoomSql = "create table if not exists ChatRoom (key integer primary key" 
            + ", roomId text" 
            + ",name text" 
            + ",icon text" 
            + ",message text" 
            + ",unread text" 
            + ",sentTime text" 
            + ",roomType text" 
            + ",status text"      //群状态
            + ",numMembers text"  //群人数
            + ",creator text)";   //群创建人
    //团信息明细
    private final String roomDetailTable ="create table if not exists roomDetail (id integer primary key autoincrement"
	    + ",roomId varchar(100)"
	    + ",icon text" 
	    + ",name text"
	    + ",roomType text" 
	    + ",sentTime text" 
	    + ",creator text"  //群创建人
	    + ",is_top text"  //置顶
	    + ",no_disturb text)";  //免打扰
    //团成员
    private final String roomContactTable ="create table if not exists roomContact (id integer primary key autoincrement"
        + ",roomId text"
        + ",memberId varchar(100)"
        + ",name text"
        + ",icon text)";
    //单聊信息
    private final String chatsql = "create table if not exists ChatTable (key integer primary key" 
            + ", roomId text" 
            + ", messageId text" 
            + ", roomType text" 
            + ", senderId text" 
            + ", senderName text"
            + ",messageType text"
            + ",senderIcon text" 
            + ",state text"  //消息状态
            + ",content text"
            + ",sentTime text"
            + ",subtwo text)";  //语音已读
    //用户与团对应关系
    private final String userRoomsql = "create table if not exists UserRoom (key integer primary key" 
            + ", memberId text"
            + ",roomId text)";
    //群聊信息
    private final String groupchatsql = "create table if not exists GroupChatTable (key integer primary key" 
            + ", roomId text" 
            + ", messageId text" 
            + ", roomType text" 
            + ", senderId text" 
            + ", senderName text"
            + ",messageType text"
            + ",senderIcon text" 
            + ",state text"
            + ",content text"
            + ",sentTime text"
            + ",unread text"  //未读标识
            + ",subtwo text)";  //语音已读
    //推送消息
    private final String serverMessageSql ="create table if not exists serverMessage (key integer primary key autoincrement" 
    	    + ", roomId text" 
    	    + ", messageId text" 
    	    + ", roomType text" 
    	    + ", senderId text" 
    	    + ", senderName text"
    	    + ",messageType text"
    	    + ",from_avatar text" 
    	    + ",state text"  //消息状态
    	    + ",content text)";
    
    //工作台(应用)
    private final String workbenchSql = "create table if not exists workbench(id integer primary key autoincrement" 
            + ",businessId text" 
            + ",name text" 
            + ",icon text" 
            + ",message text" 
            + ",url text)";
    //工作台(应用列表)
    private final String workbenchitemSql = "create table if not exists workbenchitem(id integer primary key autoincrement" 
    		+ ",businessId text" 
    		+ ",itemsort text" 
    		+ ",name text" 
    		+ ",icon text" 
    		+ ",url text" 
    		+ ",groupName text" 
    		+ ",groupsort text" 
    		+ ",status text)";
    //通讯录Ext
    private final String ContactsExtSql = "create table if not exists ContactsExt(id integer primary key autoincrement" 
            + ",memberId text" 
            + ",name text" 
            + ",label text" 
            + ",value text)";
    
    //消息中心
    private final String NewsMessagesql = "create table if not exists NewsMessage(id integer primary key autoincrement" 
            + ",roomId text" 
            + ",messageId text" 
            + ",messageType text" 
            + ",senderId text" 
            + ",senderName text" 
            + ",senderIcon text" 
            + ",sentTime text" 
            + ",content text"
            + ",roomType text" 
            + ",state text"
            + ",isread text)";
    /**
     * Tables that reCreateDB and the fallback branch of onUpgrade drop; it has the same eleven
     * tables as the create list in onCreate, and "ServerMessage" matches serverMessage because
     * SQLite table names ignore case.
     */
    private static String[] tableNameArray = { "ChatRoom", "roomDetail", "roomContact", "ChatTable",
            "UserRoom", "GroupChatTable" ,"workbench","ServerMessage","NewsMessage","workbenchitem","ContactsExt" };

    /**
     * Opening the database here may trigger onCreate or onUpgrade; calling onCreate directly
     * afterwards brings back any table that onUpgrade dropped, and does no harm otherwise because
     * every statement uses "if not exists".
     */
    private MyDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context , name, factory, version);
        mydb = MyDataBase.this.getReadableDatabase();
        this.onCreate(mydb);
    }
    /**
     * Every statement is a "create ... if not exists", so running this repeatedly, from the
     * platform, the constructor and reCreateDB, leaves existing data intact.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs the create statements first, because the index statements that follow need their
        // tables to exist.
        String[] sqls = {chatRoomSql,roomDetailTable,chatsql,userRoomsql,groupchatsql,roomContactTable,serverMessageSql,workbenchSql,NewsMessagesql,workbenchitemSql,ContactsExtSql};
        for (String sql : sqls) {
            db.execSQL(sql);
        }
        createIndex(db);
    }
    
    /**
     * The unique indexes define what replace() treats as the same row: for example, a second
     * saveSingleChat with an existing messageId deletes the old ChatTable row and inserts the new
     * one under a new key.
     */
    private void createIndex(SQLiteDatabase db){
    	String[] sqls={"CREATE UNIQUE INDEX if not exists chatRoomIndex on ChatRoom(roomId)",
    		"CREATE UNIQUE INDEX if not exists roomDetailIndex on roomDetail(roomId)",
    		"CREATE UNIQUE INDEX if not exists roomContactIndex on roomContact(roomId,memberId)",
    		"CREATE UNIQUE INDEX if not exists ChatTableIndex on ChatTable(messageId)",
    		"CREATE UNIQUE INDEX if not exists UserRoomIndex on UserRoom(memberId)",
    		"CREATE UNIQUE INDEX if not exists groupchatsqlIndex on GroupChatTable(messageId)",
    		"CREATE UNIQUE INDEX if not exists serverMessageIndex on serverMessage(messageId)",
    		"CREATE UNIQUE INDEX if not exists NewsMessageIndex on NewsMessage(messageId)",
    		"CREATE UNIQUE INDEX if not exists workbenchIndex on workbench(businessId)",
    		"CREATE UNIQUE INDEX if not exists workbenchitemIndex on workbenchitem(businessId)",
    		"CREATE UNIQUE INDEX if not exists ContactsExtIndex on ContactsExt(memberId,name)"};
    		for(String sql:sqls){
    			db.execSQL(sql);
    		}
    }

    /**
     * Builds the file name from the logged-in user's memberId and corpId and caches the instance;
     * once the instance exists, later calls return it even if the user has changed.
     */
    public static synchronized MyDataBase getInstance(Context context){
        if(myDataBase == null){
            // Reads the user info twice through UserInfoManager; with memberId "m1" and corpId
            // "c9" the file is named "m1_c9".
            DBNAME = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId") + "_"
                    + MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
            // Passes the application context so the long-lived singleton holds no reference to an
            // Activity.
            myDataBase = new MyDataBase(context.getApplicationContext(), DBNAME);
        }
        return myDataBase;
    }

    /**
     * Same as the other overload, but the caller supplies the ids; this also only takes effect
     * when no instance exists yet.
     */
    public static synchronized MyDataBase getInstance(Context context, String memberId, String corpId){
        if(myDataBase == null){
            DBNAME = memberId + "_" + corpId;
            myDataBase = new MyDataBase(context.getApplicationContext(), DBNAME);
        }
        return myDataBase;
    }

    /**
     * Convenience form with no cursor factory.
     */
    private MyDataBase(Context context, String name, int version) {
        this(context, name, null, version);
    }

    private MyDataBase(Context context, String name) {
        // Uses the app's version code as the schema version, so every app version bump makes the
        // platform call onUpgrade; a version code that is not numeric makes parseInt throw.
        this(context, name, null, Integer.parseInt(Utils.getVersionCode(context)));
    }

    /**
     * Drops only the cached reference, so the next getInstance builds a helper and a file name
     * from the current ids; this does not close mydb.
     */
    public void clearMyDataBase() {
        myDataBase = null;
    }
    /**
     * Deletes the file named DBNAME only when an instance exists, then clears the cached
     * reference; the `this.` qualifier still refers to the static field.
     */
    public void deleteMyDataBase(Context context){
        if(myDataBase != null){
            context.deleteDatabase(DBNAME);
        }
        this.myDataBase = null;
    }

    /**
     * 重新安装表
     */
    public void reCreateDB() {
        // Drops each table, along with its indexes, before onCreate recreates the empty tables and
        // their unique indexes.
        for (String tableName : tableNameArray) {
            mydb.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
        onCreate(mydb);
    }

    /**
     * Moves versions 21–24 to 25 by adding the columns that each of those versions lacks; any
     * other pair of versions drops every table in tableNameArray.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From 21 the database lacks ChatRoom.status, numMembers and creator, NewsMessage.roomType
        // and state, and GroupChatTable.unread, so all six are added.
        if (oldVersion == 21 && newVersion == 25) {
            db.execSQL("ALTER TABLE 'ChatRoom' ADD 'status' VARCHAR(10)");
            db.execSQL("ALTER TABLE 'ChatRoom' ADD 'numMembers' VARCHAR(10)");
            db.execSQL("ALTER TABLE 'ChatRoom' ADD 'creator' VARCHAR(10)");
            db.execSQL("ALTER TABLE 'NewsMessage' ADD 'roomType' VARCHAR(10)");
            db.execSQL("ALTER TABLE 'NewsMessage' ADD 'state' VARCHAR(10)");
            db.execSQL("ALTER TABLE 'GroupChatTable' ADD 'unread' VARCHAR(10)");
        } else if(oldVersion == 22 && newVersion == 25 ) {
            db.execSQL("ALTER TABLE 'ChatRoom' ADD 'numMembers' VARCHAR(10)");
            db.execSQL("ALTER TABLE 'ChatRoom' ADD 'creator' VARCHAR(10)");
            db.execSQL("ALTER TABLE 'NewsMessage' ADD 'roomType' VARCHAR(10)");
            db.execSQL("ALTER TABLE 'NewsMessage' ADD 'state' VARCHAR(10)");
            db.execSQL("ALTER TABLE 'GroupChatTable' ADD 'unread' VARCHAR(10)");
        } else if(oldVersion == 23 && newVersion == 25 ) {
            db.execSQL("ALTER TABLE 'ChatRoom' ADD 'creator' VARCHAR(10)");
        	db.execSQL("ALTER TABLE 'NewsMessage' ADD 'roomType' VARCHAR(10)");
        	db.execSQL("ALTER TABLE 'NewsMessage' ADD 'state' VARCHAR(10)");
        	db.execSQL("ALTER TABLE 'GroupChatTable' ADD 'unread' VARCHAR(10)");
        } else if(oldVersion == 24 && newVersion == 25 ) {
        	db.execSQL("ALTER TABLE 'ChatRoom' ADD 'creator' VARCHAR(10)");
        	db.execSQL("ALTER TABLE 'GroupChatTable' ADD 'unread' VARCHAR(10)");
        } else {
            // For unlisted versions the tables are dropped but not recreated here; the
            // constructor's onCreate call afterwards recreates them, empty.
            for (String tableName : tableNameArray) {
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        }
    }

    /**
     * Closes the shared handle, but the singleton still points at this object, so getInstance
     * keeps returning it with the closed handle until clearMyDataBase or deleteMyDataBase runs.
     */
    public void closeDb() {
        if(mydb != null){
            mydb.close();
        }
    }
    
    public void openDb(){
    }

    public void updateNewsMessageRead(String messageId) {
        // Marks a NewsMessage row read by storing the string '0' in isread; an unknown messageId
        // changes nothing.
        String sql = "update NewsMessage set isread = '0' where messageId = ?";
        mydb.execSQL(sql, new Object[] { messageId });
    }
    /****************************************************************************
     * 保存团消息
     * @param map
     * @return
     */
    public long saveChatRoom(Map<String, String> map){
    	// Copies ten fixed keys from the map into columns of the same name; any other key in the
    	// map is ignored.
    	ContentValues values = new ContentValues();
        String[] keys={"roomId","name", "icon", "roomType", "message", "unread", "sentTime", "status", "numMembers", "creator"};
        for(String key: keys){
            values.put(key, MapUtil.getString(map, key));
        }
        // Because roomId has a unique index, saving an existing room replaces the whole row, so
        // columns the map does not supply are written from whatever MapUtil.getString returns for
        // a missing key; returns the new rowid, or -1 on error.
        return mydb.replace("ChatRoom", null, values);
    }
    /**
     *                     获取所有团的未读数
     * @return
     */
    public int getChatRoomUnread(){
    	// Sums the text unread column over every room; for example, rooms holding "2", "0" and "5"
    	// give 7.
    	String sql = "select unread from ChatRoom";
    	Cursor cursor = null;
    	int unread = 0;
    	try {
    		cursor = mydb.rawQuery(sql, null);
    		if (null != cursor && cursor.moveToFirst()) {
    			do {
    				String str = cursor.getString(0);
    				// Empty strings are skipped, but a null or non-numeric value makes parseInt
    				// throw; the empty catch then returns the total summed up to that row.
    				if(!"".equals(str)){
    					unread+=Integer.parseInt(str);
    				}
    			} while (cursor.moveToNext());
    		}
    	} catch (Exception e) {
    	} finally {
    		if (null != cursor) {
    			cursor.close();
    		}
    	}
    	return unread;
    }
    /**
     * 获取某个团未读消息数
     * @param roomId
     * @return
     */
    public int getOneRoomUnread(String roomId) {
    	// Reads the unread count of one room; a missing room, an empty value or a value that
    	// cannot be parsed all give 0.
    	String sql = "select unread from ChatRoom where roomId = ?";
    	Cursor cursor = null;
    	int unread = 0;
    	try {
    		cursor = mydb.rawQuery(sql, new String[] { roomId });
    		if (null != cursor && cursor.moveToFirst()) {
    			String str = cursor.getString(0);
    			if(!"".equals(str)){
    				unread = Integer.parseInt(str);
    			}
    		}
    	} catch (Exception e) {
    	} finally {
    		if (null != cursor) {
    			cursor.close();
    		}
    	}
    	return unread;
    }
    /**
     * 增加某个团未读消息数
     * @param roomId
     */
    public void addOneRoomUnread(String roomId) {
    	// Read-then-write increment: a stored "3" becomes "4"; if the room has no ChatRoom row,
    	// getOneRoomUnread returns 0 and the UPDATE matches nothing, so nothing is stored.
    	int un = getOneRoomUnread(roomId);
    	un = un+1;
    	String sql = "update ChatRoom set unread = ? where roomId = ?";
    	mydb.execSQL(sql, new Object[] { String.valueOf(un), roomId });
    }
    /**
     * 保存团信息
     * @param map
     * @return
     */
    public long saveRoomDetail(Map<String, String> map) {
    	// Reads the stored row first, because replace() below rewrites the whole row and would
    	// otherwise lose the saved no_disturb flag.
    	String roomId = MapUtil.getString(map, "roomId");
    	// Goes through the static singleton rather than this, which is the same object once
    	// getInstance has run.
    	Map<String, String> savedRoomDetail = myDataBase.getRoomDetail(roomId);
    	String noDisturb = MapUtil.getString(savedRoomDetail, "no_disturb");
    	// Writes the stored flag into the caller's map, overwriting any no_disturb the caller
    	// passed; for a new room the value is whatever MapUtil.getString returns for a key missing
    	// from the empty map.
    	map.put("no_disturb", noDisturb);
    	ContentValues values = new ContentValues();
    	// is_top is taken from the caller's map, so a save without is_top overwrites the stored
    	// value.
    	String[] keys={"roomId","icon", "name", "roomType","sentTime", "creator", "is_top","no_disturb"};
    	for(String key: keys){
    		values.put(key, MapUtil.getString(map, key));
    	}
    	return mydb.replace("roomDetail", null, values);
    }
    /**
     * 保存团 和用户对应表
     * @param memberId
     * @param roomId
     * @return
     */
    public long saveUserRoom(String memberId, String roomId) {
    	// UserRoom has a unique index on memberId, so each member maps to at most one room and
    	// saving again replaces the earlier roomId.
    	ContentValues values = new ContentValues();
    	values.put("memberId", memberId);
    	values.put("roomId", roomId);
    	return mydb.replace("UserRoom", null, values);
    }
    /**
     * 查询与某成员单聊的roomId
     * @param memberId
     * @return
     */
    public String getRoomId(String memberId) {
    	// Looks up the room recorded by saveUserRoom; returns "" when no row exists or the query
    	// fails.
    	String sql = "select roomId from UserRoom where memberId = ?";
    	Cursor cursor = null;
   		try {
   			cursor = mydb.rawQuery(sql, new String[] { memberId });
   			if (null != cursor && cursor.moveToFirst()) {
   				String roomId = cursor.getString(0); 
   				return roomId;
   			}
   		} catch (Exception e) {
   		} finally {
   			if (null != cursor) {
   				cursor.close();
   			}
   		}
   		return "";
    }
    /**
     * 置顶
     * @param is_top
     * @param roomId
     */
    public void updateRoomTop(String is_top, String roomId) {
    	// Sets the pin flag on the roomDetail row; getRoomTopList later selects rows whose value
    	// equals 1.
    	String sql = "update roomDetail set is_top = ? where roomId = ?";
    	mydb.execSQL(sql, new Object[] { is_top, roomId });
    }
    /**
     * 免打扰
     * @param params
     * @param roomId
     */
    public void updateRoomNoDisturb(String params, String roomId) {
    	// Sets the no-disturb flag that saveRoomDetail keeps across saves and that
    	// getNoDisturbList reads.
    	String sql = "update roomDetail set no_disturb = ? where roomId = ?";
    	mydb.execSQL(sql, new Object[] { params, roomId });
    }
    /**
     * 查询置顶列表
     * @return
     */
    public List<String> getRoomTopList() {
    	List<String> roomIdList = ObjectFactory.newArrayList();
    	Cursor cursor = null;
    	// is_top is a text column, so SQLite gives the literal 1 text affinity and rows storing
    	// '1' match.
    	String sql = "select roomId from roomDetail where is_top = 1";
    	try {
    		cursor = mydb.rawQuery(sql, null);
    		if (null != cursor && cursor.moveToFirst()) {
    			do {
    				String roomId = cursor.getString(0);
    				roomIdList.add(roomId);
    			} while (cursor.moveToNext());
    		}
    	} catch (Exception e) {
    	} finally {
    		if (null != cursor) {
    			cursor.close();
    		}
    	}
    	return roomIdList;
    }
    /**
     * 免打扰列表
     * @return
     */
    public List<String> getNoDisturbList() {
    	// Same scan as getRoomTopList, over the no_disturb column.
    	List<String> roomIdList = ObjectFactory.newArrayList();
    	Cursor cursor = null;
    	// The text-affinity rule applies here too: rows holding '1' match.
    	String sql = "select roomId from roomDetail where no_disturb = 1";
    	try {
    		cursor = mydb.rawQuery(sql, null);
    		if (null != cursor && cursor.moveToFirst()) {
    			do {
    				String roomId = cursor.getString(0);
    				roomIdList.add(roomId);
    			} while (cursor.moveToNext());
    		}
    	} catch (Exception e) {
    	} finally {
    		if (null != cursor) {
    			cursor.close();
    		}
    	}
    	return roomIdList;
    }
    /**
     * 查询团信息
     * @param roomId
     * @return
     */
    public Map<String, String> getRoomDetail(String roomId) {
    	// Returns an empty map when the room has no detail row.
    	String sql = "select * from roomDetail where roomId = ?";
    	return queryOneDataBySql(sql, roomId);
    }
    /**
     * 会话列表
     * @return
     */
    public List<Map<String, String>> getChatRoomList() {
    	// Returns every ChatRoom row as a map, in the order SQLite returns them; this query does
    	// no sorting.
    	String sql = "select * from ChatRoom";
    	return queryDataBySql(sql);
    }
    /**
     * Single-room overload; returns an empty map when roomId is not stored.
     */
    public Map<String, String> getChatRoomList(String roomId) {
    	String sql = "select * from ChatRoom where roomId = ?";
    	return queryOneDataBySql(sql, roomId);
    }
    
    /**
     * 删除ChatRoom所有数据
     */
    public void delChatRoom() {
    	// Empties ChatRoom without touching the message tables.
    	String sql = "delete from ChatRoom";
    	mydb.execSQL(sql);
    }
    /**
     * 删除ChatRoom指定
     * @param roomId
     */
    public void delChatRoom(String roomId) {
    	String sql = "delete from ChatRoom where roomId = ?";
    	mydb.execSQL(sql, new Object[] { roomId });
    }
    
    /**
     * Returns every stored workbench row; saveWorkbench keys them on businessId.
     */
    public List<Map<String, String>> getWorkbenchList() {
        String sql = "select * from workbench";
        return queryDataBySql(sql);
    }
    /**
     * 判断messageId是否已经保存在本地数据库中 单聊
     * @param map
     * @return
     */
    public boolean alreadySavedInSingleChat(Map<String, Object> map) {
        // Checks for a row with the map's messageId; query errors are swallowed and reported as
        // false.
        String sql = "select * from ChatTable where messageId = ?";
        Cursor cursor = null;
        try {
            cursor = mydb.rawQuery(sql, new String[] { MapUtil.getString(map, "messageId") });
            if(cursor!=null && cursor.moveToFirst()){
                return true;
            }
        } catch (Exception e) {
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }
    
    /**
     * 保存聊天记录到本地数据库
     * @param map
     * @return
     */
    public long saveSingleChat(Map<String, Object> map) {
        // Stores ten message fields; ChatTable.subtwo is not set here, so a replace clears any
        // voice-read mark that updateSingleCharAudiosRead set on the earlier row.
        ContentValues values = new ContentValues();
        String[] keys={"roomId","messageId","roomType","senderId","senderName","senderIcon","content","state","messageType","sentTime"};
        for(String key: keys){
            values.put(key, MapUtil.getString(map, key));
        }
        // The unique index on messageId makes a resent message overwrite the stored row, and the
        // overwrite gives the row a new key.
        return mydb.replace("ChatTable", null, values);
    }

    /**
     * 单聊消息-删除
     * @param messageId
     */
    public void deleteSingleChat(String messageId) {
        String sql = "delete from ChatTable where messageId = ?";
        mydb.execSQL(sql, new Object[] { messageId });
    }
    /**
     * 群聊消息-删除
     * @param messageId
     */
    public void deleteGroupChat(String messageId) {
        String sql = "delete from GroupChatTable where messageId = ?";
        mydb.execSQL(sql, new Object[] { messageId });
    }
    /**
     * 判断messageId是否已经保存在本地数据库中 群聊
     * @param map
     * @return
     */
    public boolean alreadySavedInGroupChat(Map<String, Object> map) {
        // Group-chat version of alreadySavedInSingleChat, with the same false result on error.
        String sql = "select * from GroupChatTable where messageId = ?";
        Cursor cursor = null;
        try {
            cursor = mydb.rawQuery(sql, new String[] { MapUtil.getString(map, "messageId") });
            if(cursor!=null && cursor.moveToFirst()){
                return true;
            }
        } catch (Exception e) {
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }
    /**
     * 保存聊天记录到本地数据库 群聊
     * @param map
     * @return
     */
    public long saveGroupChat(Map<String, Object> map) {
    	ContentValues values = new ContentValues();
    	// Same fields as saveSingleChat plus the group-only unread marker.
    	String[] keys={"roomId","messageId","roomType","senderId","senderName","senderIcon","content","state","messageType","sentTime","unread"};
    	for(String key: keys){
    		values.put(key, MapUtil.getString(map, key));
    	}
    	return mydb.replace("GroupChatTable", null, values);
    }
    /**
     * 推送消息
     * @param map
     * @return
     */
    public long saveServerMessage(Map<String, Object> map) {
    	ContentValues values = new ContentValues();
    	// The pushed map uses snake_case keys, and each keys[i] is stored in columns[i]; for
    	// example, the value under "message_id" goes into messageId, so the two arrays must stay
    	// the same length and in the same order.
    	String[] keys={"room_id","room_type","message_type","message_id","from_id","from_name","from_avatar","content"};
    	String[] columns={"roomId","roomType","messageType","messageId","senderId","senderName","from_avatar","content"};
    	for(int i = 0; i < keys.length; i++){
    		values.put(columns[i], MapUtil.getString(map, keys[i]));
    	}
    	// The unique index on messageId makes a repeated push overwrite the stored row.
    	return mydb.replace("ServerMessage", null, values);
    }
    /**
     * 判断messageId是否已经保存在本地数据库中 消息中心
     * @param map
     * @return
     */
    public boolean alreadySavedInNews(Map<String, Object> map) {
        // Checks the message centre for the map's messageId, returning false on error.
        String sql = "select * from NewsMessage where messageId = ?";
        Cursor cursor = null;
        try {
            cursor = mydb.rawQuery(sql, new String[] { MapUtil.getString(map, "messageId") });
            if(cursor!=null && cursor.moveToFirst()){
                return true;
            }
        } catch (Exception e) {
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }
    /**
     * 保存消息到消息中心
     * @param map
     * @return
     */
    public long saveNewsMessage(Map<String, Object> map) {
        ContentValues values = new ContentValues();
        // isread is not among these keys, so a new row has no isread value and a replace clears
        // the '0' that updateNewsMessageRead stored.
        String[] keys={"roomId","messageId","messageType","senderId","senderName","senderIcon","sentTime","content","roomType","state"};
        for(String key: keys){
            values.put(key, MapUtil.getString(map, key));
        }
        return mydb.replace("NewsMessage", null, values);
    }
    /**
     * 消息中心-删除
     * @param messageId
     */
    public void deleteNewsMessage(String messageId) {
        String sql = "delete from NewsMessage where messageId = ?";
        mydb.execSQL(sql, new Object[] { messageId });
    }
    /**
     * 删除团的所有会话
     * @param roomId
     */
    public void deleteChatInGroup(String roomId) {
    	// Removes every group message of one room; the ChatRoom and roomDetail rows remain.
    	String sql = "delete from GroupChatTable where roomId = ?";
    	mydb.execSQL(sql, new Object[] { roomId });
    }
    /**
     * 单聊
     * @param roomId
     * @param sentTime 时间戳，分页查询参数 小于这个时间戳的
     * @param limit 每页数据长度
     * @return
     */
    public List<Map<String, Object>> queryChats(String roomId, String sentTime, int limit) {
        // Pages backwards through one room's messages, newest first; pass "" or "0" for the first
        // page and the sentTime of the oldest row already shown for the next one.
        String sql;
        String[] args;
        // Page one example: limit 20 returns the 20 newest rows; the next call passes the last
        // row's sentTime and gets up to 20 strictly older rows.
        if("".equals(sentTime) || "0".equals(sentTime)){
            // limit is an int and is concatenated into the SQL, while roomId and sentTime are
            // bound as parameters.
            sql = "select * from ChatTable where roomId = ? order by sentTime desc limit "+limit;
            args = new String[] { roomId };
        } else {
            // sentTime is a text column and the value is bound as a string, so the comparison is
            // textual; for example, "999" sorts after "1000", so paging is only correct when the
            // timestamps have the same number of digits.
            sql = "select * from ChatTable where roomId=? and sentTime<? order by sentTime desc limit "+limit;
            args = new String[] { roomId, sentTime };
        }
        List<Map<String, Object>> list = ObjectFactory.newArrayList();
        Cursor cursor = null;
        try {
            cursor = mydb.rawQuery(sql, args);
            if (null != cursor && cursor.moveToFirst()) {
                String[] columnNames = cursor.getColumnNames();
                Map<String, Object> map;
                do {
                    map = ObjectFactory.newHashMap();
                    for (String columnName : columnNames) {
                        // Every column, including the integer key, is read with getString, so the
                        // maps hold only strings even though they are typed as Object.
                        map.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                    }
                    list.add(map);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }
    /**
     * 消息中心
     * @param roomId
     * @param sentTime 时间戳，分页查询参数 小于这个时间戳的
     * @param limit 每页数据长度
     * @return
     */
    public List<Map<String, Object>> queryNewsMessage(String roomId, String sentTime, int limit) {
        // Message-centre paging, which follows the same rules as queryChats: "" or "0" means the
        // newest page and any other value returns strictly older rows.
        String sql;
        String[] args;
        if("".equals(sentTime) || "0".equals(sentTime)){
            sql = "select * from NewsMessage where roomId = ? order by sentTime desc limit "+limit;
            args = new String[] { roomId };
        } else {
            sql = "select * from NewsMessage where roomId=? and sentTime<? order by sentTime desc limit "+limit;
            args = new String[] { roomId, sentTime };
        }
        // Errors are swallowed, and a failed query returns the empty list.
        List<Map<String, Object>> list = ObjectFactory.newArrayList();
        Cursor cursor = null;
        try {
            cursor = mydb.rawQuery(sql, args);
            if (null != cursor && cursor.moveToFirst()) {
                String[] columnNames = cursor.getColumnNames();
                Map<String, Object> map;
                do {
                    map = ObjectFactory.newHashMap();
                    for (String columnName : columnNames) {
                        map.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                    }
                    list.add(map);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    public void delOlderChatData(String roomId, String date){
        // Deletes rows of one room whose sentTime is textually smaller than date, under the same
        // string-comparison rule as queryChats.
        String sql = "delete from ChatTable where roomId = ? and sentTime <?";
        mydb.execSQL(sql, new Object[] { roomId, date });
    }
    /**
     * 将某个会话的未读数清零
     * @param roomId
     */
    public void updateAllChatRead(String roomId) {
    	// Resets the room's stored unread count to '0'; the unread column of GroupChatTable is not
    	// touched.
    	String sql = "update ChatRoom set unread = '0' where roomId = ?";
    	mydb.execSQL(sql, new Object[] { roomId });
    }

    /**
     * 群聊
     * @param sentTime 时间戳，分页查询参数 群聊从第一条查询
     * @param limit 每页数据长度
     * @return
     */
    public List<Map<String, Object>> queryGroupChats(String roomId, String sentTime, int limit) {
        // Group paging uses sentTime <= rather than <, so the row whose sentTime was passed in
        // comes back again at the top of the next page.
        List<Map<String,Object>> result = ObjectFactory.newArrayList();
        String sql;
        String[] args;
        if("".equals(sentTime) || "0".equals(sentTime)){
            // The limit goes into the SQL wrapped in quotes, while roomId and sentTime are bound
            // as parameters.
            sql = "select * from GroupChatTable  where roomId=? order by sentTime desc limit '"+limit+"'";
            args = new String[] { roomId };
        } else {
            sql = "select * from GroupChatTable  where roomId=? and sentTime<=? order by sentTime desc limit '"+limit+"'";
            args = new String[] { roomId, sentTime };
        }
        Cursor cursor = null;
        try {
            cursor = mydb.rawQuery(sql,args);
            if(null != cursor && cursor.moveToFirst()){
                String[] columnNames = cursor.getColumnNames();
                Map<String, Object> map;
                do {
                    map = ObjectFactory.newHashMap();
                    for (String columnName : columnNames) {
                        map.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                    }
                    result.add(map);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Group-chat counterpart of delOlderChatData, with the same textual comparison.
     */
    public void delOlderGroupChatData(String roomId, String date){
        String sql = "delete from GroupChatTable where roomId = ? and sentTime <?";
        mydb.execSQL(sql, new Object[] { roomId, date });
    }

    /**
     * Marks one message's voice as played by setting subtwo to 1, matching on the integer key
     * column; returns the number of rows updated.
     */
    public long updateSingleCharAudiosRead(String key) {
        ContentValues values = new ContentValues();
        values.put("subtwo", 1);
        return mydb.update("ChatTable", values, "key = ?", new String[] { key });
    }

    /**
     * Same as updateSingleCharAudiosRead, but for GroupChatTable.
     */
    public long updateGroupCharAudiosRead(String key) {
        ContentValues values = new ContentValues();
        values.put("subtwo", 1);
        return mydb.update("GroupChatTable", values, "key = ?", new String[] { key });
    }
    /**
     * 保存团列表信息
     * @param map
     */
    public void saveGroup(Map<String, String> map){
    	// Unlike the other savers, every key in the map becomes a column name, so the map's keys
    	// must match groupTable's columns exactly.
    	ContentValues values = new ContentValues();
    	Set<String> set=map.keySet();
    	for(String key:set){
    		values.put(key, MapUtil.getString(map, key));
    	}
    	mydb.replace("groupTable", null, values);
    }
    public List<Map<String, String>> getGroupList(){
        String sql="select * from groupTable";
        return queryDataBySql(sql);
    }
    /**
     * 保存团列表信息
     * @param list
     */
    public void saveGroups(List<Map<String, String>> list){
    	for(Map<String, String> map:list){
    		saveGroup(map);
    	}
    }
    /**
     * 删除团信息
     * @param roomId
     */
    public void deleteGroup(String roomId){
    	// groupTable rows are matched on room_id, not roomId.
    	String sql = "delete from groupTable where  room_id = ?";
    	mydb.execSQL(sql, new Object[] { roomId });
    }
    /**
     * 更换群名称
     * @param name
     * @param roomId
     * @return
     */
    public boolean updateRoomName(String name,String roomId){
        // Renames the room in roomDetail only; the result is always true, whether or not a row
        // matched.
        ContentValues cv = new ContentValues();     
        cv.put("name", name);     
        String whereClause = "roomId=?";     
        String[] whereArgs = {roomId};     
        mydb.update("roomDetail", cv, whereClause, whereArgs);
        return true;
    }
    //删除群信息
    public void delRoomDetail(String roomId){ 
    	// Deletes the room's detail row, which also drops its is_top and no_disturb flags.
    	String sql = "delete from roomDetail where roomId = ?";
    	mydb.execSQL(sql, new Object[] { roomId });
    }
    
    /**
     * 根据团会话roomId查询信息
     * @param roomId
     * @return
     */
    public Map<String, String> selectGroupById(String roomId){
        String sql="select * from groupTable where room_id = ?";
        return queryOneDataBySql(sql, roomId);
    }

    /**
     * 保存 群中用户关系表
     * @param map
     */
    public void saveRoomContact(Map<String, String> map) {
    	// The unique index on (roomId, memberId) makes saving a member twice overwrite that
    	// member's row in the room.
    	ContentValues values = new ContentValues();
    	String[] keys = {"roomId","memberId","name","icon"};
    	for(String key:keys){
    		values.put(key, MapUtil.getString(map, key));
    	}
    	mydb.replace("roomContact", null, values);
    }
    /**
     * 查询群中某个成员
     * @param roomId
     * @param memberId
     * @return
     */
    public Map<String, String> getRoomContact(String roomId, String memberId) {
    	// Returns an empty map when the member is not in the room.
    	String sql="select * from roomContact where roomId = ? and memberId = ?";
    	return queryOneDataBySql(sql, roomId, memberId);
    }
    /**
     * 删除群中某个成员
     * @param roomId
     * @param memberId
     */
    public void deleteRoomContact(String roomId, String memberId) {
    	String sql = "delete from roomContact where roomId = ? and memberId = ?";
    	mydb.execSQL(sql, new Object[] { roomId, memberId });
    }
    /**
     * 查询群中所有成员
     * @param roomId
     * @return
     */
    public List<Map<String, String>> getRoomContacts(String roomId) {
    	// Returns every member row of one room as string maps.
    	String sql="select * from roomContact where roomId = ?";
    	return queryDataBySql(sql, roomId);
    }
    
    /**
     * Builds a map from memberId to that member's full row, for lookups by member; the unique
     * index guarantees one row per member within a room.
     */
    public Map<String, Object> getRoomContactDetail(String roomId) {
    	Map<String, Object> map = ObjectFactory.newHashMap();
    	String sql = "select * from roomContact where roomId = ?";
    	Cursor cursor = null;
    	try {
    		cursor = mydb.rawQuery(sql, new String[] { roomId });
    		if (null != cursor && cursor.moveToFirst()) {
    			Map<String, String> item;
    			String[] columnNames = cursor.getColumnNames();
    			do {
    				// Starts as "" so that a row without a memberId column value is still keyed; a
    				// null value stored in the column becomes a null key.
    				String memberId = "";
    				item = new HashMap<String, String>();
    				for (String columnName : columnNames) {
    					if("memberId".equals(columnName)){
    						memberId = cursor.getString(cursor.getColumnIndex(columnName));
    					}
    					item.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
    				}
    				map.put(memberId, item);
    			} while (cursor.moveToNext());
    		}
    	} catch (Exception e) {
    	} finally {
    		if (null != cursor) {
    			cursor.close();
    		}
    	}
    	return map;
    }
    
    /**
     * 删除某个用户在所有群中的成员记录
     * @param memberId
     */
    public void delRoomContactUser(String memberId) {
    	// Removes the member from every room, unlike the two-argument deleteRoomContact, which
    	// removes one room's row.
    	String sql = "delete from roomContact where memberId = ?";
    	mydb.execSQL(sql, new Object[] { memberId });
    }
    /**
     * 删除群中所有成员
     * @param roomId
     */
    public void deleteRoomContact(String roomId) {
    	// Removes all members of one room.
    	String sql = "delete from roomContact where roomId = ?";
    	mydb.execSQL(sql, new Object[] { roomId });
    }
    /**
     * Empties workbench, for example before saveWorkbenchs stores a fresh list.
     */
    public void deleteAllWorkbench(){
        mydb.execSQL("delete from workbench");
    }
    public void saveWorkbenchs(List<Map<String, String>> list){
        for(Map<String, String> map:list){
            saveWorkbench(map);
        }
    }
    /**
     * businessId is uniquely indexed, so saving an existing business overwrites its row.
     */
    public long saveWorkbench(Map<String, String> map) {
        ContentValues values = new ContentValues();
        String[] keys={"businessId","name", "message", "icon", "url"};
        for(String key: keys){
            values.put(key, MapUtil.getString(map, key));
        }
        return mydb.replace("workbench", null, values);
    }
    //保存传入应用
    public long saveWorkbenchItem(Map<String, String> map) {
    	// Also keyed on businessId, so an item saved again replaces its earlier status and sort
    	// values.
    	ContentValues values = new ContentValues();
    	String[] keys={"businessId", "itemsort", "name", "icon", "url", "groupName", "status", "groupsort"};
    	for(String key: keys){
    		values.put(key, MapUtil.getString(map, key));
    	}
    	return mydb.replace("workbenchitem", null, values);
    }
    /**
     * 'Y' items are the ones getWorkItem groups for display.
     */
    public void updateWorkbenchItemToY(String businessId){
    	String sql = "update workbenchitem set status = 'Y' where businessId = ?";
    	mydb.execSQL(sql, new Object[] { businessId });
    }
    /**
     * 'N' items are the ones that getWorkItemMore groups.
     */
    public void updateWorkbenchItemToN(String businessId){
    	String sql = "update workbenchitem set status = 'N' where businessId = ?";
    	mydb.execSQL(sql, new Object[] { businessId });
    }
    public Map<String,String> queryWorkItem(String businessId){
    	String sql = "select * from workbenchitem  where businessId = ?";
    	return queryOneDataBySql(sql, businessId);
    }
    public List<Map<String, Object>> getWorkItem(){
    	// Groups enabled items by groupName; the LinkedHashMap keeps groups in the order they
    	// first appear, until the final sort by groupsort.
    	List<Map<String,String>> list = queryDataBySql("select * from workbenchitem where status = 'Y' ");
    	Map<String, List<Map<String, String>>> k包数据 = new LinkedHashMap<>();
    	Iterator<Map<String, String>> liter = list.iterator();
    	while(liter.hasNext()){
    		Map<String, String> data = liter.next();
    		// remove() takes groupName out of each item's map, so the returned items no longer
    		// carry it; a null groupName becomes its own group with a null key.
    		String key = data.remove("groupName");
    		List<Map<String, String>> list2 = k包数据.get(key);
    		if(list2 == null){
    			list2 = new LinkedList<>();
    			k包数据.put(key, list2);
    		}
    		list2.add(data);
    	}
    	List<Map<String, Object>> groups = new LinkedList<>();

    	Iterator<Entry<String, List<Map<String, String>>>> iter = k包数据.entrySet().iterator();
    	while(iter.hasNext()){
    		Map<String,Object> b数据 = new HashMap<>();
    		Entry<String, List<Map<String, String>>> item = iter.next();
    		b数据.put("groupName", item.getKey());
    		List<Map<String, String>> list2 = item.getValue();
    		// Each group's groupsort is taken from the group's first item, read before the sort,
    		// so items are assumed to share one groupsort.
    		b数据.put("groupsort", MapUtil.getString(list2.get(0),"groupsort"));
    		Collections.sort(list2,new Comparator<Map<String,String>>() {
    			@Override
    			public int compare(Map<String, String> lhs, Map<String, String> rhs) {
    				// itemsort is compared as a string, so "10" sorts before "9"; a null itemsort
    				// makes this throw a NullPointerException.
    				return lhs.get("itemsort").compareTo(rhs.get("itemsort"));
    			}
    		});
    		b数据.put("businesses", list2);
    		groups.add(b数据);
    	}
    	// Groups are ordered by groupsort as strings, and Collections.sort is stable, so groups
    	// with equal groupsort keep their order of first appearance.
    	Collections.sort(groups,new Comparator<Map<String, Object>>() {
    		@Override
    		public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
    			return ((String)lhs.get("groupsort")).compareTo((String)rhs.get("groupsort"));
    		}
    	});
    	return groups;
    }
    //更多应用分组
    public List<Map<String, Object>> getWorkItemMore(){
    	// Same grouping as getWorkItem, but for status 'N' items.
    	List<Map<String,String>> list = queryDataBySql("select * from workbenchitem where status = 'N' ");
    	// A HashMap is used here, so groups with equal groupsort end up in hash iteration order
    	// after the stable sort.
    	Map<String, List<Map<String, String>>> kv = new HashMap<>();
    	Iterator<Map<String, String>> liter = list.iterator();
    	while(liter.hasNext()){
    		Map<String, String> data = liter.next();
    		String key = data.remove("groupName");
    		List<Map<String, String>> list2 = kv.get(key);
    		if(list2 == null){
    			list2 = new LinkedList<>();
    			kv.put(key, list2);
    		}
    		list2.add(data);
    	}
    	List<Map<String, Object>> groups = new LinkedList<>();
    	Iterator<Entry<String, List<Map<String, String>>>> iter = kv.entrySet().iterator();
    	while(iter.hasNext()){
    		Map<String,Object> b数据 = new HashMap<>();
    		Entry<String, List<Map<String, String>>> item = iter.next();
    		b数据.put("groupName", item.getKey());
    		List<Map<String, String>> list2 = item.getValue();
    		b数据.put("groupsort", MapUtil.getString(list2.get(0),"groupsort"));
    		Collections.sort(list2,new Comparator<Map<String,String>>() {
    			@Override
    			public int compare(Map<String, String> lhs, Map<String, String> rhs) {
    				return lhs.get("itemsort").compareTo(rhs.get("itemsort"));
    			}
    		});
    		b数据.put("businesses", list2);
    		groups.add(b数据);
    	}
    	Collections.sort(groups,new Comparator<Map<String, Object>>() {
    		@Override
    		public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
    			return ((String)lhs.get("groupsort")).compareTo((String)rhs.get("groupsort"));
    		}
    	});
    	return groups;//---一级分类-分组
    }
    
    public void delWorkBenchItem(){
    	// Empties workbenchitem; getWorkItem and getWorkItemMore then return empty lists.
    	mydb.execSQL("delete from workbenchitem");
    }
    /**
     * Returns every item regardless of status, still with its groupName.
     */
    public List<Map<String,String>> getAllWorkItem(){
    	return queryDataBySql("select * from workbenchitem");
    }
    /**
     * True when at least one workbench row matches message = 'true'.
     */
    public boolean getWorkBenchUnread(){
    	// Builds the filter {message: "true"}, which getDataCount turns into "SELECT count(*) FROM
    	// workbench where message = 'true' ".
    	boolean result=false;
    	Map<String,String> data=ObjectFactory.newHashMap();
    	data.put("message", "true");
    	if(getDataCount("workbench", data)>0){
    		result=true;
    	}
    	return result;
    }

    //-保存群通讯录--------------------------------------------------
    public void saveGroupContacts(List<Map<String, String>> list){
    	// Routes each map through saveGroup, so the rows go to groupTable with their keys used as
    	// column names.
    	for(Map<String, String> map:list){
    		saveGroup(map);
    	}
    }
    //-保存ContactsExt--------------------------------------------------
    public void saveContactsExt(List<Map<String, String>> list){
        // The single compiled statement is re-bound for each row, and the transaction commits all
        // rows at once instead of one commit per insert.
        String sql="insert into ContactsExt(memberId,name,label,value) values(?,?,?,?)";
        SQLiteStatement statement = mydb.compileStatement(sql);
        mydb.beginTransaction();
        // A plain insert, not replace, so a second row with the same memberId and name breaks the
        // unique index on (memberId, name); delContactsExt is the way to clear old rows first.
        for(Map<String,String> data:list){
        	statement.bindString(1, MapUtil.getString(data, "memberId"));
        	statement.bindString(2, MapUtil.getString(data, "name"));
        	statement.bindString(3, MapUtil.getString(data, "label"));
        	statement.bindString(4, MapUtil.getString(data, "value"));
        	statement.executeInsert();
        }
        mydb.setTransactionSuccessful();
        mydb.endTransaction();
    }

    //删除ContactsExt--------------------------------------------------
	public void delContactsExt(){
		// Clears all extra contact fields, for example before saveContactsExt reloads them.
		mydb.execSQL("delete from ContactsExt");
	}

    //判断用户生日--------------------------------------------------
	public boolean isBirthDay(String memberId){
    	// Looks up the member's 'birthday' row in ContactsExt; no row, or an empty value, returns
    	// false without calling TimeUtil.
    	Map<String,String> data=ObjectFactory.newHashMap();
    	String sql="select * from ContactsExt where memberId = ? and name = 'birthday'";
        data=queryOneDataBySql(sql, memberId);
        if(data.size()==0){
        	return false;
        }
        String value = MapUtil.getString(data,"value");
    	if(!"".equals(value)){
    	    // The stored value is passed unchanged to TimeUtil.judgeIsBirthDay, which decides
    	    // whether it matches today.
    	    return TimeUtil.judgeIsBirthDay(value);
    	}
    	return false;
    }

    // 查询单条数据-------------------------------------------------
    public Map<String, String> queryOneDataBySql(String sql) {
		// The cast picks the varargs overload and passes a null argument array, meaning the SQL
		// has no placeholders.
		return queryOneDataBySql(sql, (String[]) null);
	}

    // 带参数查询单条数据-------------------------------------------------
    private Map<String, String> queryOneDataBySql(String sql, String... selectionArgs) {
		// Returns only the first row, as column name to string; no row, or any exception, gives an
		// empty map, never null.
		Map<String,String> map = ObjectFactory.newHashMap();
		Cursor cursor=null;
		try{
		    cursor = mydb.rawQuery(sql, selectionArgs);
		    if(cursor != null && cursor.moveToFirst()){
		        String[] columns = cursor.getColumnNames();
		        for(String columnName: columns){
		        	map.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
		        }
		    }
		} catch(Exception e){}finally{if(cursor!=null){cursor.close();}}
		return map;
	}
	    
	// 根据sql语句查询结果集-------------------------------------------------
	private List<Map<String, String>> queryDataBySql(String sql, String... selectionArgs) {
		// Each row becomes its own HashMap of column to string; an empty result or a failed query
		// gives an empty list.
		List<Map<String,String>> list = ObjectFactory.newArrayList();
		Cursor cursor=null;
		try{
		    cursor = mydb.rawQuery(sql, selectionArgs);
		    if(cursor != null && cursor.moveToFirst()){
		    	Map<String,String> _map3;
		        String[] columns = cursor.getColumnNames();
		        do{
		        	_map3 = new HashMap<String,String>();
		        	for(String columnName: columns){
		        	    _map3.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
		            }
		            list.add(_map3);
		        }while(cursor.moveToNext());
		    }
		}catch(Exception e){
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return list;
	}
	// 查询表格需要的数据条数---------------------------------------
	private long getDataCount(String tableName,Map<String,String> vo){
		// Builds the WHERE clause from the map's keys and values: the first pair adds "where",
		// later pairs add "and"; with an empty map every row is counted.
		long count = 0;
	    String sql = "SELECT count(*) FROM " + tableName;
	    int ii = 0;
	    for (String key : vo.keySet()) {
		    if (ii == 0) {
		        // Values are quoted and pasted into the SQL text rather than bound, so a value
		        // that contains a quote changes the statement.
		        sql += " where " + key + " = '" + vo.get(key)+"' ";
		    } else {
		        sql += " and " + key + " = '" + vo.get(key)+"' ";
		    }
	        ii = ii + 1;
	    }
	    // Unlike the other readers, there is no try/catch here, so a failed query reaches the
	    // caller.
	    Cursor cursor = mydb.rawQuery(sql, null);
	    if (cursor.moveToFirst()) {
	        count = cursor.getLong(0);
	    }
	    cursor.close();
	    return count;
	}
}
