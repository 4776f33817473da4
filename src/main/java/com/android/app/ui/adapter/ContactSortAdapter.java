/*
 * Feeds an alphabetical company contact list that has a fixed first row. The constructor and
 * setContactData insert a placeholder map with pinyin "*" at index 0. Position 0 is drawn from its
 * own layout, showing the company and department names from the static
 * ContactsFragment.deptMapFirst, and every later position is a contact row. A contact row shows a
 * section header whenever its pinyin initial differs from the row above, and starred contacts
 * ("*") get their own header. getSections and getPositionForSection expose the 27-entry "*A..Z"
 * index for letter-based scrolling.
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

import com.android.app.db.MyDataBase;
import com.android.app.manager.AvastarManager;
import com.android.app.ui.fragment.ContactsFragment;
import com.android.custom.util.StringMatcher;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class ContactSortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Once the constructor or setContactData has run, index 0 holds the placeholder and contacts
	 * start at 1.
	 */
	private List<Map<String, String>> stringArrayResults;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * One listener serves all three clickable areas of the first row; its onClick receives the
	 * tapped view, which is how they are told apart.
	 */
	private View.OnClickListener myListener;
	private AvastarManager avastarManager;
	
	// 列表中只有2 种值，联系人
	private static final int VALUE_contact = 1;
	/**
	 * View type values must lie in 0..getViewTypeCount()-1, so the first row uses 0 and contacts
	 * use 1.
	 */
	private static final int VALUE_contact_FIRST = 0;
	/**
	 * Section index i is mSections.charAt(i): 0 is "*", 1 is "A", 26 is "Z".
	 */
	private String mSections = "*ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	public ContactSortAdapter(
			Context context, 
			List<Map<String, String>> stringArrayResults,
			View.OnClickListener myListener) {
		
		// The placeholder carries only pinyin "*", so position 0 is never read as a contact.
		Map<String, String> firstItem = ObjectFactory.newHashMap();
		firstItem.put("pinyin", "*");
		this.context = context;
		this.stringArrayResults = stringArrayResults;
		this.myListener = myListener;
		// Inserts into the caller's own list, so that list must be mutable, and the caller sees it
		// grow by one.
		this.stringArrayResults.add(0, firstItem);
		this.mInflater = LayoutInflater.from(this.context);
		avastarManager = new AvastarManager();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Tries the requested letter first, then each earlier letter in turn, and at i == 0
		// returns row 0. For example, sectionIndex 3 ("C") with no row that StringMatcher accepts
		// for "C" tries "B", then "A", then returns 0.
		for (int i = sectionIndex; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					return j;
				} else {
					String pinyin = MapUtil.getString(stringArrayResults.get(j), "pinyin");
					// The first scanned row with an empty pinyin ends the search at that row,
					// whatever letter was asked for.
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
		// Returns 27 one-character strings in mSections order.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	/**
	 * Like the constructor, this adds a fresh placeholder at index 0, so the list passed here
	 * should hold only contacts. It does not call notifyDataSetChanged.
	 */
	public void setContactData(List<Map<String, String>> list) {
		this.stringArrayResults = list;
		Map<String, String> firstItem = ObjectFactory.newHashMap();
		firstItem.put("pinyin", "*");
		this.stringArrayResults.add(0, firstItem);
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
	public int getViewTypeCount() {
		// With two types the list view recycles first-row views and contact views separately, so a
		// convertView always carries the holder class that matches its type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return VALUE_contact_FIRST;
		else
			return VALUE_contact;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The type decides both which layout is inflated and which holder class is read back from
		// a recycled view's tag.
		final int Type = getItemViewType(position);
		ViewHolder holder = null;
		ViewHolderFirst holderFirst = null;
		if (convertView == null) {
			if (Type == VALUE_contact_FIRST) {
				holderFirst = new ViewHolderFirst();
				convertView = mInflater.inflate(
						R.layout.a_contacts_sort_first, parent, false);
				holderFirst.groupClickLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_click_layout);
				holderFirst.myDept = (RelativeLayout) convertView
						.findViewById(R.id.my_dept);
				// 本地通信录
				holderFirst.localContactLayout = (RelativeLayout) convertView
						.findViewById(R.id.local_contact_click);
				// 企业名称
				holderFirst.corpText = (TextView) convertView
						.findViewById(R.id.corp);
				// 部门名称
				holderFirst.myDeptText = (TextView) convertView
						.findViewById(R.id.my_dept_text);
				
				convertView.setTag(holderFirst);
			} else if (Type == VALUE_contact) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.a_contacts_sort,
						parent, false);
				holder.layoutContact = (RelativeLayout) convertView
						.findViewById(R.id.layout_contact);
				holder.header = (LinearLayout) convertView
						.findViewById(R.id.section);
				holder.contactAvastar = (ImageView) convertView
						.findViewById(R.id.contact_avastar);
				holder.imageBirth = (ImageView) convertView.findViewById(R.id.image_birth);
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
			}

		} else {
			if (Type == VALUE_contact_FIRST) {
				holderFirst = (ViewHolderFirst) convertView.getTag();
			} else if (Type == VALUE_contact) {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		//公司名称与当前部门名称
		if (position == 0) {
			// deptMapFirst is static state in ContactsFragment and is read again each time row 0
			// is bound.
			String corpFullName = MapUtil.getString(ContactsFragment.deptMapFirst, "fullName");
			String corpmyDept = MapUtil.getString(ContactsFragment.deptMapFirst, "name");
			// An empty name leaves the layout's existing text in place.
			if(!"".equals(corpFullName)){
				holderFirst.corpText.setText(corpFullName);
			}
			if(!"".equals(corpmyDept)){
				holderFirst.myDeptText.setText(corpmyDept);
			}
			holderFirst.groupClickLayout.setOnClickListener(myListener);
			holderFirst.myDept.setOnClickListener(myListener);
			holderFirst.localContactLayout.setOnClickListener(myListener);
		}

		// Contact rows first reset the checkbox, the last-info layout and the default avatar, so a
		// recycled row does not keep the previous contact's state.
		if (position > 0) {
			holder.layoutContact.setVisibility(View.VISIBLE);
			holder.layoutLastInfo.setVisibility(View.GONE);
			holder.lvitem_cb.setVisibility(View.INVISIBLE);
			holder.contactAvastar.setImageResource(R.drawable.head_human);
			String pinyin = MapUtil.getString(stringArrayResults.get(position), "pinyin");
			// Starred contacts have a pinyin of exactly "*". Position 1 is the first contact, so
			// it always opens the starred section. A later starred row shows the header only when
			// the row above does not start with '*'.
			if ("*".equals(pinyin)) {
				if (position == 1) {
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
				// This is the upper-cased initial; an empty pinyin gives char 0.
				char sectionName = pinyin.length() > 0 ? pinyin.toUpperCase().charAt(0) : 0;
				if (position == 0) {
					setSection(holder.header, sectionName);
				} else {
					// Example: for rows "li", "liu", "ma", the "liu" row shares 'L' with the row
					// above, so its header hides and the divider shows, while "ma" differs and
					// gets an 'M' header. The first contact at position 1 is compared with the
					// placeholder's '*', so a first contact that is not starred always gets a
					// header.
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
			// Runs after head_human was set, so that default remains whenever the manager does not
			// replace it.
			avastarManager.setPersonAvastar(holder.contactAvastar, map);
			// memberId is checked against the local database on every bind to decide whether the
			// birthday icon shows.
			String memberId = MapUtil.getString(map, "memberId");
			//生日
			if(MyDataBase.getInstance(context).isBirthDay(memberId)){
				holder.imageBirth.setVisibility(View.VISIBLE);
			}else{
				holder.imageBirth.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Holder for the single first-row layout.
	 */
	static class ViewHolderFirst {
		RelativeLayout myDept;
		RelativeLayout groupClickLayout;
		RelativeLayout localContactLayout;
		TextView corpText;// 企业名称
		TextView myDeptText;// 部门名称

	}

	static class ViewHolder {
		LinearLayout header;
		ImageView contactAvastar;// 头像
		ImageView imageBirth;//生日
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
