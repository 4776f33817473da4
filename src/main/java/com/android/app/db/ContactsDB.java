/*
 * Caches a company's contact directory in a per-user SQLite file and answers queries over three
 * tables: corp_user for people, corp_department for departments linked to their parent through the
 * parent column, and corp_department_user linking people to departments. getInstance must run
 * first, because it opens the file into a static connection that every method uses and adds unique
 * indexes on contactId and deptId. A department counts as visible only when its expand column is
 * 'Y', which setVisibleContact sets, and most list queries filter on it. Reads turn each cursor
 * row into a map from column name to string value. Tree walks over departments are built from
 * repeated child lookups made through the singleton.
 */
package com.android.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.app.manager.UserInfoManager;
import com.android.custom.MainApp;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Singleton: every constructor is private, so getInstance is the only way to obtain an instance.
 */
public class ContactsDB extends SQLiteOpenHelper {
	/**
	 * The connection that every query and update uses; getInstance sets it whenever it builds a
	 * new singleton, and it is shared through static state.
	 */
	private static SQLiteDatabase database;

	/**
	 * The singleton instance; the recursive department methods call through this field rather than
	 * through this.
	 */
	private static ContactsDB mDataBase = null;

	/**
	 * corpId and memberId of the current user joined by an underscore; for example, corp 12 and
	 * member 7 give "12_7". It forms part of the database path.
	 */
	private static String contactVersionKey;

	public static ContactsDB getInstance(Context context) {
		// The key is recomputed on every call, but it only affects the path when a new singleton
		// is built below.
		contactVersionKey = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId")
				+ "_" + MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		if (mDataBase == null) {
			// The key is appended straight after the files directory path; for example, "/x/files"
			// and "12_7" give "/x/files12_7/contacts.sqlite".
			String dbPath = MainApp.getApp().getApplicationContext().getFilesDir().getAbsolutePath()
					+ contactVersionKey + "/" + "contacts.sqlite";
			// The queried connection comes from openOrCreateDatabase at this path, not from the
			// helper's getWritableDatabase; the helper created next, named "guc_cach", only serves
			// as the singleton holder.
			database = MainApp.getApp().openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
			mDataBase = new ContactsDB(context.getApplicationContext(), "guc_cach");
			// The unique indexes let replace in updateContact overwrite the row with the same id
			// instead of adding a second one; any exception here, such as when a table is not
			// there yet, is ignored and the instance is still returned.
			try {
				database.execSQL("CREATE UNIQUE INDEX if not exists corp_user_index on corp_user(contactId)");
				database.execSQL("CREATE UNIQUE INDEX if not exists corp_department_index on corp_department(deptId)");
			} catch (Exception e) {
			}
		}
		return mDataBase;
	}

	private ContactsDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	private ContactsDB(Context context, String name, int version) {
		this(context, name, null, version);
	}

	private ContactsDB(Context context, String name) {
		// The schema version is the app version code parsed with Integer.parseInt; a non-numeric
		// code throws NumberFormatException.
		this(context, name, null, Integer.parseInt(Utils.getVersionCode(context)));
	}

	public SQLiteDatabase getDataBase() {
		return database;
	}

	/**
	 * Only the singleton reference is dropped, so the next getInstance builds a new instance and
	 * reopens the path for whichever user is current then; the static connection stays in place
	 * until that happens.
	 */
	public void clearContactDb() {
		mDataBase = null;
	}

	private String getUserSpCode() {
		String spCode = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId");
		return spCode;
	}

