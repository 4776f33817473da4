package com.android.app.event.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class roomListRequestData extends BaseData {
    private MyDataBase mDataBase;

    public roomListRequestData(String key, Object data, Context context) {
        super(key, data, context);
        mDataBase = MyDataBase.getInstance(context);
    }

    @Override
    public void render() {
        List<Map<String, String>> roomList = mDataBase.getChatRoomList();
        Map<String, Object> listData = ObjectFactory.newHashMap();
        listData.put("rooms", roomList);
        // The inherited errMsg entries are merged after rooms, so a shared key takes errMsg's
        // value.
        listData.putAll(errMsg);
        EventProcessor.getInstance(mContext).addAction("umsapp://data/room-list", listData, mContext);

        requestMessageList();
    }

    private void requestMessageList() {
        Map<String, String> params = ObjectFactory.newHashMap();
        // limit is sent as the string "30". The URL key is api_0019.
        params.put("limit", "30");
        String url = MapUtil.getString(UrlData.getUrlData(), "api_0019");
        HttpAsyncTask task = TaskFactory.createTask(messageListHandler, url, params);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler messageListHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            // A failed reply is ignored: the page keeps the stored list and the table is
            // untouched.
            if ("0".equals(MapUtil.getString(map, "errcode"))) {
                List<Map<String, String>> messageList = (List) MapUtil.getList(map, "rooms");
                EventProcessor.getInstance(mContext).addAction("umsapp://data/room-list", map, mContext);
                SaveMessageListTask task = new SaveMessageListTask(messageList);
                task.execute();
            }
        }
    };

    private class SaveMessageListTask extends AsyncTask<Void, Void, Void> {

        private List<Map<String, String>> list;

        public SaveMessageListTask(List<Map<String, String>> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The table is cleared before the new rows are written. An empty reply leaves no
            // stored rooms, and the rooms list shown next time is empty.
            mDataBase.delChatRoom();
            for (Map<String, String> memberMap : list) {
                mDataBase.saveChatRoom(memberMap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
