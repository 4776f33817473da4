/*
 * Feeds an expandable list with two groups whose titles come from the types array: group 0 lists
 * department maps and group 1 lists contact maps. Both kinds of child row inflate the same row
 * layout and cache its views in a DepartViewHolder, so a recycled view of either kind can be
 * reused by the other. Selection is kept in the static lists of CreateGroupChatActivity.
 * Department rows read those lists to draw a full, half or empty check box. Both row kinds pass
 * changes to the hosting SelectGroupDetailActivity, and the click handlers cast mContext to that
 * class, so the adapter must be created with that activity.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.SelectGroupDetailActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

/**
 * 选择通讯录 拥有两个分组 一个为部门分组显示部门名称 另一个为部门下人员分组，显示人员头像，人名，以及选中状态
 */
public class SelectDepartmentTypeAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private String[] generalsTypes;
	private List<Map<String, String>> listGroup;
	private List<Map<String, String>> listContacts;
	private LayoutInflater mInflater;
	private AvastarManager avastarManager;

	public SelectDepartmentTypeAdapter(Context c, String[] types, List<Map<String, String>> listGroup, List<Map<String, String>> children) {
		mContext = c;
		generalsTypes = types;
		this.listGroup = listGroup;
		this.listContacts = children;
		mInflater = LayoutInflater.from(mContext);
		// One AvastarManager serves every contact row and fills its avatar image from the contact
		// map.
		avastarManager = new AvastarManager();
	}

	/**
	 * Group 0 indexes the department list and group 1 the contact list, matching getChildrenCount.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			return listGroup.get(childPosition);
		} else if (groupPosition == 1) {
			return listContacts.get(childPosition);
		}
		return 0;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position within its group, so the same id appears in both groups.
		return childPosition;
	}

	/**
	 * 获取子view（部门，人员）
	 */
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v;
		// Any group other than 0 is drawn as a contact row, while getChildrenCount reports
		// children only for groups 0 and 1.
		if (groupPosition == 0) {
			v = getDepartView(childPosition, convertView);// 部门
		} else {
			v = getContactsView(childPosition, convertView);// 联系人
		}
		return v;
	}

	/**
	 * 获取每个组里孩子人数
	 */
	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0) {
			// A null list counts as empty, and getGroupView then hides that group's title layout.
			return listGroup != null ? listGroup.size() : 0;
		} else if (groupPosition == 1) {
			return listContacts != null ? listContacts.size() : 0;
		}
		return 0;
	}

	public Object getGroup(int groupPosition) {
		return generalsTypes[groupPosition];
	}

	public int getGroupCount() {
		return generalsTypes == null ? 0 : generalsTypes.length;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.a_select_group_child, null);
			holder.groupName = (TextView)convertView.findViewById(R.id.showchildname);
			holder.layoutChildname = (RelativeLayout) convertView.findViewById(R.id.layout_childname);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}
		// An empty group hides layoutChildname, but its text is still set below, so it is ready if
		// the group fills on a later bind.
		if (getChildrenCount(groupPosition) == 0) {
			holder.layoutChildname.setVisibility(View.GONE);
		}else{
			holder.layoutChildname.setVisibility(View.VISIBLE);
		}
		holder.groupName.setText(generalsTypes[groupPosition]);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 获取部门样式
	 * 
	 * @param childPosition
	 * @param convertView
	 * @return
	 */
	private View getDepartView(final int childPosition, View convertView) {
		View v;
		DepartViewHolder holder;
		if (convertView == null) {
			holder = new DepartViewHolder();
			v = mInflater.inflate(R.layout.a_select_group_details, null);
			holder.groupDetailLayout = (RelativeLayout) v.findViewById(R.id.rl_groupdetails);
			holder.avastar = (ImageView) v.findViewById(R.id.avastar);
			holder.childUserName = (TextView) v.findViewById(R.id.child_user_name);
			holder.childDetail = (TextView) v.findViewById(R.id.child_detail);
			holder.departDivide = v.findViewById(R.id.child_group_divide);
			holder.departBelowDivide = v.findViewById(R.id.child_group_belowdivide);
			holder.contactCheck = (CheckBox)v.findViewById(R.id.lvitem_cb);
			v.setTag(holder);
		}else{
			v = convertView;
			holder =  (DepartViewHolder) v.getTag();
		}
		// The top divider is hidden on the first department only, and department rows never show
		// the lower divider.
		if (childPosition == 0) {
			holder.departDivide.setVisibility(View.INVISIBLE);
		}else{
			holder.departDivide.setVisibility(View.VISIBLE);
		}
		holder.departBelowDivide.setVisibility(View.INVISIBLE);
		final Map<String, String> mapDepart = listGroup.get(childPosition);
		holder.avastar.setImageResource(R.drawable.head_department);
		String deptName = MapUtil.getString(mapDepart, "name");
		holder.childUserName.setText(deptName);
		// Members are queried from ContactsDB on every bind. CreateGroupChatActivity.isFromWebView
		// picks which query runs.
		final List<Map<String, String>> contactList = getGroupContact(MapUtil.getString(mapDepart, "deptId"));
		int childrenCount = MapUtil.getInt(mapDepart, "children_count");
		int contactCount = contactList.size();
		// A department with no sub-departments shows only its member count through team_count.
		// Otherwise part_count gets both values; for example, children_count 3 with 12 members
		// passes (3, 12).
		if(childrenCount ==0){
			String contactTip = mContext.getResources().getString(R.string.team_count, contactCount);
			holder.childDetail.setText(contactTip);
		}else {
			String contactTip = mContext.getResources().getString(R.string.part_count, childrenCount, contactCount);
			holder.childDetail.setText(contactTip);
		}
		holder.childDetail.setVisibility(View.VISIBLE);
		// The listener is replaced on every bind, so a recycled row always opens the department it
		// currently shows.
		holder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.startActivity(mContext, SelectGroupDetailActivity.class, listGroup.get(childPosition), true);
			}
		});
		// Full means every member is in the selection, half means some are, and empty covers the
		// rest, including a department with no members.
		if (selectState(contactList).equals(CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue())) {
			holder.contactCheck.setBackgroundResource(R.drawable.checkbox_select_add);
		}else if (selectState(contactList).equals(CreateGroupChatActivity.DepartSelectState.HARF_SELECT.getValue())) {
			holder.contactCheck.setBackgroundResource(R.drawable.checkbox_half_select);
		}else {
			holder.contactCheck.setBackgroundResource(R.drawable.checkbox_unselected);
		}
		holder.contactCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//部门选择框事件
				// A fully selected department is cleared on tap, and a half or unselected one gets
				// all its members added. The activity then refreshes, and notifyDataSetChanged
				// redraws the boxes from the new selection.
				if (selectState(contactList).equals(CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue())) {
					((SelectGroupDetailActivity)mContext).selectRemoveAll(contactList);
				}else {
					((SelectGroupDetailActivity)mContext).selectAddAll(contactList);
				}
				((SelectGroupDetailActivity)mContext).refreshContact();
				notifyDataSetChanged();
			}
		});
		return v;
	}
	/**
	 * 部门下员工
	 * @param deptId String
	 * @return List<Map<String, String>>
	 */
	private List<Map<String, String>> getGroupContact(String deptId) {
		// The new empty list is always replaced by one of the two query results, so the method
		// returns what ContactsDB gives.
		List<Map<String, String>> childrenList = ObjectFactory.newArrayList();
		if (CreateGroupChatActivity.isFromWebView) {//来自工作台时
			childrenList = ContactsDB.getInstance(mContext).selectAllGroupContactById(deptId);
		}else {//来自联系人
			childrenList = ContactsDB.getInstance(mContext).selectAllGroupContactNotNullById(deptId);
		}
		return childrenList;
	}
	/**
	 * 选择状态
	 * @param contactlList
	 * @return 已全选、部分选择或都没选对应的状态值
	 */
	private String selectState(List<Map<String, String>> contactlList){
		if (contactlList.isEmpty()||contactlList.size()==0) {
			return CreateGroupChatActivity.DepartSelectState.NOT_SELECT.getValue();
		}
		// List.contains compares maps by their entries, so a map with the same entries counts as
		// the same contact. containsAll gives the full state. Otherwise one selected member is
		// enough for HARF_SELECT, and none leaves NOT_SELECT.
		if(CreateGroupChatActivity.selectContactList.containsAll(contactlList)){
			return CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue();
		}else{
			for(Map<String, String> map:contactlList){
				if (CreateGroupChatActivity.selectContactList.contains(map)) {
					return CreateGroupChatActivity.DepartSelectState.HARF_SELECT.getValue();
				}
			}
		}
		return CreateGroupChatActivity.DepartSelectState.NOT_SELECT.getValue();
	}
	/**
	 * 获取人员样式
	 * 
	 * @param childPosition
	 * @param convertView
	 * @return
	 */
	private View getContactsView(final int childPosition, View convertView) {
		View v;
		DepartViewHolder holder;
		if (convertView == null) {
			holder = new DepartViewHolder();
			v = mInflater.inflate(R.layout.a_select_group_details, null);
			holder.groupDetailLayout = (RelativeLayout) v.findViewById(R.id.rl_groupdetails);
			holder.avastar = (ImageView) v.findViewById(R.id.avastar);
			holder.childUserName = (TextView) v.findViewById(R.id.child_user_name);
			holder.childDetail = (TextView) v.findViewById(R.id.child_detail);
			holder.departDivide = v.findViewById(R.id.child_group_divide);
			holder.departBelowDivide = v.findViewById(R.id.child_group_belowdivide);
			holder.contactCheck = (CheckBox)v.findViewById(R.id.lvitem_cb);
			v.setTag(holder);
		}else{
			v = convertView;
			holder =  (DepartViewHolder) v.getTag();
		}
		// Only the last contact shows the lower divider and only the first hides the upper one. A
		// group of one contact shows the lower divider and hides the upper.
		if (childPosition != listContacts.size()-1) {
			holder.departBelowDivide.setVisibility(View.INVISIBLE);
		}else{
			holder.departBelowDivide.setVisibility(View.VISIBLE);
		}
		if (childPosition == 0) {
			holder.departDivide.setVisibility(View.INVISIBLE);
		}else{
			holder.departDivide.setVisibility(View.VISIBLE);
		}
		// The avatar is cleared first, so a recycled row starts without the image it held before.
		holder.avastar.setImageResource(android.R.color.transparent);
		final Map<String, String> childContactMap = listContacts.get(childPosition);
		avastarManager.setPersonAvastar(holder.avastar, childContactMap);
		String childUserName_ = MapUtil.getString(childContactMap, "name");
		holder.childUserName.setText(childUserName_);
		holder.childDetail.setVisibility(View.GONE);// 在选择人员的界面中，没有第二状态行
		holder.contactCheck.setVisibility(View.VISIBLE);// 在选择人员的界面中,选择框为显示
		holder.contactCheck.setChecked(CreateGroupChatActivity.selectContactList.contains(childContactMap));
		holder.contactCheck.setBackgroundResource(R.drawable.contacts_add_sel);
		// Contacts in cannotSelectContactList get the fixed checkbox_is_selected background and
		// keep the checked state set above. The others follow their membership in
		// selectContactList.
		final boolean cannotSelect = CreateGroupChatActivity.cannotSelectContactList.contains(childContactMap);
		final boolean selected = CreateGroupChatActivity.selectContactList.contains(childContactMap);
		if (cannotSelect) {// 选择框样式
			holder.contactCheck.setBackgroundResource(R.drawable.checkbox_is_selected);
		} else {
			holder.contactCheck.setChecked(selected);
		}
		// This is the same view as holder.contactCheck, captured as a final local so the row
		// listener can toggle it.
		final CheckBox checkedTextView = (CheckBox) v.findViewById(R.id.lvitem_cb);
		// A department row's box listener is dropped, so a tap on the box reaches the row below.
		holder.contactCheck.setOnClickListener(null);
		// With the box not clickable, the row listener below is the only path that changes a
		// contact's selection.
		holder.contactCheck.setClickable(false);
		holder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A locked contact ignores the tap. For any other contact the box is toggled
				// first, and its new state decides whether the activity adds or removes the
				// contact. Unlike the department box, no notifyDataSetChanged runs here.
				if (cannotSelect) {
					return;
				} else {
					checkedTextView.toggle();
				}
				if (checkedTextView.isChecked()) {
					((SelectGroupDetailActivity) mContext).selectAdd(childContactMap);
				} else {
					((SelectGroupDetailActivity) mContext).selectRemove(childContactMap);
				}
			}
		});
		return v;
	}
	
	
	/**
	 * Holds the group title and the layout that getGroupView hides for an empty group.
	 */
	static class GroupViewHolder {
		RelativeLayout layoutChildname;
		TextView groupName;
	}
	
	/**
	 * Used by both department and contact rows, since both inflate a_select_group_details.
	 */
	static class DepartViewHolder {
		ImageView avastar;// 头像
		TextView childUserName;// 名字或部门名
		TextView childDetail;// 部门描述
		View departDivide;// 上分割线
		View departBelowDivide;// 下分割线
		CheckBox contactCheck;// 选择框
		RelativeLayout groupDetailLayout;// 条目布局
	}
	
	
}
