/*
 * Opens CreateGroupChatActivity in edit mode for an existing chat room, loading its members and
 * details from the local database by the roomId parameter.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.db.MyDataBase;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class ActionRoomAddMember extends BaseAction {
	
	private List<Map<String, String>> contactList;
	private Map<String, String> groupDetail;//群详情信息

	public ActionRoomAddMember(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		contactList = ObjectFactory.newArrayList();
		groupDetail = ObjectFactory.newHashMap();
		String roomId = MapUtil.getString(protocolParam, "roomId");
		List<Map<String, String>> roomContacts = MyDataBase.getInstance(mContext).getRoomContacts(roomId);
		for (Map<String, String> member : roomContacts) {
			// Each returned member map gets avatar set from its icon before being added to the
			// list.
			member.put("avatar", MapUtil.getString(member, "icon"));
			contactList.add(member);
		}
		groupDetail = MyDataBase.getInstance(mContext).getRoomDetail(roomId);
		Map<String, Object> contacts = ObjectFactory.newHashMap();
		// grouptype 1 and the EDIT type value go along with the member list and group details in
		// the map IntentUtil passes to the activity.
		contacts.put("grouptype", "1");
		contacts.put("createGroupType", CreateGroupChatActivity.GroupEditType.EDIT.getValue());
		contacts.put("data", contactList);
		contacts.put("group", groupDetail);
		IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, contacts);
	}
	
}
