/*
 * Lets the user write a reminder with a title, content, alert time and recipients, and posts it to
 * the server endpoint "api_0039". Recipients live in the static sendRemindList. initData first
 * takes it from the intent's "data" entry, and setRemindList can replace it. onResume renders the
 * recipients' names into the recipient field. Send checks that title and content are not empty. It
 * then posts the recipients' memberId values, the alert time in epoch milliseconds, the title and
 * the content. sendRemindHandler closes the screen on errcode "0" and otherwise shows the server's
 * errmsg.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.app.global.UrlData;
import com.android.app.ui.dialog.DateTimePickDialogUtil;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.util.TimeUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类说明  发送提醒
 */
public class SendRemindActivity extends MyBaseActivity{
	/**
	 * Formatted current time, used as the field's default value and as the picker's starting time.
	 */
	private String currentTime;
	// 上下文
	private Context mContext;

	private Map<String,Object> propertyMap;
	private final int TYPE_REMIND_REF = 0;
	/**
	 * Static, so it is not tied to one instance; setRemindList can replace it while this screen is
	 * in the background, and onResume then redisplays it.
	 */
	private static List<Map<String,String>> sendRemindList;
	/**
	 * Puts a list from ObjectFactory in the field and adds every element of sendList to it.
	 */
	public static void setRemindList(List<Map<String, String>> sendList) {
		sendRemindList = ObjectFactory.newArrayList();
    	sendRemindList.addAll(sendList);
    }
	private EditText remindTitle,remindContent,remindMembers,sendRemindTime;
	private OnClickListener onClickListener=new OnClickListener() {
        @Override
        public void onClick(View clickedView) {
        	Map<String,String> jumpMap = new HashMap<String,String>();
        	int viewId = clickedView.getId();
        	if (viewId == R.id.title_back) {
        		finish();
        	}else if (viewId == R.id.txt_send) {
        		String remindTitleText = remindTitle.getText().toString();
        		String remindContentText = remindContent.getText().toString();
        		// Only an exactly empty string is rejected; a title or content of spaces passes to
        		// sendRemind.
        		if ("".equals(remindTitleText)){
        			String str = getResources().getString(R.string.title_none);
        			UIUtils.showToast(mContext, str);
        		}else if ("".equals(remindContentText)) {
        			String str = getResources().getString(R.string.content_none);
        			UIUtils.showToast(mContext, str);
        		}else {
                	sendRemind();
        		}	
        	}else if (viewId == R.id.remind_time_input) {
        		// The picker always starts at the present moment and writes the chosen value into
        		// sendRemindTime.
        		Date data =new Date();
        		currentTime = TimeUtil.getDateTime(data);
        		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(SendRemindActivity.this,currentTime);
        		dateTimePicKDialog.dateTimePicKDialog(sendRemindTime,true,timeCallBack);
        	}else if (viewId == R.id.add_receive) {
        		// The add button and the recipient field both open CreateGroupChatActivity with
        		// the current recipients and the "fromRemind" marker.
        		Map<String,Object> jumpMaps = ObjectFactory.newHashMap();
    			jumpMaps.put("data",sendRemindList);
    			jumpMaps.put("from","fromRemind");
    			IntentUtil.startActivity(mContext,CreateGroupChatActivity.class,jumpMaps);
        	}else if (viewId == R.id.receive_input) {
        		Map<String,Object> jumpMaps = ObjectFactory.newHashMap();
    			jumpMaps.put("data",sendRemindList);
    			jumpMaps.put("from","fromRemind");
    			IntentUtil.startActivity(mContext,CreateGroupChatActivity.class,jumpMaps);
        	}
        }
    };
    private DateTimePickDialogUtil.selectTimeCallBack timeCallBack = new DateTimePickDialogUtil.selectTimeCallBack() {
		
		@Override
		public void sendTime(String value) {
		}
	};

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mContext = this;
		
		View back=view.findViewById(R.id.title_back);
		back.setOnClickListener(onClickListener);
		View send = view.findViewById(R.id.txt_send);//发送按钮
		send.setOnClickListener(onClickListener);
		sendRemindTime = (EditText) view.findViewById(R.id.remind_time_input);
		sendRemindTime.setOnClickListener(onClickListener);
		View addReceive = view.findViewById(R.id.add_receive);
		addReceive.setOnClickListener(onClickListener);
		remindMembers = (EditText) view.findViewById(R.id.receive_input);
		remindMembers.setOnClickListener(onClickListener);
		remindTitle = (EditText) view.findViewById(R.id.theme_input);
		
