/*
 * Shows the phone's contacts in an indexed list and filters them as the user types. initData
 * starts an asynchronous query on the contacts provider. MyAsyncQueryHandler turns each row into a
 * name/mobile/pinyin map, drops exact duplicates, and feeds localContactData to the main list
 * adapter. The text watcher builds localSearchContactData from localContactData and shows the
 * search list in place of the main list while the box holds text. Focus changes on the search box
 * slide the title bar away or back, and pull-to-refresh reruns the same query.
 */
package com.android.app.ui.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.ui.adapter.ContactSortLocalAdapter;
import com.android.app.ui.adapter.ContactsAdapter;
import com.android.app.ui.view.pxlist.IndexableXListView;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * 本地通讯录
 */
public class LocalContactActivity extends MyBaseActivity{
	
	private Context mContext;
	
	private ContactSortLocalAdapter localContactAdapter;
	private ContactsAdapter localSearchContactAdapter;
	
	private RelativeLayout localContactsLayout;
	private RelativeLayout contactsTitleLayout;
	private TextView localContactsCount;
	private ListView localContactsSearchList;
	private IndexableXListView localContactsList;
	private View localSearchBackground;
	private EditText localSearchInput;
	private TextView  localCancelSearch;
	
	private List<Map<String, String>> localContactData;		//本地通讯录数据
	private List<Map<String, String>> localSearchContactData;//本地通讯录搜索列表数据
	/**
	 * Left padding put back on the search box when it loses focus. initData sets it to a quarter
	 * of the box's available width; while the box has focus the padding is 15 instead.
	 */
	private int searchPaddingLeft = 0;
	private TranslateAnimation mTitleAniIn;
	private TranslateAnimation mTitleAniOut;
	private TranslateAnimation mContactAniIn;
	private TranslateAnimation mContactAniOut;
	/**
	 * Replaced on every refresh, and initQuery always uses whichever instance this field currently
	 * holds.
	 */
	private AsyncQueryHandler asyncQuery;
	
