/*
 * Shows contacts as checkable rows grouped under letter headers and reports selection changes to
 * the hosting CreateGroupChatActivity. Two lists are kept: the full list, which filtering
 * searches, and the result list, which counts, items and rows read. Both start as the same list.
 * The filter matches a typed key against each contact's "pinyin" and "name" and installs the
 * matches as the new result list. Check state is read from the activity's static selected and
 * cannot-select lists, which must hold maps equal to the ones this adapter holds for contains to
 * find them. The context must be that activity, because clicks cast it.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.custom.util.StringMatcher;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateGroupAdapter extends BaseAdapter implements SectionIndexer,
		Filterable {
	/**
	 * Letters used as fast-scroll sections; index i in getSections is character i of this string.
	 */
	private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Context mContext;
	private List<Map<String, String>> stringArray;
	private List<Map<String, String>> stringArrayResults;
	private LayoutInflater mInflater;
	private AvastarManager avastarManager;

	public CreateGroupAdapter(Context context,
			List<Map<String, String>> stringArray,
			List<Map<String, String>> selectStringArray) {
		this.mContext = context;
		this.stringArray = stringArray;
		this.stringArrayResults = stringArray;
		mInflater = LayoutInflater.from(mContext);
		avastarManager = new AvastarManager();
	}

	@Override
	public int getPositionForSection(int section) {
		// Walks back from the requested letter toward 'A' and returns the first row whose first
		// pinyin letter StringMatcher.match accepts for the letter being tried. A letter with no
		// contacts therefore resolves to the nearest earlier letter that has some. Section 0
		// returns the first row, and a row with empty pinyin is returned at once whatever the
		// letter. Example: for section 2 ("C"), with no C rows and the first B row at position 4,
		// the C pass finds nothing and the B pass returns 4.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					return j;
				}
				String str = MapUtil
						.getString(stringArrayResults.get(j), "pinyin");
				String strLetter = (str == null || "".equals(str)) ? "" : String
						.valueOf(str.toUpperCase().charAt(0));
				String sectionLetter = String.valueOf(mSections.charAt(i));
				if (strLetter == null || "".equals(strLetter)) {
					return j;
				} else if (StringMatcher.match(strLetter, sectionLetter)) {
					return j;
				}
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Builds one single-letter string per character of mSections, 26 in all.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	@Override
	public int getCount() {
		// Counts the filtered results, not the full list.
		return stringArrayResults.size();
	}

	@Override
	public Object getItem(int position) {
		return stringArrayResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_create_chat, parent,
					false);
			holder.layoutContact = (RelativeLayout) convertView
					.findViewById(R.id.layout_contact);
			holder.header = (LinearLayout) convertView
					.findViewById(R.id.section);
			holder.contactAvastar = (ImageView) convertView
					.findViewById(R.id.contact_avastar);
			holder.account_name = (TextView) convertView
					.findViewById(R.id.account_name);
			holder.contactCheck = (CheckBox) convertView
					.findViewById(R.id.lvitem_cb);
			holder.contactDivide=convertView.findViewById(R.id.contact_divide);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Check state is read from the activity's lists on every bind because the row view may be
		// recycled from another contact.
		final Map<String, String> currentUser = stringArrayResults
				.get(position);
		
		holder.layoutContact.setVisibility(View.VISIBLE);
		holder.contactCheck.setVisibility(View.VISIBLE);
		holder.contactCheck.setChecked(CreateGroupChatActivity.selectContactList
				.contains(currentUser));
		holder.contactCheck.setBackgroundResource(R.drawable.contacts_add_sel);
		final boolean cannotSelect = CreateGroupChatActivity.cannotSelectContactList
				.contains(currentUser);
		final boolean contains = CreateGroupChatActivity.selectContactList
				.contains(currentUser);
		// A contact in the cannot-select list gets the selected-look background and its clicks are
		// ignored. Any other contact's box just mirrors membership in the selected list.
		if (cannotSelect) {
			holder.contactCheck
					.setBackgroundResource(R.drawable.checkbox_is_selected);
		} else {
			holder.contactCheck.setChecked(contains);
		}
		final CheckBox checkedTextView = (CheckBox) convertView
				.findViewById(R.id.lvitem_cb);
		// The listener is set again on every bind so it captures this row's contact and flags. A
		// click toggles the box, tells the activity to add or remove the contact, then asks it to
		// refresh its count.
		holder.layoutContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (cannotSelect) {
					return;
				}
				checkedTextView.toggle();
				if (checkedTextView.isChecked()) {
					((CreateGroupChatActivity) mContext).selectAdd(currentUser);
				} else {
					((CreateGroupChatActivity) mContext)
							.selectRemove(currentUser);
				}
				((CreateGroupChatActivity) mContext).refreshCount();
			}
		});
		// 本地联系人的拼音
		String pinyin = MapUtil.getString(currentUser, "pinyin");
		// A zero char stands for empty pinyin, so adjacent rows with empty pinyin share one
		// header.
		char firstChar = 0;
		if (pinyin.length() > 0) {
			firstChar = pinyin.toUpperCase().charAt(0);
		}
		// A header shows on the first row and wherever the uppercased first pinyin letter differs
		// from the row above. Example: rows "bai", "bo", "chen" give a B header on row 0, none on
		// row 1 and a C header on row 2.
		if (position == 0) {
			setSection(holder.header, firstChar);
		} else {
			String lastPinyin = MapUtil.getString(
					stringArrayResults.get(position - 1), "pinyin");
			char lastFirstChar = 0;
			if (lastPinyin.length() > 0) {
				lastFirstChar = lastPinyin.toUpperCase().charAt(0);
			}
			if (firstChar != lastFirstChar) {
				setSection(holder.header, firstChar);
			} else {
				holder.header.setVisibility(View.GONE);
				holder.contactDivide.setVisibility(View.VISIBLE);
			}
		}
		String name = MapUtil.getString(stringArrayResults.get(position),
				"name");
		holder.account_name.setText(name);
		Map<String, String> map=stringArrayResults.get(position);
		avastarManager.setPersonAvastar(holder.contactAvastar, map);
		return convertView;
	}

	/**
	 * removeAllViews drops any label a recycled header still carries before the new letter label
	 * is added, so a header never shows two letters.
	 */
	private void setSection(LinearLayout header, char firstChar) {
		TextView tView = new TextView(mContext);
		header.setVisibility(View.VISIBLE);
		header.removeAllViews();
		tView.setTextColor(mContext.getResources().getColor(R.color.contact_showflag));
		tView.setText(firstChar + "");
		tView.setTextSize(20);
		tView.setPadding(25, 0, 0, 0);
		tView.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(tView);
	}

	static class ViewHolder {
		ImageView contactAvastar;
		LinearLayout header;
		TextView account_name;
		RelativeLayout layoutContact;
		CheckBox contactCheck;
		View contactDivide;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The result list is always installed; with no matches the list is invalidated so it
				// drops its old rows.
				stringArrayResults = (ArrayList<Map<String, String>>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
			protected FilterResults performFiltering(CharSequence constraint) {
				// Only the key is lowercased; the stored pinyin and name are searched as they are,
				// by plain substring match.
				String key = constraint.toString().toLowerCase();
				FilterResults filterResults = new FilterResults();
				List<Map<String, String>> tempList = ObjectFactory
						.newArrayList();
				// Filtering always starts from the full list, so widening the key after narrowing
				// it brings rows back. A null or empty full list yields zero results.
				if (stringArray != null && stringArray.size() != 0) {
					for (Map<String, String> listItem : stringArray) {
						if (listItem.get("pinyin").toString().indexOf(key) > -1
								|| listItem.get("name").toString().indexOf(key) > -1) {
							tempList.add(listItem);
						}
					}
				}
				filterResults.values = tempList;
				filterResults.count = tempList.size();
				return filterResults;
			}
		};
		return filter;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
