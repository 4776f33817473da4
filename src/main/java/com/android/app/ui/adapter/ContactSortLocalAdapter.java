/*
 * Feeds a sorted local address-book list, drawing every position as a contact row with an
 * initial-letter section header. Unlike the company list, no placeholder row is inserted, so
 * position 0 is the first contact and the header logic handles it directly. Each row compares its
 * pinyin initial with the previous row's to decide whether to show a header. getSections and
 * getPositionForSection map the 27-entry "*A..Z" index to list positions.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.custom.util.StringMatcher;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

/**
 * 本地通讯录排序
 */
public class ContactSortLocalAdapter extends BaseAdapter implements SectionIndexer {
	
	/**
	 * Held by reference; setContactData replaces it without adding any rows.
	 */
	private List<Map<String, String>> stringArrayResults;
	private AvastarManager avastarManager;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Section index i is mSections.charAt(i): 0 is "*", 1 is "A", 26 is "Z".
	 */
	private String mSections = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	public ContactSortLocalAdapter(
			Context context, 
			List<Map<String, String>> stringArrayResults) {
		this.context = context;
		this.stringArrayResults = stringArrayResults;
		this.mInflater = LayoutInflater.from(this.context);
		this.avastarManager = new AvastarManager();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Walks from the requested letter back toward "*" and at i == 0 returns row 0. For
		// example, asking for "D" (3) when no row matches tries "C", "B", "A", then returns 0.
		// There is no placeholder, so a match is always a real contact.
		for (int i = sectionIndex; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					return j;
				} else {
					String pinyin = MapUtil.getString(stringArrayResults.get(j), "pinyin");
					// The first scanned row with an empty pinyin is returned at once, whatever
					// letter was asked for.
					if(null == pinyin || "".equals(pinyin)){
						return j;
					}
					if (StringMatcher.match(
							String.valueOf(pinyin.toUpperCase().charAt(0)),
							String.valueOf(mSections.charAt(i)))) {
						return j;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	public void setContactData(List<Map<String, String>> list) {
		// Does not call notifyDataSetChanged.
		this.stringArrayResults = list;
	}

	@Override
	public int getCount() {
		return stringArrayResults != null ? stringArrayResults.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return stringArrayResults != null ? stringArrayResults.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {				
		ViewHolder holder = null;
		// There is only one row type, so any recycled view carries this ViewHolder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_contacts_sort,
					parent, false);
			holder.layoutContact = (RelativeLayout) convertView
					.findViewById(R.id.layout_contact);
			holder.header = (LinearLayout) convertView
					.findViewById(R.id.section);
			holder.contactAvastar = (ImageView) convertView
					.findViewById(R.id.contact_avastar);
			holder.uninstallIcon = (ImageView) convertView
					.findViewById(R.id.uninstall_icon);
			holder.account_name = (TextView) convertView
					.findViewById(R.id.account_name);
			holder.account_tel = (TextView) convertView
					.findViewById(R.id.account_tel);
			holder.lvitem_cb = (CheckBox)convertView.findViewById(R.id.lvitem_cb);
			holder.layoutLastInfo = (LinearLayout) convertView
					.findViewById(R.id.layout_last_info);
			holder.tvContactsCount = (TextView) convertView
					.findViewById(R.id.tv_contacts_count);
			holder.contactDivide = convertView.findViewById(R.id.contact_divide);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resets the shared row parts before binding, so a recycled row does not keep the previous
		// contact's state.
		holder.layoutContact.setVisibility(View.VISIBLE);
		holder.layoutLastInfo.setVisibility(View.GONE);
		holder.lvitem_cb.setVisibility(View.INVISIBLE);
		holder.contactAvastar.setImageResource(R.drawable.head_human);
		String pinyin = MapUtil.getString(stringArrayResults.get(position), "pinyin");
		// Pinyin of exactly "*" marks a starred contact. Position 0 always opens the starred
		// section, and later starred rows show the header only when the row above does not start
		// with '*'.
		if ("*".equals(pinyin)) {
			if (position == 0) {
				setSection(holder.header, "* 星标联系人");
			} else {
				String previousPinyin = MapUtil.getString(stringArrayResults.get(position - 1), "pinyin");
				char sectionName = previousPinyin.length() > 0 ? previousPinyin.toUpperCase().charAt(0) : 0;
				if (('*') != sectionName) {
					setSection(holder.header, "* 星标联系人");
				} else {
					holder.header.setVisibility(View.GONE);
					holder.contactDivide.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Example: for ["li", "liu", "ma"], position 0 gets an 'L' header, position 1 hides it
			// and shows the divider, and position 2 gets 'M'. An empty pinyin gives char 0.
			char sectionName = pinyin.length() > 0 ? pinyin.toUpperCase().charAt(0) : 0;
			if (position == 0) {
				setSection(holder.header, sectionName);
			} else {
				String previousPinyin = MapUtil.getString(stringArrayResults.get(position - 1), "pinyin");
				char lastSectionName  = previousPinyin.length() > 0 ? previousPinyin.toUpperCase().charAt(0) : 0;
				if (sectionName != lastSectionName) {
					setSection(holder.header, sectionName);
				} else {
					holder.header.setVisibility(View.GONE);
					holder.contactDivide.setVisibility(View.VISIBLE);
				}
			}
		}
		// Only "0" shows the not-installed icon; any other or absent value hides it.
		String installed = MapUtil.getString(stringArrayResults.get(position), "installed");
		if ("0".equals(installed)) {
			holder.uninstallIcon.setVisibility(View.VISIBLE);
		} else {
			holder.uninstallIcon.setVisibility(View.GONE);
		}
		String mName = MapUtil.getString(stringArrayResults.get(position), "name");
		holder.account_name.setText(mName);
		String mobile = MapUtil.getString(stringArrayResults.get(position), "mobile");
		holder.account_tel.setText(mobile);			
		Map<String, String> map = stringArrayResults.get(position);
		// Replaces the default head_human image set above when the manager supplies one.
		avastarManager.setPersonAvastar(holder.contactAvastar, map);
		return convertView;
	}

	static class ViewHolder {
		LinearLayout header;
		ImageView contactAvastar;// 头像
		ImageView uninstallIcon;// 未安装图标
		TextView account_name; // 姓名
		TextView account_tel; // 电话
		RelativeLayout layoutContact;
		CheckBox lvitem_cb;
		LinearLayout layoutLastInfo;
		TextView tvContactsCount;
		View contactDivide;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		// Always returns 0, so lookups only go from a section to a position.
		return 0;
	}

	/**
	 * Each call replaces the header's children with a new 20sp TextView, so a recycled header
	 * never shows two labels.
	 */
	private void setSection(LinearLayout header, char label) {
		TextView text = new TextView(context);
		header.setVisibility(View.VISIBLE);
		header.removeAllViews();
		text.setTextColor(context.getResources().getColor(R.color.contact_showflag));
		text.setText(String.valueOf(label));
		text.setTextSize(20);
		text.setPadding(25, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(text);
	}

	/**
	 * Same as the char overload but at 18sp, used for the longer starred-section label.
	 */
	private void setSection(LinearLayout header, String label) {
		TextView text = new TextView(context);
		header.setVisibility(View.VISIBLE);
		header.removeAllViews();
		text.setTextColor(context.getResources().getColor(R.color.contact_showflag));
		text.setText(label);
		text.setTextSize(18);
		text.setPadding(25, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(text);
	}
}
