/*
 * Binds a list of group maps to rows of the shared contact row layout, showing each group's "name"
 * beside a fixed department icon. The list is held by reference and swapped whole by
 * setContactData. getCount treats a null list as empty. getView picks which divider to show by
 * comparing the row's position with the current list size.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class ContactGroupAdapter extends BaseAdapter {
	
	/**
	 * Each map must supply "name". The list's last index decides which row shows the bottom
	 * divider.
	 */
	private List<Map<String, String>> groupList;
	private LayoutInflater mInflater;
	
	public ContactGroupAdapter(Context mContext, List<Map<String, String>> list) {
		this.groupList = list;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		if (groupList == null) {
			return 0;
		}
		return groupList.size();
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
	 * Only swaps the reference and does not call notifyDataSetChanged.
	 */
	public void setContactData(List<Map<String, String>> list) {
		this.groupList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is cached in the view's tag, so a recycled row skips the findViewById
		// lookups.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_contacts_sort, null);
			holder.groupAvastar = (ImageView) convertView.findViewById(R.id.contact_avastar);
			holder.groupName = (TextView) convertView.findViewById(R.id.account_name);
			holder.header = (LinearLayout)convertView.findViewById(R.id.section);
			holder.contactDivide = convertView.findViewById(R.id.contact_divide);
			holder.contactDivideBottom = convertView.findViewById(R.id.contact_divide_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the last row shows the bottom divider (for example position 4 of 5), and every
		// other row shows the inner one. Both views are set on every bind because a recycled view
		// keeps whatever the previous row left.
		if(position == groupList.size()-1){
			holder.contactDivideBottom.setVisibility(View.VISIBLE);
			holder.contactDivide.setVisibility(View.GONE);
		}else{
			holder.contactDivideBottom.setVisibility(View.GONE);
			holder.contactDivide.setVisibility(View.VISIBLE);
		}
		
		// The shared layout carries a section header, which group rows never use.
		holder.header.setVisibility(View.GONE);
		Map<String, String> contactMap = groupList.get(position);
		holder.groupAvastar.setImageResource(R.drawable.head_department);
		holder.groupName.setText(MapUtil.getString(contactMap, "name"));
		return convertView;
	}

	static class ViewHolder {
		ImageView groupAvastar;//头像
		TextView groupName;
		LinearLayout header;
		View contactDivide;
		View contactDivideBottom;
	}
}
