/*
 * Lets the user pick one member of a group chat and returns that member's name to the caller
 * through setResult with result code 1 and a "name" extra. Each onResume reloads the room's
 * contacts from MyDataBase on a background AsyncTask, and the refreshGroupContact handler then
 * creates or refreshes the adapter. Typing filters the loaded contactList through ContactsDB and
 * swaps the full list for the search list; clearing the text swaps them back. Focus changes on the
 * search box move its text between a centred and a fixed left padding, show or hide the keyboard
 * and clear the text on focus loss.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.ui.adapter.ContactsAdapter;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class AtMemberActivity extends MyBaseActivity {

	private Context mContext;

	private ListView groupContactList, contactsSearchList;
	// 联系人搜索相关
	private EditText searchInput;
	private TextView cancelSearch;
	private View searchBackground;
	/**
	 * Filled by InitGroupContactTask on a worker thread and read by the adapter, the search filter
	 * and item clicks; it stays null until the first load finishes.
	 */
	private List<Map<String, String>> contactList;
	private final int GROUPCONTACTREF = 1;
	private ContactsAdapter groupContactAdapter;
	private Map<String, Object> groupDetail;
	private ContactsAdapter searchGroupAdapter;

	/**
	 * Result code passed to setResult when a member is picked.
	 */
	private final int contactSelect = 1;

	/**
	 * Left padding that roughly centres the hint; computed once in setSearchHintCenter and
	 * restored whenever the box loses focus.
	 */
	private int searchPaddingLeft = 0;
	private List<Map<String, String>> searchContactsList;
	
	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mContext = this;

		groupContactList = (ListView) view.findViewById(R.id.at_member_list);
		groupContactList.setDividerHeight(0);
		searchInput = (EditText) view.findViewById(R.id.et_search_keyword);
		contactsSearchList = (ListView) view.findViewById(R.id.myListView_contactSearch);
		searchBackground = view.findViewById(R.id.search_background);
		searchBackground.setOnClickListener(onClickListener);
		cancelSearch = (TextView) view.findViewById(R.id.cancel_search);
		cancelSearch.setFocusableInTouchMode(true);

		
		View BackBtn=view.findViewById( R.id.back_layout);
		BackBtn.setOnClickListener(onClickListener);
		
		groupContactList.setOnItemClickListener(onItemClickListener);
		contactsSearchList.setOnItemClickListener(onItemClickListener);
		searchInput.addTextChangedListener(searchTextWatcher);
		searchInput.setOnFocusChangeListener(onFocusChangeListener);
		// 设置标题颜色
		RelativeLayout topBar = (RelativeLayout) view.findViewById(R.id.top_layout);
		TextView topBarText = (TextView) view.findViewById(R.id.at_member_title);
		setBackColor(mContext, topBar, topBarText);
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Relies on searchInput from initView and on the inherited displayMetrics, so initView
		// must already have run.
		setSearchHintCenter();
		// The intent data must be a mutable map describing the group, because "guid" is added to
		// it from "group_id".
		groupDetail = (Map<String, Object>) IntentUtil.getData(getIntent());
		// 添加guid(取group_id)
		String roomId = MapUtil.getString(groupDetail, "group_id");
		groupDetail.put("guid", roomId);		
	}
	
	/**
	 * 隐藏软件键盘
	 * 
	 * @param context
	 * @param v
	 */
	public static void hideKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示软件键盘
	 * 
	 * @param context
	 * @param v
	 */
	public static void showKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.search_background:
				keyBoardCancle();
				searchInput.clearFocus();
			}
		}
	};

	/**
	 * The first load creates the adapter and attaches it; later loads hand the existing adapter
	 * the new list and notify it.
	 */
	private Handler refreshGroupContact = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == GROUPCONTACTREF) {
				if(groupContactAdapter==null){
					groupContactAdapter= new ContactsAdapter(mContext, contactList);;
					groupContactList.setAdapter(groupContactAdapter);
				}
				else{
					groupContactAdapter.setContactData(contactList);
					groupContactAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private class InitGroupContactTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The room's members are looked up by the "roomId" entry of the group map.
			String roomId = MapUtil.getString(groupDetail, "roomId");
			contactList = MyDataBase.getInstance(mContext).getRoomContacts(roomId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread; the refresh is routed through
			// refreshGroupContact as message GROUPCONTACTREF.
			refreshGroupContact.sendEmptyMessage(GROUPCONTACTREF);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new task is started on every resume, so returning to the screen reloads the member
		// list.
		new InitGroupContactTask().execute();
		
	}

	/**
	 * 给搜索框设置居中hint
	 */
	private void setSearchHintCenter() {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) searchInput.getLayoutParams();
		int leftMargin = param.leftMargin;
		int rightMargin = param.rightMargin;
		int widthPixels = displayMetrics.widthPixels;
		// Uses one quarter of the box's usable width: on a 1080 px screen with 20 px margins on
		// each side, (1080 - 20 - 20) / 4 = 260 px of left padding.
		searchPaddingLeft = (widthPixels - leftMargin - rightMargin) / 4;
		searchInput.setPadding(searchPaddingLeft, searchInput.getPaddingTop(), searchInput.getPaddingRight(),
				searchInput.getPaddingTop());
	}


	/**
	 * 隐藏软键盘
	 */
	protected void keyBoardCancle() {
		// peekDecorView returns null when the window's decor has not been created yet, and then
		// there is no window token to hide the keyboard from.
		View view = getWindow().peekDecorView();
		if (view != null) {
			final InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 给搜索框添加text变化监听器
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchContactsList = ObjectFactory.newArrayList();
			// Filters the contactList loaded in memory, not the database, so matches come only
			// from the last load; item clicks on the search list index into this result.
			searchContactsList = ContactsDB.getInstance(mContext).selectAtContactByString(contactList,s.toString());
			if (searchContactsList.size() == 0) {
				contactsSearchList.setVisibility(View.GONE);

			} else {
				contactsSearchList.setVisibility(View.VISIBLE);
			}
			// A fresh adapter is built on every keystroke instead of updating the previous one.
			searchGroupAdapter = new ContactsAdapter(mContext, searchContactsList);
			contactsSearchList.setAdapter(searchGroupAdapter);
			contactsSearchList.setDividerHeight(0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text shows only the search results; empty text restores the full list and
			// the tap-to-dismiss background.
			if (s.length() > 0) {
				// 隐藏透明VIEW
				searchBackground.setVisibility(View.GONE);
				contactsSearchList.setVisibility(View.VISIBLE);
				contactsSearchList.setFocusableInTouchMode(true);
				groupContactList.setVisibility(View.GONE);

			} else {
				searchBackground.setVisibility(View.VISIBLE);
				// INVISIBLE here, unlike the GONE used in onTextChanged, keeps the search list's
				// space in the layout.
				contactsSearchList.setVisibility(View.INVISIBLE);
				groupContactList.setVisibility(View.VISIBLE);
				groupContactList.setFocusableInTouchMode(true);
			}
		}
	};

	// 当焦点在搜索框上时，搜索框中内容居左，当焦点离开，还原居中的左边距
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				cancelSearch.setVisibility(View.VISIBLE);
				// A fixed 15 px left padding puts typed text at the left edge while the box has
				// focus.
				searchInput.setPadding(15, searchInput.getPaddingTop(), searchInput.getPaddingRight(),
						searchInput.getPaddingTop());
				searchBackground.setVisibility(View.VISIBLE);
				showKeyboard(mContext, v);
			} else {
				cancelSearch.setVisibility(View.GONE);
				searchInput.setPadding(searchPaddingLeft, searchInput.getPaddingTop(),
						searchInput.getPaddingRight(), searchInput.getPaddingTop());
				// Clearing the text fires the TextWatcher, which brings the full member list back.
				searchInput.setText("");
				hideKeyboard(mContext, v);
				searchBackground.setVisibility(View.GONE);
			}
		}
	};

	// 联系人列表点击事件
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			Map<String, String> contactHash = null;
			String userName=null;
			// Both lists share this listener, so the parent's id decides which backing list the
			// position indexes into; any other parent is ignored.
			switch (parent.getId()) {
				case R.id.at_member_list:
					contactHash = contactList.get(position);
					break;
				case R.id.myListView_contactSearch:
					contactHash = searchContactsList.get(position);
					break;			
				default:
					return;
			}
			userName=MapUtil.getString(contactHash, "name");
			Intent it =new Intent();
			it.putExtra("name",userName);
			setResult(contactSelect, it);
		    finish();
		}
	};



	@Override
	public int getRootViewId() {
		return R.layout.p_at_member;
	}

}
