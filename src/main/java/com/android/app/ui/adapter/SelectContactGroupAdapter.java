/*
 * Lists departments in the group-chat creation screen, each row with a department icon, its name
 * and a three-state checkbox showing how many of its contacts are already picked. The context must
 * be a CreateGroupChatActivity. Department contacts come from its groupContactList keyed by
 * "deptId", and picked contacts from its static selectContactList. Checkbox taps call its
 * selectAddAll, selectRemoveAll and refreshCount. Tapping elsewhere on the row opens
 * SelectGroupDetailActivity with the department's map.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.CreateGroupChatActivity.DepartSelectState;
import com.android.app.ui.activity.SelectGroupDetailActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * 操作联系人adapter
 */
public class SelectContactGroupAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, String>> groupList;
	

	public SelectContactGroupAdapter(Context context,
			List<Map<String, String>> list) {
		this.mContext = context;
		this.groupList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still expect a position below this
		// count.
		int count = groupList == null ? 0 : groupList.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only replaces the list reference; rows change once the list redraws, for example after
	 * notifyDataSetChanged.
	 */
	public void setContactData(List<Map<String, String>> data) {
		this.groupList = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup view) {
		MyLog.d("QQQ==position:"+position+"  "+new Date(System.currentTimeMillis()));
		
		
	 		ViewHolder viewHolder = null;
			// Rows are recycled: a view is inflated and its children cached in the tag only when
			// none is passed in; later calls read the holder back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.a_create_chat, null);
				viewHolder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.rl_main_cons);
				viewHolder.groupAvastar = (ImageView) convertView.findViewById(R.id.contact_avastar);
				viewHolder.groupName = (TextView) convertView.findViewById(R.id.account_name);
				viewHolder.header = (LinearLayout) convertView.findViewById(R.id.section);
				viewHolder.contactDivide = convertView
						.findViewById(R.id.contact_divide);
				viewHolder.contactDivideBottom = convertView
						.findViewById(R.id.contact_divide_bottom);
				viewHolder.contactCheck = (CheckBox) convertView
						.findViewById(R.id.lvitem_cb);
				convertView.setTag(viewHolder);
			}  else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Both dividers are set on every call because a recycled row may have been the last
			// one before; only the last position gets the bottom divider.
			if(position == groupList.size()-1){
				viewHolder.contactDivideBottom.setVisibility(View.VISIBLE);
				viewHolder.contactDivide.setVisibility(View.GONE);
			}else{
				viewHolder.contactDivideBottom.setVisibility(View.GONE);
				viewHolder.contactDivide.setVisibility(View.VISIBLE);
			}
			
			viewHolder.contactCheck.setVisibility(View.VISIBLE);
			viewHolder.header.setVisibility(View.GONE);
			
			final Map groupMap = groupList.get(position);
			viewHolder.groupAvastar.setImageResource(R.drawable.head_department);
			
			viewHolder.groupName.setText(MapUtil.getString(groupMap, "name"));
			
			// Contacts are fetched on every bind, so the checkbox reflects the selection at the
			// moment the row is drawn.
			final List<Map<String,String>> contactList = getGroupContact(MapUtil.getString(groupMap, "deptId"));
			
			String selectStateString = selectState(contactList);
			if(selectStateString.equals(CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue())){
				viewHolder.contactCheck
				.setBackgroundResource(R.drawable.checkbox_select_add);
			}else if(selectStateString.equals(CreateGroupChatActivity.DepartSelectState.HARF_SELECT.getValue())){
				viewHolder.contactCheck
				.setBackgroundResource(R.drawable.checkbox_half_select);
			} else{
				viewHolder.contactCheck
				.setBackgroundResource(R.drawable.checkbox_unselected);
			}
			
			final View checkView = viewHolder.contactCheck;
			
			viewHolder.contactCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A department with no contacts has nothing to toggle, so the tap does
					// nothing.
					if(contactList.size()== 0){
						return;
					}
					
					// The state is worked out again at tap time, because the selection may have
					// changed since the row was bound. A fully picked department is emptied, and a
					// half-picked or unpicked one is filled, so two taps on a half-picked one end
					// with none picked.
					String selectStateString = selectState(contactList);
					if(selectStateString.equals(CreateGroupChatActivity.DepartSelectState.COMPLETE_SELECT.getValue())){
						((CreateGroupChatActivity)mContext).selectRemoveAll(contactList);
						checkView.setBackgroundResource(R.drawable.checkbox_unselected);
					}else {
						((CreateGroupChatActivity)mContext).selectAddAll(contactList);
						checkView.setBackgroundResource(R.drawable.checkbox_select_add);
					}
					((CreateGroupChatActivity)mContext).refreshCount();
					
				}
			});
			
			viewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtil.startActivity(mContext, SelectGroupDetailActivity.class, groupMap);
				}
			});
			
			MyLog.d("QQQ==position:"+position+"  "+new Date(System.currentTimeMillis()));
			
		return convertView;
	}

	/**
	 * Reads the department's contacts from the host activity's groupContactList by deptId, so it
	 * throws a ClassCastException if the context is any other class.
	 */
	private List<Map<String,String>> getGroupContact(String deptId){
		
		List<Map<String,String>> mlist = ObjectFactory.newArrayList();
					
		mlist = MapUtil.getList(((CreateGroupChatActivity)mContext).groupContactList,deptId);
		MyLog.d("ZZZ==succeed");	
		return mlist;
	}
	
	static class ViewHolder {
		 
		RelativeLayout groupLayout;
		ImageView groupAvastar;
		TextView groupName;
		LinearLayout header;
		View contactDivide;
		View contactDivideBottom;
		CheckBox contactCheck;
	}
	
	/**
	 * Compares by List.contains, so a member counts as picked only when an equal map, with all
	 * entries matching, is in selectContactList. With 3 members and 2 picked it returns
	 * HARF_SELECT, with 3 of 3 COMPLETE_SELECT, and with 0 of 3 or an empty list NOT_SELECT.
	 */
	private String selectState(List<Map<String,String>> orgMembers){
		if(orgMembers.isEmpty() || orgMembers.size() == 0){
			return DepartSelectState.NOT_SELECT.getValue();
		} else {
			if(CreateGroupChatActivity.selectContactList.containsAll(orgMembers)){
				return DepartSelectState.COMPLETE_SELECT.getValue();
			}
		
			for(Map<String,String> orgMap:orgMembers){
				if(CreateGroupChatActivity.selectContactList.contains(orgMap)){
					return DepartSelectState.HARF_SELECT.getValue();
				}
				
			}
		
		return DepartSelectState.NOT_SELECT.getValue();
		}
	}
	
	private boolean containsMember(List<Map<String, String>> searchList, Map<String, String> searchMember) {
		for (Map<String, String> itemMember : searchList) {
			//对比是否相等根据不同页面可进行变化
			if (itemMember.get("memberId").equals(searchMember.get("memberId"))) {
				return true;
			}
		}
		return false;
	}
	
	private boolean containsMembers(List<Map<String, String>> searchList, List<Map<String, String>> searchMembers) {
		for (Map<String, String> member : searchMembers) {
			if (!containsMember(searchList, member)) {
				return false;
			}
		}
		return true;
	}
}
