/*
 * Runs the screen for editing a chat room: it lists the room's members in a grid, lets the user
 * rename the room, pin it, silence it, add members, and either leave it or dissolve it. initData
 * takes a room map from the launching intent and starts GetRoomInfoTask, which fills the screen
 * from the local database. Each onResume also asks the server for the room (api_0033);
 * roomInfoHandler keeps that reply and starts SaveRoomDetailTask, which rewrites the local rows.
 * Both tasks post GROUPCONTACTREF to refreshGroup, which rebuilds the header, switches, button
 * label and grid from fields the tasks share: roomInfoMap, contactList, remoteContactList, isTop,
 * noDisturb, isCreate and isGroup.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.adapter.GroupContactAdapter;
import com.android.app.ui.view.MyGridView;
import com.android.app.ui.view.SlidButton;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讨论组编辑
 */
public class EditGroupActivity extends MyBaseActivity {

    /**
     * Set to the activity itself in initView and used for toasts, database singletons and starting
     * other activities.
     */
    private Context mContext;
    /**
     * Singleton fetched in initView; the main thread writes to it and so do both background tasks.
     */
    private MyDataBase myDataBase;//消息数据库
    private ContactsDB contactsDb;

    /**
     * Shows chat_detail normally and change_group_name while the rename panel is open.
     */
    private TextView groupChatTitle;

    private Button delGroupButton;
    private TextView groupName;//讨论组名称
    /**
     * Its visibility serves as the mode flag: when visible, the rename panel is open, and the back
     * button and the back key close it instead of finishing.
     */
    private RelativeLayout editGroupName;//编辑讨论组名称
    private SlidButton singleTopSwitch;//置顶
    private SlidButton noDisturbSwitch;//免打扰

    /**
     * Clicking the blank area of this view hides the members' delete icons; the view is also
     * handed to the adapter.
     */
    private ScrollView groupEditMain;
    private MyGridView groupContactGrid;
    private EditText updateGroupEdit;//修改讨论组名称编辑框

    /**
     * Backs the grid adapter. It is first filled from the local database, then replaced by the
     * server list during a refresh, with the creator always moved to index 0.
     */
    private List<Map<String, String>> contactList;
    /**
     * Filled only by SaveRoomDetailTask from the server reply; it stays empty until the first
     * reply, and refreshGroup uses that emptiness to keep the local list.
     */
    private List<Map<String, String>> remoteContactList;
    /**
     * The creator's memberId, read from room data; a null value here would make each equals call
     * on it fail.
     */
    private String createId;
    /**
     * Room map passed in the intent; most requests take roomId from it, and GetRoomInfoTask reads
     * the initial roomType from it.
     */
    private Map<String, Object> groupDetail;
    /**
     * Name shown when the rename panel opened; editGroupName compares the typed text with it to
     * skip an unchanged request.
     */
    private String editRoomName;

    /**
     * First the local database row, set by GetRoomInfoTask, then the server reply, set by
     * roomInfoHandler; refreshGroup reads name and creator from whichever came last.
     */
    private Map<String, String> roomInfoMap;

    private final int delGroupSuccess = 1;
    /**
     * Result code set after each refresh and each rename, so the caller sees the room was touched.
     */
    private final int changeGroupSuccess = 2;
    /**
     * Used both as the refreshGroup message code and as the result code after leaving or
     * dissolving; its value 1 is the same as delGroupSuccess.
     */
    private final int GROUPCONTACTREF = 1;
    private GroupContactAdapter groupContactAdapter;
    /**
     * True when the current user's memberId equals the creator; it picks dissolve over leave and
     * tells the adapter about the extra grid cells.
     */
    private boolean isCreate = false;
    /**
     * True when roomType is "group". Set from the intent first, then from the server reply.
     */
    private boolean isGroup = false;

    /**
     * "1" or "0"; refreshGroup checks the pin switch only for "1". Loaded from the database, then
     * overwritten from the server's status field.
     */
    private String isTop = "0";//是否置顶
    /**
     * "1" or "0". Loaded from the database and written back unchanged by SaveRoomDetailTask, since
     * the server reply is not read for it.
     */
    private String noDisturb = "1";//是否免打扰

