/*
 * Binds one chat entry, read by position from a list of maps, into a room row with a message text
 * and an optional time label. The inflating constructor builds a new row and stores a
 * RoomViewHolder in its tag. The other constructor reads that holder back from a recycled row's
 * tag. Both then fill the row through setViewHolder.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class ViewRoom {
	
	public List<Map<String, Object>> chatList;
	public int position;
	public Context mContext;
	public LayoutInflater mInflater;
	
	public RoomViewHolder roomviewHolder = null;
	public View roomView;

	public ViewRoom(List<Map<String, Object>> listData, int index, Context cxts, View currConverView,
			Map<String, Object> oneData) {
		this.chatList = listData;
		this.position = index;
		this.mContext = cxts;
		// The recycled view must have been built by the inflating constructor, since its tag is
		// cast to RoomViewHolder; roomView and mInflater stay unset on this path.
		roomviewHolder = (RoomViewHolder)currConverView.getTag();
		setViewHolder();
	}
	
	public ViewRoom(List<Map<String, Object>> listData, int index, Context cxts, Map<String, Object> oneData) {
		this.chatList = listData;
		this.position = index;
		this.mContext = cxts;
		mInflater = LayoutInflater.from(cxts);
		roomView = mInflater.inflate(R.layout.a_chat_room, null);
		roomviewHolder = new RoomViewHolder();
		roomviewHolder.roomMessage = (TextView) roomView.findViewById(R.id.room_message);
		roomviewHolder.roomTime = (TextView) roomView.findViewById(R.id.room_time);
		
		setViewHolder();
		// The holder kept in the tag is what the recycling constructor reads back, so both
		// TextViews are reached later without another findViewById.
		roomView.setTag(roomviewHolder);
	}
	
	public void setViewHolder(){
		Map<String, Object> chat = chatList.get(position);
		// The time label is hidden when isInPreMinute is true for this position; otherwise
		// sentTime is formatted by getChatTime and shown.
		if (StringUtil.isInPreMinute(chatList, position)) {
			roomviewHolder.roomTime.setVisibility(View.GONE);
		} else {
			roomviewHolder.roomTime.setVisibility(View.VISIBLE);
			long sentTime = MapUtil.getLong(chat, "sentTime");
			roomviewHolder.roomTime.setText(StringUtil.getChatTime(sentTime));
		}
		String message = MapUtil.getString(chat, "content");
		roomviewHolder.roomMessage.setText(message);
	}
	
	public RoomViewHolder getChatViewHolder(){
		return roomviewHolder;
	}
	
	public View getChatView() {
		return roomView;
	}
	
	static class RoomViewHolder {
		TextView roomMessage;
		TextView roomTime;
	}
}
