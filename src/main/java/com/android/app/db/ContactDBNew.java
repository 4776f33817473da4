package com.android.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.android.util.MapUtil;

import java.util.List;
import java.util.Map;

/**
 * Contacts store of the "...New" screens (ContactsNewFragment, ContactStructureNewActivity,
 * GroupDetailNewActivity, contactDetailRequestNewData). It works on the same per-user
 * contacts.sqlite as ContactsDB: the contact queries are ContactsDB's own, the downloaded contact
 * list is written into corp_user, and each department's downloaded detail (its "deptlist" and
 * "contactlist") is cached as JSON in the table dept_detail beside corp_department.
 */
public class ContactDBNew {

	private static ContactDBNew instance = null;
	private Context mContext;

	public static ContactDBNew getInstance(Context context) {
		if (instance == null) {
			instance = new ContactDBNew(context.getApplicationContext());
		}
		return instance;
	}

	private ContactDBNew(Context context) {
		mContext = context;
	}

	/**
	 * ContactsDB is asked each time, so a user change (clearContactDb) is followed here too.
	 */
	private ContactsDB contactsDB() {
		return ContactsDB.getInstance(mContext);
	}

	private SQLiteDatabase database() {
		SQLiteDatabase db = contactsDB().getDataBase();
		db.execSQL("CREATE TABLE IF NOT EXISTS dept_detail (deptId TEXT PRIMARY KEY, detail TEXT)");
		return db;
	}

	// 查询所有符合条件联系人
	public List<Map<String, String>> getAllContact() {
		return contactsDB().getAllContact();
	}

	/** 联系人：按id获取基本人员资料 */
	public Map<String, String> getContact(String id) {
		return contactsDB().selectContactById(id);
	}

	/** 联系人：按姓名或者首字母或者电话查询 */
	public Cursor selectContactByCursor(String keyword) {
		return contactsDB().selectContactByCursor(keyword);
	}

	/**
	 * 保存联系人列表: each contact replaces the corp_user row with its contactId.
	 */
	public void saveContactList(List<Map<String, String>> contacts) {
		SQLiteDatabase db = contactsDB().getDataBase();
		db.beginTransaction();
		try {
			for (Map<String, String> contact : contacts) {
				contactsDB().updateContact(contact);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 保存部门详情: the whole map is kept as JSON under its "id" (or, without one, its "deptId").
	 */
	public void saveDepartment(Map<String, String> dept) {
		String deptId = MapUtil.getString(dept, "id");
		if ("".equals(deptId)) {
			deptId = MapUtil.getString(dept, "deptId");
		}
		database().execSQL("REPLACE INTO dept_detail (deptId, detail) VALUES (?, ?)",
				new Object[] { deptId, JSON.toJSONString(dept) });
	}

	/**
	 * 部门详情: the corp_department row (as ContactsDB.selectDeptDetailByDeptId gives it) with the
	 * cached detail laid over it. Cached values keep their JSON types, so a saved list comes back
	 * as a list and a saved string as a string.
	 */
	public Map<String, String> getDeptdetail(String deptId) {
		Map dept = contactsDB().selectDeptDetailByDeptId(deptId);
		Cursor c = null;
		try {
			c = database().rawQuery("SELECT detail FROM dept_detail WHERE deptId = ?", new String[] { String.valueOf(deptId) });
			if (c.moveToFirst()) {
				Map cached = JSON.parseObject(c.getString(0));
				if (cached != null) {
					dept.putAll(cached);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return dept;
	}
}