    //页面按钮点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the back area, the delete button, the blank scroll area, the
            // name row and the save button, told apart by view id.
            switch (v.getId()) {
                case R.id.group_name_layout://修改讨论组名称
                    // Opening the rename panel hides the main scroll view and the grid, pre-fills
                    // the edit box with the current name and records it in editRoomName.
                    editGroupName.setVisibility(View.VISIBLE);
                    groupEditMain.setVisibility(View.GONE);
                    groupContactGrid.setVisibility(View.GONE);//列表隐藏
                    String nameStr = groupName.getText().toString();
                    updateGroupEdit.setText(nameStr);
                    editRoomName = nameStr;
                    groupChatTitle.setText(R.string.change_group_name);
                    break;
                case R.id.change_groupname_btn://保存修改的讨论组名称
                    editGroupName();
                    break;
                case R.id.back_layout://编辑页面点击取消按钮触发
                    // Same steps as onBackPressed: close the rename panel and restore the main
                    // views if it is open, else leave the screen.
                    if (editGroupName.getVisibility() == View.VISIBLE) {
                        editGroupName.setVisibility(View.GONE);
                        groupEditMain.setVisibility(View.VISIBLE);
                        groupContactGrid.setVisibility(View.VISIBLE);
                        groupChatTitle.setText(R.string.chat_detail);
                        hideKeyBoard();
                    } else {
                        finish();
                    }
                    break;
                case R.id.delgroup:
                    //按钮防重发
                    delGroupButton.setClickable(false);
                    // The button is disabled before the request so repeated taps send nothing
                    // more. The creator dissolves the room through api_0030; anyone else removes
                    // only their own memberId through api_0032.
                    if (isCreate) {
                        //创建者 解散群
                        delGroup();
                    } else {
                        //从当前讨论组剔除自己
                        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                        // The current user's memberId becomes the one element of the members array
                        // sent by delMemberForGroup.
                        String memberId = MapUtil.getString(userInfo, "memberId");
                        delMemberForGroup(memberId);
                    }
                    break;
                // A tap on empty space inside the scroll view lands here and clears delete mode on
                // the member cells.
                case R.id.group_edit_main:
                    //点击空白区域 隐藏头像删除按钮
                    hindContactDelIcon();
                    break;
            }
        }
    };

    /**
     * Returns early before the first refresh has built the adapter; otherwise it turns the delete
     * icons off and redraws the grid even if they were already hidden.
     */
    private void hindContactDelIcon() {
        if (groupContactAdapter == null) {
            return;
        }
        if (groupContactAdapter.getDelIconVisibile()) {
            groupContactAdapter.setDelIconVisibile(false);
        }
        groupContactAdapter.notifyDataSetChanged();
    }

    /**
     * Both switches share this listener. The new state is sent to the server and written to the
     * local database at once, without waiting for a reply; roomId for the database comes from
     * groupDetail.
     */
    private SlidButton.OnChangedListener onChangedListener = new SlidButton.OnChangedListener() {
        @Override
        public void OnChanged(View v, boolean CheckState) {
            String groupId = MapUtil.getString(groupDetail, "roomId");
            switch (v.getId()) {
                case R.id.no_disturb_switch:
                    // Checked means silenced: "1" is sent via setRoomSilent, and "0" via
                    // unsetRoomSilent.
                    if (CheckState) {//true
                        noDisturb = "1";
                        setRoomSilent();//设置讨论组免打扰
                    } else {
                        noDisturb = "0";
                        unsetRoomSilent();//解除讨论组免打扰
                    }
                    //本地数据库状态更新
                    myDataBase.updateRoomNoDisturb(noDisturb, groupId);
                    break;
                case R.id.single_top_switch:
                    if (CheckState) {//true
                        isTop = "1";
                        setRoomTop();//设置置顶
                    } else {
                        isTop = "0";
                        unsetRoomTop();//取消置顶
                    }
                    //本地数据库状态更新
                    myDataBase.updateRoomTop(isTop, groupId);
                    break;
            }
        }
    };


    //设置群置顶
    private void setRoomTop() {
        // Posts only roomId to the URL stored under api_0027; setTopHandler does nothing with the
        // reply.
        String roomId = MapUtil.getString(groupDetail, "roomId");
        Map<String, String> param = new HashMap<String, String>();
        param.put("roomId", roomId);

        String url = MapUtil.getString(UrlData.getUrlData(), "api_0027");
        HttpAsyncTask task = TaskFactory.createTask(setTopHandler, url, param);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler setTopHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {

        }
    };

    //取消群置顶
    private void unsetRoomTop() {

        // Same request shape as setRoomTop, sent to the URL under api_0028.
        String roomId = MapUtil.getString(groupDetail, "roomId");
        Map<String, String> param = new HashMap<String, String>();
        param.put("roomId", roomId);

        String url = (String) UrlData.getUrlData().get("api_0028");
        HttpAsyncTask task = TaskFactory.createTask(unsetTopHandler, url, param);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler unsetTopHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, Object> result = (Map<String, Object>) msg.obj;

        }
    };

    /**
     * Unlike the pin requests, the silence requests take roomId from roomInfoMap, which holds the
     * local database row or the latest server reply.
     */
    private void setRoomSilent() {

        String roomId = MapUtil.getString(roomInfoMap, "roomId");
        Map<String, String> param = new HashMap<String, String>();
        param.put("roomId", roomId);

        String url = MapUtil.getString(UrlData.getUrlData(), "api_0045");
        HttpAsyncTask task = TaskFactory.createTask(setSilentHandler, url, param);
        HttpController.getInstance().execute(task);

    }

    private BaseHttpHandler setSilentHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {

        }
    };

    //解除群免打扰
    private void unsetRoomSilent() {
        // Same request shape as setRoomSilent, sent to the URL under api_0046.
        String roomId = MapUtil.getString(roomInfoMap, "roomId");
        Map<String, String> param = new HashMap<String, String>();
        param.put("roomId", roomId);

        String url = (String) UrlData.getUrlData().get("api_0046");
        HttpAsyncTask task = TaskFactory.createTask(unsetSilentHandler, url, param);
        HttpController.getInstance().execute(task);
    }


    private BaseHttpHandler unsetSilentHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {

        }
    };


    /**
     * Binds the views and attaches the shared listeners; the grid gets its own item listener, and
     * both switches use onChangedListener, which tells them apart by id.
     */
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this;
        myDataBase = MyDataBase.getInstance(mContext);
        contactsDb = ContactsDB.getInstance(mContext);

        groupChatTitle = (TextView) rootView.findViewById(R.id.group_edit_title);

        delGroupButton = (Button) rootView.findViewById(R.id.delgroup);
        groupName = (TextView) rootView.findViewById(R.id.group_name);//讨论组名称
        editGroupName = (RelativeLayout) rootView.findViewById(R.id.edit_group_name);
        singleTopSwitch = (SlidButton) rootView.findViewById(R.id.single_top_switch);
        noDisturbSwitch = (SlidButton) rootView.findViewById(R.id.no_disturb_switch);

        groupEditMain = (ScrollView) rootView.findViewById(R.id.group_edit_main);
        groupContactGrid = (MyGridView) rootView.findViewById(R.id.group_contact_grid);
        updateGroupEdit = (EditText) rootView.findViewById(R.id.update_group_edit);

        rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);//取消按钮
        // Makes the delete button clickable each time the views are bound, since a tap turns it
        // off.
        delGroupButton.setClickable(true);
        delGroupButton.setOnClickListener(onClickListener);//删除并退出按钮
        groupEditMain.setOnClickListener(onClickListener);
        rootView.findViewById(R.id.group_name_layout).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.change_groupname_btn).setOnClickListener(onClickListener);
        groupContactGrid.setOnItemClickListener(onItemClickListener);

        singleTopSwitch.SetOnChangedListener(onChangedListener);

        noDisturbSwitch.SetOnChangedListener(onChangedListener);

        // The top bar and title are coloured by the base class helper; group_edit_title is the
        // same view held in groupChatTitle.
        RelativeLayout topRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.group_edit_top);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.group_edit_title);
        //设置页面TopBar的背景颜色 标题颜色
        setBackColor(mContext, topRelativeLayout, titleTextView);
    }


    /**
     * Both lists must exist before GetRoomInfoTask or SaveRoomDetailTask adds to them, so they are
     * allocated before the task starts.
     */
    public void initData(Bundle savedInstanceState) {
        groupDetail = (Map<String, Object>) IntentUtil.getData(getIntent());
        contactList = ObjectFactory.newArrayList();
        remoteContactList = ObjectFactory.newArrayList();
        //从本地数据库读取讨论组数据放置到头像列表
        new GetRoomInfoTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The server query runs each time the screen comes back, for example after returning from
        // CreateGroupChatActivity, so the grid reflects the latest room.
        queryRoomDetail();
    }

    @Override
    public int getRootViewId() {
        return R.layout.p_edit_group;
    }

    public void setEditGroupTitle() {
    }



    /**
     * The code treats the last grid positions as action cells. For a creator of a group room,
     * count-2 is add and count-1 toggles delete mode; for others, count-1 is add. Example: with 3
     * members and a count of 5, position 3 opens add and position 4 toggles delete icons.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isCreate && isGroup) {
                if (position == groupContactAdapter.getCount() - 2) {//添加按钮
                    // Passes the current members and the room map with type EDIT, so
                    // CreateGroupChatActivity edits this room instead of creating one.
                    Map<String, Object> param = ObjectFactory.newHashMap();
                    param.put("grouptype", "1");
                    param.put("createGroupType", CreateGroupChatActivity.GroupEditType.EDIT.getValue());
                    param.put("data", contactList);
                    param.put("group", groupDetail);
                    IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, param);
                } else if (position == groupContactAdapter.getCount() - 1) {//删除按钮
                    //删除联系人
                    if (groupContactAdapter.getDelIconVisibile()) {
                        groupContactAdapter.setDelIconVisibile(false);
                    } else {
                        groupContactAdapter.setDelIconVisibile(true);
                    }
                    groupContactAdapter.notifyDataSetChanged();
                }
            } else {//普通用户
                if (position == groupContactAdapter.getCount() - 1) {//添加按钮
                    Map<String, Object> param = ObjectFactory.newHashMap();
                    param.put("grouptype", "1");
                    param.put("createGroupType", CreateGroupChatActivity.GroupEditType.EDIT.getValue());
                    param.put("data", contactList);
                    param.put("group", groupDetail);
                    IntentUtil.startActivity(mContext, CreateGroupChatActivity.class, param);

                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the rename panel first; only a second back, with the panel hidden, finishes
        // the activity.
        if (editGroupName.getVisibility() == View.VISIBLE) {
            editGroupName.setVisibility(View.GONE);
            groupEditMain.setVisibility(View.VISIBLE);
            groupContactGrid.setVisibility(View.VISIBLE);
            groupChatTitle.setText(R.string.chat_detail);
            hideKeyBoard();
        } else {
            finish();
        }
    }

    /**
     * When errcode is "0", it removes the room's local messages, contacts and room record in that
     * order, sets result 1 and finishes; otherwise it shows errmsg.
     */
    private MyBaseHttpHandler delGroupMemberHandler = new MyBaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {

            Map<String, String> result = (Map<String, String>) msg.obj;
            String errorCode = MapUtil.getString(result, "errcode");
            // Only the string "0" counts as success; a missing errcode goes to the error toast.
            if ("0".equals(errorCode)) {
                //从本地数据库中删除该讨论组中的人员
                String roomId = MapUtil.getString(groupDetail, "roomId");
                //删除群消息
                myDataBase.deleteChatInGroup(roomId);
                //删除联系人
                myDataBase.deleteRoomContact(roomId);
                //删除讨论组
                myDataBase.delRoomDetail(roomId);
                setResult(GROUPCONTACTREF);
                finish();
            } else {
                String errMessage = MapUtil.getString(result, "errmsg");
                UIUtils.showToast(mContext, errMessage);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    private BaseHttpHandler roomInfoHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            // The reply replaces roomInfoMap before the errcode check, so an error reply also
            // becomes the cached room data.
            roomInfoMap = (Map<String, String>) msg.obj;
            String roomErrCode = MapUtil.getString(roomInfoMap, "errcode");
            if (!"0".equals(roomErrCode)) {
                String errMessage = MapUtil.getString(roomInfoMap, "errmsg");
                UIUtils.showToast(mContext, errMessage);
            } else {
                //缓存起来
                String roomType = MapUtil.getString(roomInfoMap, "roomType");
                // On success, the server's roomType replaces the value taken from the intent.
                if ("group".equals(roomType)) {
                    isGroup = true;
                } else {
                    isGroup = false;
                }

                String name = MapUtil.getString(roomInfoMap, "name");
                // The name is shown at once; the member list waits until SaveRoomDetailTask has
                // stored the reply and posted a refresh.
                groupName.setText(name);
                new SaveRoomDetailTask(roomInfoMap).execute();
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    /**
     * Sends roomId from groupDetail plus the user's memberId and corpId to api_0033;
     * roomInfoHandler handles the reply.
     */
    private void queryRoomDetail() {
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        Map<String, String> param = ObjectFactory.newHashMap();
        param.put("roomId", MapUtil.getString(groupDetail, "roomId"));
        param.put("memberId", MapUtil.getString(userInfo, "memberId"));
        param.put("corpId", MapUtil.getString(userInfo, "corpId"));

        String url = (String) UrlData.getUrlData().get("api_0033");
        HttpAsyncTask task = TaskFactory.createTask(roomInfoHandler, url, param);
        HttpController.getInstance().execute(task);
    }

    /**
     * Turns one member's profile reply into a contact map (roomId, memberId, name, icon), puts the
     * creator at index 0, saves the map locally and posts a refresh.
     */
    private BaseHttpHandler userEnterpriseHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {

            Map<String, String> result = (Map<String, String>) msg.obj;
            String errorCode = MapUtil.getString(result, "errcode");
            if ("0".equals(errorCode)) {
                Map<String, String> map = ObjectFactory.newHashMap();
                String name = MapUtil.getString(result, "name");
                String avatar = MapUtil.getString(result, "icon");
                String memberId = MapUtil.getString(result, "memberId");
                map.put("roomId", MapUtil.getString(groupDetail, "roomId"));
                map.put("memberId", memberId);
                map.put("name", name);
                map.put("icon", avatar);

                // createId must already be set, by SaveRoomDetailTask or refreshGroup, before this
                // comparison runs.
                if (createId.equals(memberId)) {
                    contactList.add(0, map);
                } else {
                    contactList.add(map);
                }
                myDataBase.saveRoomContact(map);
                refreshGroup.sendEmptyMessage(GROUPCONTACTREF);
            } else {
                String errMessage = MapUtil.getString(result, "errmsg");
                UIUtils.showToast(mContext, errMessage);
            }
        }
    };

    /**
     * Looks up one member's profile by memberId and the current user's corpId; the reply goes to
     * userEnterpriseHandler.
     */
    private void getUrerEnterpriseInfo(String memberId) {
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        Map<String, String> param = ObjectFactory.newHashMap();
        param.put("memberId", memberId);
        param.put("corpId", MapUtil.getString(userInfo, "corpId"));

        String url = (String) UrlData.getUrlData().get("api_0016");
        HttpAsyncTask task = TaskFactory.createTask(userEnterpriseHandler, url, param);
        HttpController.getInstance().execute(task);
    }

    /**
     * members is sent as a JSON array string, so memberId "m1" is sent as ["m1"].
     */
    private void delMemberForGroup(String memberId) {
        Map<String, String> param = ObjectFactory.newHashMap();
        param.put("roomId", MapUtil.getString(groupDetail, "roomId"));

        List<Object> memberList = ObjectFactory.newArrayList();
        memberList.add(memberId);
        JSONArray jsArray = new JSONArray(memberList);
        param.put("members", jsArray.toJSONString());

        String url = (String) UrlData.getUrlData().get("api_0032");
        HttpAsyncTask task = TaskFactory.createTask(delGroupMemberHandler, url, param);
        HttpController.getInstance().execute(task);
    }

    /**
     * Dissolving needs only roomId; delGroupHandler does the local cleanup.
     */
    private void delGroup() {
       Map<String, String> param = ObjectFactory.newHashMap();
        param.put("roomId", MapUtil.getString(groupDetail, "roomId"));

        String url = MapUtil.getString(UrlData.getUrlData(), "api_0030");
        HttpAsyncTask task = TaskFactory.createTask(delGroupHandler, url, param);
        HttpController.getInstance().execute(task);
    }

    /**
     * Same cleanup and result code as delGroupMemberHandler, run after the room is dissolved
     * rather than left.
     */
    private BaseHttpHandler delGroupHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {

            Map<String, String> result = (Map<String, String>) msg.obj;
            String errorCode = MapUtil.getString(result, "errcode");
            if ("0".equals(errorCode)) {
                //从本地数据库中删除该讨论组中的人员
                String roomId = MapUtil.getString(groupDetail, "roomId");
                //删除群消息
                myDataBase.deleteChatInGroup(roomId);
                //删除联系人
                myDataBase.deleteRoomContact(roomId);
                //删除讨论组
                myDataBase.delRoomDetail(roomId);
                setResult(GROUPCONTACTREF);
                finish();
            } else {
                String errMessage = MapUtil.getString(result, "errmsg");
                UIUtils.showToast(mContext, errMessage);
            }
        }
    };

    /**
     * Returns the intent's room map itself, not a copy.
     */
    public Map<String, Object> getGroupDetail() {
        return groupDetail;
    }

    /**
     * Main-thread handler. Both tasks and userEnterpriseHandler post GROUPCONTACTREF to it, and
     * each message rebuilds the whole screen from the shared fields.
     */
    private Handler refreshGroup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GROUPCONTACTREF:
                    // An empty server list means no reply has been stored yet, so the database
                    // contacts are kept; once it fills, it replaces them.
                    if (!remoteContactList.isEmpty()) {
                        contactList.clear();
                        contactList.addAll(remoteContactList);
                    }
                    String name = MapUtil.getString(roomInfoMap, "name");
                    groupName.setText(name);
                    // The current user counts as creator only on an exact memberId match, which
                    // also sets the button label: delete_and_exit for the creator, update_force_no
                    // for others.
                    createId = MapUtil.getString(roomInfoMap, "creator");
                    Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                    String mId = MapUtil.getString(userInfo, "memberId");
                    if (createId.equals(mId)) {
                        isCreate = true;
                        String delStr = getResources().getString(R.string.delete_and_exit);
                        delGroupButton.setText(delStr);
                    } else {
                        isCreate = false;
                        String delStr = getResources().getString(R.string.update_force_no);
                        delGroupButton.setText(delStr);
                    }

                    // Rooms that are not groups hide the rename row and make the delete button
                    // INVISIBLE, which keeps its space in the layout.
                    if (isGroup) {
                        RelativeLayout groupNameLayout = (RelativeLayout) findViewById(R.id.group_name_layout);
                        groupNameLayout.setVisibility(View.VISIBLE);
                    } else {
                        RelativeLayout groupNameLayout = (RelativeLayout) findViewById(R.id.group_name_layout);
                        groupNameLayout.setVisibility(View.GONE);

                        delGroupButton.setVisibility(View.INVISIBLE);
                    }

                    //设置置顶
                    if ("1".equals(isTop)) {
                        // The switches follow the string flags, so they show database or server
                        // values rather than the last tap.
                        singleTopSwitch.setCheck(true);
                    } else {
                        singleTopSwitch.setCheck(false);
                    }
                    //设置免打扰
                    if ("1".equals(noDisturb)) {
                        noDisturbSwitch.setCheck(true);
                    } else {
                        noDisturbSwitch.setCheck(false);
                    }

                    // Scans all contacts; if the creator appears more than once, the last match
                    // wins.
                    Map<String, String> createContact = null;
                    for (Map<String, String> contact : contactList) {
                        String memberId = MapUtil.getString(contact, "memberId");
                        if (createId.equals(memberId)) {
                            createContact = contact;
                        }
                    }
                    //置顶创建人头像
                    if (createContact != null && createContact.size() > 0) {
                        contactList.remove(createContact);
                        contactList.add(0, createContact);
                    }

                    // The adapter is built once with the first flags; later refreshes push the new
                    // list and flags into it and redraw.
                    if (groupContactAdapter == null) {
                        groupContactAdapter = new GroupContactAdapter(mContext, contactList, isCreate, isGroup, groupEditMain);
                        groupContactGrid.setAdapter(groupContactAdapter);
                    } else {
                        groupContactAdapter.setContactData(contactList);
                        groupContactAdapter.setIsCreate(isCreate);
                        groupContactAdapter.setIsGroup(isGroup);
                        groupContactAdapter.notifyDataSetChanged();
                    }

                    setResult(changeGroupSuccess);
                    break;
            }
        }
    };

    //修改讨论组名称
    private void editGroupName() {
        // Only an empty string is refused; a name of spaces passes, since the text is not trimmed.
        if ("".equals(updateGroupEdit.getText().toString())) {
            String nullTip = getResources().getString(R.string.group_name_null_tip);
            UIUtils.showToast(mContext, nullTip);
        } else {
            // If the name is unchanged, no request is sent and the panel closes as if the rename
            // had worked.
            if (editRoomName.equals(updateGroupEdit.getText().toString())) {
                groupName.setText(editRoomName);
                setResult(changeGroupSuccess);
                groupChatTitle.setText(R.string.chat_detail);
                if (editGroupName.getVisibility() == View.VISIBLE) {
                    editGroupName.setVisibility(View.GONE);
                    groupEditMain.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            } else {
                // Updated before the request and restored to the shown name if the request fails,
                // so a retry is sent again.
                editRoomName = updateGroupEdit.getText().toString();
                Map<String, String> param = ObjectFactory.newHashMap();
                param.put("roomId", MapUtil.getString(groupDetail, "roomId"));
                param.put("name", updateGroupEdit.getText().toString());

                String url = (String) UrlData.getUrlData().get("api_0026");
                HttpAsyncTask task = TaskFactory.createTask(editGroupNameHandler, url, param);
                HttpController.getInstance().execute(task);
            }
        }
        // The grid is shown again on every path, even when the empty-name toast leaves the rename
        // panel open.
        groupContactGrid.setVisibility(View.VISIBLE);
    }

    /**
     * On success, the new name is read again from the edit box rather than from the request, then
     * saved locally and shown, and the panel closes; on failure a toast is shown.
     */
    private MyBaseHttpHandler editGroupNameHandler = new MyBaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            super.onMessageHandle(msg);
            Map<String, String> result = (Map<String, String>) msg.obj;
            String errNo = MapUtil.getString(result, "errcode");
            if ("0".equals(errNo)) {
                String successStr = getResources().getString(R.string.change_groupname_success);
                UIUtils.showToast(mContext, successStr);
                String newName = updateGroupEdit.getText().toString();
                String groupId = MapUtil.getString(groupDetail, "roomId");
                // Fetches the singleton again instead of using myDataBase; it is the same
                // getInstance call used in initView.
                MyDataBase.getInstance(mContext).updateRoomName(newName, groupId);
                groupName.setText(newName);
                setResult(changeGroupSuccess);
                groupChatTitle.setText(R.string.chat_detail);
                if (editGroupName.getVisibility() == View.VISIBLE) {
                    editGroupName.setVisibility(View.GONE);
                    groupEditMain.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            } else {
                String failStr = getResources().getString(R.string.change_groupname_fail);
                UIUtils.showToast(mContext, failStr);
                editRoomName = groupName.getText().toString();
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };


    /**
     * 保存讨论组信息
     */
    private class SaveRoomDetailTask extends AsyncTask<Void, Void, Void> {

        /**
         * Shadows the activity's field of the same name, so the task works on the reply it was
         * given.
         */
        private Map<String, String> roomInfoMap;

        public SaveRoomDetailTask(Map<String, String> roomInfoMap) {
            this.roomInfoMap = roomInfoMap;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Builds the local room record: is_top comes from the server status, sentTime is the
            // current time, and no_disturb is whatever the activity holds now.
            Map<String, Object> roomMap = ObjectFactory.newHashMap();
            String roomId = MapUtil.getString(roomInfoMap, "roomId");
            String roomName = MapUtil.getString(roomInfoMap, "name");
            String roomAvatar = MapUtil.getString(roomInfoMap, "icon");
            // Writes the activity's createId from a background thread, before the member loop
            // compares against it.
            createId = MapUtil.getString(roomInfoMap, "creator");
            String state = MapUtil.getString(roomInfoMap, "status");
            // A status equal to the ROOM_TOP value gives "1", anything else "0"; isTop is set to
            // match so the next refresh checks the switch.
            if (BaseChatActivity.RoomState.ROOM_TOP.getValue().equals(state)) {
                roomMap.put("is_top", "1");
                isTop = "1";
            } else {
                roomMap.put("is_top", "0");
                isTop = "0";
            }
            roomMap.put("roomId", roomId);
            roomMap.put("icon", roomAvatar);
            roomMap.put("name", roomName);
            roomMap.put("sentTime", String.valueOf(System.currentTimeMillis()));
            roomMap.put("creator", createId);
            roomMap.put("no_disturb",noDisturb);
            myDataBase.saveRoomDetail((Map) roomMap);

            // The member rows are replaced in full: remoteContactList is cleared and the database
            // contacts for the room are deleted before each server member is saved again.
            List<Map<String, String>> memberList = MapUtil.getList(roomInfoMap, "members");
            remoteContactList.clear();
            //清除本地数据库中原有的讨论组成员
            myDataBase.deleteRoomContact(roomId);
            for (Map<String, String> map : memberList) {
                String avatar = MapUtil.getString(map, "icon");
                String memberId = MapUtil.getString(map, "memberId");
                map.put("roomId", roomId);
                // Each member gets roomId and an avatar copied from icon, the same keys the
                // database path uses.
                map.put("avatar", avatar);
                // The creator goes to index 0 and every other member is appended in server order.
                if (createId.equals(memberId)) {
                    remoteContactList.add(0, map);
                } else {
                    remoteContactList.add(map);
                }
                myDataBase.saveRoomContact(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread after the database writes, so the refresh sees
            // remoteContactList fully built.
            refreshGroup.sendEmptyMessage(GROUPCONTACTREF);
        }
    }

    /**
     * 异步从本地数据库获取讨论组数据
     */
    private class GetRoomInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the cached room row and its contacts; the flags and roomInfoMap are set from
            // them before the first refresh.
            String roomId = MapUtil.getString(groupDetail, "roomId");
            roomInfoMap = myDataBase.getRoomDetail(roomId);
            isTop = MapUtil.getString(roomInfoMap, "is_top");
            noDisturb = MapUtil.getString(roomInfoMap,"no_disturb");
            List<Map<String, String>> contacts = myDataBase.getRoomContacts(roomId);
            for (Map<String, String> contact : contacts) {
                String icon = MapUtil.getString(contact, "icon");
                // Copies icon into avatar so the grid can read the same key from database contacts
                // and from server members.
                contact.put("avatar", icon);//与 api_0033 返回的成员字段保持一致
                // Appends to contactList rather than replacing it, so a second run would add
                // duplicates.
                contactList.add(contact);
            }
            //获取groupType
            String roomType = MapUtil.getString(groupDetail, "roomType");
            // Before any server reply, the room type comes from the intent map, not from the
            // database row.
            if ("group".equals(roomType)) {
                isGroup = true;
            } else {
                isGroup = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Posts the first refresh, which shows the cached members before the server reply
            // arrives.
            refreshGroup.sendEmptyMessage(GROUPCONTACTREF);
        }
    }

}
