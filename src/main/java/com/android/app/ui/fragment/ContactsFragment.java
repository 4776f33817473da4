/*
 * Shows two contact lists, each with its own search: the company directory from ContactsDB and the
 * phone's own contacts, which are read from the Android contacts provider through an
 * AsyncQueryHandler. initView binds the views and listeners, and initData loads the user's
 * department and starts the phone query. onResume and onHiddenChanged check a stored flag. When it
 * is set, they send a message to refreshHandler, which runs initContactTask in the background;
 * that task posts TYPE_CONTACT_REF to refreshContacts, and showContacts builds or refreshes the
 * adapter. Pulling down on the company list downloads the directory again through
 * ContactDownloadManager, and its callback goes back into refreshHandler.
 */
package com.android.app.ui.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.app.manager.ContactDownloadManager;
import com.android.app.manager.ContactDownloadManager.DownContactCallBack;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.ContactDetailActivity;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.GroupDetailActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.adapter.ContactGroupAdapter;
import com.android.app.ui.adapter.ContactSortAdapter;
import com.android.app.ui.adapter.ContactSortLocalAdapter;
import com.android.app.ui.adapter.ContactsAdapter;
import com.android.app.ui.adapter.SearchSqlAdapter;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.ui.view.CircleImageView;
import com.android.app.ui.view.pxlist.IndexableXListView;
import com.android.app.ui.view.pxlist.IndexableXListView.IXListViewListener;
import com.android.custom.MyManager;
import com.android.custom.util.SortClassgroup;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * 联系人Fragment通讯录
 *
 */
public class ContactsFragment extends MyBaseFragment {
	/**
	 * Company directory list; its pull-to-refresh goes to xlistListener, while localXListView's
	 * goes to localxlistListener.
	 */
	private IndexableXListView xListView;
	private IndexableXListView localXListView;
	private ContactSortAdapter contactAdapter;
	private ContactGroupAdapter groupAdapter;
	/**
	 * Static, so the company full name and department name written by initContactLayout can be
	 * read without an instance; initData replaces it with a new map each time.
	 */
	public static Map<String,String> deptMapFirst;
	/**
	 * Replaced with a new handler on every pull-to-refresh of the phone list, and initQuery always
	 * goes through the current one.
	 */
	private AsyncQueryHandler asyncQuery;
	// 本地选择联系人列表
	private ContactSortLocalAdapter localContactAdapter;
	// 本地搜索联系人列表
	private ContactsAdapter localSearchContactAdapter;
	// 本地联系人数据
	private List<Map<String, String>> localContactData;
	// 本地联系人条数统计
	private TextView localContactsCount;
	// 本地联系人搜索关键字
	private EditText localSearchInput;
	private ListView localSearchListView;
	private List<Map<String, String>> localSearchContactData;

	/**
	 * Cursor currently shown by the company search list; searchTextWatcher swaps it on each
	 * keystroke and closes the previous one once the adapter has moved to the new cursor.
	 */
	Cursor mCursor;
	private ListView contactsSearchList;
	private TextView cancelSearch;
	private TextView localCancelSearch;
	private RelativeLayout contactsTitleLayout;
	private LinearLayout backTitleLayout;
	private LinearLayout contactGroupBack;
	private TextView centertitleContact;
	private RelativeLayout contactsLayout;
	private RelativeLayout localContactsLayout;
	private View localSearchBackground;
	private View searchBackground;
	private List<Map<String, String>> groupList;
	private List<Map<String, String>> contactData;
	// 收藏联系人列表
	private List<Map<String, String>> contactFavoriteList;
	private ListView groupListView;
	private DisplayMetrics displayMetrics;
	// 搜索关键字
	private EditText searchInput;
	// 联系人条数统计
	private TextView contactsCount;
	private TextView tvContactsCount;
	private CircleImageView corporationLogo;
	private TranslateAnimation mTitleAniIn;
	private TranslateAnimation mTitleAniOut;
	private TranslateAnimation mContactAniIn;
	private TranslateAnimation mContactAniOut;
	private View contactDivideView;
	private Context mContext;
	/**
	 * Message codes for refreshContacts. TYPE_GROUP_REF shares the value 2 with
	 * TYPE_DISMISS_DIALOG, but the two go to different handlers, so they never meet.
	 */
	private final int TYPE_GROUP_REF = 2;
	private final int TYPE_CONTACT_REF = 3;
	private final int TYPE_SELECT_REF = 4;
	/**
	 * Left padding that sits the hint near the middle of the search box; setSearchHintCenter
	 * computes it, and it is restored whenever the box loses focus.
	 */
	private int searchPaddingLeft = 0;
	private MyProgressDialog mWaitDialog;
	private SearchSqlAdapter mSqlAdapter;
	/**
	 * 更新联系人成功
	 */
	private final int REF_CONTACT_SUCCESS = 1;
	/**
	 * 更新联系人失败
	 */
	private final int TYPE_DISMISS_DIALOG = 2;
	private TextView contact;
	/**
	 * The signed-in user's department record from ContactsDB; the my_dept click passes it
	 * unchanged to GroupDetailActivity, and initContactLayout reads its "name" value.
	 */
	private Map<String, String> deptMap;
	
