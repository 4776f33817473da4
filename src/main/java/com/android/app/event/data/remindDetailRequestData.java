/*
 * Shows the receipt status of one alert in two passes. render takes alertId from the incoming data
 * map, loads the cached detail from GlobalDB and pushes it to the page. It then asks the server
 * for the same alert. A successful reply is pushed the same way and then saved to GlobalDB, so the
 * page sees cached data first and fresh data second. A failed reply only shows its errmsg as a
 * toast.
 */
package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.android.app.db.GlobalDB;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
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

public class remindDetailRequestData extends BaseData {
    private List<Map<String, Object>> remindItemList;
    private String alertId;

    public remindDetailRequestData(String key, Object data, Context context) {
        super(key, data, context);
    }

    @Override
    public void render() {
        remindItemList = ObjectFactory.newArrayList();
        // data must be a Map. alertId is kept in a field because queryRemindDetail sends it after
        // render returns.
        alertId = MapUtil.getString((Map) data, "alertId");
        Map map = GlobalDB.getInstance(mContext)
                .getRemindDetail(alertId);
        MyLog.d("WWW==本地alert:" + map);
        detailMap2List(map);
        queryRemindDetail();
    }

    private void queryRemindDetail() {
        Map<String, String> params = ObjectFactory.newHashMap();
        params.put("alertId", alertId);
        String url = (String) UrlData.getUrlData().get("api_0041");
        // The URL is looked up under key api_0041. The reply reaches remindDetailHandler with the
        // response map in msg.obj.
        HttpAsyncTask task = TaskFactory.createTask(remindDetailHandler, url,
                params);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler remindDetailHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> remoteDetailMap = (Map<String, Object>) msg.obj;
            // Only errcode "0" counts as success. Any other value, including a missing one, takes
            // the toast branch.
            if ("0".equals(MapUtil.getString(remoteDetailMap, "errcode"))) {
                // The current user's corpId is added to the reply before it is saved, so the
                // stored row carries it.
                remoteDetailMap.put("corpId", MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "corpId"));
                MyLog.d("WWW==请求alert:" + remoteDetailMap);
                detailMap2List(remoteDetailMap);
                GlobalDB.getInstance(mContext).saveRemindDetail(remoteDetailMap);
            } else {
                String errmsg = MapUtil.getString(remoteDetailMap, "errmsg");
                UIUtils.showToast(mContext, errmsg);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    /**
     * Splits a detail map into three sections in a fixed order: unreceived, unconfirmed, then
     * confirmed. Each section is a map with a type and a members list parsed from a JSON string
     * field. For example, unreceivedMembers "[{..},{..}]" becomes a two-entry members list.
     */
    private void detailMap2List(Map<String, Object> remoteDetailMap) {
        Map<String, Object> unreceivedMembersMap = ObjectFactory.newHashMap();
        unreceivedMembersMap.put("type", "unreceivedMembers");
        unreceivedMembersMap.put("members", JSON.parseObject(MapUtil.getString(remoteDetailMap, "unreceivedMembers"), List.class));
        Map<String, Object> unconfirmedMembersMap = ObjectFactory.newHashMap();
        unconfirmedMembersMap.put("type", "unconfirmedMembers");
        unconfirmedMembersMap.put("members", JSON.parseObject(MapUtil.getString(remoteDetailMap, "unconfirmedMembers"), List.class));
        Map<String, Object> confirmedMembersMap = ObjectFactory.newHashMap();
        confirmedMembersMap.put("type", "confirmedMembers");
        confirmedMembersMap.put("members", JSON.parseObject(MapUtil.getString(remoteDetailMap, "confirmedMembers"), List.class));
        // The list is replaced, not appended to, so the remote pass shows three sections rather
        // than six.
        remindItemList = ObjectFactory.newArrayList();
        remindItemList.add(unreceivedMembersMap);
        remindItemList.add(unconfirmedMembersMap);
        remindItemList.add(confirmedMembersMap);
        MyLog.d("WWW==请求alert 2:" + remindItemList);
        EventProcessor.getInstance(mContext).addAction("umsapp://data/load", remindItemList, mContext);
    }
}
