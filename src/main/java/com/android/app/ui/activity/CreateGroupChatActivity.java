/*
 * Runs a contact picker that builds a selection of people for one of four callers: creating a
 * chat, adding members to an existing chat, a reminder screen, or a web page. initData reads the
 * launch map, then two background tasks load groups and contacts from ContactsDB and post to the
 * refreshContacts handler, which builds the list adapters. Every tap goes through selectAdd and
 * selectRemove on the static selectContactList, which the adapters share. Entries in
 * cannotSelectContactList are preselected and cannot be removed. refreshCount then updates the
 * title and the enabled state of the finish button. Finishing either sends member ids to the
 * server through HttpController, or hands the selection back to the reminder screen or the web
 * page.
 */
package com.android.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.CreateGroupAdapter;
import com.android.app.ui.adapter.SelectContactGroupAdapter;
import com.android.app.ui.view.IndexableListView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.util.SortClass;
import com.android.custom.util.SortClassgroup;
import com.android.framework.util.IntentUtil;
import com.android.util.ActivityStack;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 创建群组
 */
public class CreateGroupChatActivity extends MyBaseActivity {
    /**
     * Static, so the adapters and SelectGroupDetailActivity can read it; initData sets it on each
     * launch.
     */
    public static boolean isFromWebView = false;

    private Context mContext;
    private DisplayMetrics displayMetrics;
    private TextView createChatTitle, btnCreateGroup, cancelSearch;
    private IndexableListView contactsList;
    private ListView contactGroupList;
    private LinearLayout createGroupBack;
    private CreateGroupAdapter createGroupAdapter, searchGroupAdapter;
    private RelativeLayout contactsTitleLayout, contactsLayout, groupClickLayout;
    private TextView tvContactsCount;
    private ListView contactsSearchList;
    private View contactDivideView;
    private EditText searchInput;
    private View searchBackground;
    /**
     * Rebuilt from a ContactsDB text query on every change to the search box, and shown through
     * searchGroupAdapter.
     */
    private List<Map<String, String>> searchContactsList;
    private SelectContactGroupAdapter groupAdapter;
    private List<Map<String, String>> groupList;// 所有的组
    /**
     * Filled by InitGroupTask with one entry per group, keyed by the group's deptId and holding
     * the contact list the database returns for that id.
     */
    public Map<String, Object> groupContactList;// 组内对应人员<deptid, List<Map>>
    /**
     * Reset in initData. Entries here are skipped by contactItemClick and ignored by selectRemove
     * and selectRemoveAll, so they stay selected for the whole session.
     */
    public static List<Map<String, String>> cannotSelectContactList;// 不可以修改的列表：比如我永远都在里面

    /**
     * The full contact list behind contactsList. contactItemClick indexes it by list position, so
     * it must keep the same order as the adapter built from it.
     */
    private List<Map<String, String>> registerMemberList;
    /**
     * Members passed in the launch map under "data". Each one is looked up by memberId and
     * preselected.
     */
    private List<Map<String, String>> groupMemberList;

    private Map<String, Object> propertyMap;
    private MyDataBase mDataBase;

    Cursor mCursor;

    /**
     * Selection size when the contact adapter is first built: 1 in create mode (the user alone),
     * or the number of current members in edit mode. refreshCount keeps the finish button disabled
     * until the selection grows past this number.
     */
    private int selectCountBefore = 0;
    /**
     * Message codes for refreshContacts: this one rebuilds the contact list, the next one rebuilds
     * the group list.
     */
    private final int TYPE_CREATEGROUP_REF = 1;
    private final int TYPE_GROUP_REF = 2;
    /**
     * Left padding that centres the search hint, computed once in setSearchHintCenter and put back
     * when the search box loses focus.
     */
    private int searchPaddingLeft = 0;
    private boolean isFromRemind = false;// 从提醒过来的

    /**
     * Static and reset in initData. The same list object is given to every CreateGroupAdapter, so
     * selections made in the main list and in search results are shared.
     */
    public static List<Map<String, String>> selectContactList;// 选中的人
    /**
     * Static copy of selectContactList.size(), refreshed by refreshCount and showContacts.
     * createGroup and showSelectInfo read it, so it must be refreshed after each change to the
     * selection.
     */
    public static int selectCount;

    /**
     * Played by onFocusChangeListener when the search box gains or loses focus.
     */
    private TranslateAnimation mTitleAniOut, mTitleAniIn;
    private TranslateAnimation mContactAniOut, mContactAniIn;

    @Override
    public int getRootViewId() {
        return R.layout.p_create_group;
    }

