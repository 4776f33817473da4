/*
 * Shows one department's name together with its sub-departments and member contacts in a list
 * whose groups stay expanded. initData reads the department map from the launching intent, then
 * starts two loads side by side: an AsyncTask that reads the stored department detail from the
 * database, and an HTTP request for the server copy. Each load sorts its lists and publishes them
 * into the shared child fields under childLock, then posts TYPE_GROUPCHILD_REF to
 * refreshGroupDetail, which rebuilds the adapter on the main thread. The serverListLoaded flag
 * stops a late database result from overwriting the server data, and the server result is also
 * saved back to the database.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactDBNew;
import com.android.app.ui.adapter.DepartmentTypeAdapter;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.SortClassgroup;
import com.android.custom.util.SortContactBeanClass;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * UMS人员详情
 */
public class GroupDetailNewActivity extends MyBaseActivity {

    //部门view布局
    private LinearLayout groupDetailBack;
    private TextView groupName;

    private ExpandableListView expandableListView;

    /**
     * Payload of the launching intent; only "deptId" and "name" are read from it.
     */
    private Map<String, Object> groupDetailMap;
    private Map<String, String> childDetail;
    private List<Map<String, String>> childGroups;
    private List<Map<String, String>> childContacts;

    /**
     * Key for both the database lookup and the server request, so it must be set in initData
     * before either load starts.
     */
    private String departId;
    private final int TYPE_GROUPCHILD_REF = 0x1;

    private ContactDBNew contactDB;

    /**
     * Guards childDetail, childGroups, childContacts and serverListLoaded, which are written on
     * worker threads and read on the main thread.
     */
    private final Object childLock = new Object();
    /**
     * Set only by the server path; once true, InitChildGroupTask keeps its database result out of
     * the shared fields.
     */
    private boolean serverListLoaded;

    private Context mContext;

    @Override
    public void initView(View parentView, Bundle savedInstanceState) {
        mContext = this;
        contactDB = ContactDBNew.getInstance(mContext);

        groupDetailBack = (LinearLayout) parentView.findViewById(R.id.back_layout);
        groupName = (TextView) parentView.findViewById(R.id.group_name);

        parentView.findViewById(R.id.contact).setOnClickListener(onClickListener);

        expandableListView = (ExpandableListView) findViewById(R.id.list);

        groupDetailBack.setOnClickListener(onClickListener);

        //自定义标题
        setBackColor(mContext, (RelativeLayout) parentView.findViewById(R.id.top_layout), groupName);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //详情
        groupDetailMap = (Map<String, Object>) IntentUtil.getData(this.getIntent());
        departId = MapUtil.getString(groupDetailMap, "deptId");
        // Needs groupName, which initView assigns, to be set already.
        setGroupDetailData();

        //初始化子列表数据，是从数据库获取
        new InitChildGroupTask().execute();
        // The cached list and the server list each post a refresh; once the server list has
        // arrived, the cached list no longer replaces it.
        requestDeptList();
    }

    private void setGroupDetailData() {
        String name = MapUtil.getString(groupDetailMap, "name");
        groupName.setText(name);
    }

    private void requestDeptList() {
        Map<String, String> map = ObjectFactory.newHashMap();
        map.put("deptId", departId);
        HttpAsyncTask asyncTask = TaskFactory.createTask(deptListHandler,
                "http://203.0.113.51:8042/mock/m/page-member-contact", map);
        HttpController.getInstance().execute(asyncTask);
    }

    private BaseHttpHandler deptListHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            // Only errcode "0" is handled; any other code leaves whatever the database load
            // published in place.
            final Map<String, String> deptListResult = (Map<String, String>) msg.obj;
            String errcode = MapUtil.getString(deptListResult, "errcode");
            if ("0".equals(errcode)) {
                // Sorting and the database save run on a new thread; the UI change goes back
                // through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Map<String, String>> groups = MapUtil.getList(deptListResult, "deptlist");
                        List<Map<String, String>> contacts = MapUtil.getList(deptListResult, "contactlist");

                        if (groups.size() > 0) {
                            SortClassgroup sortGroup = new SortClassgroup();
                            Collections.sort(groups, sortGroup);
                        }

                        if (contacts.size() > 0) {
                            SortContactBeanClass sortContact = new SortContactBeanClass();
                            Collections.sort(contacts, sortContact);
                        }

                        // All three lists and the flag are set in one locked block, so the handler
                        // never reads a mix of server and database lists.
                        synchronized (childLock) {
                            childDetail = deptListResult;
                            childGroups = groups;
                            childContacts = contacts;
                            serverListLoaded = true;
                        }

                        //更新联系人列表
                        refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);

                        //存数据库
                        contactDB.saveDepartment(deptListResult);
                    }
                }).start();
            }
        }
    };

    private Handler refreshGroupDetail = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_GROUPCHILD_REF:
                    String[] listName = mContext.getResources().getStringArray(R.array.department_type);
                    List<Map<String, String>> groups;
                    List<Map<String, String>> contacts;
                    // Only the references are copied under the lock; the adapter is then built
                    // from this snapshot outside it.
                    synchronized (childLock) {
                        groups = childGroups;
                        contacts = childContacts;
                    }
                    // A fresh adapter is set on every refresh. With two refreshes (database, then
                    // server), the second replaces the first list completely.
                    DepartmentTypeAdapter childtypeAdapter = new DepartmentTypeAdapter(mContext, listName,
                            groups, contacts);
                    expandableListView.setAdapter(childtypeAdapter);

                    // Every group is expanded, and the click listener below keeps them that way.
                    for (int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
                        expandableListView.expandGroup(i);
                    }
                    //拦截分组点击，使分组保持展开
                    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v,
                                                    int groupPosition, long id) {
                            // Returning true consumes the click, so the list never collapses the
                            // group.
                            return true;
                        }
                    });
                    break;
            }
        }
    };

    private class InitChildGroupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Map<String, String> detail = contactDB.getDeptdetail(departId);
            List<Map<String, String>> groups = MapUtil.getList(detail, "deptlist");
            List<Map<String, String>> contacts = MapUtil.getList(detail, "contactlist");

            if (groups.size() > 0) {
                SortClassgroup sortGroup = new SortClassgroup();
                Collections.sort(groups, sortGroup);
            }

            if (contacts.size() > 0) {
                SortContactBeanClass sortContact = new SortContactBeanClass();
                Collections.sort(contacts, sortContact);
            }
            synchronized (childLock) {
                // Example: if the server reply was published first, serverListLoaded is true, and
                // this database result is sorted but discarded.
                if (!serverListLoaded) {
                    childDetail = detail;
                    childGroups = groups;
                    childContacts = contacts;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread and posts even when its data was discarded; the handler then
            // redraws whatever the fields hold, which is the server data.
            refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
        }
    }


    @Override
    public int getRootViewId() {
        return R.layout.p_group_detail;
    }

    /**
     * Back closes this screen; the contact button opens HomeActivity with menu_index "2".
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> batchData;
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.contact:
                    batchData = ObjectFactory.newHashMap();
                    //联系人界面
                    batchData.put("menu_index", "2");
                    IntentUtil.startActivity(mContext, HomeActivity.class, batchData);
                    break;
            }
        }
    };
}
