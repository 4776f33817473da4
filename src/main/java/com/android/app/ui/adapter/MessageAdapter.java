/*
 * Binds a list of chat-room maps to swipeable rows for a ListView, wrapping each inflated
 * a_message layout in a SlideView that can be slid open to show a delete area. messageListData
 * supplies every displayed field, while mMessageItems keeps one MessageItem per position only to
 * record which SlideView currently shows that row. setMessageListData must be used to replace the
 * data so both lists stay the same length. getView also sets a hasUnReadMessage flag that callers
 * read afterwards. The delete area removes a room locally, on the server and in the database, then
 * pushes a recomputed unread total to HomeActivity.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.view.CircleImageView;
import com.android.app.ui.view.SlideView;
import com.android.app.ui.view.emoji.EmojiParser;
import com.android.app.ui.view.emoji.ParseEmojiMsgUtil;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {
    
    private Context mContext;
    
    private List<Map<String, String>> messageListData;
    
    /**
     * One entry per row of messageListData, built in the constructor and in setMessageListData;
     * getItem returns these entries, not the data maps.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
    
    /** 
     * 加载每项Item的slide界面 
     */
    private LayoutInflater mInflater;
    
    /**
     * The row last reported as slid fully open, shared by every row's listener so that opening one
     * row closes the previous one.
     */
    private SlideView mLastSlideViewWithStatusOn;
    
    /**
     * Becomes true once getView has bound at least one row with a nonzero unread count since the
     * data was last set, so it reflects only rows actually rendered.
     */
    private boolean hasUnReadMessage = false;
    
    /**
     * The hide request's reply is ignored; the row is removed locally without waiting for it.
     */
    private BaseHttpHandler hideRoomHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
        }
    };
    
	/**
	 * Builds one MessageItem per data entry; the Handler argument is not stored. With a null
	 * context it returns before creating the inflater or the items.
	 */
	public MessageAdapter(Context context,List<Map<String, String>> messageListData, Handler mHandler) {
		super();
		this.mContext = context;
		this.messageListData = messageListData;
		
		if(mContext == null) { 
			return;
		}
		int size = messageListData.size();
        for(int  i = 0; i < size; i++)
        {
            mMessageItems.add(new MessageItem());
        }
        mInflater = LayoutInflater.from(mContext);
        hasUnReadMessage = false;
	}
    @Override
    public int getCount() {
        return messageListData == null ? 0 : messageListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the data, rebuilds mMessageItems to the new size and clears hasUnReadMessage so the
     * next rendering pass recomputes it; it does not call notifyDataSetChanged, so the caller has
     * to.
     */
    public void setMessageListData(List<Map<String, String>> messageListData) {
        this.messageListData = messageListData;
        mMessageItems.clear();
        int size = messageListData.size();
        for(int  i = 0; i < size; i++)
        {
            MessageItem mMessageItem = new MessageItem();
            mMessageItems.add(mMessageItem);
        }
        hasUnReadMessage = false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SlideView slideView = (SlideView)convertView;
        ViewHolder holder;
        // A null convertView means there is no recycled row: inflate the content, wrap it in a
        // SlideView and cache the view lookups in a ViewHolder tag.
        if (slideView == null) {
            View itemView = mInflater.inflate(R.layout.a_message, null);
            
            slideView = new SlideView(mContext);
            slideView.setContentView(itemView);
            
            holder = new ViewHolder(slideView);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        MessageItem item = new MessageItem();
        // When position is outside mMessageItems, the new unattached MessageItem made above is
        // used instead, so binding still proceeds.
        try{
            item = mMessageItems.get(position);
        }catch(Exception e){
            
        }
        item.slideView = slideView;
        
        // A recycled SlideView may still be slid open from its previous row, so it is closed
        // before rebinding.
        item.slideView.shrink();
        slideView.setOnSlideListener(new SlideView.OnSlideListener() {            
            @Override
            public void onSlide(View view, int status) {
                // Only one row stays open: any slide event closes the previously opened row unless
                // it is this same view.
                if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                    mLastSlideViewWithStatusOn.shrink();
                }
                // 2: the item has been slid open
                if (status == 2) {
                    mLastSlideViewWithStatusOn = (SlideView) view;
                }
            }
        });
        final Map<String, String> messageItem = messageListData.get(position);
        String icon = MapUtil.getString(messageItem, "icon");
        String roomType = MapUtil.getString(messageItem, "roomType");
        String membersNum = MapUtil.getString(messageItem, "numMembers");
        // Group rooms with exactly one member ("1") use the round conversation_icon, larger groups
        // use group_icon, and non-group rooms always use conversation_icon. An empty icon URL
        // shows the head_human drawable instead of starting an async load.
        if("group".equals(roomType)) {
            if("1".equals(membersNum)) {
            	holder.conversation_icon.setVisibility(View.VISIBLE);
            	holder.group_icon.setVisibility(View.GONE);
                if("".equals(icon)){
                    holder.conversation_icon.setImageResource(R.drawable.head_human);
                }else{
                    MyManager.getAsyncImageManager().loadImage(icon, holder.conversation_icon);
                }          
            } else {
            	holder.conversation_icon.setVisibility(View.GONE);
            	holder.group_icon.setVisibility(View.VISIBLE);
                if("".equals(icon)){
                    holder.group_icon.setImageResource(R.drawable.head_human);
                }else{
                    MyManager.getAsyncImageManager().loadImage(icon, holder.group_icon);
                }          
            }
            
        } else {
        	holder.conversation_icon.setVisibility(View.VISIBLE);
        	holder.group_icon.setVisibility(View.GONE);
            if("".equals(icon)){
                holder.conversation_icon.setImageResource(R.drawable.head_human);
            }else{
                MyManager.getAsyncImageManager().loadImage(icon, holder.conversation_icon);
            }
        }
        
        holder.converName.setText(MapUtil.getString(messageItem, "name"));

			String roomId = MapUtil.getString(messageItem, "roomId");
			// Drafts are stored in preferences keyed by roomId; a non-empty draft takes the place
			// of the last message in the preview.
			String draft = MyManager.getMyPreference().read(roomId, "");
			if (!"".equals(draft)) { // 有内容
			    MyLog.d("WWW==有未发送消息:" + draft);
			    SpannableStringBuilder builder = new SpannableStringBuilder(
			            mContext.getString(R.string.draft));
			            // 草稿颜色
			    ForegroundColorSpan span = new ForegroundColorSpan(Color.RED); 
			    // INCLUSIVE_EXCLUSIVE keeps text appended at the end outside the span, so only the
			    // draft label is red and the draft text keeps the normal colour.
			    builder.setSpan(span, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			    //解析草稿文本
			    draft = EmojiParser.getInstance(mContext).parseEmoji(draft);
			    SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, draft);
			    builder.append(spannableString);
			    holder.conversation_content.setText(builder);
			} else {
			    String content = MapUtil.getString(messageItem, "message");
			    content = EmojiParser.getInstance(mContext).parseEmoji(content);
			    SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, content);
			    holder.conversation_content.setText(spannableString);
			}
        
        // sentTime must be a decimal long string; after formatting, only the first space-separated
        // token is shown.
        String sentTime =StringUtil.getStringFromTD(Long.parseLong(MapUtil.getString(messageItem, "sentTime")));
        String[] timeStr = sentTime.split(" ");
        if(timeStr.length>0){
            sentTime = timeStr[0];
            holder.converstion_time.setText(sentTime);
        }else{
            holder.converstion_time.setText(sentTime);
        }
        
        // Deleting hides the room on the server, removes this map from the list, refreshes,
        // deletes the local chat room, then sums unread over the remaining rooms; e.g. remaining
        // counts 60 and 50 give 110, shown as "99+". The context must be a HomeActivity for the
        // cast.
        holder.conversation_del_Leyout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String roomId = MapUtil.getString(messageItem, "roomId");
                hideRoom(roomId);
                messageListData.remove(messageItem);
                notifyDataSetChanged();
                MyDataBase.getInstance(mContext).delChatRoom(roomId);
                //更新未读数
                int unread = getUnreadCount();
                String countStr = unread>99?"99+":String.valueOf(unread);
                ((HomeActivity)mContext).setMessageUnreadCount(String.valueOf(countStr));
            }
        });
        
        String unread = MapUtil.getString(messageItem, "unread");
        // An empty or "0" unread value hides the badge; any other value must parse as an int, and
        // counts above 99 are shown as "99+", e.g. "150" becomes "99+".
        if("0".equals(unread)||"".equals(unread)){
        	holder.conversation_unread.setVisibility(View.INVISIBLE);
        }else{
            hasUnReadMessage = true;
        	holder.conversation_unread.setVisibility(View.VISIBLE);
        	holder.conversation_unread.setText(unread);
        	int number = Integer.parseInt(unread);
        	if(number > 99){
        		holder.conversation_unread.setText("99+");
        	}
        }
        
        // The section header appears on the first N or Y row that directly follows a T row,
        // marking where the T group ends; e.g. statuses T, T, N show it only on the third row.
        if (position!=0) {
        	
        	String preStatus = MapUtil.getString(messageListData.get(position-1), "status");
        	String status = MapUtil.getString(messageItem, "status");
        	if ((status.equals("N") || status.equals("Y")) && preStatus.equals("T")) {
        		holder.section.setVisibility(View.VISIBLE);
        		holder.slide_section.setVisibility(View.VISIBLE);
			}else {
				holder.section.setVisibility(View.GONE);
				holder.slide_section.setVisibility(View.GONE);
			}
		}

        // The last row swaps the conversation divider for room_divide.
        if (position==messageListData.size()-1) {
        	holder.converstion_divide.setVisibility(View.GONE);
        	holder.room_divide.setVisibility(View.VISIBLE);
        }else {
        	holder.converstion_divide.setVisibility(View.VISIBLE);
            holder.room_divide.setVisibility(View.GONE);
		}
        
        // A T row directly followed by an N or Y row hides its divider, since the next row starts
        // with a section header; in the T, T, N example the second row has no divider.
        if (position != messageListData.size()-1 ) {
        	String status = MapUtil.getString(messageItem, "status");
        	String nextStatus = MapUtil.getString(messageListData.get(position+1), "status");
        	if ((nextStatus.equals("N") || nextStatus.equals("Y")) && status.equals("T")) {
        		holder.converstion_divide.setVisibility(View.GONE);
        	}else {
        		holder.converstion_divide.setVisibility(View.VISIBLE);
        	}
        }
        return slideView;
    }
    
    /**
     * Caches the child views of one inflated row so recycled rows skip findViewById;
     * conversation_del_Leyout is the view with id holder, the slide-out delete area.
     */
    static class ViewHolder {
        RelativeLayout section;
        RelativeLayout slide_section;
    	CircleImageView conversation_icon;
        ImageView group_icon;
        TextView converName;
        TextView conversation_content;
        TextView conversation_unread;
        TextView converstion_time;
        ViewGroup conversation_del_Leyout;
        View converstion_divide;
        View room_divide;
        
        public ViewHolder(View itemView) {
        	section = (RelativeLayout) itemView.findViewById(R.id.section);
        	slide_section = (RelativeLayout) itemView.findViewById(R.id.slide_section);
        	conversation_icon = (CircleImageView)itemView.findViewById(R.id.conversation_icon);
            group_icon = (ImageView)itemView.findViewById(R.id.group_icon);
            converName = (TextView)itemView.findViewById(R.id.conversation_name);
            conversation_content = (TextView)itemView.findViewById(R.id.conversation_content);
            conversation_unread = (TextView)itemView.findViewById(R.id.conversation_unread);
            converstion_time = (TextView)itemView.findViewById(R.id.converstion_time);
            conversation_del_Leyout = (ViewGroup)itemView.findViewById(R.id.holder);
            converstion_divide = itemView.findViewById(R.id.converstion_divide);
            room_divide = itemView.findViewById(R.id.room_divide);
        }
    }
    /**
     * Records the SlideView currently showing this position; getView reassigns it on every bind.
     */
    public class MessageItem {
        public SlideView slideView;
    }
    
    /**
     * Posts roomId to the endpoint stored under api_0029 in UrlData through HttpController, with
     * the reply going to hideRoomHandler.
     */
    private void hideRoom(String roomId){
        Map<String, String> params = ObjectFactory.newHashMap();
        params.put("roomId", roomId);

        String urlMeetDel = MapUtil.getString(UrlData.getUrlData(), "api_0029");

        HttpAsyncTask task = TaskFactory.createTask(hideRoomHandler, urlMeetDel, params);
        HttpController.getInstance().execute(task);
    }
    
    /**
     * Sums the unread field of every room still in messageListData, with MapUtil.getInt supplying
     * each room's number.
     */
    private int getUnreadCount(){
        int unreadCount = 0;
        for(Map<String, String> room : messageListData){
            unreadCount += MapUtil.getInt(room, "unread");
        }
        return unreadCount;
    }
    
    /**
     * Reflects only rows bound since the last setMessageListData, so it is meaningful only after
     * the list has rendered.
     */
    public boolean hasUnReadMessage(){
    	return hasUnReadMessage;
    }
}