    /**
     * Binds the views and their listeners, centres the search hint and builds the four search
     * animations. The contact data comes later from initData's tasks, so no adapter is set here.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mContext = this;
        mDataBase = MyDataBase.getInstance(mContext);

        // The screen width read here feeds setSearchHintCenter, so it must be filled in before
        // that call.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        createChatTitle = (TextView) view.findViewById(R.id.create_chat_title);
        contactsList = (IndexableListView) view.findViewById(R.id.create_group_list);
        btnCreateGroup = (TextView) view.findViewById(R.id.finish);
        createGroupBack = (LinearLayout) view.findViewById(R.id.back_layout);
        createGroupBack.setOnClickListener(onClickListener);
        btnCreateGroup.setOnClickListener(onClickListener);

        contactsList.setFastScrollEnabled(true);
        searchInput = (EditText) view.findViewById(R.id.et_search_keyword);
        contactsSearchList = (ListView) view.findViewById(R.id.myListView_contactSearch);// 搜索内容

        searchBackground = (View) view.findViewById(R.id.search_background);
        searchBackground.setOnClickListener(onClickListener);

        groupClickLayout = (RelativeLayout) view.findViewById(R.id.group_click_layout);
        groupClickLayout.setOnClickListener(onClickListener);

        cancelSearch = (TextView) view.findViewById(R.id.cancel_search);
        cancelSearch.setFocusableInTouchMode(true);

        contactsTitleLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        contactsLayout = (RelativeLayout) view.findViewById(R.id.main_tab_contacts);

        setSearchHintCenter();// 设置EditText 居中

        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setOnFocusChangeListener(onFocusChangeListener);

        contactsTitleLayout.setOnClickListener(onClickListener);

        // 动画
        mTitleAniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        mTitleAniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        // The title slides up by its own height over 2000 ms when search starts, and slides back
        // down in 500 ms when search ends.
        mTitleAniOut.setDuration(2000);
        mTitleAniIn.setDuration(500);

        // The contact layout shifts by a tenth of its own height: it comes up from below on the
        // way out and down from above on the way in.
        mContactAniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0);
        mContactAniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.1f,
                Animation.RELATIVE_TO_SELF, 0);
        mContactAniOut.setDuration(500);
        mContactAniIn.setDuration(500);

        contactDivideView = (View) view.findViewById(R.id.contact_divide_top);
        contactGroupList = (ListView) view.findViewById(R.id.contact_group_list);
        contactGroupList.setDividerHeight(0);

        setBackColor(mContext, (RelativeLayout) view.findViewById(R.id.top_layout),
                createChatTitle);

    }

    /**
     * Maps three selection states to the string codes "0", "1" and "2" through getValue.
     */
    public enum DepartSelectState {

        NOT_SELECT("0"), HARF_SELECT("1"), COMPLETE_SELECT("2");

        private final String value;

        DepartSelectState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * 编辑组
     *
     */
    public enum GroupEditType {
        /**
         * These values are compared with the "createGroupType" entry of the launch map in
         * InitContactTask and createGroup.
         */
        CREATE("create"), EDIT("edit");

        private final String value;

        GroupEditType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Reads the launch map, which decides the mode for the whole screen, then starts the group
     * task and the contact task.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        propertyMap = (Map<String, Object>) IntentUtil.getData(this.getIntent());
        String from = MapUtil.getString(propertyMap, "from");
        // The flag is static, so it is cleared before the check: otherwise a value left over from
        // an earlier launch would carry over.
        isFromWebView = false;
        if ("fromRemind".equals(from)) {
            isFromRemind = true;// 提醒过来的
        } else if ("fromWebview".equals(from)) {
            isFromWebView = true;// 从网页过来的
        }
        // The static lists are replaced before the tasks start because both tasks write into them.
        // A fresh list also drops any selection left over from an earlier launch.
        groupList = ObjectFactory.newArrayList();// 所有群组
        groupContactList = ObjectFactory.newHashMap();// 组成员
        cannotSelectContactList = ObjectFactory.newArrayList();
        selectContactList = ObjectFactory.newArrayList();// 选择的人
        // With AsyncTask's default serial executor, the group task finishes in the background
        // before the contact task begins. Each posts its own refresh message when done.
        new InitGroupTask().execute();
        new InitContactTask().execute();
    }

