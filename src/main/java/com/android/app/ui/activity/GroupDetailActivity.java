/*
 * Shows one department: its name comes from the map passed in the launching Intent. A background
 * task loads its sub-departments and member contacts from ContactsDB and sorts both lists. When
 * the task finishes it posts a message to refreshGroupDetail, which builds the expandable list on
 * the main thread. The list fields are written in the task and read by the handler, so the adapter
 * is only built after that message arrives. A separate button opens HomeActivity on menu index
 * "2".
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

import com.android.app.db.ContactsDB;
import com.android.app.ui.adapter.DepartmentTypeAdapter;
import com.android.custom.util.SortClassgroup;
import com.android.custom.util.SortContactBeanClass;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GroupDetailActivity extends MyBaseActivity {

	private Context mContext;
	private LinearLayout groupDetailBack;
	private Map<String,Object> groupDetailMap;
	private TextView groupName;
	private ExpandableListView expandableListView;	
	private List<Map<String, String>> childGroups,childContacts;
	private final int TYPE_GROUPCHILD_REF = 1; 
	
	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mContext = this;
		groupDetailBack = (LinearLayout)view.findViewById(R.id.back_layout);
		groupName = (TextView)view.findViewById(R.id.group_name);
		view.findViewById(R.id.contact).setOnClickListener(onClickListener);
		expandableListView = (ExpandableListView)findViewById(R.id.list);
		groupDetailBack.setOnClickListener(onClickListener);
		
		setBackColor(mContext, (RelativeLayout)view.findViewById(R.id.top_layout), groupName);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The Intent payload must hold at least "name" and "deptId"; setGroupDetailData needs
		// groupName, which is bound in initView.
		groupDetailMap=(Map<String, Object>)IntentUtil.getData(getIntent());
		setGroupDetailData();
		new GroupDetailActivity.InitChildGroupTask().execute();
	}
	
	private void setGroupDetailData(){
		String name = MapUtil.getString(groupDetailMap, "name");
		groupName.setText(name);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.contact:
				Map<String,Object> param = ObjectFactory.newHashMap();
				param.put("menu_index", "2");
				// The "menu_index" value "2" tells HomeActivity which menu entry to open.
				IntentUtil.startActivity(mContext, HomeActivity.class, param);
				break;
			default:
				break;

			}
		}
	};
	
	private class InitChildGroupTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			String deptId = MapUtil.getString(groupDetailMap, "deptId");
			childGroups = ContactsDB.getInstance(mContext).selectChildGroup(deptId);
			childContacts = ContactsDB.getInstance(mContext).selectGroupContactById(deptId);
			//排序
			if (childGroups.size() > 0) {
				SortClassgroup comparator = new SortClassgroup();
				Collections.sort(childGroups, comparator);
			}
			
			if (childContacts.size() > 0) {
				SortContactBeanClass comparator = new SortContactBeanClass();
				Collections.sort(childContacts, comparator);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This runs on the main thread after doInBackground, so the handler sees both lists
			// already filled and sorted.
			refreshGroupDetail.sendEmptyMessage(TYPE_GROUPCHILD_REF);
		}
	}
	
	private Handler refreshGroupDetail = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==TYPE_GROUPCHILD_REF){
				
				// The department_type string array supplies the group headers, and the two loaded
				// lists supply the children.
				String[] departmentType = mContext.getResources().getStringArray(R.array.department_type);
				
				DepartmentTypeAdapter myExpandableListAdapter  = new DepartmentTypeAdapter(
						mContext, departmentType, childGroups, childContacts);
				expandableListView.setAdapter( myExpandableListAdapter );
				// Every group is expanded at once, and the click listener below returns true so
				// that tapping a header cannot collapse it.
				for (int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
				
				//屏蔽group点击事件
				expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent, View view,int groupPosition, long id) {
						return true;
					}

				});
			}
		
		}
	};

	@Override
	public int getRootViewId() {
		return R.layout.p_group_detail;
	}
}
