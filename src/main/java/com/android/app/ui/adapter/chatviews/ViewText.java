/*
 * Binds one chat entry, read by position from a list of maps, into a text-message row with a
 * content label and an optional time label. The inflating constructor builds a new row and keeps a
 * TextViewHolder in its tag. The other constructor reuses a recycled row by reading that holder
 * back from the tag. Both then fill the labels through setViewHolder.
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

public class ViewText {
	
	public List<Map<String, Object>> chatList;
	public int position;
	public Context mContext;
	public LayoutInflater mInflater;
	
	public TextViewHolder textviewHolder = null;
	public View convertView;

	public ViewText(List<Map<String, Object>> listData, int index, Context cxts, View currConverView,
			Map<String, Object> oneData) {
		this.chatList = listData;
		this.position = index;
		this.mContext = cxts;
		// The recycled view must have been built by the inflating constructor, since its tag is
		// cast to TextViewHolder; convertView and mInflater stay unset on this path.
		textviewHolder = (TextViewHolder)currConverView.getTag();
		setViewHolder();
	}
	
	public ViewText(List<Map<String, Object>> listData, int index, Context cxts, Map<String, Object> oneData) {
		this.chatList = listData;
		this.position = index;
		this.mContext = cxts;
		mInflater = LayoutInflater.from(cxts);
		convertView = mInflater.inflate(R.layout.a_text_message, null);
		textviewHolder = new TextViewHolder();
		textviewHolder.textMsgTime = (TextView) convertView.findViewById(R.id.msg_text_time);
		textviewHolder.textMsgContent = (TextView) convertView.findViewById(R.id.msg_text_content);
		setViewHolder();
		// The tag set here is what the recycling constructor later reads back to reach the same
		// two TextViews.
		convertView.setTag(textviewHolder);
	}
	
	public void setViewHolder(){
		Map<String, Object> chat = chatList.get(position);
		// The time label is hidden when isInPreMinute is true for this position; otherwise
		// sentTime is formatted by getChatTime and shown.
		if (StringUtil.isInPreMinute(chatList, position)) {
			textviewHolder.textMsgTime.setVisibility(View.GONE);
		} else {
			textviewHolder.textMsgTime.setVisibility(View.VISIBLE);
			long sentTime = MapUtil.getLong(chat, "sentTime");
			textviewHolder.textMsgTime.setText(StringUtil.getChatTime(sentTime));
		}
		String message = MapUtil.getString(chat, "content");
		textviewHolder.textMsgContent.setText(message);
	}
	
	
	public TextViewHolder getChatViewHolder(){
		return textviewHolder;
	}
	
	public View getChatView() {
		return convertView;
	}

	static class TextViewHolder {
		TextView textMsgTime;
		TextView textMsgContent;
	}
}