	@Override
	public int getRootViewId() {
		return R.layout.p_local_contact;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mContext = this;
		
		view.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		contactsTitleLayout = (RelativeLayout)view.findViewById(R.id.top_layout);
		localContactsLayout = (RelativeLayout)view.findViewById(R.id.local_contact_layout);
		localSearchInput = (EditText)view.findViewById(R.id.local_search_keyword);
		localCancelSearch = (TextView) view.findViewById(R.id.local_cancel_search);
		
		localContactsList = (IndexableXListView)view.findViewById(R.id.local_contacts_listview);
		localContactsSearchList = (ListView) view.findViewById(R.id.local_MyListView_contactSearch);
		localSearchBackground = view.findViewById(R.id.local_search_background);
		localSearchBackground.setOnClickListener(onClickListener);
		
		localContactsList.setFastScrollEnabled(true);
		localContactsList.setPullLoadEnable(false);
		localContactsSearchList = (ListView) view.findViewById(R.id.local_MyListView_contactSearch);
		
		// Touching either list hides the soft keyboard through onTouchListener, which still lets
		// the list scroll.
		localContactsList.setOnTouchListener(onTouchListener);
		localContactsList.setXListViewListener(localxlistListener);
		
		localContactsSearchList.setOnTouchListener(onTouchListener);
		
		localSearchInput.addTextChangedListener(localSearchTextWatcher);
		localSearchInput.setOnFocusChangeListener(localOnFocusChangeListener);
		localCancelSearch.setFocusableInTouchMode(true);
		localSearchInput.setOnKeyListener(onKeyListener);
		contactsTitleLayout.setOnClickListener(onClickListener);
		
		// Slides the title bar up by its own full height (Y from 0 to -1 of itself) over 2000 ms.
		// mTitleAniIn brings it back from -1 to 0 in 500 ms.
		mTitleAniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,  
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0,  
				Animation.RELATIVE_TO_SELF, -1.0f);  
		mTitleAniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,  
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,  
				Animation.RELATIVE_TO_SELF, 0);  
		mTitleAniOut.setDuration(2000);
		mTitleAniIn.setDuration(500);
		
		// The contact area animations start 10% of its own height below (out) or above (in) its
		// resting place and settle at 0.
		mContactAniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,  
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f,  
				Animation.RELATIVE_TO_SELF, 0);  
		mContactAniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,  
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.1f,  
				Animation.RELATIVE_TO_SELF, 0);  
		mContactAniOut.setDuration(500);
		mContactAniIn.setDuration(500);
		
		setBackColor(mContext, (RelativeLayout)view.findViewById(R.id.top_layout),
				(TextView) view.findViewById(R.id.workbench_detail_title));
		
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// Reads margins from the layout params that initView's views already carry. Example: a
		// 1080 px wide screen with margins of 20 and 20 gives maxWidth 1040 and searchPaddingLeft
		// 260.
		RelativeLayout.LayoutParams localSearchLayoutParams=(RelativeLayout.LayoutParams)localSearchInput.getLayoutParams();  
		int left = localSearchLayoutParams.leftMargin;
		int right = localSearchLayoutParams.rightMargin;
		int maxWidth = (int) (displayMetrics.widthPixels - left - right);
		this.searchPaddingLeft = maxWidth / 4;
		
		// The handler must exist before initQuery, which starts its query through asyncQuery.
		asyncQuery = new MyAsyncQueryHandler(mContext.getContentResolver());
		initQuery();
	}
	
	/**
	 * 初始化
	 */
	private void initQuery() {
		Uri uri = Phone.CONTENT_URI;
		// Column order matters here: onQueryComplete reads name, number and sort key by the
		// indexes 1, 2 and 3.
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key", Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		// No selection is given, so every phone row is returned. Rows are ordered by sort_key with
		// localized collation, which gives the indexed list its grouping.
		asyncQuery.startQuery(0, null, uri, projection, null,null, "sort_key COLLATE LOCALIZED asc");
	}
	
	/**
	 * 本地通讯录数据加载
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// A fresh list is made on each completion, so a refresh replaces the data rather than
			// adding to it. With a null or empty cursor this empty list is kept, but the adapter
			// and count footer are not updated.
			localContactData = ObjectFactory.newArrayList();
			List<Map<String, String>>  contactList = new ArrayList<Map<String, String>>();
			 //本地通讯录
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String nameSpell = cursor.getString(3);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("mobile", number);
					map.put("pinyin", nameSpell);
					contactList.add(map);
				}
				// HashSet compares maps by content, so rows with the same name, number and sort
				// key keep only the first copy. Cursor order survives because localContactData is
				// filled as the loop walks the rows.
				Set<Map<String, String>> mySet = new HashSet<Map<String, String>>();
				for(Map<String, String> stu : contactList) {
					if (mySet.add(stu)) {
						localContactData.add(stu);
					}
				}
				// First load: builds the count footer and the adapter together.
				if (localContactAdapter == null) {
					localContactAdapter = new ContactSortLocalAdapter(mContext, localContactData);
					int count = localContactData.size();
					String contactsCount = getResources().getString(R.string.contacts_count, count);
					localContactsCount = new TextView(mContext);
					localContactsCount.setText(contactsCount);
					// The footer is added before setAdapter, which older ListView versions
					// require.
					localContactsList.addFooterView(localContactsCount);
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
					localContactsCount.setGravity(Gravity.CENTER);
					localContactsCount.setLayoutParams(params);
					localContactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					localContactsList.setAdapter(localContactAdapter);
					localContactsList.setDividerHeight(0);
					localContactsList.setOnItemClickListener(onItemClickListener);
				} else {
					int count = localContactData.size();
					String contactsCount = getResources().getString(R.string.contacts_count, count);
					localContactsCount.setText(contactsCount);
					localContactAdapter.setContactData(localContactData);
					localContactAdapter.notifyDataSetChanged();
				}
			}
			// Closes the cursor on every path, including an empty result.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	
	
	private View.OnFocusChangeListener localOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus: shows the cancel label, shrinks the left padding to 15, slides the
			// title away, dims the list with the background view, and opens the keyboard.
			if (hasFocus) {
				localCancelSearch.setVisibility(View.VISIBLE);
				localSearchInput.setPadding(15, localSearchInput.getPaddingTop(), localSearchInput.getPaddingRight(), localSearchInput.getPaddingTop());
				contactsTitleLayout.startAnimation(mTitleAniOut);
				// run() is called directly instead of being scheduled, so these steps happen at
				// once on the UI thread, just after the title animation starts.
				new TimerTask() {
					@Override
					public void run() {
						contactsTitleLayout.setVisibility(View.GONE);
						localContactsLayout.setAnimation(mContactAniOut);
						localSearchBackground.setVisibility(View.VISIBLE);
					}
				}.run();
				showKeyboard(mContext, v);
			} else {
				localCancelSearch.setVisibility(View.GONE);
				localSearchInput.setPadding(searchPaddingLeft, localSearchInput.getPaddingTop(), localSearchInput.getPaddingRight(), localSearchInput.getPaddingTop());
				contactsTitleLayout.startAnimation(mTitleAniIn);
				new TimerTask() {
					@Override
					public void run() {
						localContactsLayout.setAnimation(mContactAniIn);
						contactsTitleLayout.setVisibility(View.VISIBLE);
						localSearchBackground.setVisibility(View.VISIBLE);
					}
				}.run();
				// Clearing the text fires the watcher, which makes the background and main list
				// visible again. The GONE on the background below must come after this line to
				// win.
				localSearchInput.setText("");
				hideKeyboard(mContext, v);
				localSearchBackground.setVisibility(View.GONE);
				// With no contacts loaded, the main list stays hidden after search ends.
				if (localContactData != null && (localContactData.size() == 0 || localContactData.isEmpty())) {
					localContactsList.setVisibility(View.GONE);
				}
				
			}
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.local_search_background: //关闭键盘
					keyBoardCancle();
					// Clearing focus runs the focus-loss branch above, which restores the title
					// and empties the search box.
					localSearchInput.clearFocus();
					localContactsList.setSelection(0);
					break;
				case R.id.back_layout:
					finish();
					break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			switch (parent.getId()) {
			case R.id.local_contacts_listview:
				if (position > localContactData.size()) {
					return;
				}
				// Main list positions run one ahead of localContactData, so position - 1 picks the
				// contact. The enterdetail tag is written into the stored contact map itself
				// before it is passed to ContactDetailActivity.
				Map<String, String> ContactmapTo = localContactData.get(position - 1);
				ContactmapTo.put("enterdetail", "localContact");
				IntentUtil.startActivity(mContext, ContactDetailActivity.class, ContactmapTo);
				break;
			case R.id.local_MyListView_contactSearch:
				if (position > localSearchContactData.size()) {
					return;
				}
				// Search list positions map straight onto localSearchContactData.
				Map<String, String> SearchmapTo = localSearchContactData.get(position);
				SearchmapTo.put("enterdetail", "localContact");
				IntentUtil.startActivity(mContext, ContactDetailActivity.class, SearchmapTo);
				break;
			default:
				break;
			}
		}
	};
	
	private TextWatcher localSearchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String keyword = s.toString();
			// Rebuilt from scratch on every keystroke. It is left empty when no contacts have
			// loaded yet.
			localSearchContactData = new ArrayList<Map<String, String>>();
			if (localContactData == null) {
				return;
			}
			//数字搜索
			if(keyword.matches("^([0-9]|[/+]).*")) {
				keyword = keyword.replaceAll("\\-|\\s", "");
				for (Map<String, String> map : localContactData) {
					// The name check uses the raw input s, not the stripped keyword.
					if (MapUtil.getString(map, "mobile").replaceAll("\\-|\\s", "").contains(keyword) || (MapUtil.getString(map, "name").contains(s))) {
						if (!localSearchContactData.contains(map)) {
							localSearchContactData.add(map);
						}
					}
				}
			} else {
				// Otherwise a contact matches if the lower-cased keyword appears in its name, in
				// its sort key without spaces, in its initials, or in its joined spelling.
				// Example: "zs" matches a sort key that getSimpleSpell turns into "ZS".
				for (Map<String, String> map : localContactData) {
					if (MapUtil.getString(map, "name").toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE)) ||
						MapUtil.getString(map, "pinyin").toLowerCase(Locale.CHINESE).replace(" ", "").contains(keyword.toLowerCase(Locale.CHINESE)) ||
						(getSimpleSpell(MapUtil.getString(map, "pinyin")).toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE))) ||
						(getWholeSpell(MapUtil.getString(map, "pinyin")).toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE)))) {
						if (!localSearchContactData.contains(map)) {
							localSearchContactData.add(map);
						}
					}
				}
			}
			// A new adapter is set on every change instead of updating the old one.
			localSearchContactAdapter = new ContactsAdapter(mContext, localSearchContactData);
			localContactsSearchList.setAdapter(localSearchContactAdapter);
			localContactsSearchList.setDividerHeight(0);
			localContactsSearchList.setOnItemClickListener(onItemClickListener);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// A non-empty box shows only the search list. An empty box brings back the main list
			// and the dimming background.
			if (s.length() > 0) {
				localSearchBackground.setVisibility(View.GONE);
				localContactsSearchList.setVisibility(View.VISIBLE);
				localContactsSearchList.setFocusableInTouchMode(true);
				localContactsList.setVisibility(View.GONE);
			} else {
				localSearchBackground.setVisibility(View.VISIBLE);
				localContactsSearchList.setVisibility(View.INVISIBLE);
				localContactsList.setVisibility(View.VISIBLE);
				localContactsList.setFocusableInTouchMode(true);
			}
		}
	};
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent arg1) {
			switch (view.getId()) {
			case R.id.local_MyListView_contactSearch:
				keyBoardCancle();
				break;
			case R.id.myListView_contactSearch:
				keyBoardCancle();
				break;
			default:
				break;
			}
			// Returning false leaves the touch to the list, so scrolling and item clicks still
			// work.
			return false;
		}
	};
	
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent arg2) {
			switch (view.getId()) {
				case R.id.local_search_keyword:
					// Enter or D-pad down is consumed and only closes the keyboard; returning true
					// keeps the key from reaching the EditText.
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_ENTER) {
						localSearchInput.requestFocus();
						keyBoardCancle();
						return true;
					}
					break;
			}
			return false;
		}
	};
	
	/**
	 * 下拉刷新事件处理
	 */
	private IndexableXListView.IXListViewListener localxlistListener = new IndexableXListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// The query runs asynchronously, so stopRefresh ends the pull animation at once. The
			// new data arrives later through onQueryComplete.
			asyncQuery = new MyAsyncQueryHandler(mContext.getContentResolver());
			initQuery();
			localContactsList.stopRefresh();
		}
		
		@Override
		public void onLoadMore() {
			
		}
	};
	
	public static void showKeyboard(Context context, View view) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, 0);
	}
	
	public static void hideKeyboard(Context context, View view) {
	    InputMethodManager manager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * Matches runs of CJK ideographs from U+4E00 to U+9FA5. The spelling helpers split on it to
	 * keep only the Latin parts of a sort key.
	 */
	String chReg = "[\\u4E00-\\u9FA5]+";	 // 正则表达式  
	/**
	 * Removes spaces, splits on ideograph runs, and keeps the first letter of each remaining
	 * piece. Example: "ZHANG 张 SAN 三" becomes "ZHANG张SAN三", splits into "ZHANG" and "SAN", and
	 * gives "ZS". Null or empty input gives "".
	 */
	private String getSimpleSpell(String spell){
		String returnStr = "";
		if (spell != null && spell.length() > 0) {
			for(String str : spell.replace(" ", "").split(chReg)) {  //剔除姓名中空格并分开
				if (str.length() > 0) {
					returnStr += str.charAt(0);
				}
			};
		}
		return returnStr;
	}
	
	/**
	 * 获得全拼
	 * @param spell
	 */
	private String getWholeSpell(String spell){
		String returnStr = "";
		if (spell != null && spell.length() > 0) {
			for(String str : spell.replace(" ", "").split(chReg)) {
				if (str.length() > 0) {
					returnStr += str;              
				}
			};
		}
		return returnStr;
	}
	
	protected void keyBoardCancle(){
		// peekDecorView returns null before the window's decor exists, and then nothing is hidden.
		View v = getWindow().peekDecorView();
		if(v != null){
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
		}
	}
	
	
}