    /**
     * 所有初始化代码
     *
     */
    private class InitContactTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a background thread and fills the selection and the locked list before any
         * adapter exists. If createGroupType is neither value, nothing is preselected.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // For reminders and web pages, the passed members are preselected but stay removable,
            // because nothing is added to cannotSelectContactList.
            if (isFromRemind || isFromWebView) {
                groupMemberList = MapUtil.getList(propertyMap, "data");
                for (Map<String, String> itemMap : groupMemberList) {
                    String memberId = MapUtil.getString(itemMap, "memberId");
                    Map<String, String> tempMap = ContactsDB.getInstance(mContext)
                            .selectContactBymemberId(memberId);
                    selectAdd(tempMap);
                }
                produceContactsData();// 所有数据
            } else {
                String createType = MapUtil.getString(propertyMap, "createGroupType");
                // Create mode preselects and locks only the current user, which makes
                // selectCountBefore equal to 1.
                if (GroupEditType.CREATE.getValue().equals(createType)) {// 创建：自己默认选中且不可取消
                    addMysefContact();
                } else if (GroupEditType.EDIT.getValue().equals(createType)) {// 群组成员-不可取消
                    // Edit mode locks the existing members, so only people added beyond them count
                    // toward enabling the finish button.
                    groupMemberList = MapUtil.getList(propertyMap, "data");
                    for (Map<String, String> itemMap : groupMemberList) {
                        String memberId = MapUtil.getString(itemMap, "memberId");
                        Map<String, String> tempMap = ContactsDB.getInstance(mContext)
                                .selectContactBymemberId(memberId);
                        selectAdd(tempMap);
                        cannotSelectAdd(tempMap);// 不可操作
                    }
                }
                produceContactsData();// 所有数据
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            refreshContacts.sendEmptyMessage(TYPE_CREATEGROUP_REF);
        }
    }

