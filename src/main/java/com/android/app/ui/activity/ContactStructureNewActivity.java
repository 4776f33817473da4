/*
 * Shows the child departments of the department named by the "deptId" intent extra, using both a
 * local cache and a network request. initData opens ContactDBNew, starts InitGroupTask to read the
 * cached "deptlist" JSON for that id, and then sends the HTTP request straight away without
 * waiting for the cache read. Each source sorts its list with SortClassgroup, replaces groupList
 * and posts TYPE_GROUP_REF to refreshContacts. A successful response is also written back to the
 * cache under the same id. The two paths run concurrently, so whichever finishes last decides
 * which list stays on screen.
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

import com.alibaba.fastjson.JSON;
import com.android.app.db.ContactDBNew;
import com.android.app.ui.adapter.ContactGroupAdapter;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.SortClassgroup;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContactStructureNewActivity extends MyBaseActivity {

    private Context mContext;

    private LinearLayout groupDetailBack;

    private TextView groupName;

    private ListView contactGroupList;

    private ContactGroupAdapter groupAdapter;

    private final int TYPE_GROUP_REF = 2;

    private List<Map<String, String>> groupList;
    
    /**
     * Used as-is as the cache key and as the request parameter. It is null when the intent has no
     * "deptId" extra.
     */
    private String deptId;
    
    /**
     * Shared by the cache read in InitGroupTask and the cache write in deptListHandler.
     */
    private ContactDBNew contactDB;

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
    	deptId = getIntent().getStringExtra("deptId");
    	contactDB = ContactDBNew.getInstance(mContext);
        groupList = ObjectFactory.<Map<String, String>> newArrayList();
        new InitGroupTask().execute();
        // Runs alongside InitGroupTask, and both may overwrite groupList in either order.
        requestDeptList();
    }
    
    /**
     * 获取子级组织
     */
    private void requestDeptList() {
    	String url = "http://203.0.113.10:8042/mock/m/page-member-contact";
    	Map<String, String> params = ObjectFactory.newHashMap();
		params.put("deptId", deptId);
		// The response comes back through deptListHandler.
		HttpAsyncTask task = TaskFactory.createTask(deptListHandler, url, params);
		HttpController.getInstance().execute(task);
    	
    }
    
    private BaseHttpHandler deptListHandler = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> data = (Map) msg.obj;
			// Only an errcode of "0" updates anything. Any other code leaves the list and the
			// cache as they are.
			if ("0".equals(MapUtil.getString(data, "errcode"))) {
				final List<Map<String, String>> deptList = 
					MapUtil.getList(data, "deptlist");
				// Sorting and the database write run on a new thread, so they are kept off the
				// handler's thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SortClassgroup s = new SortClassgroup();
						Collections.sort(deptList, s); // 集合排序
						// Reassigned from this worker thread; refreshContacts reads the field on
						// the UI thread.
						groupList = deptList;
						// The refresh is posted before saveDepartment, so the UI update does not
						// wait for the cache write.
						refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
						Map<String, String> deptDetail = ObjectFactory.<String, String>newHashMap();
						deptDetail.put("id", deptId);
						// The list is stored as a JSON string under "deptlist" with the department
						// id under "id". InitGroupTask parses this same key the next time it reads
						// the cache for that id.
						deptDetail.put("deptlist", JSON.toJSONString(deptList));
						contactDB.saveDepartment(deptDetail);
					}
				}).start();
				
			}
		}
	};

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
        	Map<String, String> deptDetail = contactDB.getDeptdetail(deptId);
        	// fastjson gives a raw List of parsed objects here. When nothing is cached the result
        	// is null.
        	List<Map<String, String>> cachedList = JSON.parseObject(MapUtil.getString(deptDetail, "deptlist"), List.class);
        	// 本地没有缓存时保留空列表
        	if (cachedList != null) {
        		// Replaces the empty list from initData only when the cache held something.
        		groupList = cachedList;
        		SortClassgroup s = new SortClassgroup();
        		Collections.sort(groupList, s); // 集合排序
        	}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            refreshContacts.sendEmptyMessage(TYPE_GROUP_REF);
        }
    }

    private Handler refreshContacts = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TYPE_GROUP_REF) {
            	// An empty list never creates the adapter, but it does clear rows that are already
            	// shown.
            	if(groupList.size()==0 && groupAdapter == null){
            		
            		return;
            		}
                // Past the guard above, the first non-empty list creates the adapter. A later
                // list, empty or not, is pushed into the existing adapter.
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
                // position indexes whatever groupList holds at the moment of the tap, which is the
                // list last given to the adapter.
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