	@Override
	public int getRootViewId() {
		// mContext is assigned only here, so initView, initData and every listener that uses it
		// depend on this call having happened first.
		mContext = getActivity();
		return R.layout.f_contact_layout;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		displayMetrics = new DisplayMetrics();
		// The screen width read here is what setSearchHintCenter divides up, so this must come
		// before that call.
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		corporationLogo = (CircleImageView) rootView
				.findViewById(R.id.corporation_logo);
		centertitleContact = (TextView) rootView
				.findViewById(R.id.centertitle_contact);
		contact= (TextView) rootView.findViewById(R.id.contact);
		contactsTitleLayout = (RelativeLayout) rootView
				.findViewById(R.id.contacts_title);
		backTitleLayout = (LinearLayout) rootView
				.findViewById(R.id.title_back);
		contactGroupBack = (LinearLayout) rootView
				.findViewById(R.id.back_layout);
		
		searchBackground = rootView.findViewById(R.id.search_background);
		searchBackground.setOnClickListener(onClickListener);
		
		localSearchBackground = rootView.findViewById(R.id.local_search_background);
		localSearchBackground.setOnClickListener(onClickListener);
		
		cancelSearch = (TextView) rootView.findViewById(R.id.cancel_search);
		localCancelSearch = (TextView) rootView.findViewById(R.id.local_cancel_search);
		searchInput = (EditText) rootView.findViewById(R.id.et_search_keyword);
		localSearchInput = (EditText) rootView.findViewById(R.id.local_search_keyword);
		// Needs displayMetrics and searchInput to be set already, which is why it sits after both
		// assignments.
		setSearchHintCenter();
		contactsLayout = (RelativeLayout) rootView
				.findViewById(R.id.main_tab_contacts);
		localContactsLayout = (RelativeLayout) rootView
				.findViewById(R.id.local_contact_layout);
		contactDivideView = (View) rootView.findViewById(R.id.contact_divide_top);
		groupListView = (ListView) rootView
				.findViewById(R.id.contact_group_list);
		groupListView.setDividerHeight(0);
		xListView = (IndexableXListView) rootView
				.findViewById(R.id.contacts_listview);
		localXListView = (IndexableXListView) rootView.findViewById(R.id.local_contacts_listview);
		xListView.setFastScrollEnabled(true);
		// Pull-to-load-more is off on both lists; only pull-to-refresh is used, and both
		// onLoadMore methods are empty.
		xListView.setPullLoadEnable(false);
		localXListView.setFastScrollEnabled(true);
		localXListView.setPullLoadEnable(false);
		contactsSearchList = (ListView) rootView
				.findViewById(R.id.myListView_contactSearch);
		localSearchListView = (ListView) rootView.findViewById(R.id.local_MyListView_contactSearch);
		
		xListView.setOnTouchListener(onTouchListener);
		xListView.setXListViewListener(xlistListener);
		localXListView.setOnTouchListener(onTouchListener);
		localXListView.setXListViewListener(localxlistListener);
		
		contactsSearchList.setOnTouchListener(onTouchListener);
		localSearchListView.setOnTouchListener(onTouchListener);
		
		searchInput.addTextChangedListener(searchTextWatcher);
		searchInput.setOnFocusChangeListener(onFocusChangeListener);
		
		localSearchInput.addTextChangedListener(localSearchTextWatcher);
		localSearchInput.setOnFocusChangeListener(localOnFocusChangeListener);
		
		// Lets a tap on a cancel label take focus, so the search field loses focus and its
		// listener runs the focus-lost branch that clears the text and restores the title.
		cancelSearch.setFocusableInTouchMode(true);
		localCancelSearch.setFocusableInTouchMode(true);
		searchInput.setOnKeyListener(onKeyListener);
		localSearchInput.setOnKeyListener(onKeyListener);
		contactsTitleLayout.setOnClickListener(onClickListener);
		contact.setOnClickListener(onClickListener);
		contactGroupBack.setOnClickListener(onClickListener);
		rootView.findViewById(R.id.add_group_contact).setOnClickListener(onClickListener);
		
		// 移动动画
		mTitleAniOut = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f,
				1, -1.0f);
		mTitleAniIn = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -1.0f,
				1, 0.0f);
		mTitleAniOut.setDuration(2000);
		mTitleAniIn.setDuration(500);
		
		// Short slides of the list area: out starts 10% of its height lower and rises into place,
		// in starts 10% higher and drops into place, each over 500 ms.
		mContactAniOut = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.1f,
				1, 0.0f);
		mContactAniIn = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -0.1f,
				1, 0.0f);
		mContactAniOut.setDuration(500);
		mContactAniIn.setDuration(500);
		setBackColor(mContext, contactsTitleLayout);
	}
	

	@Override
	public void initData(Bundle savedInstanceState) {
		deptMap = ObjectFactory.newHashMap();
		deptMapFirst = ObjectFactory.newHashMap();
		Map<String, String> userInfo = UserInfoManager.getInstance()
				.getUserInfo();
		String memberId= MapUtil.getString(userInfo, "memberId");
		// Replaces the empty map made above with the department row looked up by the user's
		// memberId; initContactLayout must run after this because it reads "name" from it.
		deptMap=ContactsDB.getInstance(mContext).selectDeptBymemberId(memberId);
		/**
		 * 获取底层数据
		 */
		contactData = ObjectFactory.newArrayList();
		initCorpLogo(corporationLogo);
		initContactLayout();
		groupList = ObjectFactory.newArrayList();
		// The handler has to exist before initQuery, which starts its query on it.
		asyncQuery=new MyAsyncQueryHandler(mContext.getContentResolver());
		initQuery();
	}
	
	private void initContactLayout(){
		String fullName="";
		String name="";
		Map<String, String> userInfo = UserInfoManager.getInstance()
				.getUserInfo();
		String corpId = MapUtil.getString(userInfo, "corpId");
		Map<String, Object> corpMap = CorpManager.getInstance().getCorpInfo();
		List<Map<String, String>> corpList = MapUtil.getList(corpMap, "corps");
		// Finds the company entry whose corpId matches the user's; if none matches, fullName stays
		// empty and that empty value is stored in deptMapFirst.
		for (Map<String, String> childMap : corpList) 
		{
			String corpId2 = MapUtil.getString(childMap, "corpId");
			if (corpId.equals(corpId2)) {
				fullName = MapUtil.getString(childMap, "fullName");
				break;
			}
		}
		name= MapUtil.getString(deptMap, "name");
		deptMapFirst.put("fullName", fullName);
		deptMapFirst.put("name", name);
	}
	
	private void initQuery(){
		Uri mSimContactsUri = Phone.CONTENT_URI;
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
				"sort_key", Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		StringBuilder tempSort = new StringBuilder();
		tempSort.append("sort_key");
		tempSort.append(" COLLATE LOCALIZED asc");
		// Token 0 and a null cookie are not checked in onQueryComplete. Rows are sorted by the
		// provider's sort_key column with localized collation, so the list arrives already in
		// alphabetical order.
		asyncQuery.startQuery(0, null, mSimContactsUri, projection, null,
				null, tempSort.toString());
	}
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie,
				Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// A fresh list is assigned on every completion, even when the cursor is null or empty.
			// In that case localContactData is left empty, and the local_contact_click branch
			// shows its permission message.
			localContactData = ObjectFactory.newArrayList();
			List<Map<String,String>> listAll=new ArrayList<Map<String,String>>();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i=0;i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// Columns 1 to 3 follow the projection order in initQuery: display name, phone
					// number and sort_key, stored as "name", "mobile" and "pinyin".
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String searchKey=cursor.getString(3);
					Map<String,String> map=new HashMap<String, String>();
					map.put("name", name);
					map.put("mobile", number);
					map.put("pinyin", searchKey);
					listAll.add(map);
				}	
				// HashMap equality compares contents, so rows with the same name, number and sort
				// key collapse into one, and the first copy keeps its place. For example, two
				// provider rows with the same name, number and sort key leave a single entry.
				Set<Map<String,String>> uniques = new HashSet<Map<String,String>>();
				for(Map<String,String> map : listAll){
					if(uniques.add(map)){
						localContactData.add(map);
					}
				}
				// The first result builds the adapter and adds the count footer to the list. Later
				// results only update the footer text and the adapter data. The isAdded check
				// skips UI work if the fragment has been detached while the query ran.
				if (localContactAdapter == null) {
					if (isAdded()) {
						localContactAdapter = new ContactSortLocalAdapter(
								mContext, localContactData);
						int contactCount = localContactData.size();
						String linkManCount = getActivity().getResources()
								.getString(R.string.contacts_count,
										contactCount);
						localContactsCount = new TextView(getActivity());
						localContactsCount.setText(linkManCount);
						localXListView.addFooterView(localContactsCount);
						LayoutParams layoutParams = new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						localContactsCount.setGravity(Gravity.CENTER);
						localContactsCount.setLayoutParams(layoutParams);
						localContactsCount.setTextSize(
								TypedValue.COMPLEX_UNIT_SP, 18);
						localXListView.setAdapter(localContactAdapter);
						localXListView.setDividerHeight(0);
						localXListView.setOnItemClickListener(onItemClickListener);
					}
				} else {
					if (isAdded()) {
						int contactCount =localContactData.size();
						String linkManCount = getResources().getString(
								R.string.contacts_count, contactCount);
						localContactsCount.setText(linkManCount);
						localContactAdapter
								.setContactData(localContactData);
						localContactAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// No break here: a tap on the title also runs the search_background steps, which hide
			// the keyboard, drop focus and jump to the top of the list.
			case R.id.contacts_title:
				xListView.smoothScrollBy(0, 0);
			case R.id.search_background:
				keyBoardCancle();
				searchInput.clearFocus();
				xListView.setSelection(0);
				break;
			case R.id.local_search_background:
				keyBoardCancle();
				localSearchInput.clearFocus();
				localXListView.setSelection(0);
				break;
			case R.id.add_group_contact:
				Map<String, String> createMap = ObjectFactory.newHashMap();
				createMap.put("createGroupType", CreateGroupChatActivity.GroupEditType.CREATE.getValue());
				IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, createMap);
				break;
			// group_click_layout, my_dept and local_contact_click live inside the list's header
			// row; onItemClick attaches this listener to them when position 1 is clicked.
			case R.id.group_click_layout:
				EventProcessor.getInstance(mContext).addAction("umsapp://view/contact-structure", mContext);
				break;
			case R.id.my_dept:
				IntentUtil.startActivity(mContext, GroupDetailActivity.class, deptMap);
				break;
			case R.id.local_contact_click:
				// An empty phone list only adds a toast. The view still switches to the
				// phone-contact layout, and the tapped entry is hidden until a back or contact tap
				// shows it again.
				if(localContactData.size() == 0){
					String localContactPermit = getResources().getString(
							R.string.local_contact_permit_deny);
					UIUtils.showToast(mContext, localContactPermit);
				}
				v.setVisibility(View.INVISIBLE);
				contactsLayout.setVisibility(View.GONE);
				corporationLogo.setVisibility(View.GONE);
				backTitleLayout.setVisibility(View.VISIBLE);
				String localContactTitle = mContext.getResources().getString(
						R.string.local_contact);
				centertitleContact.setText(localContactTitle);
				contact.setVisibility(View.VISIBLE);
				localContactsLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.back_layout:
				String contactTitle = mContext.getResources().getString(
						R.string.contact);
				centertitleContact.setText(contactTitle);
				contactsLayout.setVisibility(View.VISIBLE);
				corporationLogo.setVisibility(View.VISIBLE);
				backTitleLayout.setVisibility(View.GONE);
				contactDivideView.setVisibility(View.GONE);
				groupListView.setVisibility(View.GONE);
				localContactsLayout.setVisibility(View.GONE);
				contact.setVisibility(View.GONE);
				// Any exception is ignored, for example when the on-screen child at index 1 is
				// missing or has no such view, so the rest of the back navigation has already been
				// applied.
				try{
					xListView.getChildAt(1).findViewById(R.id.local_contact_click)
					.setVisibility(View.VISIBLE);
				}catch(Exception e){
					
				}
				
				break;
			case R.id.contact:
				String contactRet = mContext.getResources().getString(
						R.string.contact);
				// Both on-screen children 0 and 1 are checked, because the row holding
				// local_contact_click may be at either index depending on scroll state.
				if(xListView.getChildAt(1).findViewById(R.id.local_contact_click) != null)
				{
					xListView.getChildAt(1).findViewById(R.id.local_contact_click)
					.setVisibility(View.VISIBLE);
				}
				if(xListView.getChildAt(0).findViewById(R.id.local_contact_click)!= null){
					xListView.getChildAt(0).findViewById(R.id.local_contact_click)
					.setVisibility(View.VISIBLE);
				}
				centertitleContact.setText(contactRet);
				contactsLayout.setVisibility(View.VISIBLE);
				corporationLogo.setVisibility(View.VISIBLE);
				backTitleLayout.setVisibility(View.GONE);
				contactDivideView.setVisibility(View.GONE);
				groupListView.setVisibility(View.GONE);
				localContactsLayout.setVisibility(View.GONE);
				contact.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (v.getId()) {
			case R.id.et_search_keyword:
				// Key codes 20 and 66 are KeyEvent.KEYCODE_DPAD_DOWN and KEYCODE_ENTER. Both hide
				// the keyboard and consume the key; all other keys return false and reach the
				// field normally.
				if (keyCode == 20 || keyCode == 66) {
					searchInput.requestFocus();
					keyBoardCancle();
					return true;
				}
			// The company field case has no break, so a key it does not handle falls into this
			// check too, and the same 20 and 66 test then acts on the local field.
			case R.id.local_search_keyword:
				if (keyCode == 20 || keyCode == 66) {
					localSearchInput.requestFocus();
					keyBoardCancle();
					return true;
				}
			}
			return false;
		}
	};

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				cancelSearch.setVisibility(View.VISIBLE);
				searchInput.setPadding(15, searchInput.getPaddingTop(),
						searchInput.getPaddingRight(),
						searchInput.getPaddingTop());
				contactsTitleLayout.startAnimation(mTitleAniOut);
				// run() is called directly rather than being scheduled, so these steps happen at
				// once on the current thread, while the title's slide-out animation is still
				// playing.
				new TimerTask() {
					@Override
					public void run() {
						contactsTitleLayout.setVisibility(View.GONE);
						contactsLayout.setAnimation(mContactAniOut);
						searchBackground.setVisibility(View.VISIBLE);
					}
				}.run();
				showKeyboard(mContext, v);
			} else {
				cancelSearch.setVisibility(View.GONE);
				searchInput.setPadding(searchPaddingLeft,
						searchInput.getPaddingTop(),
						searchInput.getPaddingRight(),
						searchInput.getPaddingTop());
				contactsTitleLayout.startAnimation(mTitleAniIn);
				new TimerTask() {
					@Override
					public void run() {
						contactsLayout.setAnimation(mContactAniIn);
						contactsTitleLayout.setVisibility(View.VISIBLE);
						searchBackground.setVisibility(View.VISIBLE);
					}
				}.run();
				// Clearing the text fires searchTextWatcher, whose afterTextChanged swaps the full
				// list back in place of the search results.
				searchInput.setText("");
				hideKeyboard(mContext, v);
				searchBackground.setVisibility(View.GONE);
				// With no company contacts loaded, the full list is hidden again after the search
				// closes rather than showing an empty list.
				if (contactData.size() == 0 || contactData.isEmpty()) {
					xListView.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * Same focus handling as onFocusChangeListener, but for the phone-contact search field, its
	 * cancel label and its background.
	 */
	private View.OnFocusChangeListener localOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				localCancelSearch.setVisibility(View.VISIBLE);
				localSearchInput.setPadding(15, localSearchInput.getPaddingTop(),
						localSearchInput.getPaddingRight(),
						localSearchInput.getPaddingTop());
				contactsTitleLayout.startAnimation(mTitleAniOut);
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
				localSearchInput.setPadding(searchPaddingLeft,
						localSearchInput.getPaddingTop(),
						localSearchInput.getPaddingRight(),
						localSearchInput.getPaddingTop());
				contactsTitleLayout.startAnimation(mTitleAniIn);
				new TimerTask() {
					@Override
					public void run() {
						localContactsLayout.setAnimation(mContactAniIn);
						contactsTitleLayout.setVisibility(View.VISIBLE);
						localSearchBackground.setVisibility(View.VISIBLE);
					}
				}.run();
				localSearchInput.setText("");
				hideKeyboard(mContext, v);
				localSearchBackground.setVisibility(View.GONE);
				// The same rule for the phone list: it stays hidden after the search closes when
				// the provider query found no rows.
				if (localContactData.size() == 0 || localContactData.isEmpty()) {
					localXListView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Flag 0 hides the soft keyboard with no extra conditions; the window token comes from the
	 * view passed in.
	 */
	public static void hideKeyboard(Context context, View v) {
		InputMethodManager manager = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View v) {
		InputMethodManager manager = ((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.showSoftInput(v, 0);
	}

	/**
	 * Reloads the company list off the main thread. produceContactsData posts TYPE_CONTACT_REF
	 * itself, so onPostExecute has nothing more to do.
	 */
	private class initContactTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			produceContactsData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads all groups sorted by SortClassgroup in the background, then posts TYPE_GROUP_REF so
	 * refreshContacts fills groupListView on the handler's thread.
	 */
	private class InitGroupTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			groupList = ContactsDB.getInstance(mContext)
					.getAllGroups();
			SortClassgroup comparator = new SortClassgroup();
			Collections.sort(groupList, comparator);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
		}
	}

	/**
	 * Runs in initContactTask's background thread. It replaces contactData with the database rows,
	 * puts the favourites in front, then hands off to refreshContacts for all view work.
	 */
	private void produceContactsData() {
		int contactCount = 0;
		contactData = ContactsDB.getInstance(getActivity())
				.getAllContact();
		MyLog.d("PPP==contactData:" + contactData);
		contactCount = contactData.size();
		contactFavoriteList = ContactsDB
				.getInstance(getActivity()).getCollectList();
		// Each favourite is marked with pinyin "*" and inserted at index 0, so favourites end up
		// in reverse order at the top. For example, favourites A, B, C come out as C, B, A,
		// followed by the directory.
		for (Map<String, String> favoriteData : contactFavoriteList) {
			favoriteData.put("pinyin", "*");
			contactData.add(0, favoriteData);
		}
		refreshContacts.sendEmptyMessage(TYPE_CONTACT_REF);
	}

	private void initSearchListFootView() {
		// Builds the search list's count footer only once. searchTextWatcher writes nothing to the
		// screen until this footer exists.
		if (isAdded() && tvContactsCount== null) {
			tvContactsCount = new TextView(getActivity());
			LayoutParams layoutParams = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tvContactsCount.setGravity(Gravity.CENTER);
			tvContactsCount.setLayoutParams(layoutParams);
			tvContactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			contactsSearchList.addFooterView(tvContactsCount);
		}
	}

	/**
	 * Matches runs of CJK Unified Ideographs (U+4E00 to U+9FA5); getSimpleSpell and getWholeSpell
	 * split sort keys on these runs.
	 */
	String chReg = "[\\u4E00-\\u9FA5]+";
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Also reached from onResume and onHiddenChanged, so the success toast shows on those
			// reloads as well. contactData is cleared before the background task refills it.
			case REF_CONTACT_SUCCESS:
				String upContact = getResources().getString(
						R.string.update_contact_success);
				UIUtils.showToast(mContext, upContact);
				xListView.stopRefresh();
				contactData.clear();
				new initContactTask().execute();
				break;
			// Sent when the download fails: it stops the pull animation, closes the wait dialog
			// and shows the network error; the contact list is not reloaded.
			case TYPE_DISMISS_DIALOG:
				xListView.stopRefresh();
				dismissLoadingDialog();
				String httpException = getResources().getString(
						R.string.http_contact_exception);
				UIUtils.showToast(mContext, httpException);
				break;
			default:
				break;
			}
		}
	};

	private Handler refreshContacts = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_GROUP_REF:
				if (groupAdapter == null) {
					groupAdapter = new ContactGroupAdapter(mContext,
							groupList);
					groupListView.setAdapter(groupAdapter);
				} else {
					groupAdapter.setContactData(groupList);
					groupAdapter.notifyDataSetChanged();
				}
				// The click listener is set again on every group refresh; it is the same shared
				// instance each time.
				groupListView
						.setOnItemClickListener(onItemClickListener);
				break;
			case TYPE_CONTACT_REF:
				showContacts();
				initSearchListFootView();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			Map<String, String> localPro = null;
			switch (parent.getId()) {
			case R.id.contacts_listview:
				// Position 1 is the header row: the click attaches onClickListener to its three
				// inner views instead of opening a detail page.
				if(position ==1){
					itemView.findViewById(R.id.group_click_layout)
					.setOnClickListener(onClickListener);
					itemView.findViewById(R.id.my_dept)
					.setOnClickListener(onClickListener);
					itemView.findViewById(R.id.local_contact_click)
					.setOnClickListener(onClickListener);
					break;
				}
				// Positions are shifted by one against contactData. For example, with 10 contacts,
				// positions 2 to 10 map to indexes 1 to 9, and position 11 (the count footer)
				// fails this check and is ignored.
				if(position > contactData.size()){
					break;
				}
				Map<String,String> map=contactData.get(position-1);
				map.put("enterdetail", "contact");
				IntentUtil.startActivity(mActivity, ContactDetailActivity.class, map);
				break;
			case R.id.contact_group_list:
				localPro = groupList.get(position);
				IntentUtil.startActivity(mContext, GroupDetailActivity.class, localPro);
				break;
			case R.id.local_contacts_listview:
				if(position > localContactData.size()){
					break;
				}
				// The phone list uses the same one-position shift. The stored map gets
				// "enterdetail" set to "localContact" so the detail page can tell where the entry
				// came from.
				Map<String,String> localMap=localContactData.get(position-1);
				localMap.put("enterdetail", "localContact");
				IntentUtil.startActivity(mActivity, ContactDetailActivity.class, localMap);
				break;
			case R.id.local_MyListView_contactSearch:
				if(position > localSearchContactData.size()){
					break;
				}
				// The search list is a plain ListView, so the position is used as the index with
				// no shift.
				Map<String,String> localSearchMap=localSearchContactData.get(position);
				localSearchMap.put("enterdetail", "localContact");
				IntentUtil.startActivity(mActivity, ContactDetailActivity.class, localSearchMap);
				break;
			default:
				break;
			}
		}
	};

	private OnTouchListener onTouchListener = new OnTouchListener() {

		// Returns false in every case, so hiding the keyboard on touch never stops the list from
		// scrolling or handling clicks.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.contacts_listview:
			case R.id.myListView_contactSearch:
				keyBoardCancle();
				return false;
			case R.id.local_MyListView_contactSearch:
				keyBoardCancle();
				return false;
			default:
				return false;
			}
		}
	};

	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String number = s.toString();
			Cursor oldCursor = mCursor;
			// A new cursor is queried on every text change; a null result leaves the current
			// cursor and adapter in place.
			Cursor newCursor = ContactsDB.getInstance(mContext)
					.selectContactByCursor(number);
			if (newCursor == null) {
				return;
			}
			mCursor = newCursor;
			if (mCursor.getCount() == 0) {
				contactsSearchList.setVisibility(View.GONE);
			} else {
				contactsSearchList.setVisibility(View.VISIBLE);
			}
			mSqlAdapter = new SearchSqlAdapter(getActivity(), mCursor,
					R.layout.a_contacts_sort);
			int contactCount = mCursor.getCount();
			String linkManCount = getResources().getString(
					R.string.contacts_count, contactCount);
			// Until initSearchListFootView has run after the first contact load, the new cursor is
			// closed and nothing is shown.
			if(tvContactsCount == null){
				mCursor.close();
				return;
			}
			tvContactsCount.setText(linkManCount);
			contactsSearchList.setAdapter(mSqlAdapter);
			// The old cursor is closed only after the list has moved to the new adapter, so the
			// list never reads from a closed cursor.
			if (oldCursor != null && oldCursor != mCursor) {
				oldCursor.close();
			}
			contactsSearchList.setDividerHeight(0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text shows the search results in place of the full list; empty text brings
			// the full list back and leaves the search list invisible but still laid out.
			if (s.length() > 0) {
				searchBackground.setVisibility(View.GONE);
				contactsSearchList.setVisibility(View.VISIBLE);
				contactsSearchList.setFocusableInTouchMode(true);
				xListView.setVisibility(View.GONE);
			} else {
				searchBackground.setVisibility(View.VISIBLE);
				contactsSearchList.setVisibility(View.INVISIBLE);
				xListView.setVisibility(View.VISIBLE);
				xListView.setFocusableInTouchMode(true);
			}
		}
	};
	
	private TextWatcher localSearchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String number = s.toString();
			// Results are rebuilt from localContactData on every keystroke, and the contains check
			// stops one contact being added twice.
			localSearchContactData = new ArrayList<Map<String, String>>();
			// Text starting with a digit, '/' or '+' is treated as a number: dashes and whitespace
			// are removed from it and from the mobile number, e.g. "138-12" matches "138 1234".
			// The name is still checked against the raw text.
			if(number.matches("^([0-9]|[/+]).*")){
				number = number.replaceAll("\\-|\\s", "");
				for (Map<String, String> contact : localContactData) {
					if ((MapUtil.getString(contact, "mobile").replaceAll("\\-|\\s", "").contains(number) || MapUtil.getString(contact, "name").contains(s)) && (!localSearchContactData.contains(contact)))
						localSearchContactData.add(contact);
				}
			}else{
				// Otherwise a contact matches, ignoring case, if the text appears in the name, in
				// the sort key with spaces removed, in the initials from getSimpleSpell, or in the
				// full spelling from getWholeSpell.
				for(Map<String,String> contact : localContactData){
					if(((MapUtil.getString(contact, "name").toLowerCase(Locale.CHINESE).contains(s.toString().toLowerCase(Locale.CHINESE)))
							||(MapUtil.getString(contact, "pinyin").toLowerCase(Locale.CHINESE).replace(" ", "").contains(s.toString().toLowerCase(Locale.CHINESE)))
							||(getSimpleSpell(MapUtil.getString(contact, "pinyin")).toLowerCase(Locale.CHINESE).contains(s.toString().toLowerCase(Locale.CHINESE)))
							||(getWholeSpell(MapUtil.getString(contact, "pinyin")).toLowerCase(Locale.CHINESE).contains(s.toString().toLowerCase(Locale.CHINESE))))
							&&(!localSearchContactData.contains(contact))
							){
							localSearchContactData.add(contact);
						}
				}
			}
			localSearchContactAdapter = new ContactsAdapter(mContext,
					localSearchContactData);
			localSearchListView.setAdapter(localSearchContactAdapter);
			localSearchListView.setDividerHeight(0);
			localSearchListView.setOnItemClickListener(onItemClickListener);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				localSearchBackground.setVisibility(View.GONE);
				localSearchListView.setVisibility(View.VISIBLE);
				localSearchListView.setFocusableInTouchMode(true);
				localXListView.setVisibility(View.GONE);
			} else {
				localSearchBackground.setVisibility(View.VISIBLE);
				localSearchListView.setVisibility(View.INVISIBLE);
				xListView.setVisibility(View.VISIBLE);
				localXListView.setVisibility(View.VISIBLE);
				localXListView.setFocusableInTouchMode(true);
			}
		}
	};

	// 百度统计
	@Override
	public void onResume() {
		StatService.onResume(this);
		MyLog.d("LLL==onresume");
		// The flag defaults to true and is reset to false, so later resumes skip the reload until
		// someone sets it again. A tab not yet filled (a new home screen) loads the local list.
		boolean flag = MyManager.getMyPreference().read(
				"contactChangeFlag", true);
		if (flag) {
			MyLog.d("PPP==onresume contact");
			refreshHandler.sendEmptyMessage(REF_CONTACT_SUCCESS);
			MyManager.getMyPreference().write(
					"contactChangeFlag", false);
		} else if (contactAdapter == null) {
			new initContactTask().execute();
		}
		// super.onResume runs last, after the reload decision has already been made.
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Same flag check as onResume but without the fallback load, so showing the tab again
		// reloads only when the flag is set.
		boolean flag = MyManager.getMyPreference().read(
				"contactChangeFlag", true);
		if (flag) {
			MyLog.d("PPP==onresume contact");
			refreshHandler.sendEmptyMessage(REF_CONTACT_SUCCESS);
			MyManager.getMyPreference().write(
					"contactChangeFlag", false);
		}
	}

	private void downContact() {
		Map<String, String> userInfo = UserInfoManager.getInstance()
				.getUserInfo();
		// The result comes back through downCallBack, which only posts messages, so the UI is
		// updated by refreshHandler.
		new ContactDownloadManager(userInfo, downCallBack).downloadContact();
	}

	private DownContactCallBack downCallBack = new DownContactCallBack() {

		@Override
		public void downSuccess() {
			refreshHandler.sendEmptyMessage(REF_CONTACT_SUCCESS);
		}

		@Override
		public void downException(String message) {
			refreshHandler.sendEmptyMessage(TYPE_DISMISS_DIALOG);
		}

	};
	
	private IXListViewListener xlistListener = new IXListViewListener() {

		@Override
		public void onRefresh() {
			// The wait dialog opens and the local contact table is emptied before the download
			// starts. On success refreshHandler reloads the list; on failure it only closes the
			// dialog and shows a message.
			showWaitDialog();
			ContactsDB.getInstance(mContext).clearContactDb();
			downContact();

		}

		@Override
		public void onLoadMore() {
		}
	};
	private IXListViewListener localxlistListener = new IXListViewListener() {

		@Override
		public void onRefresh() {
			// A new handler and a new provider query; the pull animation stops at once because the
			// query finishes later in onQueryComplete.
			asyncQuery=new MyAsyncQueryHandler(mContext.getContentResolver());
			initQuery();
			localXListView.stopRefresh();
		}

		@Override
		public void onLoadMore() {
		}
	};

	/**
	 * On the first call it builds the adapter and count footer. For example, 50 database rows plus
	 * 3 favourites make 53 entries, and the footer shows 53 - 3 - 1 = 49. Later calls show 53 - 3
	 * = 50 and only swap the adapter data.
	 */
	private void showContacts() {
		if (contactAdapter == null) {
			contactAdapter = new ContactSortAdapter(mContext, contactData,onClickListener);
			int contactCount = (contactData.size())
					- contactFavoriteList.size() - 1;
			
			if(isAdded()){
				String linkManCount = getResources().getString(
						R.string.contacts_count, contactCount);
				contactsCount = new TextView(getActivity());
				contactsCount.setText(linkManCount);
				xListView.addFooterView(contactsCount);
				LayoutParams layoutParams = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				contactsCount.setGravity(Gravity.CENTER);
				contactsCount.setLayoutParams(layoutParams);
				contactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				xListView.setAdapter(contactAdapter);
				xListView.setDividerHeight(0);
				xListView.setOnItemClickListener(onItemClickListener);
			}
			// The wait dialog is closed on both paths, including when the fragment is no longer
			// added and the view steps were skipped.
			dismissLoadingDialog();
		} else {
			if(isAdded()){
				int contactCount = (contactData.size())
						- contactFavoriteList.size();
				String linkManCount = getResources().getString(
						R.string.contacts_count, contactCount);
				contactsCount.setText(linkManCount);
				contactAdapter.setContactData(contactData);
				contactAdapter.notifyDataSetChanged();
				refreshHandler.sendEmptyMessageDelayed(
						TYPE_SELECT_REF, 100);
			}
			dismissLoadingDialog();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Removes spaces, splits on Chinese character runs and keeps the first letter of each piece.
	 * For example, "ZHANG 张 SAN 三" becomes "ZHANG张SAN三", splits into "ZHANG" and "SAN", and gives
	 * "ZS". Null or empty input returns "".
	 */
	private String getSimpleSpell(String pinyin){
		String tempName="";
		if(pinyin == null ||pinyin.length() <= 0){
			return tempName;
		}else{
			pinyin=pinyin.replace(" ", "");
			String[] pinyinA=pinyin.split(chReg);
			for(String py:pinyinA){
				if(py.length()>0)
				tempName += py.charAt(0);
			}
		}
		return tempName;
	}
	
	/**
	 * Same split as getSimpleSpell but keeps each whole piece, so "ZHANG 张 SAN 三" gives
	 * "ZHANGSAN".
	 */
	private String getWholeSpell(String pinyin){
		String tempName="";
		if(pinyin == null||pinyin.length() <= 0){
			return tempName;
		}else{
			pinyin=pinyin.replace(" ", "");
			String[] pinyinA=pinyin.split(chReg);
			for(String py:pinyinA){
				if(py.length()>0)
				tempName += py;
			}
		}
		return tempName;
	}

	/**
	 * Shows a dialog only when none is open; dismissLoadingDialog clears the field so the next
	 * refresh can show a new one. The cast requires the host activity to be a HomeActivity.
	 */
	private void showWaitDialog() {
		if(getActivity() == null){
			return;
		}
		String waitMsg = getActivity().getResources().getString(
				R.string.is_uolaod_contact);
		if (mWaitDialog == null) {
			mWaitDialog = new MyProgressDialog(waitMsg);
			((HomeActivity)getActivity()).showDialog(null,mWaitDialog);
		}
	}

	/**
	 * Any exception from dismiss is ignored. The field is set to null only when dismiss succeeds.
	 */
	protected void dismissLoadingDialog() {
		try {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		} catch (Exception e) {
		}
	}

	private void setSearchHintCenter() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)searchInput.getLayoutParams();
		int leftMargin = layoutParams.leftMargin;
		int rightMargin = layoutParams.rightMargin;
		// The hint is pushed right by a quarter of the width left between the margins. For
		// example, a 1080 px screen with 20 px margins on each side gives (1080 - 20 - 20) / 4 =
		// 260 px.
		searchPaddingLeft = (displayMetrics.widthPixels - leftMargin - rightMargin) / 4;
		searchInput.setPadding(searchPaddingLeft,
				searchInput.getPaddingTop(), searchInput.getPaddingRight(),
				searchInput.getPaddingTop());
	}
}