		remindContent = (EditText) view.findViewById(R.id.remind_input);
		RelativeLayout topRl = (RelativeLayout) view.findViewById(R.id.main_ll_boxtop_contacts);
		TextView title = (TextView) view.findViewById(R.id.add_remind_txt);
		setBackColor(mContext, topRl, title);
	}
	@Override
	public void initData(Bundle savedInstanceState) {
		// This empty list is replaced two lines later by the intent's "data" list.
		sendRemindList = ObjectFactory.newArrayList();
		propertyMap = (Map<String,Object>)IntentUtil.getData(getIntent());
		sendRemindList = MapUtil.getList(propertyMap,"data");
		Date time = new Date();
		currentTime = TimeUtil.getDateTime(time);
		// The alert time defaults to now until the picker changes it.
		sendRemindTime.setText(currentTime);
	}

    @Override
    public void onResume(){
        super.onResume();
        StatService.onResume(this); 
        // Posts message 0 so the recipient field matches sendRemindList, including changes made
        // while another screen was on top.
        refreshmembersHandler.sendEmptyMessage(0);
    }
	
	private Handler refreshmembersHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Each name is followed by a comma; recipients named A and B give "A,B,".
				Iterator<Map<String,String>> iterator = sendRemindList.iterator();
				String memberStr = "";
		        while(iterator.hasNext()){
		        	Map<String,String> item = iterator.next();
		        	memberStr += MapUtil.getString(item, "name")+",";
				}
		        remindMembers.setText(memberStr);
			}
			
		}
	};
	

	
	/*服务器发送请求*/
	  private MyBaseHttpHandler sendRemindHandler = new MyBaseHttpHandler(){
	            @SuppressWarnings("unchecked")
	            @Override
	            protected void onMessageHandle(final Message msg) {
	              // errcode "0" is the success case and closes the screen; any other code shows
	              // the server's errmsg and keeps the form open.
	              Map<String,Object> result=(Map<String,Object>)msg.obj; 
	              String errcode = MapUtil.getString(result, "errcode");
	              if("0".equals(errcode)){
	            	  finish();
	              }else{
	            	  String errmsg = MapUtil.getString(result, "errmsg");
	            	  UIUtils.showToast(mContext, errmsg);
	              }
	            }
	            @Override
	            protected void onExceptionHandle(Message msg) {
	            	// A failed request shows the remind_send_fail text and leaves the form filled
	            	// so it can be sent again.
	            	super.onExceptionHandle(msg);
	            	String str = getResources().getString(R.string.remind_send_fail);
	            	UIUtils.showToast(mContext, str);
	            }
	        };
	/**
	 * 提交发送提醒
	 */
	private void sendRemind() {
		// Collects each recipient's memberId as a string; ids 7 and 9 become the JSON text
		// ["7","9"] sent as "receivers".
		List<Object> list = ObjectFactory.newArrayList();
        Iterator<Map<String,String>> iterator = sendRemindList.iterator();
        while(iterator.hasNext()){
        	Map<String,String> item = iterator.next();
        	list.add(MapUtil.getString(item,"memberId"));
        }
        JSONArray array=new JSONArray(list);
		//网络接口请求参数
		Map<String,String> data = ObjectFactory.newHashMap();
		data.put("receivers",array.toJSONString());
		// The time field text is parsed back into a Calendar, and getTime().getTime() gives epoch
		// milliseconds, sent as a decimal string.
		Calendar calendar = TimeUtil.getCalendarByInintData(sendRemindTime.getText().toString());
		String timeData =String.valueOf(calendar.getTime().getTime());
		data.put("dateAlert", timeData);
		String dataTitle = remindTitle.getText().toString();
		String dataContent = remindContent.getText().toString();
    	data.put("title", dataTitle);
    	data.put("content", dataContent);
        //加载Url
		String url = (String) UrlData.getUrlData().get("api_0039");
		// The task delivers its response or exception to sendRemindHandler; HttpController runs
		// it.
		HttpAsyncTask task = TaskFactory.createTask(sendRemindHandler, url, data);
		HttpController.getInstance().execute(task);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	@Override
	public int getRootViewId() {
		return R.layout.p_send_remind;
	}

}