	/**
	 * The loop writes one placeholder per id; for example, three ids give "?,?,?", and the ids are
	 * bound in list order.
	 */
	public void setVisibleContact(List<String> selects) {
		String id = "";
		for (int i = 0; i < selects.size(); i++) {
			if (0 == i) {
				id += "?";
			} else {
				id += ",?";
			}
		}
		try {
			String sql = "update corp_department set expand = 'Y' where deptId IN (" + id + ")";
			// Every department is reset to 'N' before the given ones are set to 'Y', so the list
			// replaces the visible set instead of adding to it.
			database.execSQL("update corp_department set expand = 'N'");
			database.execSQL(sql, selects.toArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first row for the memberId is read; the map is empty when no row matches or the
	 * query fails.
	 */
	public HashMap<String, String> getAvatarInfo(String memberId) {
		HashMap<String, String> info = new HashMap<String, String>();
		Cursor c = null;
		c = contactRawQuery("select gender,avatar,name from corp_user where memberId = ?",
				new String[] { memberId });
		if (null != c && c.moveToFirst()) {
			String[] columnNames = c.getColumnNames();
			for (String key : columnNames) {
				info.put(key, c.getString(c.getColumnIndex(key)));
			}
			if (null != c) {
				c.close();
			}
		}
		return info;
	}

	// 查询所有符合条件联系人
	public List<Map<String, String>> getAllContact() {
		List<Map<String, String>> data = ObjectFactory.newArrayList();
		Cursor c = null;
		c = contactRawQuery("SELECT * from corp_user WHERE contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc");

		if (null != c && c.moveToFirst()) {
			do {
				Map<String, String> mapUserDetail = ObjectFactory.newHashMap();
				String[] columnNames = c.getColumnNames();
				for (String key : columnNames) {
					mapUserDetail.put(key, c.getString(c.getColumnIndex(key)));
				}
				data.add(mapUserDetail);
			} while (c.moveToNext());
		}

		return data;
	}

	// 查询所有符合条件联系人(排除memberId为空的)
	public List<Map<String, String>> getnotNULLContact() {
		List<Map<String, String>> data = ObjectFactory.newArrayList();
		Cursor c = null;
		c = contactRawQuery("SELECT * from corp_user where memberId is not null and memberId !='' and contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc");

		if (null != c && c.moveToFirst()) {
			do {
				Map<String, String> mapUserDetail = ObjectFactory.newHashMap();
				String[] columnNames = c.getColumnNames();
				for (String key : columnNames) {
					mapUserDetail.put(key, c.getString(c.getColumnIndex(key)));
				}
				data.add(mapUserDetail);
			} while (c.moveToNext());
		}
		return data;
	}

	// 查询总人数
	public String getContactsCount() {
		Map<String, String> where = new HashMap<String, String>();
		return getDataCount("corp_user", where) + "";
	}

	/** 获取Count */
	private long getDataCount(String tableName, Map<String, String> whereMap) {
		String sql = "SELECT count(*) FROM " + tableName;
		List<String> args = ObjectFactory.newArrayList();
		int n = 0;
		for (String key : whereMap.keySet()) {
			if (0 == n) {
				sql += " where " + key + " = ? ";
			} else {
				sql += " and " + key + " = ? ";
			}
			// A null map value goes through String.valueOf(Object), so the text "null" is bound.
			args.add(String.valueOf(whereMap.get(key)));
			n++;
		}
		Cursor cursor = null;
		cursor = contactRawQuery(sql, args.toArray(new String[args.size()]));
		long count = 0;
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getLong(0);
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return count;
	}

	/** 根节点 */
	public List<Map<String, String>> getAllGroups() {
		List<Map<String, String>> data = ObjectFactory.newArrayList();
		Cursor c = null;
		c = contactRawQuery("select * from corp_department where (parent is null or parent = '') and expand = 'Y' order by pinyin asc");

		if (null != c && c.moveToFirst()) {
			do {
				Map<String, String> item = ObjectFactory.newHashMap();
				String[] columnNames = c.getColumnNames();
				for (String key : columnNames) {
					item.put(key, c.getString(c.getColumnIndex(key)));
				}
				data.add(item);
			} while (c.moveToNext());
		}

		if (null != c) {
			c.close();
		}

		return data;
	}

	/** 除去空组织架构的集合 */
	public List<Map<String, String>> getAllGroupsNotNull() {
		List<Map<String, String>> data = ObjectFactory.newArrayList();
		Cursor c = null;
		c = contactRawQuery("select * from corp_department where (parent is null or parent = '') and expand = 'Y' order by pinyin asc");

		if (null != c && c.moveToFirst()) {
			do {
				Map<String, String> item = ObjectFactory.newHashMap();
				String[] columnNames = c.getColumnNames();
				for (String key : columnNames) {
					item.put(key, c.getString(c.getColumnIndex(key)));
				}
				data.add(item);
			} while (c.moveToNext());
		}
		if (null != c) {
			c.close();
		}

		// The explicit Iterator allows items to be removed during the walk without a
		// ConcurrentModificationException.
		for (Iterator<Map<String, String>> iterator = data.iterator(); iterator.hasNext();) {
			Map<String, String> item = iterator.next();
			String deptId = MapUtil.getString(item, "deptId");
			List<Map<String, String>> list = mDataBase.selectAllGroupContactNotNullById(deptId);
			if (list.size() == 0) {
				iterator.remove();
			}
		}

		return data;
	}

	// 递归统计下级部门数量
	public int getGroupUsers(String group_id) {
		Map<String, String> where = new HashMap<String, String>();
		where.put("parent_id", group_id);
		int count = (int) getDataCount("corp_department", where);
		String sql = "select group_id from corp_department where parent_id = ? and spcode = ? and expand = 'Y'";
		Cursor c = null;
		c = contactRawQuery(sql, new String[] { String.valueOf(group_id),
				String.valueOf(getUserSpCode()) });
		if (null != c && c.moveToFirst()) {
			do {
				count += getGroupUsers(c.getString(0));
			} while (c.moveToNext());
		}

		if (null != c) {
			c.close();
		}

		return count;

	}

	/** 联系人：联系人列表 (星标) */
	public List<Map<String, String>> getCollectList() {
		List<Map<String, String>> data = ObjectFactory.newArrayList();
		Cursor c = null;
		c = contactRawQuery("select * from corp_user where stared = 'Y' and contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc");

		if (null != c && c.moveToFirst()) {
			do {
				Map<String, String> item = ObjectFactory.newHashMap();
				String[] columnNames = c.getColumnNames();
				for (String key : columnNames) {
					item.put(key, c.getString(c.getColumnIndex(key)));
				}
				data.add(item);
			} while (c.moveToNext());
		}
		if (null != c) {
			c.close();
		}

		return data;
	}

	/** 联系人：(星标) 设置星标 */
	public void setStart(List<String> selects) {
		// Each id is updated on its own; the per-id results are ignored.
		for (String contactId : selects) {
			setStart(contactId);
		}
	}

	/** 联系人：(星标) 设置星标。 */
	public boolean setStart(String contactId) {
		boolean result = false;
		try {
			String sql = "update corp_user set stared = 'Y' where contactId = ?";
			SQLiteDatabase db = database;
			db.execSQL(sql, new Object[] { contactId });
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/** 联系人：(星标) 取消星标。 */
	public boolean unsetStart(String contactId) {
		boolean result = false;
		try {
			String sql = "update corp_user set stared = 'N' where contactId = ?";
			SQLiteDatabase db = database;
			db.execSQL(sql, new Object[] { contactId });
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/** 联系人是否是星标人员 */
	public boolean isCollect(String contactId) {
		Cursor cursor = null;
		boolean result = false;
		try {
			String sql = "select * from corp_user where contactId = ? and stared = 'Y'";
			cursor = contactRawQuery(sql, new String[] { String.valueOf(contactId) });
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;

	}

	/** 联系人：按id获取基本人员资料 */
	public Map<String, String> selectContactById(String id) {
		Map<String, String> item = ObjectFactory.newHashMap();
		if ("".equals(id)) {
			return item;
		}
		Cursor c = null;
		c = contactRawQuery("select * from corp_user where contactId = ?",
				new String[] { String.valueOf(id) });
		if (null != c && c.moveToFirst()) {
			String[] columnNames = c.getColumnNames();
			for (String key : columnNames) {
				item.put(key, c.getString(c.getColumnIndex(key)));
			}
		}

		if (null != c) {
			c.close();
		}

		return item;
	}

	/** 联系人：按memberId获取基本人员资料 */
	public Map<String, String> selectContactBymemberId(String flag) {
		Map<String, String> contact = ObjectFactory.newHashMap();
		if ("".equals(flag)) {
			return contact;
		}
		Cursor c = null;
		c = contactRawQuery("select * from corp_user where memberId = ?",
				new String[] { String.valueOf(flag) });
		if (null != c && c.moveToFirst()) {
			String[] columnNames = c.getColumnNames();
			for (String key : columnNames) {
				contact.put(key, c.getString(c.getColumnIndex(key)));
			}
		}

		if (null != c) {
			c.close();
		}

		return contact;
	}

	/** 联系人：按memberId获取所在部门 */
	public Map<String, String> selectDeptBymemberId(String flag) {
		Map<String, String> dept = ObjectFactory.newHashMap();
		if ("".equals(flag)) {
			return dept;
		}

		Cursor c = null;
		c = contactRawQuery("select * from corp_user where memberId = ?",
				new String[] { String.valueOf(flag) });
		if (null != c && c.moveToFirst()) {
			String[] columnNames = c.getColumnNames();
			for (String key : columnNames) {
				dept.put(key, c.getString(c.getColumnIndex(key)));
			}
		}
		if (null != c) {
			c.close();
		}

		String contactId = MapUtil.getString(dept, "contactId");

		Map<String, String> member = ObjectFactory.newHashMap();
		Cursor cu = null;
		cu = contactRawQuery("select * from corp_department_user where contactId = ?",
				new String[] { String.valueOf(contactId) });
		if (null != cu && cu.moveToFirst()) {
			String[] columnNames = cu.getColumnNames();
			for (String key : columnNames) {
				member.put(key, cu.getString(cu.getColumnIndex(key)));
			}
		}
		if (null != cu) {
			cu.close();
		}
		String deptId = MapUtil.getString(member, "deptId");
		Map<String, String> data = ObjectFactory.newHashMap();

		Cursor c_ = null;
		c_ = contactRawQuery("select * from corp_department where deptId = ? and expand = 'Y'",
				new String[] { String.valueOf(deptId) });
		if (null != c_ && c_.moveToFirst()) {

			String[] columnNames = c_.getColumnNames();
			for (String key : columnNames) {
				data.put(key, c_.getString(c_.getColumnIndex(key)));
			}

		}
		if (null != c_) {
			c_.close();
		}
		return data;
	}

	/** 根据deptId查详情 */
	public Map<String, Object> selectDeptDetailByDeptId(String deptId) {

		Map<String, Object> dept = ObjectFactory.newHashMap();
		Cursor c = null;
		c = contactRawQuery("select * from corp_department where deptId = ?",
				new String[] { String.valueOf(deptId) });
		if (null != c && c.moveToFirst()) {
			String[] columnNames = c.getColumnNames();
			for (String key : columnNames) {
				dept.put(key, c.getString(c.getColumnIndex(key)));
			}
		}
		if (null != c) {
			c.close();
		}
		String id = MapUtil.getString(dept, "deptId");
		dept.put("id", id);
		return dept;
	}

	/** 联系人：按手机号获取基本人员资料 */
	public Map<String, String> selectContactByMobile(String mobile) {
		Map<String, String> contact = ObjectFactory.newHashMap();
		if ("".equals(mobile)) {
			return contact;
		}
		Cursor c = null;
		c = contactRawQuery("select * from corp_user where mobile = ?",
				new String[] { String.valueOf(mobile) });
		if (null != c && c.moveToFirst()) {
			String[] columnNames = c.getColumnNames();
			for (String key : columnNames) {
				contact.put(key, c.getString(c.getColumnIndex(key)));
			}
		}
		if (null != c) {
			c.close();
		}

		return contact;
	}

	/** 更新头像 */
	public void updateUserAvatar(String avatar, String memberId) {
		String sql = "update corp_user set avatar = ? where memberId = ?";
		execContactSql(sql, new Object[] { String.valueOf(avatar), String.valueOf(memberId) });
	}

	/** 查询部门下部门 */
	public List<Map<String, String>> selectChildGroup(String deptId) {
		List<Map<String, String>> data = ObjectFactory.newArrayList();
		Cursor c = null;
		c = contactRawQuery("select * from corp_department where parent = ? and expand = 'Y' order by pinyin asc",
				new String[] { String.valueOf(deptId) });

		if (null != c && c.moveToFirst()) {
			do {
				Map<String, String> item = ObjectFactory.newHashMap();
				String[] columnNames = c.getColumnNames();
				for (String key : columnNames) {
					if ("deptId".equals(key)) {
						String deptIds = c.getString(c.getColumnIndex(key));
						Map<String, String> where = ObjectFactory.newHashMap();
						Map<String, String> where_ = ObjectFactory.newHashMap();
						where.put("parent", deptIds);
						where_.put("deptId", deptIds);
						item.put("children_count",
								String.valueOf(getDataCount("corp_department", where)));// 子节点数
						item.put("user_count", String.valueOf(getDepartUserCount(deptIds)));
					}
					item.put(key, c.getString(c.getColumnIndex(key)));
				}
				data.add(item);
			} while (c.moveToNext());
		}

		if (null != c) {
			c.close();
		}

		return data;
	}

	/** 查询部门下组织架构ID */
	public List<String> selectChildDeptId(String deptId) {
		List<String> data = ObjectFactory.newArrayList();
		Cursor c = null;
		c = contactRawQuery("select deptId from corp_department where parent = ? and expand = 'Y'",
				new String[] { String.valueOf(deptId) });

		if (null != c && c.moveToFirst()) {
			do {

				data.add(c.getString(c.getColumnIndex("deptId")));
			} while (c.moveToNext());
		}

		if (null != c) {
			c.close();
		}

		return data;
	}

	// 所有子部门（查询包含子部门）
	public List<String> selectAllChildDeptId(String deptId) {
		List<String> result = ObjectFactory.newLinkedList();

		List<String> children1 = mDataBase.selectChildDeptId(deptId);
		result = children1;

		// ListIterator.add inserts before the cursor, so the cursor is stepped back over the ids
		// added here and each of them is expanded in turn.
		for (ListIterator<String> itr = result.listIterator(); itr.hasNext();) {
			String _did = itr.next();
			List<String> children_ = mDataBase.selectChildDeptId(_did);
			for (String _id_ : children_) {
				itr.add(_id_);
			}
			// Example: with children [a, b] where a has [a1, a2], the list becomes [a, a1, a2, b]
			// with the cursor past a2. Two previous steps move it back after a, so next returns
			// a1, and each id lands right after its parent in depth-first order.
			for (int i = 0; i < children_.size(); i++) {
				itr.previous();
			}
		}
		return result;

	}

	// 所有子部门人员（查询包含子部门）
	public List<Map<String, String>> selectAllGroupContactById(String deptId) {
		List<Map<String, String>> contacts = ObjectFactory.newArrayList();
		contacts = ObjectFactory.newArrayList();

		List<String> result_ = mDataBase.selectAllChildDeptId(deptId);
		// This adds to the list that selectAllChildDeptId returned, so that list must accept
		// additions.
		result_.add(deptId);
		for (String _did_ : result_) {
			List<Map<String, String>> contact_ = mDataBase.selectGroupContactById(_did_);
			contacts.addAll(contact_);
		}

		return contacts;
	}

	// 所有子部门人员（查询包含子部门）(除去memberId为空的)
	public List<Map<String, String>> selectAllGroupContactNotNullById(String deptId) {
		List<Map<String, String>> contacts = ObjectFactory.newArrayList();
		contacts = ObjectFactory.newArrayList();

		List<String> result_ = mDataBase.selectAllChildDeptId(deptId);
		result_.add(deptId);
		for (String _did_ : result_) {
			List<Map<String, String>> contact_ = mDataBase.selectGroupContactNotNullById(_did_);
			contacts.addAll(contact_);
		}
		return contacts;
	}

	/** 联系人：按姓名或者首字母或者电话查询 */
	public Cursor selectContactByCursor(String param) {

		return contactRawQuery("select contactId as _id,name,mobile,avatar,gender from corp_user where search like ?"
				+ " and contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc",
				new String[] { "%" + param + "%" });
	}

	/** 联系人：按姓名或者首字母或者电话查询 */
	public List<Map<String, String>> selectContactByString(String param) {
		List<Map<String, String>> contacts = ObjectFactory.newArrayList();

		Cursor c = contactRawQuery("select * from corp_user where memberId is not null and memberId !='' and search like ?"
				+ " and contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc",
				new String[] { "%" + param + "%" });

		if (null != c && c.moveToFirst()) {
			do {
				Map<String, String> contact = ObjectFactory.newHashMap();
				String[] columnNames = c.getColumnNames();
				for (String key : columnNames) {
					contact.put(key, c.getString(c.getColumnIndex(key)));
				}
				contacts.add(contact);
			} while (c.moveToNext());
		}
		return contacts;
	}

	/** @人，搜索联系人：按姓名或者首字母或者电话查询，只保留给定列表中的人 */
	public List<Map<String, String>> selectAtContactByString(
			List<Map<String, String>> selectContactById, String param) {
		List<Map<String, String>> contacts = ObjectFactory.newArrayList();
		Cursor c = contactRawQuery("select * from corp_user where memberId is not null and memberId !='' and search like ?"
				+ " and contactId in (SELECT contactId FROM corp_department_user WHERE deptId IN (SELECT deptId FROM corp_department WHERE expand = 'Y')) order by pinyin asc",
				new String[] { "%" + param + "%" });

		if (null != c && c.moveToFirst()) {
			do {
				// The SQL already excludes null memberId values, so calling equals on this value
				// is allowed.
				String memberId = c.getString(c.getColumnIndex("memberId"));
				for (Map<String, String> map : selectContactById) {
					String memId = MapUtil.getString(map, "memberId");
					if (memberId.equals(memId)) {
						Map<String, String> contact = ObjectFactory.newHashMap();
						String[] columnNames = c.getColumnNames();
						for (String key : columnNames) {
							contact.put(key, c.getString(c.getColumnIndex(key)));
						}
						contacts.add(contact);
					}
				}
			} while (c.moveToNext());
		}
		return contacts;
	}

	/** 部门ID获取联系人 */
	public List<Map<String, String>> selectGroupContactById(String groupid) {
		List<Map<String, String>> contacts = ObjectFactory.newArrayList();
		Cursor c = null;

		c = contactRawQuery("select * from corp_department_user where deptId = ?",
				new String[] { String.valueOf(groupid) });

		if (null != c && c.moveToFirst()) {
			do {

				String contactId = c.getString(c.getColumnIndex("contactId"));
				String topped = c.getString(c.getColumnIndex("topped"));
				// Returns an empty map for an empty contactId or a contactId with no corp_user
				// row.
				Map<String, String> contact = selectContactById(contactId);
				contact.put("topped", topped);
				String id = MapUtil.getString(contact, "contactId");
				contact.put("id", id);
				// 只有 topped 和 id 两项说明未查到联系人
				if (contact.size() > 2) {
					// Topped contacts are inserted at index 0, so later topped links come first;
					// for example, links A(Y), B(N), C(Y) give [C, A, B].
					if ("Y".equals(topped)) {
						contacts.add(0, contact);
					} else {
						contacts.add(contact);
					}

				}
			} while (c.moveToNext());
		}

		if (null != c) {
			c.close();
		}
		return contacts;
	}

	/** 部门ID获取联系人(去掉memberId为空的) */
	public List<Map<String, String>> selectGroupContactNotNullById(String groupid) {
		List<Map<String, String>> contacts = ObjectFactory.newArrayList();
		Cursor c = null;

		c = contactRawQuery("select * from corp_department_user where deptId = ?",
				new String[] { String.valueOf(groupid) });

		if (null != c && c.moveToFirst()) {
			do {

				String contactId = c.getString(c.getColumnIndex("contactId"));
				Map<String, String> contact = selectContactById(contactId);

				String member = MapUtil.getString(contact, "memberId");
				if (null != member && !"".equals(member)) {
					contacts.add(contact);
				}

			} while (c.moveToNext());
		}
		if (null != c) {
			c.close();
		}
		return contacts;
	}

	/**
	 * Returns the first department, visible or not, that links to this contactId; the map is empty
	 * when there is none or an error occurs.
	 */
	public Map<String, String> getContactInGroup(String id) {
		Map<String, String> group = ObjectFactory.newHashMap();
		Cursor c = null;
		try {
			c = contactRawQuery("select * from corp_department where deptId in (select deptId from corp_department_user where contactId= ?)",
					new String[] { String.valueOf(id) });
			if (null != c && c.moveToFirst()) {
				String[] columnNames = c.getColumnNames();
				for (String key : columnNames) {
					group.put(key, c.getString(c.getColumnIndex(key)));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return group;
	}

	/**
	 * Because replace deletes the row that clashes on the unique contactId index before inserting,
	 * every column is rewritten from param, including stared. Callers must therefore pass the
	 * current star flag to keep it.
	 */
	public void updateContact(Map<String, String> param) {
		ContentValues cv = new ContentValues();
		String[] keys = { "contactId", "memberId", "name", "pinyin", "gender", "mobile", "email",
				"avatar", "post", "ext", "search", "dateCreated", "dateUpdated", "stared" };
		for (String key : keys) {
			cv.put(key, MapUtil.getString(param, key));
		}
		database.replace("corp_user", null, cv);
	}

	/**
	 * Only the corp_user row is removed; its link rows stay, and selectGroupContactById then skips
	 * them because the lookup finds no columns.
	 */
	public void delContact(String id) {
		String sql = "delete from corp_user where contactId = ?";
		execContactSql(sql, new Object[] { String.valueOf(id) });
	}

	/**
	 * Writes the listed keys into corp_department with replace, so a row that clashes on a unique
	 * index is replaced as a whole.
	 */
	public void updateContactGroup(Map<String, Object> param) {
		ContentValues cv = new ContentValues();
		String[] keys = { "group_id", "spcode", "group_name", "group_desc", "parent_id",
				"priv_type",
				"create_time", "update_time", "sort", "pinyin" };
		for (String key : keys) {
			cv.put(key, MapUtil.getString(param, key));
		}
		database.replace("corp_department", null, cv);
	}

	/**
	 * Adds the contacts found directly in deptId through selectGroupContactById to the recursive
	 * totals of its visible children. Example: d1 has 2 contacts, visible child d2 has 3 and
	 * hidden child d3 has 5, giving 5. A contact linked in both d1 and d2 counts twice.
	 */
	private int getDepartUserCount(String deptId) {
		int count = 0;
		Map<String, String> where = ObjectFactory.newHashMap();
		where.put("deptId", deptId);
		int userCount = selectGroupContactById(deptId).size();
		count += userCount;
		String sql = "select deptId from corp_department where parent = ? and expand = 'Y' order by pinyin asc";
		Cursor c = null;
		try {
			c = contactRawQuery(sql, new String[] { String.valueOf(deptId) });
			if (null != c && c.moveToFirst()) {
				do {
					count += getDepartUserCount(c.getString(c
							.getColumnIndex("deptId")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return count;
	}

	/**
	 * Only the department row is deleted; its link rows and child departments are left as they
	 * are.
	 */
	public void delContactGroup(String id) {
		String sql = "delete from corp_department where deptId = ?";
		execContactSql(sql, new Object[] { String.valueOf(id) });
	}

	/**
	 * 操作数据库的sql
	 */
	public void execContactSql(String sql) {
		try {
			database.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Bound-argument variant; failures are ignored in the same way.
	 */
	private void execContactSql(String sql, Object[] args) {
		try {
			database.execSQL(sql, args);
		} catch (Exception e) {
		}
	}

	private Cursor contactRawQuery(String sql) {
		Cursor result = null;
		try {
			result = database.rawQuery(sql, null);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns null when rawQuery throws, which is why every caller checks for null before
	 * moveToFirst.
	 */
	private Cursor contactRawQuery(String sql, String[] args) {
		Cursor result = null;
		try {
			result = database.rawQuery(sql, args);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Nothing is created here; the tables are queried through the connection opened in
	 * getInstance, not the helper's own database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Left empty, so a change in the app version code leaves the helper's database as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