    /**
     * 初始化组
     *
     */
    private class InitGroupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (isFromWebView) {// webview 过来的 不限制
                groupList = ContactsDB.getInstance(mContext).getAllGroups();
            } else {
                groupList = ContactsDB.getInstance(mContext).getAllGroups();
            }
            for (Map<String, String> itemMap : groupList) {
                String deptId = MapUtil.getString(itemMap, "deptId");
                if (isFromWebView) {
                    groupContactList.put(deptId,
                            ContactsDB.getInstance(mContext).selectAllGroupContactById(deptId));
                } else {
                    groupContactList.put(deptId,
                            ContactsDB.getInstance(mContext).selectAllGroupContactNotNullById(
                                    deptId));
                }
            }
            // Sorting happens after the member lookups: groupContactList is keyed by deptId, so
            // the order of groupList does not affect it.
            SortClassgroup sort = new SortClassgroup();
            Collections.sort(groupList, sort);
            return null;
        }

        /**
         * Posts TYPE_GROUP_REF so the group adapter is built or refreshed on the UI thread.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
        }
    }

    /**
     * peekDecorView returns null before the window's decor view exists, which is why the keyboard
     * is hidden only when a view is returned.
     */
    protected void keyBoardCancle() {
        View localView = getWindow().peekDecorView();
        if (null != localView) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard attached to paramView's window. onFocusChangeListener calls it when
     * the search box loses focus.
     */
    public static void hideKeyboard(Context ctx, View paramView) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(paramView.getWindowToken(), 0);
    }

    public static void showKeyboard(Context ctx, View paramView) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(paramView, 0);
    }

    /**
     * 编辑的不同处理逻辑
     *
     *
     */
    private void createGroup() {
        // Chooses the request from the mode and the selection size. Editing a single chat creates
        // a new room with everyone selected. Editing a group chat adds only the new members.
        // Creating sends a single-chat request when exactly two people are selected, which in
        // create mode means the locked user plus one other.
        String createType = MapUtil.getString(propertyMap, "createGroupType");
        if (GroupEditType.EDIT.getValue().equals(createType)) {// 编辑群组
            Map<String, Object> groupMap = MapUtil.getMap(propertyMap, "group");
            String roomType = MapUtil.getString(groupMap, "roomType");
            if (ChatManager.ChatTypeEnum.SINGLE.getValue().equals(roomType)) {// 单聊
                requestCreateGroup();// 创建群组
            } else if (ChatManager.ChatTypeEnum.GROUP.getValue().equals(roomType)) {// 群聊
                addGroupContact();// 添加其他群组联系人
            }
        } else {// 创建群组
            // Example: the user plus one colleague gives selectCount 2 and calls sendCreateRoom.
            // Adding a third person gives 3 and calls requestCreateGroup.
            if (selectCount == 2) {// 单聊
                sendCreateRoom();
            } else {// 群聊
                requestCreateGroup();// 创建群组
            }
        }
    }

    /**
     * 创建单聊
     *
     *
     */
    private void sendCreateRoom() {
        // Collects the memberIds of the selection and skips entries with an empty memberId.
        List<Object> array = ObjectFactory.newArrayList();
        for (Map<String, String> item : selectContactList) {
            if (!"".equals(MapUtil.getString(item, "memberId"))) {
                array.add(MapUtil.getString(item, "memberId"));
            }
        }
        JSONArray jsonArray = new JSONArray(array);
        Map<String, String> jsonObject = ObjectFactory.newHashMap();
        jsonObject.put("members", jsonArray.toJSONString());
        // Posts the members as a JSON array string to the URL stored under "api_0025".
        // createRoomHandler handles the reply.
        String api_url = MapUtil.getString(UrlData.getUrlData(), "api_0025");
        HttpAsyncTask task = TaskFactory.createTask(createRoomHandler, api_url, jsonObject);
        HttpController.getInstance().execute(task);
    }

    /**
     * 把自己加入已选，且不可取消
     *
     *
     */
    private void addMysefContact() {
        // Looks up the signed-in user's contact record by memberId and both selects and locks it,
        // so it cannot be unticked.
        String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        Map<String, String> tempMap = ContactsDB.getInstance(mContext).selectContactBymemberId(
                memberId);
        selectAdd(tempMap);
        cannotSelectAdd(tempMap);
    }

    /**
     * 生成数据
     *
     *
     */
    private void produceContactsData() {
        // Fills registerMemberList on the background thread. Web-page callers see every contact,
        // other callers only the non-null ones.
        if (isFromWebView) {// webview 过来的 不限制
            registerMemberList = ContactsDB.getInstance(this).getAllContact();
        } else {
            registerMemberList = ContactsDB.getInstance(this).getnotNULLContact();
        }
        // Sorting is skipped for an empty list.
        if (registerMemberList.size() > 0) {
            SortClass sort = new SortClass();
            Collections.sort(registerMemberList, sort);
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages are
     * handled on the UI thread. The background tasks and onResume use it to send their results to
     * the views.
     */
    private Handler refreshContacts = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Builds the contact list once, then makes sure the search footer exists, then
                // updates the title and the finish button.
                case TYPE_CREATEGROUP_REF:
                    showContacts();
                    initSearchListFootView();
                    refreshCount();
                    break;
                // The first message creates the group adapter. Later messages, from onResume or
                // the group tab, just hand it the current groupList and redraw.
                case TYPE_GROUP_REF:// 群组
                    if (groupAdapter == null) {
                        groupAdapter = new SelectContactGroupAdapter(mContext, groupList);
                        contactGroupList.setAdapter(groupAdapter);
                    } else {
                        groupAdapter.setContactData(groupList);
                        groupAdapter.notifyDataSetChanged();
                    }
                    refreshCount();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Only the first call does anything. Later calls from the back button rely on
     * notifyDataSetChanged in onClick to redraw the existing adapter.
     */
    private void showContacts() {
        if (createGroupAdapter == null) {
            createGroupAdapter = new CreateGroupAdapter(mContext, registerMemberList,// 全部
                    selectContactList);// 已选
            contactsList.setAdapter(createGroupAdapter);
            contactsList.setDividerHeight(0);
            contactsList.setOnItemClickListener(contactItemClick);
            // The selection size is recorded as selectCountBefore at this point, after
            // InitContactTask has preselected, so it is the baseline for refreshCount.
            selectCount = selectContactList.size();
            selectCountBefore = selectContactList.size();
            showSelectInfo();
        }
    }

    /**
     * Called both from the contact refresh and from the search watcher. Whichever runs first
     * creates the footer, and the null check keeps a second footer from being added.
     */
    private void initSearchListFootView() {
        // 只添加一次，避免重复的页脚
        if (tvContactsCount != null) {
            return;
        }
        tvContactsCount = new TextView(mContext);
        AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        tvContactsCount.setGravity(Gravity.CENTER);
        tvContactsCount.setLayoutParams(alp);
        tvContactsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        contactsSearchList.addFooterView(tvContactsCount);
    }

    /**
     * Toggles the tapped row's checkbox and mirrors the new state into the shared selection.
     */
    private AdapterView.OnItemClickListener contactItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position indexes registerMemberList directly, so the list must have no
            // header rows.
            Map<String, String> person = registerMemberList.get(position);
            // Locked people leave the checkbox untouched, so a tap on the current user in create
            // mode, or on an existing member in edit mode, does nothing.
            if (cannotSelectContactList.contains(person)) {
                return;
            }
            CheckBox cb = (CheckBox) view.findViewById(R.id.lvitem_cb);
            // The new checkbox state decides whether to add or remove. selectAdd ignores
            // duplicates, so toggling back and forth cannot add the same person twice.
            cb.toggle();
            if (cb.isChecked()) {
                selectAdd(registerMemberList.get(position));
            } else {
                selectRemove(registerMemberList.get(position));
            }
            refreshCount();
        }
    };

    /**
     * Updates selectCount and sets the title, the search label and the finish button from it.
     */
    public void refreshCount() {
        selectCount = selectContactList.size();
        // Reminder and web-page callers are limited only by the 200 cap, so any size from 0 to 199
        // enables the finish button.
        if (isFromRemind || isFromWebView) {// 提醒或网页选择
            if (selectCount >= 200) {
                btnCreateGroup.setEnabled(false);
                btnCreateGroup.setTextColor(getResources().getColor(
                        R.color.half_gray_white_text_color));
                String tip = getResources().getString(R.string.group_is_larger);
                UIUtils.showToast(mContext, tip);
            } else {
                showSelectInfo();
                cancelSearch.setText(getResources().getString(R.string.is_confirm));// 更改搜索标题
                btnCreateGroup.setEnabled(true);
                btnCreateGroup.setTextColor(getResources().getColor(R.color.next_done));
            }
        } else {
            // For chats, the button is enabled only when 0 < selectCount < 200 and the selection
            // is larger than the baseline. Example in edit mode with 3 members: selecting 4
            // enables it, and going back to 3 disables it again.
            if (selectCount >= 200 || (selectCount <= selectCountBefore)
                    || (selectCount) == 0) {// selectCount == 0 防止创建
                cancelSearch.setText(getResources().getString(R.string.cancel));// 更改搜索标题
                btnCreateGroup.setEnabled(false);
                btnCreateGroup.setTextColor(getResources().getColor(
                        R.color.half_gray_white_text_color));
                if (selectCount >= 200) {
                    String tip = getResources().getString(R.string.group_is_larger);
                    UIUtils.showToast(mContext, tip);
                }
                // Below the baseline the title is left as it was. Only a return to exactly the
                // baseline rewrites it.
                if (selectCount == selectCountBefore) {// 与初始数量相同时刷新标题
                    showSelectInfo();
                }
            } else {
                showSelectInfo();
                cancelSearch.setText(getResources().getString(R.string.is_confirm));// 更改搜索标题
                btnCreateGroup.setEnabled(true);
                btnCreateGroup.setTextColor(getResources().getColor(R.color.next_done));
            }
        }
    }

    /**
     * 选择的类型-更改显示
     *
     */
    private void showSelectInfo() {
        // Reminder and web-page titles show the full count. Chat titles pass selectCount - 1,
        // leaving out the current user, so 3 selected shows as 2 in the string while the
        // highlighted text is still "3".
        if (isFromRemind || isFromWebView) {
            String str = getResources().getString(R.string.receive_member_title, selectCount);
            createChatTitle.setText(getSpanhandleMethod(-16776961, 5, selectCount + "", str));
        } else {
            String str = getResources().getString(R.string.create_chat_title, (selectCount - 1));// 默认已经减1
            createChatTitle.setText(getSpanhandleMethod(-16776961, 5, (selectCount) + "", str));
        }
    }

    /**
     * 发送请求-创建群
     *
     *
     */
    private void requestCreateGroup() {
        // Same member list and same "api_0025" endpoint as sendCreateRoom, but the reply goes to
        // createGroupHandler, which handles it differently.
        List<Object> array = ObjectFactory.newArrayList();
        for (Map<String, String> item : selectContactList) {
            if (!"".equals(MapUtil.getString(item, "memberId"))) {
                array.add(MapUtil.getString(item, "memberId"));
            }
        }
        JSONArray jsonArray = new JSONArray(array);
        Map<String, String> jsonObject = ObjectFactory.newHashMap();
        jsonObject.put("members", jsonArray.toJSONString());
        String api_url = MapUtil.getString(UrlData.getUrlData(), "api_0025");
        HttpAsyncTask task = TaskFactory.createTask(createGroupHandler, api_url, jsonObject);
        HttpController.getInstance().execute(task);
    }

    /**
     * 添加群组联系人
     *
     *
     */
    private void addGroupContact() {
        // Strips the locked existing members from the shared selection, so only newly added people
        // are sent. addGroupMemberHandler later saves this reduced list.
        selectContactList.removeAll(cannotSelectContactList);

        // Empty memberIds are skipped, as in the other two requests.
        List<Object> array = ObjectFactory.newArrayList();
        for (Map<String, String> item : selectContactList) {
            if (!"".equals(MapUtil.getString(item, "memberId"))) {
                array.add(MapUtil.getString(item, "memberId"));
            }
        }
        JSONArray jsonArray = new JSONArray(array);

        Map<String, Object> groupMap = MapUtil.getMap(propertyMap, "group");

        Map<String, String> jsonObject = ObjectFactory.newHashMap();
        jsonObject.put("roomId", MapUtil.getString(groupMap, "roomId"));
        jsonObject.put("members", jsonArray.toJSONString());
        // Sends roomId and members to the "api_0031" endpoint. The roomId comes from the "group"
        // map in the launch data.
        String api_url = (String) UrlData.getUrlData().get("api_0031");
        HttpAsyncTask task = TaskFactory.createTask(addGroupMemberHandler, api_url, jsonObject);
        HttpController.getInstance().execute(task);
    }

    /**
     * Handles the reply to a single-chat request. errcode "0" stores the room and its members,
     * opens the chat room with the reply data and closes this picker. Any other code shows errmsg.
     */
    private MyBaseHttpHandler createRoomHandler = new MyBaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            super.onMessageHandle(msg);
            Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
            String errCode = MapUtil.getString(dataMap, "errcode");
            if ("0".equals(errCode)) {// 存储房间详情
                // The room row is saved before its members, and each member is saved as a flat map
                // of roomId, memberId, name and icon.
                mDataBase.saveRoomDetail((Map) dataMap);
                String roomId = MapUtil.getString(dataMap, "roomId");
                List<Map<String, String>> memberList = MapUtil.getList(dataMap, "members");
                for (Map<String, String> item : memberList) {
                    Map<String, String> bean = ObjectFactory.newHashMap();
                    bean.put("roomId", roomId);
                    bean.put("memberId", MapUtil.getString(item, "memberId"));
                    bean.put("name", MapUtil.getString(item, "name"));
                    bean.put("icon", MapUtil.getString(item, "icon"));
                    mDataBase.saveRoomContact(bean);// 保存房间人员
                }
                // The reply map itself becomes the launch data for ChatRoomActivity.
                IntentUtil.startActivity(mContext, ChatRoomActivity.class, dataMap);
                finish();
            } else {
                String errorMsg = MapUtil.getString(dataMap, "errmsg");
                UIUtils.showToast(mContext, errorMsg);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    /**
     * Handles the reply to a group-creation request. It does not call the superclass handler,
     * unlike createRoomHandler.
     */
    private MyBaseHttpHandler createGroupHandler = new MyBaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
            String errCode = MapUtil.getString(dataMap, "errcode");
            if ("0".equals(errCode)) {
                // backHomeActivity runs first. The room and its members are saved after
                // ChatRoomActivity has been started, so startActivity only queues the launch and
                // the saves happen before it runs.
                backHomeActivity();
                MyDataBase.getInstance(mContext).saveRoomDetail((Map) dataMap);
                IntentUtil.startActivity(mContext, ChatRoomActivity.class, dataMap);
                List<Map<String, String>> memberList = MapUtil.getList(dataMap, "members");
                for (Map<String, String> item : memberList) {
                    Map<String, String> bean = ObjectFactory.newHashMap();
                    bean.put("roomId", MapUtil.getString(dataMap, "roomId"));
                    bean.put("memberId", MapUtil.getString(item, "memberId"));
                    bean.put("name", MapUtil.getString(item, "name"));
                    bean.put("icon", MapUtil.getString(item, "icon"));
                    MyDataBase.getInstance(mContext).saveRoomContact(bean);// 保存房间人员
                }

            } else {
                String errorMsg = MapUtil.getString(dataMap, "errmsg");
                UIUtils.showToast(mContext, errorMsg);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    /**
     * Handles the reply to adding members. On success it saves the new members locally, closes any
     * EditGroupActivity and reopens the chat room with the original group map.
     */
    private MyBaseHttpHandler addGroupMemberHandler = new MyBaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
            String errCode = MapUtil.getString(dataMap, "errcode");
            if ("0".equals(errCode)) {
                Map<String, Object> mGroup = MapUtil.getMap(propertyMap, "group");
                String roomId = MapUtil.getString(mGroup, "roomId");// 房间id
                // selectContactList holds only the new members at this point, because
                // addGroupContact removed the locked ones.
                for (Map<String, String> item : selectContactList) {
                    Map<String, String> dataBaseMap = ObjectFactory.newHashMap();
                    dataBaseMap.put("roomId", roomId);
                    dataBaseMap.put("memberId", MapUtil.getString(item, "memberId"));
                    dataBaseMap.put("name", MapUtil.getString(item, "name"));
                    MyDataBase.getInstance(mContext).saveRoomContact(dataBaseMap);
                }
                // The loop runs over a clone, so removeActivity can change the stack's own list
                // without disturbing the iteration.
                List<Activity> tempActivitys = (List<Activity>) ActivityStack.getInstance().getAllActivity().clone();
                for (Activity item : tempActivitys) {
                    if (item instanceof EditGroupActivity) {
                        ActivityStack.getInstance().removeActivity(item);
                        item.finish();
                    }
                }
                // Uses the group map from the launch data rather than the reply.
                IntentUtil.startActivity(mContext, ChatRoomActivity.class, mGroup, true);
                finish();
            } else {
                String errorMsg = MapUtil.getString(dataMap, "errmsg");
                UIUtils.showToast(mContext, errorMsg);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    /**
     * 点击事件
     *
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case is chosen by the id of the tapped view, as bound in initView.
            switch (v.getId()) {
                case R.id.back_layout:
                    // Back from the group view returns to the contact list and redraws it from the
                    // shared selection. Back from the contact list closes the screen.
                    if (contactGroupList.getVisibility() == View.VISIBLE) {// 群组
                        createGroupAdapter.notifyDataSetChanged();
                        contactsLayout.setVisibility(View.VISIBLE);
                        contactDivideView.setVisibility(View.GONE);
                        contactGroupList.setVisibility(View.GONE);
                        refreshContacts.sendEmptyMessage(TYPE_CREATEGROUP_REF);
                    } else {
                        finish();
                    }
                    break;
                // The finish button goes to the reminder screen, to the web page, or to
                // createGroup, depending on where the picker was opened from.
                case R.id.finish:
                    // The reminder screen receives the shared list object itself through a static
                    // setter.
                    if (isFromRemind) {
                        SendRemindActivity.setRemindList(selectContactList);
                        finish();
                    } else if (isFromWebView) {// 如果是webview过来的-右边选择
                        // The iterator comes from a freshly created list, so this loop never runs;
                        // the selection goes to the page unchanged.
                        Iterator<?> itCR = ObjectFactory.newLinkedList().iterator();
                        while (itCR.hasNext()) {// 组里面遍历
                            Map<String, String> myDateMap = (Map<String, String>) itCR.next();
                            Map<String, String> dateMap = ObjectFactory.newHashMap();
                            dateMap.put("name", MapUtil.getString(myDateMap, "name"));
                            dateMap.put("gender", MapUtil.getString(myDateMap, "gender"));
                            dateMap.put("mobile", MapUtil.getString(myDateMap, "mobile"));
                            dateMap.put("avatar", MapUtil.getString(myDateMap, "avatar"));
                            dateMap.put("email", MapUtil.getString(myDateMap, "email"));
                        }
                        // Straight to the page that opened the picker (ActionContactSelect set it as the
                        // global context): being covered by the picker, it does not hear the event bus.
                        ((MyBaseActivity) Protocol.getGlobalContext()).requestTOJs(
                                "umsapp://data/contact-select", selectContactList);
                        finish();
                    } else {
                        createGroup();
                    }
                    break;
                // Switches to the group view. If the groups are still empty, the load is run
                // again; otherwise the existing list is redrawn.
                case R.id.group_click_layout:// 群组
                    contactsLayout.setVisibility(View.GONE);
                    contactDivideView.setVisibility(View.VISIBLE);
                    contactGroupList.setVisibility(View.VISIBLE);
                    if (groupList.isEmpty()) {
                        new InitGroupTask().execute();
                    } else {
                        MyLog.d("QQQ==groupList refresh");
                        refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
                    }
                    break;
                // A tap on the dimmed area behind the search box clears its focus, which fires the
                // unfocused branch of onFocusChangeListener.
                case R.id.search_background:
                    keyBoardCancle();// 关闭键盘
                    searchInput.clearFocus();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Indents the search box by a quarter of its available width so the hint sits near the middle.
     */
    private void setSearchHintCenter() {
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) searchInput.getLayoutParams();
        int leftMargin = lParams.leftMargin;
        int rightMargin = lParams.rightMargin;

        // Example: a screen 1080 px wide with 20 px margins on each side gives (1080 - 20 - 20) /
        // 4 = 260 px of left padding.
        searchPaddingLeft = (displayMetrics.widthPixels - leftMargin - rightMargin) / 4;

        searchInput.setPadding(searchPaddingLeft,
                searchInput.getPaddingTop(),
                searchInput.getPaddingRight(),
                searchInput.getPaddingTop());

    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Queries the database on the UI thread for every keystroke, and a new adapter is
            // built each time.
            searchContactsList = ObjectFactory.newArrayList();
            searchContactsList = ContactsDB.getInstance(mContext).selectContactByString(
                    s.toString());// 查询

            // When text is present, afterTextChanged runs after this and makes the list visible
            // again. So a search with no matches still shows the footer with a count of zero.
            if (searchContactsList.size() == 0) {
                contactsSearchList.setVisibility(View.GONE);
            } else {
                contactsSearchList.setVisibility(View.VISIBLE);
            }
            // The search adapter gets the same selectContactList as the main list, so both show
            // the same selection.
            searchGroupAdapter = new CreateGroupAdapter(mContext, searchContactsList,
                    selectContactList);
            String countShow = getResources().getString(R.string.contacts_count,
                    searchContactsList.size());
            // Depends on the footer from initSearchListFootView, which adds it here once if the
            // contact task has not finished yet.
            initSearchListFootView();
            tvContactsCount.setText(countShow);
            contactsSearchList.setAdapter(searchGroupAdapter);
            contactsSearchList.setDividerHeight(0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Non-empty text swaps the main list and the group entry for the search results. Clearing
        // the text swaps them back.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                searchBackground.setVisibility(View.GONE);
                contactsSearchList.setVisibility(View.VISIBLE);
                contactsSearchList.setFocusableInTouchMode(true);
                contactsList.setVisibility(View.GONE);
                groupClickLayout.setVisibility(View.GONE);
            } else {
                searchBackground.setVisibility(View.VISIBLE);
                contactsSearchList.setVisibility(View.INVISIBLE);
                contactsList.setVisibility(View.VISIBLE);
                groupClickLayout.setVisibility(View.VISIBLE);
                contactsList.setFocusableInTouchMode(true);
            }
        }
    };

    /**
     * Moves the screen into and out of search mode as the search box gains or loses focus.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View pView, boolean isShow) {
            if (isShow) {
                cancelSearch.setVisibility(View.VISIBLE);
                // While searching, the hint moves to a fixed 15 px left padding. Losing focus
                // restores searchPaddingLeft.
                searchInput.setPadding(15,
                        searchInput.getPaddingTop(),
                        searchInput.getPaddingRight(),
                        searchInput.getPaddingTop());
                contactsTitleLayout.startAnimation(mTitleAniOut);// 顶部动画
                // run() is called directly, so this body executes at once on the UI thread, at the
                // start of the title animation.
                new TimerTask() {
                    @Override
                    public void run() {
                        contactsTitleLayout.setVisibility(View.GONE);
                        contactsLayout.setAnimation(mContactAniOut);
                        searchBackground.setVisibility(View.VISIBLE);
                    }
                }.run();

                showKeyboard(mContext, pView);
            } else {// 取消了
                // Leaving search hides the cancel label, slides the title back in, clears the text
                // and hides the keyboard.
                cancelSearch.setVisibility(View.GONE);
                searchInput.setPadding(searchPaddingLeft,
                        searchInput.getPaddingTop(),
                        searchInput.getPaddingRight(),
                        searchInput.getPaddingTop());
                contactsTitleLayout.startAnimation(mTitleAniIn);// 顶部动画
                new TimerTask() {
                    @Override
                    public void run() {
                        contactsLayout.setAnimation(mContactAniIn);
                        contactsTitleLayout.setVisibility(View.VISIBLE);
                        searchBackground.setVisibility(View.VISIBLE);
                    }
                }.run();
                // Clearing the text fires searchTextWatcher, whose afterTextChanged restores the
                // main list and the group entry.
                searchInput.setText("");
                hideKeyboard(mContext, pView);
                searchBackground.setVisibility(View.GONE);// 应该是压根不出现
            }
        }
    };

    /**
     * 选中的状态
     * @param person
     */
    public void selectAdd(Map<String, String> person) {// 添加到选择
        // contains relies on Map.equals, so a map with the same entries as one already selected
        // counts as a duplicate and is not added again.
        if (!selectContactList.contains(person)) {
            selectContactList.add(person);
        }

    }

    /**
     * Adds each item not already selected, using the same content check as selectAdd.
     */
    public void selectAddAll(List<Map<String, String>> person) {// 添加到选择
        for (Map<String, String> item : person) {
            if (!selectContactList.contains(item)) {
                selectContactList.add(item);
            }
        }

    }

    /**
     * Locked people are never removed. Others are removed by content equality.
     */
    public void selectRemove(Map<String, String> person) { // 从选择里面删除
        if (!cannotSelectContactList.contains(person)) {// 不是不能选择的，从可选
                                                        // 择列表里面删除
            selectContactList.remove(person);
        }
    }

    public void selectRemoveAll(List<Map<String, String>> person) { // 从选择里面删除
        for (Map<String, String> item : person) {
            if (!cannotSelectContactList.contains(item)) {// 不是不能选择的，从可选
                                                          // 择列表里面删除
                selectContactList.remove(item);
            }
        }
    }

    /**
     * Adds a person to the locked list once. Later removals through selectRemove and
     * selectRemoveAll then leave that person selected.
     */
    public void cannotSelectAdd(Map<String, String> person) { // 不可选
        if (!cannotSelectContactList.contains(person)) {
            cannotSelectContactList.add(person);
        }
    }

    /**
     * Each return to the screen redraws the group list and re-evaluates the title and the finish
     * button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);// 更新group
        refreshCount();
    }
}
