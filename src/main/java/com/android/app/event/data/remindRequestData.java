package com.android.app.event.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.android.app.db.GlobalDB;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

public class remindRequestData extends BaseData {
    private GlobalDB globalDB;

    public remindRequestData(String key, Object data, Context context) {
        super(key, data, context);
        // The GlobalDB instance is kept so the render thread and the background save use the same
        // handle.
        globalDB = GlobalDB.getInstance(context);
    }

    @Override
    public void render() {
        List<Map<String, String>> listMap = ObjectFactory.newArrayList();
        String id = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
        listMap = globalDB.getRemindList(id);
        Map<String, Object> sendMap = ObjectFactory.newHashMap();
        sendMap.put("alerts", listMap);
        // The entries inherited from BaseData are merged in after alerts, so a key shared with
        // errMsg takes errMsg's value.
        sendMap.putAll(errMsg);
        EventProcessor.getInstance(mContext).addAction("umsapp://data/remind-list", sendMap, mContext);
        requestRemindList();
    }

    //提醒列表参数（type,memberId）
    public void requestRemindList() {
        Map<String, String> params = ObjectFactory.newHashMap();
        // The type is always "A" and memberId comes from the logged-in user. The URL key is
        // api_0040.
        params.put("type", "A");
        params.put("memberId", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId"));
        String url = (String) UrlData.getUrlData().get("api_0040");
        HttpAsyncTask task = TaskFactory.createTask(remindUrlListHandler, url, params);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler remindUrlListHandler = new BaseHttpHandler() {
        @Override
        public void onMessageHandle(Message msg) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            // A reply without errcode "0" is dropped: the page keeps the stored list and nothing
            // is saved.
            if ("0".equals(MapUtil.getString(map, "errcode"))) {
                List<Map<String, String>> remindMapList = (List) MapUtil.getList(map, "alerts");
                EventProcessor.getInstance(mContext).addAction("umsapp://data/remind-list", map, mContext);
                new SaveRemindListTask(remindMapList).execute();
            }
        }
    };

    private class SaveRemindListTask extends AsyncTask<Void, Void, Void> {
        private List<Map<String, String>> list;

        public SaveRemindListTask(List<Map<String, String>> sitemapList) {
            this.list = sitemapList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // memberId is read again when the task runs rather than taken from the request.
            String mMemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
            // All stored reminders for the member are deleted first, so the table mirrors the
            // latest reply. An empty reply leaves it empty.
            globalDB.deleteAllRemind(mMemberId);
            for (Map<String, String> sitemap : list) {
                // Each row from the reply is stamped with memberId before saving, so getRemindList
                // can find it by member.
                sitemap.put("memberId", mMemberId);
                globalDB.saveRemindList(sitemap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The broadcast is sent only when the reply held at least one reminder.
            if (list.size() > 0) {
                Intent intent = new Intent();
                intent.setAction("com.service.AlertService");
                intent.putExtra("Msg", "remindfragment");
                mContext.sendBroadcast(intent);
            }
            super.onPostExecute(aVoid);
        }
    }
}
