package com.android.app.event.action;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 保存联系人到手机通讯录
 */
public class ActionSaveMember extends BaseAction {

	public ActionSaveMember(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		String name = MapUtil.getString(protocolParam, "name");
		String mobile = MapUtil.getString(protocolParam, "mobile");
		String email = MapUtil.getString(protocolParam, "email");
		// A number already in the phone book is not added a second time.
		if (isInPhoneBook(mobile)) {
			UIUtils.showToast(mContext, mContext.getResources().getString(R.string.add_already));
			return;
		}
		try {
			addLocalContact(name, mobile, email);
			UIUtils.showToast(mContext, mContext.getResources().getString(R.string.add_localcontact_success));
		} catch (Exception e) {
			e.printStackTrace();
			UIUtils.showToast(mContext, mContext.getResources().getString(R.string.add_localcontact_fail));
		}
	}

	private boolean isInPhoneBook(String mobile) {
		boolean exist = false;
		Cursor c = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] { mobile }, null);
		if (c != null) {
			exist = c.moveToFirst();
			c.close();
		}
		return exist;
	}

	/**
	 * An empty raw contact is inserted first; its id links the name, phone and email rows.
	 */
	private void addLocalContact(String name, String number, String email) {
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		long rawContactId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
		Uri dataUri = ContactsContract.Data.CONTENT_URI;

		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		resolver.insert(dataUri, values);
		values.clear();

		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		resolver.insert(dataUri, values);

		if (!"".equals(email)) {
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
			resolver.insert(dataUri, values);
		}
	}
}
