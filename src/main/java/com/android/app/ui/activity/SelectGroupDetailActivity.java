/*
 * Shows the sub-departments and contacts of one department in a list whose groups are always
 * expanded, and keeps shared contact selections in CreateGroupChatActivity's static lists.
 * initData reads the intent map, puts its "name" in the title and starts InitChildGroupTask. The
 * task queries ContactsDB by "deptId" off the UI thread and sorts both result lists. It then posts
 * TYPE_GROUPCHILD_REF to refreshGroupDetail, which builds a new adapter from those lists. onResume
 * and refreshContact post the same message, so the list is re-rendered from the lists already
 * loaded without a new query.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.ui.adapter.SelectDepartmentTypeAdapter;
import com.android.custom.util.SortClassgroup;
import com.android.custom.util.SortContactBeanClass;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *选择部门列表类
 */
public class SelectGroupDetailActivity extends MyBaseActivity {
    private LinearLayout groupDetailBack;
    private TextView groupName;
    private Map<String, Object> groupDetailMap;
    private List<Map<String, String>> childGroups;
    private List<Map<String, String>> childContacts;
    private Context mContext;
    /**
     * Message code that refreshGroupDetail handles; onResume, refreshContact and the task's
     * onPostExecute all post it.
     */
    private final int TYPE_GROUPCHILD_REF=1;
    private ExpandableListView expandableListView;
    /**
     * Built as a field, so it belongs to the thread that creates the activity; the adapter is
     * therefore set on that thread even though the background task filled childGroups and
     * childContacts.
     */
    private Handler refreshGroupDetail=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==TYPE_GROUPCHILD_REF){
                // Group header labels come from the department_type string array, passed to the
                // adapter with both loaded lists.
                String[] groupName=mContext.getResources().getStringArray(R.array.department_type);
                SelectDepartmentTypeAdapter  departmentTypeAdapterdTypeAdapter=new SelectDepartmentTypeAdapter(mContext,groupName,childGroups,childContacts);
                expandableListView.setAdapter(departmentTypeAdapterdTypeAdapter);
                // Expands groups so their children show without tapping; together with the click
                // listener below they stay open.
                for(int i=0; i<expandableListView.getCount(); i++){
                    expandableListView.expandGroup(i);
                }
                // 分组标题不可折叠
                expandableListView.setOnGroupClickListener(new OnGroupClickListener(){
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View view, int groupPosition, long id) {
                        // Returning true consumes the header click, so the list's default
                        // expand/collapse toggle never runs.
                        return true;
                    }
                });
            }
            
        }
        
    };
    private OnClickListener onClickListener=new OnClickListener() {
        @Override
        public void onClick(View clickedView) {
            int viewId = clickedView.getId();
            // The back layout closes this screen; the contact view opens HomeActivity with
            // menu_index "2" in the IntentUtil payload.
            if(viewId==R.id.back_layout){
                finish();
                
            }else if (viewId == R.id.contact) {
                Map<String,Object> jumpMap = ObjectFactory.newHashMap();
                jumpMap.put("menu_index","2");
                IntentUtil.startActivity(mContext,HomeActivity.class,jumpMap);
            }
        }
    };
    
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mContext=this;
        groupDetailBack=(LinearLayout) view.findViewById(R.id.back_layout);
        groupName=(TextView) view.findViewById(R.id.group_name);
        View contact = view.findViewById(R.id.contact);
        contact.setOnClickListener(onClickListener);
        expandableListView=(ExpandableListView) findViewById(R.id.list);
        groupDetailBack.setOnClickListener(onClickListener);
        RelativeLayout topLayout = (RelativeLayout)view.findViewById(R.id.top_layout);
        // Applies the base activity's header colouring to the top bar and the title text.
        setBackColor(mContext, topLayout, groupName);
    }
    
    @Override
    public void initData(Bundle savedInstanceState) {
        // The intent payload is read as a map; "name" is shown as the title and "deptId" selects
        // the rows the task loads.
        groupDetailMap = (Map<String,Object>)IntentUtil.getData(getIntent());
        setGroupDetailData();
        // The database work runs off the UI thread, and its result reaches the UI only through the
        // handler message.
        InitChildGroupTask task = new InitChildGroupTask();
        task.execute();
    }
    /**
     *设置groupName
     */
    private void setGroupDetailData() {
        String groupText = MapUtil.getString(groupDetailMap, "name");
        groupName.setText(groupText);
        
    }
    /**
     *刷新列表的方法
     */
    public void refreshContact(){
        // Only rebuilds the adapter from the current lists; it does not query the database again.
        refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
     };
     @Override
     protected void onResume() {
         super.onResume();
         refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
     }
     
     /** 加入已选联系人List */
     public void selectAdd(Map<String,String> item) {
         // contains relies on Map.equals, so a map with the same entries as one already selected
         // is not added twice.
         if(!CreateGroupChatActivity.selectContactList.contains(item)){
             CreateGroupChatActivity.selectContactList.add(item);
         }
         
     }
     
     /** 批量加入已选联系人List */
     public void selectAddAll(List<Map<String,String>> items) {
         Iterator<Map<String,String>> iterator = items.iterator();
         while(iterator.hasNext()){
             Map<String,String> item = iterator.next();
             if(!CreateGroupChatActivity.selectContactList.contains(item)){
                 CreateGroupChatActivity.selectContactList.add(item);
             }
         }
     }
     
     /** 从已选联系人List去除 */
     public void selectRemove(Map<String,String> item) {
         // Contacts in cannotSelectContactList are never removed here, so a locked contact stays
         // selected.
         if(!CreateGroupChatActivity.cannotSelectContactList.contains(item)){
             CreateGroupChatActivity.selectContactList.remove(item);
         }
         
     }
     
     /** 批量从已选联系人List去除 */
     public void selectRemoveAll(List<Map<String,String>> items) {
         Iterator<Map<String,String>> iterator = items.iterator();
         while(iterator.hasNext()){
             Map<String,String> item = iterator.next();
             if(!CreateGroupChatActivity.cannotSelectContactList.contains(item)){
                 CreateGroupChatActivity.selectContactList.remove(item);
             }
         }
     }
     
     /** 加入不能选择联系人List */
     public void cannotSelectAdd(Map<String,String> item) {
         // Like selectAdd, a duplicate by content is skipped.
         if(!CreateGroupChatActivity.cannotSelectContactList.contains(item)){
             CreateGroupChatActivity.cannotSelectContactList.add(item);
         }
     }
    
    /**
     * @explain：查询子部门的InitChildGroupTask
     */
    private class  InitChildGroupTask extends AsyncTask<Void, Void, Void>{
        
        @Override
        protected Void doInBackground(Void... params) {
            String deptid=MapUtil.getString( groupDetailMap, "deptId");
            // Both branches load child groups the same way; only the contact query differs,
            // selectGroupContactById versus selectGroupContactNotNullById.
            if (CreateGroupChatActivity.isFromWebView) {
                childGroups=ContactsDB.getInstance(mContext).selectChildGroup(deptid);
                childContacts=ContactsDB.getInstance(mContext).selectGroupContactById(deptid);
            } else {
                childGroups=ContactsDB.getInstance(mContext).selectChildGroup(deptid);
                childContacts=ContactsDB.getInstance(mContext).selectGroupContactNotNullById(deptid);
            }
            // Sorting is done here in the background; an empty list skips sorting.
            if(childGroups.size()>0){
                Comparator classgroup = new SortClassgroup();
                Collections.sort(childGroups, classgroup);
             }
            if(childContacts.size()>0){
                Comparator comparator = new SortContactBeanClass();
                Collections.sort(childContacts, comparator);
             }
            return null;
        }@Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread after doInBackground has assigned both lists;
            // the message then rebuilds the adapter.
            refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
        }
        
    }
    
    @Override
    public int getRootViewId() {
        return R.layout.p_select_group_detail;
    }
}
