/*
 * Feeds a two-level expandable list whose group titles come from a string array and whose children
 * come from two separate lists. Group 0 shows departments from listGroup, group 1 shows people
 * from listContacts, and any other group has no children, so the array's first two titles label
 * those lists in that order. getChildView routes by group index to one of two builders that share
 * one row layout and holder type. Each builder inflates or reuses a row, sets dividers, avatar and
 * name, and attaches a click that opens a detail screen. Headers of groups with no children are
 * hidden.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.GroupDetailActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class DepartmentTypeAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private String[] generalsTypes;// 大标签名称
	private List<Map<String, String>> listGroup;// 展开列表
	private List<Map<String, String>> listContacts;// 展开列表
	private LayoutInflater mInflater;

	private AvastarManager avastarManager;

	public DepartmentTypeAdapter(Context context, String[] strs,
			List<Map<String, String>> listGroup,
			List<Map<String, String>> listContacts) {
		this.mContext = context;
		this.generalsTypes = strs;
		this.listGroup = listGroup;
		this.listContacts = listContacts;
		mInflater = LayoutInflater.from(mContext);
		avastarManager = new AvastarManager();
	}

	@Override
	public int getGroupCount() {
		return generalsTypes == null ? 0 : generalsTypes.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list counts as zero children. getChild and the view builders index the lists
		// directly, so they are reached only for groups whose count here is positive.
		if (groupPosition == 0) {
			return listGroup != null ? listGroup.size() : 0;
		} else if (groupPosition == 1) {
			return listContacts != null ? listContacts.size() : 0;
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return generalsTypes[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// For a group other than 0 or 1 the result is the boxed Integer 0, not null.
		Object obj = 0;
		if (groupPosition == 0) {
			obj = listGroup.get(childPosition);
		} else if (groupPosition == 1) {
			obj = listContacts.get(childPosition);
		}
		return obj;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			holder = new GroupViewHolder();
			view = mInflater.inflate(R.layout.a_group_child, null);
			holder.groupName = (TextView) view.findViewById(R.id.showchildname);
			holder.layoutChildname = (RelativeLayout) view
					.findViewById(R.id.layout_childname);
			view.setTag(holder);
		} else {
			holder = (GroupViewHolder) view.getTag();
		}
		// An empty group's inner layout is set GONE so it shows no title. It is set VISIBLE
		// otherwise because a recycled header may still carry the hidden state.
		if (getChildrenCount(groupPosition) == 0) {
			holder.layoutChildname.setVisibility(View.GONE);
		} else {
			holder.layoutChildname.setVisibility(View.VISIBLE);
		}
		holder.groupName.setText(generalsTypes[groupPosition]);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		// Any group other than 0 goes to the contacts builder; getChildrenCount leaves other
		// groups empty, so in practice that is group 1.
		if (groupPosition == 0) {
			view = getDepartView(childPosition, convertView);
		} else {
			view = getContactsView(childPosition, convertView);
		}
		return view;
	}

	static class GroupViewHolder {
		TextView groupName;
		RelativeLayout layoutChildname;
	}

	static class DepartViewHolder {
		RelativeLayout groupDetailLayout;
		ImageView avastar;
		TextView childUserName;
		TextView childDetail;
		View departDivide;
		View departBelowDivide;
	}

	// 子项内容
	private View getDepartView(final int childPosition, View view) {
		DepartViewHolder holder = null;
		View v = view;
		// Department rows never show the bottom divider, and the top divider is hidden only on the
		// first child, so dividers sit between rows.
		if (v == null) {
			holder = new DepartViewHolder();
			v = mInflater.inflate(R.layout.a_group_details, null);
			holder.groupDetailLayout = (RelativeLayout) v
					.findViewById(R.id.rl_groupdetails);
			holder.avastar = (ImageView) v.findViewById(R.id.avastar);
			holder.childUserName = (TextView) v
					.findViewById(R.id.child_user_name);
			holder.childDetail = (TextView) v.findViewById(R.id.child_detail);
			holder.departDivide = v.findViewById(R.id.child_group_divide);
			holder.departBelowDivide = v
					.findViewById(R.id.child_group_belowdivide);
			v.setTag(holder);
		} else {
			// Both builders use DepartViewHolder on the same layout, so a view recycled from
			// either kind of child carries the holder this cast expects.
			holder = (DepartViewHolder) v.getTag();
		}

		if (childPosition == 0) {
			holder.departDivide.setVisibility(View.INVISIBLE);
		} else {
			holder.departDivide.setVisibility(View.VISIBLE);
		}
		holder.departBelowDivide.setVisibility(View.INVISIBLE);
		Map<String, String> map = listGroup.get(childPosition);
		holder.avastar.setImageResource(R.drawable.head_department);
		String name = MapUtil.getString(map, "name");
		holder.childUserName.setText(name);

		int childCount = MapUtil.getInt(map, "children_count");
		int userCount = MapUtil.getInt(map, "user_count");
		// With no sub-departments, team_count is formatted with the user count alone. Otherwise
		// part_count gets the child count and then the user count: 3 sub-departments and 40 users
		// fill it with 3 and 40.
		if (childCount == 0) {
			String strTeamCount = mContext.getResources().getString(
					R.string.team_count, userCount);
			holder.childDetail.setText(strTeamCount);
		} else {
			String strTeamCount = mContext.getResources().getString(
					R.string.part_count, childCount, userCount);
			holder.childDetail.setText(strTeamCount);
		}
		// Made visible here because the contacts builder hides this view on the same kind of
		// recyclable row.
		holder.childDetail.setVisibility(View.VISIBLE);
		holder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The click reads the list again at the captured position, so it opens whatever
				// listGroup holds at that index when tapped.
				Map<String, String> map = listGroup.get(childPosition);
				IntentUtil
						.startActivity(mContext, GroupDetailActivity.class, map, true);
			}
		});
		return v;
	}

	private View getContactsView(final int childPosition, View view) {
		DepartViewHolder holder = null;
		View v = view;
		if (v == null) {
			holder = new DepartViewHolder();
			v = mInflater.inflate(R.layout.a_group_details, null);
			holder.groupDetailLayout = (RelativeLayout) v
					.findViewById(R.id.rl_groupdetails);
			holder.avastar = (ImageView) v.findViewById(R.id.avastar);
			holder.childUserName = (TextView) v
					.findViewById(R.id.child_user_name);
			holder.childDetail = (TextView) v.findViewById(R.id.child_detail);
			holder.departDivide = v.findViewById(R.id.child_group_divide);
			holder.departBelowDivide = v
					.findViewById(R.id.child_group_belowdivide);
			v.setTag(holder);
		} else {
			holder = (DepartViewHolder) v.getTag();
		}
		// Only the last contact shows the bottom divider: with five contacts, position 4 shows it
		// and positions 0 to 3 hide it.
		if (childPosition != listContacts.size() - 1) {
			holder.departBelowDivide.setVisibility(View.INVISIBLE);
		} else {
			holder.departBelowDivide.setVisibility(View.VISIBLE);
		}
		if (childPosition == 0) {
			holder.departDivide.setVisibility(View.INVISIBLE);
		} else {
			holder.departDivide.setVisibility(View.VISIBLE);
		}
		// Resetting to transparent first drops the image a recycled row carried from another child
		// before setPersonAvastar is called.
		holder.avastar.setImageResource(android.R.color.transparent);
		Map<String, String> map = listContacts.get(childPosition);
		avastarManager.setPersonAvastar(holder.avastar, map);
		String name = MapUtil.getString(map, "name");
		holder.childUserName.setText(name);
		holder.childDetail.setVisibility(View.GONE);
		holder.groupDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Map<String, String> map = listContacts.get(childPosition);
				// Writes "enterdetail" into the list's own map before passing it on, so the key
				// stays on that contact afterwards.
				map.put("enterdetail", "contact");
				IntentUtil.startActivity(mContext,
						ContactDetailActivity.class, map);
			}
		});
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
