/*
 * Shows the contact groups stored in the local ContactsDB as a sorted list. initData starts
 * InitGroupTask, which loads every group on a worker thread and sorts it with SortClassgroup. When
 * it finishes, the task posts TYPE_GROUP_REF to refreshContacts, which builds the adapter the
 * first time and afterwards hands it the new list. Tapping a row opens GroupDetailActivity with
 * that row's map. The back bar finishes the screen, and the contact button opens HomeActivity on
 * menu index 2.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.ui.adapter.ContactGroupAdapter;
import com.android.custom.util.SortClassgroup;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContactStructureActivity extends MyBaseActivity {

    private Context mContext;

    private LinearLayout groupDetailBack;

    private TextView groupName;

    private ListView contactGroupList;

    private ContactGroupAdapter groupAdapter;

    /**
     * Message code that InitGroupTask.onPostExecute sends and refreshContacts checks; other codes
     * are ignored.
     */
    private final int TYPE_GROUP_REF = 2;

    /**
     * Starts as an empty list in initData and is then replaced, not filled, by InitGroupTask. The
     * adapter and the row click handler both read this field.
     */
    private List<Map<String, String>> groupList;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mContext = this;
        groupDetailBack = (LinearLayout) rootView.findViewById(R.id.back_layout);

        groupName = (TextView) rootView.findViewById(R.id.group_name);

        rootView.findViewById(R.id.contact).setOnClickListener(onClickListener);
        groupDetailBack.setOnClickListener(onClickListener);

        contactGroupList = (ListView) rootView.findViewById(R.id.contact_group_list);
        contactGroupList.setDividerHeight(0);

        // 将标题背景色进行设置
        setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.top_layout), groupName);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 初始化加载分组信息
        groupList = ObjectFactory.<Map<String, String>> newArrayList();
        // Nothing is shown until both the load and the sort are done, because the result reaches
        // the list only through refreshContacts.
        new InitGroupTask().execute();
    }

    /**
     * 获取root的视图id
     * @return 资源id
     */
    @Override
    public int getRootViewId() {
        return R.layout.p_contact_structure;
    }

    /**
     * 初始化联系人分组表的异步执行任务实现类
     *
     */
    private class InitGroupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread and reassigns the shared field rather than adding rows to
            // the list the adapter may already hold.
            groupList = ContactsDB.getInstance(mContext).getAllGroups();

            SortClassgroup s = new SortClassgroup();
            // Sorting here, before the refresh is posted, means the adapter and
            // groupList.get(position) always see the same order.
            Collections.sort(groupList, s); // 集合排序

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, and the handler then updates the ListView from
            // there.
            refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
        }
    }

    private Handler refreshContacts = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TYPE_GROUP_REF) {
                // The first refresh creates and attaches the adapter. Any later refresh gives the
                // existing adapter the new list reference and redraws.
                if (groupAdapter == null) {
                    groupAdapter = new ContactGroupAdapter(mContext, groupList);
                    contactGroupList.setAdapter(groupAdapter);
                } else {
                    groupAdapter.setContactData(groupList);
                    groupAdapter.notifyDataSetChanged();
                }
                // 设置分组点击事件
                contactGroupList.setOnItemClickListener(onItemClickListener);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getId() == R.id.contact_group_list) {
                // position indexes groupList, the same list the adapter was given, so the map
                // passed on matches the tapped row.
                IntentUtil.startActivity(mContext, GroupDetailActivity.class, groupList.get(position));
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;

            case R.id.contact:
                Map<String, String> maps = ObjectFactory.<String, String>newHashMap();
                // HomeActivity receives "2" as the string extra "menu_index".
                maps.put("menu_index", "2");
                IntentUtil.startActivity(mContext, HomeActivity.class, maps);
                break;

            default:
                break;
            }
        }
    };
}
