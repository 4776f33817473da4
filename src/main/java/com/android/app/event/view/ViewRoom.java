/*
 * Opens one chat room. It reads roomId from the action parameters and loads that room's stored
 * data. It then resets the room's unread count, saves the map back and starts ChatRoomActivity
 * with the same map.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;

import java.util.Map;

/**
 * 聊天室
 *
 * */
public class ViewRoom extends BaseView {

    public ViewRoom(String action, Context context) {
        super(action ,context);
    }

    @Override
    public void render() {
        String roomId = MapUtil.getString(protocolParam,"roomId");
        Map<String,String> dataMap = MyDataBase.getInstance(mContext).getChatRoomList(roomId);
        //将缓存中新消息数量去掉
    	GlobalDB.getInstance(mContext).deleteCorpsMessage(roomId);
		//清掉数据库中新消息的数量
        dataMap.put("from","MessageFragment");
        dataMap.put("unread","0");
        // The map is saved before the launch, so the stored room already shows zero unread when
        // the chat screen opens.
        MyDataBase.getInstance(mContext).saveChatRoom(dataMap);
        IntentUtil.startActivity(mContext, ChatRoomActivity.class, dataMap);
    }
}
