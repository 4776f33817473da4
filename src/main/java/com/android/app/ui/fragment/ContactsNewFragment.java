/*
 * Shows two contact directories on one screen: a company directory downloaded from a server and
 * cached in a local database, and the phone's own contacts read from the platform contacts
 * provider. initData first shows the cached directory through a background task, then starts an
 * asynchronous provider query and a server request; every route ends on the main thread, where
 * contactData or localContactData is refilled and the list adapter and count footer are created
 * the first time or updated afterwards. Two search boxes filter these lists, the company one
 * through a database cursor and the local one by matching names, numbers and sort keys in memory.
 * Click and focus listeners switch between the company view, the local view and the search state
 * by toggling visibility, titles and animations.
 */
package com.android.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.db.ContactDBNew;
import com.android.app.event.EventProcessor;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.ContactDetailActivity;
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
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.baidu.mobstat.StatService;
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
 * 通讯录
 */
public class ContactsNewFragment extends MyBaseFragment {
    /**
     * Filled in initView and read by setSearchHintCenter, which uses the screen width to place the
     * search hint.
     */
    private DisplayMetrics displayMetrics;
    private IndexableXListView contactsList;
    private IndexableXListView localContactsList;
    private ListView contactsSearchList,localContactsSearchList;
    private LinearLayout backTitleLayout,contactGroupBack;
    private TextView cancelSearch,tvContactsCount,localCancelSearch;
    private TextView contact,centertitleContact;
    /**
     * Current user's record from UserInfoManager; initData reads its deptId and initContactLayout
     * its corpId.
     */
    public Map<String, String> userInfo;
    public ContactDBNew contactDB;
    private TextView contactsCount,localContactsCount;
    private View contactDivideView;
    /**
     * contactData backs the company list and localContactData the local list; item clicks turn a
     * list position into an index into these lists.
     */
    private List<Map<String, String>> contactData,localContactData;
    /**
     * Set to a new empty list on each produceContactsData call; showContacts subtracts its size
     * from the count shown in the footer.
     */
    private List<Map<String, Object>> contactFavoriteList;
    private final int TYPE_CONTACT_REF=3;
    /**
     * Static, so every instance and any other class share it; initContactLayout refills it with
     * the company full name under "fullName" and the user's department name under "name".
     */
    public static Map<String, String> deptMapFirst;
    /**
     * Department detail for the user's deptId, read from the database in initData and passed to
     * GroupDetailActivity when the department entry is tapped.
     */
    private Map<String, String> deptMap;
    private Context mContext;
    /**
     * Title slide animations: Out moves the title up by its own height over 2000 ms, In brings it
     * back down from that offset over 500 ms.
     */
    private TranslateAnimation mTitleAniOut, mTitleAniIn;
    /**
     * List layout shifts: Out starts 10% of the layout height below its place and In 10% above,
     * both ending in place over 500 ms.
     */
    private TranslateAnimation mContactAniOut, mContactAniIn;
    private View searchBackground, localSearchBackground;
    private ListView contactGroupList;
    private CircleImageView corporationLogo;
    private EditText searchInput, localSearchInput;
    /**
     * Left padding set by setSearchHintCenter and restored when a search box loses focus; focus
     * gain sets it to 15 px instead.
     */
    private int searchPaddingLeft = 0;
    private RelativeLayout contactsTitleLayout, contactsLayout, localContactsLayout;
    private ContactSortAdapter contactAdapter;
    private ContactSortLocalAdapter localContactAdapter;
    private ContactsAdapter localSearchContactAdapter;
    private List<Map<String,String>> localSearchContactData;
    private SearchSqlAdapter mSqlAdapter;
    /**
     * Replaced with a new handler on every pull-to-refresh of the local list before initQuery
     * runs.
     */
    private AsyncQueryHandler asyncQuery;
    /**
     * Non-null while the wait dialog is showing; showWaitDialog creates one only when this is null
     * and dismissLoadingDialog resets it, so repeated show calls don't stack dialogs.
     */
    private MyProgressDialog mWaitDialog;
    private ContactGroupAdapter groupAdapter;
    /**
     * Message codes: REF_CONTACT_SUCCESS and TYPE_DISMISS_DIALOG go to refreshHandler,
     * TYPE_CONTACT_REF to refreshContacts.
     */
    private final int REF_CONTACT_SUCCESS = 1;
    private final int TYPE_DISMISS_DIALOG=2;
    /**
     * Cursor behind the company search list; each keystroke replaces it and closes the previous
     * one.
     */
    Cursor mCursor;
    /**
     * Matches a run of one or more CJK ideographs in U+4E00 to U+9FA5; the spell helpers split
     * sort keys on it to keep only the Latin letters.
     */
    String chReg = "[\\u4E00-\\u9FA5]+";
    @Override
    public int getRootViewId() {
        // Caches the host activity as mContext, which initView, initData and the listeners read
        // later.
        mContext = getActivity();
        return R.layout.f_contact_layout;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // The metrics must be filled before setSearchHintCenter below, which divides the screen
        // width to size the padding.
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        corporationLogo= (CircleImageView) rootView.findViewById(R.id.corporation_logo);
        centertitleContact= (TextView) rootView.findViewById(R.id.centertitle_contact);
        contact= (TextView) rootView.findViewById(R.id.contact);
        contactsTitleLayout = (RelativeLayout) rootView.findViewById(R.id.contacts_title);
        backTitleLayout = (LinearLayout) rootView.findViewById(R.id.title_back);
        contactGroupBack = (LinearLayout) rootView.findViewById(R.id.back_layout);
        searchBackground = rootView.findViewById(R.id.search_background);
        searchBackground.setOnClickListener(onClickListener);
        localSearchBackground = rootView.findViewById(R.id.local_search_background);
        localSearchBackground.setOnClickListener(onClickListener);
        cancelSearch = (TextView) rootView.findViewById(R.id.cancel_search);
        localCancelSearch = (TextView) rootView.findViewById(R.id.local_cancel_search);
        searchInput = (EditText) rootView.findViewById(R.id.et_search_keyword);
        localSearchInput = (EditText) rootView.findViewById(R.id.local_search_keyword);
        // Needs searchInput from the line above and displayMetrics from the top of this method.
        setSearchHintCenter();
        contactsLayout = (RelativeLayout) rootView.findViewById(R.id.main_tab_contacts);
        localContactsLayout = (RelativeLayout) rootView.findViewById(R.id.local_contact_layout);
        contactDivideView = rootView.findViewById(R.id.contact_divide_top);
        contactGroupList = (ListView) rootView.findViewById(R.id.contact_group_list);
        contactGroupList.setDividerHeight(0);
        contactsList = (IndexableXListView) rootView.findViewById(R.id.contacts_listview);
        localContactsList = (IndexableXListView) rootView.findViewById(R.id.local_contacts_listview);
        // Fast scroll lets the index bar jump through the sorted list; pull-to-load-more is off,
        // but pull-to-refresh still reaches the x-list listeners set below.
        contactsList.setFastScrollEnabled(true);
        contactsList.setPullLoadEnable(false);
        localContactsList.setFastScrollEnabled(true);
        localContactsList.setPullLoadEnable(false);
        contactsSearchList = (ListView) rootView.findViewById(R.id.myListView_contactSearch);
        localContactsSearchList = (ListView) rootView.findViewById(R.id.local_MyListView_contactSearch);
        // The touch listener only hides the keyboard and returns false, so scrolling and clicks on
        // these lists still work.
        contactsList.setOnTouchListener(onTouchListener);
        contactsList.setXListViewListener(xlistListener);
        localContactsList.setOnTouchListener(onTouchListener);
        localContactsList.setXListViewListener(localxlistListener);
        contactsSearchList.setOnTouchListener(onTouchListener);
        localContactsSearchList.setOnTouchListener(onTouchListener);
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setOnFocusChangeListener(onFocusChangeListener);
        localSearchInput.addTextChangedListener(localSearchTextWatcher);
        localSearchInput.setOnFocusChangeListener(localOnFocusChangeListener);
        cancelSearch.setFocusableInTouchMode(true);
        localCancelSearch.setFocusableInTouchMode(true);
        // Both search boxes share one key listener, which tells them apart by view id.
        searchInput.setOnKeyListener(onKeyListener);
        localSearchInput.setOnKeyListener(onKeyListener);
        contactsTitleLayout.setOnClickListener(onClickListener);
        contact.setOnClickListener(onClickListener);
        contactGroupBack.setOnClickListener(onClickListener);
        // Relative values are fractions of the title's own size, so Y going from 0 to -1 lifts it
        // fully out of view.
        mTitleAniOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        mTitleAniIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        mTitleAniOut.setDuration(2000);
        mTitleAniIn.setDuration(500);
        // Y starts at 0.1 of the layout height below and ends at 0, so the list eases up into
        // place as the title leaves.
        mContactAniOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0);
        mContactAniIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0);
        mContactAniOut.setDuration(500);
        mContactAniIn.setDuration(500);
        setBackColor(mContext,contactsTitleLayout,centertitleContact);
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        deptMap= ObjectFactory.newHashMap();
        contactDB = ContactDBNew.getInstance(mContext);
        deptMapFirst=ObjectFactory.newHashMap();
        userInfo = UserInfoManager.getInstance().getUserInfo();
        String deptId= MapUtil.getString(userInfo,"deptId");
        // deptMap must be loaded before initContactLayout, which reads its "name".
        deptMap=contactDB.getDeptdetail(deptId);
        contactData=ObjectFactory.newArrayList();
        //设置企业图片
        initCorpLogo(corporationLogo);
        // Runs after userInfo and deptMap are set because it reads the user's corpId and the
        // department name.
        initContactLayout();
        // Shows whatever the database already holds, so the list fills before the server reply
        // below arrives.
        new initContactTask().execute();
        // asyncQuery must exist before initQuery, which calls startQuery on it.
        asyncQuery = new MyAsyncQueryHandler(mContext.getContentResolver());
        //获取本地通讯录数据
        initQuery();
        requestContactList();
    }

    private void initContactLayout() {
        // Walks the company list and keeps the fullName of the first entry whose corpId equals the
        // user's; e.g. corps [{corpId a}, {corpId b, fullName B}] with user corpId b gives B, and
        // no match leaves fullName as "".
        String corpId= MapUtil.getString(userInfo,"corpId");
        String fullName="";
        List<Map<String, String>> corpsList=MapUtil.getList(CorpManager.getInstance().getCorpInfo(),"corps");
        for (Map<String,String> corpMap:corpsList
                ) {
            String mCorpId=MapUtil.getString(corpMap,"corpId");
            if(corpId.equals(mCorpId)){
                fullName=MapUtil.getString(corpMap,"fullName");
                break;
            }
        }
        String deptName=MapUtil.getString(deptMap,"name");
        deptMapFirst.put("fullName",fullName);
        deptMapFirst.put("name",deptName);
    }

    /**
     * Receives the server reply of requestContactList; errcode "0" means success, any other code
     * or an exception stops the pull-refresh, closes the wait dialog and shows a download-failed
     * toast.
     */
    private BaseHttpHandler contactListHandler=new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String,Object> contactListResult = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(contactListResult,"errcode");
            if ("0".equals(returnCode)) {
                //保存数据
                final List<Map<String,String>> contactList=MapUtil.getList(contactListResult,"list");
                MyLog.d("Request-Time:"+System.currentTimeMillis());
                // The database write and reread run on a new thread; produceContactsData posts the
                // result to refreshContacts, which does the view work on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        contactDB.saveContactList(contactList);
                        //更新本地数据显示
                        produceContactsData();
                    }
                }).start();
            } else {
                // Ends the pull-refresh animation and the dialog on failure so the list isn't left
                // in the refreshing state.
                contactsList.stopRefresh();
                dismissLoadingDialog();
                String createFileFalse = MainApp.getApp().getResources()
                        .getString(R.string.down_contact_fail);
                Toast.makeText(mContext, createFileFalse, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            // Lets the base handler do its own exception handling first, then shows the same
            // failure state as a non-zero errcode.
            super.onExceptionHandle(msg);
            contactsList.stopRefresh();
            String createFileFalse = MainApp.getApp().getResources()
                    .getString(R.string.down_contact_fail);
            dismissLoadingDialog();
            Toast.makeText(mContext, createFileFalse, Toast.LENGTH_SHORT)
                    .show();
        }
    };
    /**
     * 请求服务器的通讯录数据
     */
    private void requestContactList(){
        // Shows the wait dialog before the request; it is dismissed when showContacts runs or on a
        // failure path.
        showWaitDialog();
        String createFileUrl = "https://203.0.113.10:8080/contact.json";
        MyLog.d("Request-Time:"+System.currentTimeMillis());
        // The task carries contactListHandler, so the reply is delivered to its onMessageHandle or
        // onExceptionHandle.
        HttpAsyncTask task=TaskFactory.createTask(contactListHandler, createFileUrl);
        HttpController.getInstance().execute(task);
    }

    /**
     * 获取本机通讯录
     */
    private void initQuery(){
        // 系统查询
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Column order matters: onQueryComplete reads index 1 as the display name, 2 as the number
        // and 3 as the sort key, so reordering this array changes what it reads.
        String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
        // 按照sort_key升序查詢
        asyncQuery.startQuery(0, null, uri, projection, null, null,
                "sort_key COLLATE LOCALIZED asc");

    }
    /**
     * 隐藏软键盘
     *
     * @param context
     * @param view
     */
    public static void hideKeyboard(Context context, View view) {
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * 显示软键盘
     *
     * @param context
     * @param view
     */
    public static void showKeyboard(Context context, View view) {
        // Asks the input method to show the keyboard for this view with no extra flags; the view
        // normally needs focus for this to take effect.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }
    /**
     * Reads the cached directory off the main thread; no view work happens in onPostExecute
     * because produceContactsData hands the list to refreshContacts itself.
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
    private void produceContactsData(){
        // Called from background threads only (initContactTask and the save thread in
        // contactListHandler), since it reads the whole contact table.
        List<Map<String,String>> contactList=contactDB.getAllContact();
        MyLog.d("PPP==contactList:"+contactList);
        produceContactsData(contactList);
    }
    /**
     * contactData is cleared and refilled in place, because the adapter was built on this same
     * list instance. The refill and the view update are posted to refreshContacts so they run on
     * the main thread.
     */
    private void produceContactsData(List<Map<String, String>> contactList){
        contactFavoriteList=ObjectFactory.newArrayList();
        // The handler was created without a looper argument, so handleMessage runs on the thread
        // that built the fragment, where views may be touched; msg.obj carries the list.
        refreshContacts.obtainMessage(TYPE_CONTACT_REF, contactList).sendToTarget();
    }
    private void initSearchListFootView() {
        // Builds the search list footer once: the null check stops a second footer, and isAdded
        // guards getActivity; the company search watcher only installs its adapter after this
        // footer exists.
        if(isAdded()&&tvContactsCount==null){
            tvContactsCount=new TextView(getActivity());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            tvContactsCount.setGravity(Gravity.CENTER);
            tvContactsCount.setLayoutParams(layoutParams);
            tvContactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            contactsSearchList.addFooterView(tvContactsCount);
        }

    }
    @Override
    public void onResume() {
        // Reports the page resume to the statistics service used by the app.
        StatService.onResume(this);
        MyLog.d("LLL==onresume");
        // A stored flag marks that the directory changed while away; it defaults to false here,
        // and it is cleared after one refresh so the reload happens once per change.
        boolean contactChangeFlag=MyManager.getMyPreference().read("contactChangeFlag", false);
        if(contactChangeFlag){
            MyLog.d("PPP==onresume contact");
            //更新数据
            refreshHandler.sendEmptyMessage(REF_CONTACT_SUCCESS);
            MyManager.getMyPreference().write("contactChangeFlag",false);
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Here the flag defaults to true, so with no stored value a show or hide triggers a
        // refresh; the check does not look at hidden, so both directions run it.
        boolean contactChangeFlag=MyManager.getMyPreference().read("contactChangeFlag", true);
        if(contactChangeFlag){
            MyLog.d("PPP==onresume contact");
            //更新数据
            refreshHandler.sendEmptyMessage(REF_CONTACT_SUCCESS);
            MyManager.getMyPreference().write("contactChangeFlag",false);
        }
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter or D-pad down keeps focus in the box, closes the keyboard and returns true to
            // consume the key; every other key returns false and reaches the box normally.
            switch(v.getId()){
                case R.id.et_search_keyword:
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            || keyCode == KeyEvent.KEYCODE_ENTER) {
                        searchInput.requestFocus();
                        // 关闭软键盘
                        keyBoardCancle();
                        return true;
                    }
                    break;
                case R.id.local_search_keyword:
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            || keyCode == KeyEvent.KEYCODE_ENTER) {
                        localSearchInput.requestFocus();
                        // 关闭软键盘
                        keyBoardCancle();
                        return true;
                    }
                    break;
                default:
                    return false;
            }
            return false;
        }
    };
    //更新数据
    @SuppressLint("HandlerLeak")
    public Handler refreshHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REF_CONTACT_SUCCESS:
                    String updateContactSuccess=getResources().getString(R.string.update_contact_success);
                    UIUtils.showToast(mContext,updateContactSuccess);
                    contactsList.stopRefresh();
                    // The list is emptied first and refilled when initContactTask's result reaches
                    // refreshContacts.
                    contactData.clear();
                    new initContactTask().execute();
                    break;
                case TYPE_DISMISS_DIALOG:
                    contactsList.stopRefresh();
                    dismissLoadingDialog();
                    String downContactFail=getResources().getString(R.string.http_contact_exception);
                    UIUtils.showToast(mContext, downContactFail);
                    break;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler refreshContacts=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_CONTACT_REF :
                    contactData.clear();
                    contactData.addAll((List<Map<String, String>>) msg.obj);
                    contactsList.stopRefresh();
                    // showContacts runs before initSearchListFootView, so the main list is set up
                    // first and the search footer exists once any data has arrived.
                    showContacts();
                    initSearchListFootView();
                    break;
            }
        }
    };
    private void showContacts() {
        // First call builds the adapter, the count footer and the click listener; later calls only
        // update the count text and notify the existing adapter.
        if (contactAdapter == null) {
            contactAdapter = new ContactSortAdapter(mContext, contactData,onClickListener);
            // Footer count on first build is rows minus favorites minus one, e.g. 51 rows with no
            // favorites reads 50.
            int mCount=contactData.size()-contactFavoriteList.size()-1;
            if(isAdded()){
                String contactCount=getResources().getString(R.string.contacts_count,String.valueOf(mCount));
                contactsCount = new TextView(getActivity());
                contactsCount.setText(contactCount);
                // The footer is added before setAdapter, which older platform versions of ListView
                // require.
                contactsList.addFooterView(contactsCount);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                contactsCount.setGravity(Gravity.CENTER);
                contactsCount.setLayoutParams(layoutParams);
                contactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                contactsList.setAdapter(contactAdapter);
                contactsList.setDividerHeight(0);
                contactsList.setOnItemClickListener(onItemClickListener);
            }
            // Called whether or not the fragment is attached, so the wait dialog closes even when
            // no view update happened.
            dismissLoadingDialog();
        } else {
            if(isAdded()){
                // Count on later updates is rows minus favorites, e.g. 51 rows with no favorites
                // reads 51.
                int mCount=contactData.size()-contactFavoriteList.size();
                String contactCount=getResources().getString(R.string.contacts_count,String.valueOf(mCount));
                contactsCount.setText(contactCount);
                contactAdapter.setContactData(contactData);
                contactAdapter.notifyDataSetChanged();
            }
            dismissLoadingDialog();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * AsyncQueryHandler runs the provider query on a worker thread and calls onQueryComplete on
     * the thread that created the handler, here the main thread, so views can be updated there.
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // A new list per query; the existing adapter is pointed at it through setContactData
            // below.
            localContactData=ObjectFactory.newArrayList();
            List<Map<String,String>> list1=new ArrayList<>();
            Map<String,String> contactItem=null;
            String name="",number="",sortKey="";
            // A null or empty cursor leaves localContactData empty and skips the adapter work, so
            // the list and its count keep their last state.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    name = cursor.getString(1);
                    number = cursor.getString(2);
                    sortKey = cursor.getString(3);
                    // Keys name, mobile and pinyin are what the local search watcher and the
                    // detail screen read.
                    contactItem=new HashMap<>();
                    contactItem.put("name",name);
                    contactItem.put("mobile",number);
                    contactItem.put("pinyin",sortKey);
                    list1.add(contactItem);
                }
                // HashSet compares maps by their entries, so rows with the same name, number and
                // sort key keep only the first; e.g. a number stored twice on one contact shows
                // once, while a different number on the same contact stays. Iterating list1 keeps
                // the sorted order.
                Set<Map> setMap = new HashSet<>();
                //去除重复的电话数据
                for(Map<String,String> map : list1){
                    if(setMap.add(map)){
                        localContactData.add(map);
                    }
                }
                // First result builds the adapter and count footer, later results update them;
                // both need the fragment attached to reach resources.
                if (localContactAdapter == null) {
                    if(isAdded()){
                        localContactAdapter = new ContactSortLocalAdapter(mContext, localContactData);
                        int mCount=localContactData.size();
                        String contactCount=getActivity().getResources().getString(R.string.contacts_count,String.valueOf(mCount));
                        localContactsCount = new TextView(getActivity());
                        localContactsCount.setText(contactCount);
                        localContactsList.addFooterView(localContactsCount);
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                        localContactsCount.setGravity(Gravity.CENTER);
                        localContactsCount.setLayoutParams(layoutParams);
                        localContactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        localContactsList.setAdapter(localContactAdapter);
                        localContactsList.setDividerHeight(0);
                        localContactsList.setOnItemClickListener(onItemClickListener);
                    }
                }else {
                    if(isAdded()){
                        int mCount=localContactData.size();
                        String contactCount=getResources().getString(R.string.contacts_count,String.valueOf(mCount));
                        localContactsCount.setText(contactCount);
                        localContactAdapter.setContactData(localContactData);
                        localContactAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    private IXListViewListener xlistListener = new IXListViewListener() {
        @Override
        public void onRefresh() {
            // requestContactList calls showWaitDialog as well, but the null check there keeps it
            // to one dialog.
            showWaitDialog();
            requestContactList();
        }
        @Override
        public void onLoadMore() {
        }
    };
    private IXListViewListener localxlistListener = new IXListViewListener() {
        @Override
        public void onRefresh() {
            // A fresh handler issues a new provider query whose result replaces the local list in
            // onQueryComplete.
            asyncQuery = new MyAsyncQueryHandler(mContext.getContentResolver());
            initQuery();
            // The refresh indicator stops right away instead of waiting for the query to finish.
            localContactsList.stopRefresh();
        }
        @Override
        public void onLoadMore() {
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
            Map<String, String> paraseMap;
            // One listener serves several lists and dispatches on the parent's id.
            switch (arg0.getId()) {
                case R.id.contacts_listview:
                    // Position 1 is the row holding the group, department and local-contact
                    // entries; tapping it attaches onClickListener to those inner views so later
                    // taps on them reach the switch below.
                    if (position==1) {
                        arg1.findViewById(R.id.group_click_layout).setOnClickListener(onClickListener);
                        arg1.findViewById(R.id.my_dept).setOnClickListener(onClickListener);
                        arg1.findViewById(R.id.local_contact_click).setOnClickListener(onClickListener);
                    }
                    else if( position<=contactData.size()){
                        // The data index is one less than the position, e.g. position 3 opens
                        // contactData index 2; the map is marked with enterdetail "contact" before
                        // it is passed to ContactDetailActivity.
                        paraseMap=contactData.get(position-1);
                        paraseMap.put("enterdetail","contact");
                        IntentUtil.startActivity(mActivity, ContactDetailActivity.class,paraseMap);
                    }
                    break;
                case R.id.local_contacts_listview:
                    int localDataSize=localContactData.size();
                    if( position<=localDataSize){
                        // Same one-off mapping as the company list, marked enterdetail
                        // "localContact" for the detail screen.
                        paraseMap=localContactData.get(position-1);
                        paraseMap.put("enterdetail","localContact");
                        IntentUtil.startActivity(mActivity, ContactDetailActivity.class,paraseMap);
                    }
                    break;
                case R.id.local_MyListView_contactSearch:
                    int localSearchDataSize=localSearchContactData.size();
                    if( position<=localSearchDataSize){
                        // The search result list is indexed by position directly, with no offset.
                        paraseMap=localSearchContactData.get(position);
                        paraseMap.put("enterdetail","localContact");
                        IntentUtil.startActivity(mActivity, ContactDetailActivity.class,paraseMap);
                    }
                    break;
                case R.id.contact_group_list:
                    // Opens the group screen with no extras.
                    IntentUtil.startActivity(mContext, GroupDetailActivity.class);
                    break;
            }
        }
    };
    /**
     * 触摸隐藏软件盘
     */
    private View.OnTouchListener onTouchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches on the company list and either search list close the keyboard; other
            // registered lists match no case and only pass through.
            switch(v.getId()) {
                case R.id.contacts_listview:
                case R.id.myListView_contactSearch:
                    //隐藏软件盘
                    keyBoardCancle();
                    break;
                case R.id.local_MyListView_contactSearch:
                //隐藏软件盘
                keyBoardCancle();
                break;
            }
            return false;
        }
    };
    /**
     * 搜索框改变监听
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change runs a new database search, e.g. typing "zh" after "z" queries for "zh"
            // and replaces the cursor.
            Cursor oldCursor = mCursor;
            mCursor = contactDB.selectContactByCursor(s.toString());
            if (mCursor != null) {
                if (mCursor.getCount() == 0) {
                    //隐藏搜索列表
                    contactsSearchList.setVisibility(View.GONE);
                } else {
                    //显示搜索列表
                    contactsSearchList.setVisibility(View.VISIBLE);
                }
                // A new adapter per keystroke wraps the new cursor with the contact row layout.
                mSqlAdapter = new SearchSqlAdapter(getActivity(), mCursor, R.layout.a_contacts_sort);
                String contactCount=getResources().getString(R.string.contacts_count,String.valueOf(mCursor.getCount()));
                // The adapter is only installed once initSearchListFootView has created the
                // footer, which happens after the first directory load.
                if(tvContactsCount!=null){
                    tvContactsCount.setText(contactCount );
                    contactsSearchList.setAdapter(mSqlAdapter);
                    contactsSearchList.setDividerHeight(0);
                }
                // The previous cursor is closed only after the new adapter has replaced it, and
                // never when the database returned the same cursor object.
                if (oldCursor != null && oldCursor != mCursor) {
                    oldCursor.close();
                }

            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged and sets visibility by text length alone: any text shows
            // the search list and hides the full list, empty text shows the full list again.
            if (s.length() > 0) {
                searchBackground.setVisibility(View.GONE);
                contactsSearchList.setVisibility(View.VISIBLE);
                contactsSearchList.setFocusableInTouchMode(true);
                contactsList.setVisibility(View.GONE);
            } else {
                searchBackground.setVisibility(View.VISIBLE);
                contactsSearchList.setVisibility(View.INVISIBLE);
                contactsList.setVisibility(View.VISIBLE);
                contactsList.setFocusableInTouchMode(true);
            }
        }
    };
    private void setSearchHintCenter() {
        // Width left for the box is the screen width minus its margins; a quarter of it becomes
        // the left padding, e.g. 1080 px with 30 px margins gives 1020 and padding 255.
        RelativeLayout.LayoutParams layoutParmas = (RelativeLayout.LayoutParams) searchInput.getLayoutParams();
        int marginLeft = layoutParmas.leftMargin;
        int marginRight = layoutParmas.rightMargin;
        int searchInputWidth = displayMetrics.widthPixels - marginLeft - marginRight;
        searchPaddingLeft = searchInputWidth / 4;
        searchInput.setPadding(searchPaddingLeft, searchInput.getPaddingTop(),
                searchInput.getPaddingRight(), searchInput.getPaddingTop());
    }
    /**
     * 搜索框改变监听
     */
    private TextWatcher localSearchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Searches localContactData in memory; each change builds a new result list and a new
            // adapter for it.
            String searchStr=s.toString();
            localSearchContactData=new ArrayList<>();
            //如果输入的是数字
            if(searchStr.matches("^([0-9]|[/+]).*")){
                // Hyphens and whitespace are removed from both the query and the stored number,
                // e.g. query "138-00" becomes "13800" and matches "138 0013 8000", which becomes
                // "13800138000"; the name is also checked against the raw query.
                String simpleStr=searchStr.replaceAll("\\-|\\s","");
                for (Map<String, String> contact: localContactData
                     ) {
                    if(MapUtil.getString(contact,"mobile").replaceAll("\\-|\\s","").contains(simpleStr)||MapUtil.getString(contact,"name").contains(searchStr)){
                        if(!localSearchContactData.contains(contact))
                           localSearchContactData.add(contact);
                    }
                }
            }else {//汉字
                for(Map<String, String> contact :localContactData){
                    // Non-number queries match case-insensitively on the name, the sort key
                    // without spaces, its initials or its letters joined, e.g. "zs" matches the
                    // initials of a sort key "ZHANG张SAN三".
                    if(MapUtil.getString(contact,"name").toLowerCase(Locale.CHINESE).contains(searchStr.toLowerCase(Locale.CHINESE))
                            ||MapUtil.getString(contact,"pinyin").toLowerCase(Locale.CHINESE).replace(" ","").contains(searchStr.toLowerCase(Locale.CHINESE))
                            ||getSimpleSpell(MapUtil.getString(contact,"pinyin")).toLowerCase(Locale.CHINESE).contains(searchStr.toLowerCase(Locale.CHINESE))
                            ||getWholeSpell(MapUtil.getString(contact,"pinyin")).toLowerCase(Locale.CHINESE).contains(searchStr.toLowerCase(Locale.CHINESE))){
                        if(!localSearchContactData.contains(contact))
                            localSearchContactData.add(contact);
                    }
                }
            }
            localSearchContactAdapter = new ContactsAdapter(mContext, localSearchContactData);
            localContactsSearchList.setAdapter(localSearchContactAdapter);
            localContactsSearchList.setDividerHeight(0);
            // The shared item listener reads localSearchContactData, which this method has just
            // replaced, so positions line up with the new adapter.
            localContactsSearchList.setOnItemClickListener(onItemClickListener);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                localSearchBackground.setVisibility(View.GONE);
                localContactsSearchList.setVisibility(View.VISIBLE);
                localContactsSearchList.setFocusableInTouchMode(true);
                localContactsList.setVisibility(View.GONE);
            } else {
                localSearchBackground.setVisibility(View.VISIBLE);
                localContactsSearchList.setVisibility(View.INVISIBLE);
                contactsList.setVisibility(View.VISIBLE);
                localContactsList.setVisibility(View.VISIBLE);
                localContactsList.setFocusableInTouchMode(true);
            }
        }
    };

    /**
     * 获取简拼（前字母）
     *
     * @param sortKey sortKey
     * @return 简拼
     */
    private String getSimpleSpell(String sortKey) {
        // Removes spaces, splits on runs of Chinese characters and keeps the first letter of each
        // remaining piece, e.g. "ZHANG 张 SAN 三" gives "ZS" and "Tom" gives "T"; null or empty
        // input gives "".
        String simpleSpell = "";
        if (sortKey != null && sortKey.length() > 0) {
            sortKey = sortKey.replace(" ", "");
            String[] enStrs = sortKey.split(chReg);
            for (String enStr : enStrs) {
                // A key that starts with a Chinese character yields an empty first piece, which
                // this check skips.
                if (enStr.length() > 0) {
                    simpleSpell += enStr.charAt(0);
                }
            }
        }
        return simpleSpell;
    }

    /**
     * 获取全拼
     *
     * @param sortKey sortKey
     * @return 全拼
     */
    private String getWholeSpell(String sortKey) {
        // Same split as getSimpleSpell but keeps whole pieces, e.g. "ZHANG 张 SAN 三" gives
        // "ZHANGSAN"; null or empty input gives "".
        String wholeSpell = "";
        if (sortKey != null && sortKey.length() > 0) {
            sortKey = sortKey.replace(" ", "");
            String[] enStrs = sortKey.split(chReg);
            for (String enStr : enStrs) {
                if (enStr.length() > 0) {
                    wholeSpell += enStr;
                }
            }
        }
        return wholeSpell;
    }
    /**
     * 搜索框获取焦点监听
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View editView, boolean focusFlag) {
            // On focus gain the cancel text shows, the hint padding shrinks to 15 px and the title
            // slides away; on focus loss this is reversed and the search is cleared.
            if (focusFlag) {
                cancelSearch.setVisibility(View.VISIBLE);
                searchInput.setPadding(15, searchInput.getPaddingTop(),
                        searchInput.getPaddingRight(), searchInput.getPaddingTop());
                //隐藏搜索条
                contactsTitleLayout.startAnimation(mTitleAniOut);
                TimerTask task = new TimerTask() {
                    public void run() {
                        contactsTitleLayout.setVisibility(View.GONE);
                        contactsLayout.setAnimation(mContactAniOut);
                        searchBackground.setVisibility(View.VISIBLE);
                    }
                };
                // run is called directly, so the TimerTask body executes right now on this thread;
                // nothing is scheduled.
                task.run();
                //弹出键盘
                showKeyboard(mContext,editView);
            } else {
                cancelSearch.setVisibility(View.GONE);
                searchInput.setPadding(searchPaddingLeft, searchInput.getPaddingTop(),
                        searchInput.getPaddingRight(), searchInput.getPaddingTop());
                //显示搜索条
                contactsTitleLayout.startAnimation(mTitleAniIn);
                TimerTask task = new TimerTask() {
                    public void run() {
                        contactsLayout.setAnimation(mContactAniIn);
                        contactsTitleLayout.setVisibility(View.VISIBLE);
                        searchBackground.setVisibility(View.VISIBLE);
                    }
                };
                task.run();
                //清空数据
                searchInput.setText("");
                //隐藏键盘
                hideKeyboard(mContext,editView);

                searchBackground.setVisibility(View.GONE);
                // An empty directory leaves the full list hidden after a search ends.
                if (contactData.size() == 0 || contactData.isEmpty()) {
                    //大小为0情况下隐藏列表
                    contactsList.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * 搜索框获取焦点监听
     */
    private View.OnFocusChangeListener localOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View editView, boolean focusFlag) {
            // Mirrors onFocusChangeListener for the local views, but slides the same shared title
            // bar.
            if (focusFlag) {
                localCancelSearch.setVisibility(View.VISIBLE);
                localSearchInput.setPadding(15, localSearchInput.getPaddingTop(),
                        localSearchInput.getPaddingRight(), localSearchInput.getPaddingTop());
                //隐藏搜索条
                contactsTitleLayout.startAnimation(mTitleAniOut);
                TimerTask task = new TimerTask() {
                    public void run() {
                        contactsTitleLayout.setVisibility(View.GONE);
                        localContactsLayout.setAnimation(mContactAniOut);
                        localSearchBackground.setVisibility(View.VISIBLE);
                    }
                };
                task.run();
                //弹出键盘
                showKeyboard(mContext,editView);
            } else {
                localCancelSearch.setVisibility(View.GONE);
                localSearchInput.setPadding(searchPaddingLeft, localSearchInput.getPaddingTop(),
                        localSearchInput.getPaddingRight(), localSearchInput.getPaddingTop());
                //显示搜索条
                contactsTitleLayout.startAnimation(mTitleAniIn);
                TimerTask task = new TimerTask() {
                    public void run() {
                        localContactsLayout.setAnimation(mContactAniIn);
                        contactsTitleLayout.setVisibility(View.VISIBLE);
                        localSearchBackground.setVisibility(View.VISIBLE);
                    }
                };
                task.run();
                //清空数据
                localSearchInput.setText("");
                //隐藏键盘
                hideKeyboard(mContext,editView);
                localSearchBackground.setVisibility(View.GONE);
                if (localContactData.size() == 0 || localContactData.isEmpty()) {
                    //大小为0情况下隐藏列表
                    localContactsList.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 更多点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.contacts_title:
                    // No break: a title tap falls through to the search_background case, so it
                    // also closes the keyboard, clears search focus and jumps to the top.
                    contactsList.smoothScrollBy(0,0);
                case R.id.search_background:
                    //取消键盘
                    keyBoardCancle();
                    // Clearing focus runs the focus-loss branch of onFocusChangeListener, which
                    // restores the title and empties the search.
                    searchInput.clearFocus();
                    contactsList.setSelection(0);
                    break;
                case R.id.local_search_background:
                    keyBoardCancle();
                    localSearchInput.clearFocus();
                    localContactsList.setSelection(0);
                    break;
                case R.id.group_click_layout:
                    // Hands a view action string to EventProcessor, which opens the company
                    // structure screen.
                    EventProcessor.getInstance(mContext).addAction("umsapp://view/contact-structure",mContext);
                    break;
                case R.id.my_dept:
                    //进入本部门详情.
                    IntentUtil.startActivity(mContext, GroupDetailActivity.class, deptMap);
                    break;
                case R.id.local_contact_click:
                    // An empty local list gets a toast, but the view still switches to the local
                    // layout below.
                    if(localContactData.size()==0){
                        String getLocalContactFail=getResources().getString(R.string.local_contact_permit_deny);
                        UIUtils.showToast(mContext,getLocalContactFail);
                    }
                    // Hides the tapped entry and swaps the company layout and logo for the local
                    // layout, back title and local title text.
                    v.setVisibility(View.INVISIBLE);
                    contactsLayout.setVisibility(View.GONE);
                    corporationLogo.setVisibility(View.GONE);
                    backTitleLayout.setVisibility(View.VISIBLE);
                    String localContact = mContext.getResources().getString(R.string.local_contact);
                    centertitleContact.setText(localContact);
                    contact.setVisibility(View.VISIBLE);
                    localContactsLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.back_layout:
                    String contactString=mContext.getResources().getString(R.string.contact);
                    centertitleContact.setText(contactString);
                    contactsLayout.setVisibility(View.VISIBLE);
                    corporationLogo.setVisibility(View.VISIBLE);
                    backTitleLayout.setVisibility(View.GONE);
                    contactDivideView.setVisibility(View.GONE);
                    contactGroupList.setVisibility(View.GONE);
                    localContactsLayout.setVisibility(View.GONE);
                    contact.setVisibility(View.GONE);
                    // getChildAt counts only rows on screen and returns null when there are fewer,
                    // so any exception here is ignored and the visibility change is skipped.
                    try {
                        contactsList.getChildAt(1).findViewById(R.id.local_contact_click).setVisibility(View.VISIBLE);
                    }catch (Exception e){
                    }
                    break;
                case R.id.contact:
                    String contactStr=mContext.getResources().getString(R.string.contact);
                    // Checks the first two on-screen rows, since which child holds the entry
                    // depends on how far the list is scrolled.
                    if(contactsList.getChildAt(1).findViewById(R.id.local_contact_click)!= null){
                        contactsList.getChildAt(1).findViewById(R.id.local_contact_click).setVisibility(View.VISIBLE);
                    }
                    if(contactsList.getChildAt(0).findViewById(R.id.local_contact_click)!=null){
                        contactsList.getChildAt(0).findViewById(R.id.local_contact_click).setVisibility(View.VISIBLE);
                    }
                    centertitleContact.setText(contactStr);
                    contactsLayout.setVisibility(View.VISIBLE);
                    corporationLogo.setVisibility(View.VISIBLE);
                    backTitleLayout.setVisibility(View.GONE);
                    contactDivideView.setVisibility(View.GONE);
                    contactGroupList.setVisibility(View.GONE);
                    localContactsLayout.setVisibility(View.GONE);
                    contact.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private class contactThread extends Thread{
        private Map<String,Object> contactDetail;
        public contactThread(Map<String,Object> contactDetail){
            this.contactDetail=contactDetail;
        }
        @Override
        public void run() {
            String  contactVersionOld= MapUtil.getString(userInfo, "version");
            String  contactVersionNew=MapUtil.getString(contactDetail, "version");
            if(!contactVersionNew.equals(contactVersionOld)){
                MapUtil.getList(contactDetail,"contactlist");
                //查询所有联系人
                contactDB.getAllContact();
            }
        }
    }
    private void showWaitDialog() {
        // Returns early when detached, because resources and the host activity are needed below.
        if(getActivity()==null){
            return ;
        }
        String isUpdateContact=getActivity().getResources().getString(R.string.is_uolaod_contact);
        if (mWaitDialog == null) {
            mWaitDialog = new MyProgressDialog(isUpdateContact);
            ((HomeActivity) getActivity()).showDialog(null, mWaitDialog);
        }
    }
    protected void dismissLoadingDialog() {
        try {
            // Resets the field after dismissing so the next showWaitDialog builds a new dialog;
            // exceptions from dismiss are ignored.
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
        } catch (Exception e) {
        }
    }
}
