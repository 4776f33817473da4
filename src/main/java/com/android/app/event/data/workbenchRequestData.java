package com.android.app.event.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.List;
import java.util.Map;

public class workbenchRequestData extends BaseData {
    private Map<String, Object> corpInfo;
    private Map<String, String> userInfo;
    private String workItemListKey;

    public workbenchRequestData(String key, Object data, Context context) {
        super(key, data, context);
        userInfo = UserInfoManager.getInstance().getUserInfo();
        corpInfo = CorpManager.getInstance().getCorpInfo();
        // The cache key joins corpId, "_work" and memberId. For corpId "c1" and memberId "m9" it
        // is "c1_workm9".
        workItemListKey = MapUtil.getString(userInfo, "corpId") + "_work"
                + MapUtil.getString(userInfo, "memberId");
    }

    @Override
    public void render() {
        initWorkItem();
    }

    private void initWorkItem() {
        // The cached value is read from corpInfo under the per-member key. It is pushed before the
        // request, so the page first shows what the last successful reply left.
        Map workMap = MapUtil.getMap(corpInfo, workItemListKey);
        EventProcessor.getInstance(mContext).addAction("umsapp://data/workbench", workMap, mContext);
        requestWorkItem();
    }

    private void requestWorkItem() {
        String url = (String) UrlData.getUrlData().get("api_0015");
        // No parameters are passed. The URL key is api_0015.
        HttpAsyncTask task = TaskFactory.createTask(workitemHandler, url);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler workitemHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            if ("0".equals(MapUtil.getString(map, "errcode"))) {
                // totalMessage is read as an int and shown as the workbench badge count. mContext
                // must be a HomeActivity, or the cast throws ClassCastException.
                int unReadCount = MapUtil.getInt(map, "totalMessage");
                ((HomeActivity) mContext).setWorkbenchUnreadCount(unReadCount);

                EventProcessor.getInstance(mContext).addAction("umsapp://data/workbench", map, mContext);
                // The reply is stored after the push, into the corpInfo map fetched at
                // construction. Only successful replies reach the cache.
                corpInfo.put(workItemListKey, map);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    private class SaveWorkItemtTask extends AsyncTask<Void, Void, Void> {
        private List<Map<String, Object>> workList;
        private boolean isDBEmpty = false;

        public SaveWorkItemtTask(List<Map<String, Object>> workList) {
            this.workList = workList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // count goes up once per group, empty ones included. count1 runs across all groups and
            // is not reset per group.
            int count = 0; //分组
            int count1 = 0;//分组下的各个操作项
            for (Map<String, Object> workMap : workList) {
                if (workMap.size() != 0) {//有操作项
                    String groupName = MapUtil.getString(workMap, "groupName");// 分组名
                    String groupsort = MapUtil.getString(workMap, "groupsort");
                    // For groups with 2 and 3 businesses, itemsort becomes 0, 1 and then 2, 3, 4.
                    // The item maps in workList are changed in place and nothing is returned.
                    for (Map<String, String> itemMap : (List<Map<String, String>>) (List) MapUtil.getList(workMap, "businesses")) {
                        itemMap.put("groupsort", String.valueOf(count));//设置分组的序列号
                        itemMap.put("itemsort", String.valueOf(count1));//设置分组下操作项的序列号
                        itemMap.put("groupName", groupName);
                        // The group's own groupsort value replaces the counter written three lines
                        // above.
                        itemMap.put("groupsort", groupsort);
                        count1++;
                    }
                }
                count++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
