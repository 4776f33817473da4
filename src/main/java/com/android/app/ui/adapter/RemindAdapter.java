/*
 * Binds reminder maps to swipeable RemindSlideView rows, each with a slide-out area that holds a
 * hide button and, for the sender's own live reminders, a revoke button. getRemindConfirm
 * classifies each reminder as timed out, fully confirmed or awaiting confirmations. getView uses
 * that class together with the revoked flag to pick colours, counters and which buttons appear.
 * Hide removes the row at once and notifies the alert service, the local database and the server.
 * Revoke stores the item in revokingItem and sends a request, and only a success reply triggers
 * the cancellation and refresh broadcasts.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.app.db.ContactsDB;
import com.android.app.db.GlobalDB;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.view.CircleImageView;
import com.android.app.ui.view.RemindSlideView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.TimeUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemindAdapter extends BaseAdapter {
    
    private Context mContext;
    
    private List<Map<String, String>> remindListData;
    
    /**
     * One entry per reminder; getView indexes it by position, so it must have at least as many
     * entries as remindListData.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
    
    private LayoutInflater mInflater;
    
    /**
     * The row last slid fully open, shared by all rows so that opening one row closes the other.
     */
    private RemindSlideView mLastSlideViewWithStatusOn;
    
    /**
     * The errcode value a revoke reply must carry to count as success.
     */
    protected final String HTTP_OK = "0";
    /**
     * Result codes returned by getRemindConfirm.
     */
    private final int TIMEOUT = 0; 
    private final int ALLCONFIRM = 1;
    private final int NOTALLCONFIRM = 2;
    
    /**
     * Width of the slide-out area, given in dp until the constructor converts it to pixels.
     * getView uses it whole when the revoke button shows and halved when it does not.
     */
    private int mHolderWidth = 134;
    
    private Map<String, String> alertItem;
    
    /**
     * The reminder whose revoke request is in flight; revokeRoomHandler serializes it on success,
     * so a second revoke started before the reply replaces it.
     */
    private Map<String, String> revokingItem;
    
    private String currentAlertId;
    

    
	public RemindAdapter(Context context,List<Map<String, String>> remindListData) {
		super();
		this.mContext = context;
		this.remindListData = remindListData;
		
		if(mContext == null) { 
			return;
		}
		int size = remindListData.size();
        for(int  i = 0; i < size; i++)
        {
            mMessageItems.add(new MessageItem());
        }
        mInflater = LayoutInflater.from(mContext);
        
        // Converts 134 dp to pixels for this display, e.g. 268 at density 2.0; rounding gives the
        // int that setHolderWidth takes.
        mHolderWidth = Math.round(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, mHolderWidth,mContext.getResources().getDisplayMetrics()));
	}
    @Override
    public int getCount() {
        return remindListData == null ? 0 : remindListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /*判断提醒是否过期*/
    public int getRemindConfirm(Map<String, String> remindItem){
        // A reminder whose dateAlert has already passed is TIMEOUT whatever its confirmations;
        // otherwise zero unconfirmed gives ALLCONFIRM. E.g. dateAlert 1000 and current time 1500
        // give TIMEOUT even with countUnconfirmed 5.
        long dateAlert = MapUtil.getLong(remindItem,"dateAlert");
        long currentTime = TimeUtil.getCurrentUtcTime();
        int countUnConfirmed = MapUtil.getInt(remindItem, "countUnconfirmed");
        if(currentTime > dateAlert){
            return TIMEOUT;
        }else{
            if(countUnConfirmed == 0){
                return ALLCONFIRM;
            }else{
                return NOTALLCONFIRM;
            }
        }
    }

    /**
     * Swaps the data and rebuilds mMessageItems with one entry per reminder, so getView's position
     * lookup matches the new list.
     */
    public void setRemindListData(List<Map<String, String>> remindListData) {
        this.remindListData = remindListData;
        notifyDataSetChanged();
        mMessageItems.clear();
        int size = remindListData.size();
        for(int  i = 0; i < size; i++)
        {
            MessageItem mMessageItem = new MessageItem();
            mMessageItems.add(mMessageItem);
        }
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	final Map<String, String> remindItem = remindListData.get(position);
    	alertItem = remindListData.get(position);
    	final String alertId = MapUtil.getString(remindItem, "alertId");
    	currentAlertId = alertId;
    	String isRevoked = MapUtil.getString(remindItem, "revoked");
    	final boolean isrevoked;
    	// revoked counts as set for either "1" or "true"; any other value, including empty, means
    	// the reminder is live.
    	if("1".equals(isRevoked)||"true".equals(isRevoked)){
    		isrevoked = true;
    	}else{
    		isrevoked = false;
    	}
    	final String senderId = MapUtil.getString(remindItem, "senderId");
        final String memberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        final int currentType = getRemindConfirm(remindItem);
    	
    	RemindSlideView itemView = (RemindSlideView)convertView;
		ViewHolder holder;
		if(itemView==null){
			View normalView = mInflater.inflate(R.layout.a_remind, null);
			itemView = new RemindSlideView(mContext);
			itemView.setContentView(normalView);

			holder = new ViewHolder(itemView);

			itemView.setTag(holder);
		}else{
			holder = (ViewHolder) itemView.getTag();
		}
		
		if(position == 0){
            holder.remind_content_view_top.setVisibility(View.VISIBLE);
        }
		
		
        // Whether the current user sent the reminder is decided here by comparing senderName with
        // the member's contact name, while the revoke click handler rechecks it by comparing
        // memberId with senderId.
        String memberName = MapUtil.getString(ContactsDB.getInstance(mContext).getAvatarInfo(memberId), "name");
        String senderName = MapUtil.getString(remindItem, "senderName");
        // The revoke button shows only for the user's own reminders that are neither timed out nor
        // revoked; without it the slide-out area is halved, e.g. 268 px becomes 134.
        if(senderName.equals(memberName)&&(currentType != TIMEOUT)&&!isrevoked){
            holder.holder_revoke.setVisibility(View.VISIBLE);
            itemView.setHolderWidth(mHolderWidth);
        }else{
            holder.holder_revoke.setVisibility(View.GONE);
            itemView.setHolderWidth( mHolderWidth / 2);
        }
		final RemindSlideView slideView = itemView;
		
		MessageItem item = mMessageItems.get(position);
		item.remindSlideView = slideView;
		
		// Recycled rows may still be open, so each bind closes the slide view first.
		item.remindSlideView.shrink();
		slideView.setOnSlideListener(new RemindSlideView.OnSlideListener() {            
            @Override
            public void onSlide(View view, int status) {
                // Closes the previously open row when another one slides, and remembers this row
                // once it reaches status 2.
                if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                    mLastSlideViewWithStatusOn.shrink();
                }
                // 2: the item has been slid open
                if (status == 2) {
                    mLastSlideViewWithStatusOn = (RemindSlideView) view;
                }
            }
        });
		
		holder.holder_revoke.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Revoke runs only when the ids match and the reminder is not timed out, with both
			    // checks judged when the row was bound.
			    if(memberId.equals(senderId)&&currentType != TIMEOUT){
			        revokingItem = remindItem;
			        revokeremind(alertId);
			    }
			    
			}

		});
		holder.holder_hide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Hiding sends the alert service a delete broadcast with the reminder as JSON in
			    // Msg, drops the row right away, removes it from GlobalDB, then hides it on the
			    // server without waiting for a reply.
			    Intent intent = new Intent();
			    intent.setAction("com.service.AlertService.delete");
			    String msg = JSON.toJSONString(remindItem);
			    intent.putExtra("Msg", msg);
			    mContext.sendBroadcast(intent);
			    remindListData.remove(remindItem);
			    notifyDataSetChanged();
				GlobalDB.getInstance(mContext).deleteCancleRemind(alertId);
				hideRemind(alertId);
			}

		});
		
		// The current user's own reminders show 我 as the sender.
		if(senderName.equals(memberName)){
			holder.sent_name.setText("我");
		}else{
			holder.sent_name.setText(senderName);
		}
		String title = MapUtil.getString(remindItem, "title");
		String text = MapUtil.getString(remindItem, "content");
	    // dateAlert must be a decimal long string; TimeUtil.utc2Time formats it for display.
	    String dateAlert = TimeUtil.utc2Time(Long.parseLong(MapUtil.getString(remindItem, "dateAlert")));
	    holder.remind_title.setText(title);
		holder.remind_text.setText(text);
		holder.remind_time.setText(dateAlert);
		
		// Live or revoked reminders use the normal style; only timed-out, unrevoked ones are
		// greyed and lose their counters and revoked label.
		if((currentType != TIMEOUT)||isrevoked){
		    holder.remind_item.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.conversation_list_sel));
            holder.remind_content_icon.setImageResource(R.color.remind_use_icon);
            holder.remind_title.setTextColor(mContext.getResources().getColor(R.color.all_remind));
            holder.remind_time.setTextColor(mContext.getResources().getColor(R.color.remind_content_time));
            holder.remind_text.setTextColor(mContext.getResources().getColor(R.color.remind_content_text));
		}else{
		    holder.remind_item.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.remind_out_back));
	        holder.remind_content_icon.setImageResource(R.color.remind_icon);
	        holder.remind_title.setTextColor(mContext.getResources().getColor(R.color.remind_out));
	        holder.remind_time.setTextColor(mContext.getResources().getColor(R.color.remind_out));
	        holder.remind_text.setTextColor(mContext.getResources().getColor(R.color.remind_out));
	        holder.remind_persons.setVisibility(View.GONE);
	        holder.remind_all_persons.setVisibility(View.GONE);
	        holder.is_revoked.setVisibility(View.GONE);
		}
		// The sender of a revoked reminder sees the is_revoked label, while other users see no
		// label and get the body text replaced by the is_revoked string.
		if(isrevoked){
			if(senderName.equals(memberName)){
			    holder.is_revoked.setVisibility(View.VISIBLE);
			    holder.remind_persons.setVisibility(View.GONE);
				holder.remind_all_persons.setVisibility(View.GONE);
			}else{
			    holder.is_revoked.setVisibility(View.GONE);
				holder.remind_persons.setVisibility(View.GONE);
				holder.remind_all_persons.setVisibility(View.GONE);
				holder.remind_text.setText(mContext.getResources().getString(R.string.is_revoked));
			}
	    }else{
		    // Live unrevoked reminders show either the unconfirmed count, e.g. 3 followed by the
		    // part_confirm text, or the all-confirmed badge. TIMEOUT matches neither branch, since
		    // its counters were already hidden above.
		    if(currentType == NOTALLCONFIRM){
		        holder.remind_persons.setVisibility(View.VISIBLE);
		        holder.remind_all_persons.setVisibility(View.GONE);
		        holder.is_revoked.setVisibility(View.GONE);
		        int countUnConfirmed = MapUtil.getInt(remindItem, "countUnconfirmed");
		        String persons = countUnConfirmed + mContext.getResources().getString(R.string.part_confirm);
		        holder.remind_persons.setText(persons);
		    }else if(currentType == ALLCONFIRM){
		        holder.remind_persons.setVisibility(View.GONE);
		        holder.is_revoked.setVisibility(View.GONE);
		        holder.remind_all_persons.setVisibility(View.VISIBLE);
		    }
		}
		
		return itemView;
	}
    
    /**
     * Caches one row's child views so recycled rows skip findViewById; holder_revoke and
     * holder_hide are the slide-out buttons.
     */
    static class ViewHolder {
        RelativeLayout remind_item;
        View remind_content_view_top;
    	CircleImageView remind_content_icon;
        TextView sent_name;
        TextView remind_title;
        TextView remind_text;
        TextView remind_time;
        TextView remind_persons;
        TextView is_revoked;
        RelativeLayout remind_all_persons;
        ViewGroup holder_revoke;
        ViewGroup holder_hide;
        
        public ViewHolder(View itemView) {
        	remind_item = (RelativeLayout)itemView.findViewById(R.id.remind_item);
        	remind_content_view_top = itemView.findViewById(R.id.remind_content_view_top);
        	remind_content_icon = (CircleImageView)itemView.findViewById(R.id.remind_content_icon);
        	sent_name = (TextView)itemView.findViewById(R.id.remind_sent_name);
        	remind_title = (TextView)itemView.findViewById(R.id.remind_content_title);
            remind_text = (TextView)itemView.findViewById(R.id.remind_content_text);
            remind_time = (TextView)itemView.findViewById(R.id.remind_content_time);
            remind_persons = (TextView)itemView.findViewById(R.id.remind_persons);
            is_revoked = (TextView)itemView.findViewById(R.id.is_revoked);
            remind_all_persons = (RelativeLayout)itemView.findViewById(R.id.remind_all_persons);
        	holder_revoke = (RelativeLayout)itemView.findViewById(R.id.holder_revoke);
        	holder_hide = (RelativeLayout)itemView.findViewById(R.id.holder_hide);
        }
    }
    /**
     * Holds the slide view currently bound to a position, reassigned on each getView.
     */
    public class MessageItem {
        public RemindSlideView remindSlideView;
    }
    
    /**
     * Posts alertId to the api_0044 endpoint from UrlData, with the reply going to
     * hideRoomHandler.
     */
    private void hideRemind(String alertId){
    	Map<String, String> params = ObjectFactory.newHashMap();
        params.put("alertId", alertId);

        String urlHide = (String) UrlData.getUrlData().get("api_0044");

        HttpAsyncTask task = TaskFactory.createTask(hideRoomHandler, urlHide, params);
        HttpController.getInstance().execute(task);
    }
    
    /**
     * The hide reply is read but not acted on; failures get only the base exception handling.
     */
    private BaseHttpHandler hideRoomHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, String> result = (Map<String, String>) msg.obj;
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };
    
    /**
     * Posts alertId to the api_0043 endpoint, and revokeRoomHandler handles the reply.
     */
    private void revokeremind(String alertId){
        Map<String, String> params = ObjectFactory.newHashMap();
        params.put("alertId", alertId);

        String urlRevoke = (String) UrlData.getUrlData().get("api_0043");

        HttpAsyncTask task = TaskFactory.createTask(revokeRoomHandler, urlRevoke, params);
        HttpController.getInstance().execute(task);
    }
    
    private BaseHttpHandler revokeRoomHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, String> result = (Map<String, String>) msg.obj;
            String errcode = MapUtil.getString(result, "errcode");
            // On success the service gets a cancel broadcast with revokingItem as JSON in Msg, a
            // second broadcast with the RemindFragment action asks for a refresh, and a success
            // toast follows. Any other errcode only shows the failure toast.
            if (HTTP_OK.equals(errcode)) {
            	Intent intent = new Intent();
				intent.setAction("com.service.AlertService.cancle");
				String msg1 = JSON.toJSONString(revokingItem);
				intent.putExtra("Msg", msg1);
				mContext.sendBroadcast(intent);
				Intent intent1 = new Intent();
				intent1.setAction("com.android.app.ui.fragment.RemindFragment");
				mContext.sendBroadcast(intent1);

                Toast.makeText(mContext,R.string.revoke_success, Toast.LENGTH_SHORT).show();
            }else{
            	Toast.makeText(mContext,R.string.revoke_fail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            // A failed request also shows the failure toast, after the base handling.
            Toast.makeText(mContext,R.string.revoke_fail, Toast.LENGTH_SHORT).show();
        }
    };
    
}
