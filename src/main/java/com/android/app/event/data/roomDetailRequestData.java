/*
 * Shows a group chat's details and members. render reads the room row and member rows for the
 * requested roomId from MyDataBase and pushes them, plus an isCreator flag, to the page. It then
 * queries the server. A successful reply is processed in SaveRoomDetailTask, which rewrites the
 * stored room row and replaces its member rows off the main thread. The reply is then pushed to
 * the page, so a second push follows the cached one. The fields isTop and remoteContactList are
 * written by that task.
 */
package com.android.app.event.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.BaseChatActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;

import java.util.List;
import java.util.Map;

public class roomDetailRequestData extends BaseData {
    //自己的memberId
    private String myMemberId;
    //创建群聊的人的memberId
    private String createId;
    //群聊的id
    private String roomId;
    //是否置顶
    private String isTop = "0";
    //是否免打扰
    private String noDisturb = "0";
    private List<Map<String, String>> remoteContactList;
    private Map<String, String> roomInfoMap;

    public roomDetailRequestData(String key, Object data, Context context) {
        super(key, data, context);
    }

    @Override
    public void render() {
        // data must be a map holding roomId.
        Map<String, String> requestData = (Map<String, String>) data;
        myMemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        roomId = MapUtil.getString(requestData, "roomId");
        Map<String, String> roomMap = MyDataBase.getInstance(mContext).getRoomDetail(roomId);
        createId = MapUtil.getString(roomMap, "creator");
        List<Map<String, String>> roomContactList = MyDataBase.getInstance(mContext).getRoomContacts(roomId);

        Map<String, Object> all = ObjectFactory.newHashMap();
        all.putAll(roomMap);
        all.put("members", roomContactList);
        // isCreator is true only when the room's stored creator equals the logged-in member's id.
        all.put("isCreator", createId.equals(myMemberId));
        all.putAll(errMsg);
        EventProcessor.getInstance(mContext).addAction("umsapp://data/load", all, mContext);

        queryRoomDetail();
    }

    private void queryRoomDetail() {
        Map userInfo = UserInfoManager.getInstance().getUserInfo();
        Map<String, String> params = ObjectFactory.newHashMap();
        // roomId, memberId and corpId are sent. The URL key is api_0033.
        params.put("roomId", roomId);
        params.put("memberId", MapUtil.getString(userInfo, "memberId"));
        params.put("corpId", MapUtil.getString(userInfo, "corpId"));
        String url = (String) UrlData.getUrlData().get("api_0033");
        HttpAsyncTask task = TaskFactory.createTask(roomInfoHandler, url, params);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler roomInfoHandler = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            // The reply is kept in a field before the errcode check, so it also holds failed
            // replies.
            roomInfoMap = (Map<String, String>) msg.obj;
            MyLog.d("WWW==roomdetail:" + roomInfoMap);
            if ("0".equals(MapUtil.getString(roomInfoMap, "errcode"))) {
                SaveRoomDetailTask task = new SaveRoomDetailTask(roomInfoMap);
                task.execute();
            } else {
                String errmsg = MapUtil.getString(roomInfoMap, "errmsg");
                UIUtils.showToast(mContext, errmsg);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    private class SaveRoomDetailTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private Map<String, String> roomInfoMap;

        public SaveRoomDetailTask(Map<String, String> roomInfoMap) {
            this.roomInfoMap = roomInfoMap;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // The reply is copied so the extra columns set below do not change the map that is
            // later returned to the page.
            Map<String, String> roomMap = ObjectFactory.newHashMap();
            roomMap.putAll(roomInfoMap);
            final String mroomId = MapUtil.getString(roomInfoMap, "roomId");
            final String mroomName = MapUtil.getString(roomInfoMap, "name");
            final String mroomIcon = MapUtil.getString(roomInfoMap, "icon");
            //群聊创建者id
            final String creatorId = MapUtil.getString(roomInfoMap, "creator");
            //群聊状态
            String roomState = MapUtil.getString(roomInfoMap, "status");
            // The room counts as pinned only when status equals the ROOM_TOP value. Any other
            // status, including a missing one, stores is_top "0".
            if (BaseChatActivity.RoomState.ROOM_TOP.getValue().equals(roomState)) {
                //0：否 1：是
                roomMap.put("is_top", "1");
                isTop = "1";
            } else {
                //0：否 1：是
                roomMap.put("is_top", "0");
                isTop = "0";
            }
            roomMap.put("roomId", mroomId);
            roomMap.put("icon", mroomIcon);
            roomMap.put("name", mroomName);
            // sentTime is the save time in milliseconds as a string, not a time from the reply.
            roomMap.put("sentTime", System.currentTimeMillis() + "");
            roomMap.put("creator", creatorId);
            // noDisturb is taken from the field, which is set to "0" in this class, not from the
            // reply.
            roomMap.put("no_disturb", noDisturb);
            MyDataBase.getInstance(mContext).saveRoomDetail(roomMap);

            //将接收到的联系人信息保存到群聊成员表里
            List<Map<String, String>> members = (List) MapUtil.getList(roomInfoMap, "members");
            remoteContactList = ObjectFactory.newArrayList();
            // Old member rows are deleted before the loop so members who left the room are not
            // kept.
            MyDataBase.getInstance(mContext).deleteRoomContact(mroomId);//一个房间内部一定要clear
            for (Map<String, String> remoteContact : members) {
                String mContactIcon = MapUtil.getString(remoteContact, "icon");
                String remoteMemberId = MapUtil.getString(remoteContact, "memberId");
                remoteContact.put("roomId", mroomId);
                // Each member row gets its roomId and copies icon into avatar before it is saved.
                remoteContact.put("avatar", mContactIcon);
                //如果是创建者就放在第一个
                if (creatorId.equals(remoteMemberId)) {
                    //群聊创建者
                    remoteContactList.add(0, remoteContact);
                } else {
                    remoteContactList.add(remoteContact);
                }
                MyDataBase.getInstance(mContext).saveRoomContact(remoteContact);
            }
            Map<String, Object> all = ObjectFactory.newHashMap();
            all.putAll(roomInfoMap);
            // The page receives members in reply order, not the creator-first order of
            // remoteContactList.
            all.put("members", members);
            all.put("isCreator", creatorId.equals(myMemberId));
            all.putAll(errMsg);
            return all;
        }

        /** The answer goes to the page from the main thread, where the WebView must be called. */
        @Override
        protected void onPostExecute(Map<String, Object> all) {
            EventProcessor.getInstance(mContext).addAction("umsapp://data/load", all, mContext);
        }
    }
}
