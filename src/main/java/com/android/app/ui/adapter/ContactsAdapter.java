/*
 * Binds a list of contact maps to the at-contact row layout, showing each name and an avatar
 * chosen by AvastarManager.setAtPersonAvastar. Before that call, getView fills a missing "icon"
 * key from "avatar". This writes into the list's own map, so the value stays for later binds. It
 * also picks the inner or bottom divider depending on whether the row is last.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class ContactsAdapter extends BaseAdapter {
	/**
	 * Held by reference, so maps changed in getView are the caller's own maps.
	 */
	private List<Map<String, String>> groupContactsList;
	private LayoutInflater mInflater;
	private Context context;
	private AvastarManager avastarManager;
	
	public ContactsAdapter(
			Context context, 
			List<Map<String, String>> list) {
		this.context = context;
		this.groupContactsList = list;
		this.mInflater = LayoutInflater.from(this.context);
		this.avastarManager = new AvastarManager();
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged.
	 */
	public void setContactData(List<Map<String, String>> list) {
		this.groupContactsList = list;
	}
	
	@Override
	public int getCount() {
		return groupContactsList != null ? groupContactsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groupContactsList != null ? groupContactsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is cached in the view's tag, so a recycled row skips the findViewById
		// lookups.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_at_contact, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.contact_avastar);
			holder.contactName = (TextView) convertView.findViewById(R.id.account_name);
			holder.contactTel = (TextView) convertView.findViewById(R.id.account_tel);
			holder.contactDivide = convertView.findViewById(R.id.contact_divide);// 分割线
			holder.contactBottomDivide = convertView.findViewById(R.id.contact_bottom_divide);// 最下面的分割线
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> contactMap = groupContactsList.get(position);
		String name = MapUtil.getString(contactMap, "name");
		holder.contactName.setText(name);
		MapUtil.getString(contactMap, "mobile");
		// Logs the whole map on every bind.
		MyLog.d("WWW==contactMap"+contactMap);
		// Added only when the key is absent, so an existing "icon", even an empty one, is kept as
		// is.
		if(!contactMap.containsKey("icon")){
			contactMap.put("icon", MapUtil.getString(contactMap, "avatar"));
		}
		avastarManager.setAtPersonAvastar(holder.headImage, contactMap);

		// Only the last row (for example position 2 of 3) shows the bottom divider, and every
		// other row shows the inner one. Both are set on every bind because recycled views keep
		// their old state.
		if (position == groupContactsList.size() - 1) {
			holder.contactDivide.setVisibility(View.GONE);
			holder.contactBottomDivide.setVisibility(View.VISIBLE);
		}else{
			holder.contactDivide.setVisibility(View.VISIBLE);
			holder.contactBottomDivide.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView headImage;//头像
		TextView contactName;//姓名
		TextView contactTel;//手机号
		View contactDivide;
		View contactBottomDivide;
	}
}
