/*
 * Lets the user pick a company from a list shown in a local HTML page inside a WebView, then
 * switches the stored session to that company. initData loads the cached company list and, unless
 * the screen was opened from login, refreshes it from the server; the list is pushed to the page
 * both when the page finishes loading and when a refresh arrives. A selection sent back from the
 * page arrives in onEvent, which resolves the member id and requests contacts for that company. On
 * success, local databases are cleared, login flags and user info are rewritten, any open
 * HomeActivity is finished, and URL config is fetched; every outcome of that last request opens
 * HomeActivity and closes this screen. The loading dialog is shown and hidden only through
 * messages to showLoadingHandler.
 */
package com.android.app.ui.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.event.action.BaseAction;
import com.android.app.global.UrlData;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UrlDataManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.ActivityStack;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCorporationActivity extends MyBaseActivity {

    /**
     * Assigned in getRootViewId; initView already passes it to setBackColor, so getRootViewId must
     * run before initView.
     */
    private Context mContext;
    private Map<String, String> userInfo;
    /**
     * Starts as the cached list and is replaced by a successful server response; onEvent searches
     * it by corpId to find the memberId.
     */
    private List<Map<String, String>> corpsList;
    private WebView corpWebView;
    /**
     * corpId and memberId are set in onEvent and written into user info only when the contact
     * request succeeds.
     */
    private String corpId;
    private String memberId;
    private String userId;
    private String userAccount;
    /**
     * Holds the intent's enterdetail value; "LoginActivity" skips the list refresh and also makes
     * the success path store userId.
     */
    private String enterDetail;//登录后跳转该界面的标识
    /**
     * what codes understood by showLoadingHandler; any other code is ignored there.
     */
    private static final int SHOW_PROGRESS = 3;//打开等待框
    private static final int DISMISS_PROGRESS = 4;//关闭等待框
    private String mLoadingMsg;

    /**
     * 页面按钮点击监听事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back button is wired to this listener; it closes the screen without
            // changing any session data.
            if (v.getId() == R.id.back_layout) {
                finish();
            }
        }
    };

    /**
     * 页面加载完成后向JS端推送企业列表
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        // The page cannot receive the list before it has loaded, so the push waits for this
        // callback and uses whatever corpsList holds at that moment.
        public void onPageFinished(WebView view, String url) {//页面加载完成
            EventProcessor.getInstance(mContext).addAction("umsapp://data/load", corpsList, mContext);
        }
    };

    @Override
    public int getRootViewId() {
        mContext = this;
        return R.layout.p_select_corporation;
    }

    @Override
    public void initView(View view, Bundle bundle) {
        View backBtn = view.findViewById(R.id.back_layout);
        backBtn.setOnClickListener(onClickListener);

        corpWebView = (WebView) view.findViewById(R.id.webview);
        /* top bar color */
        RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        setBackColor(mContext, topLayout, titleText);

        // Page packaged in the app's assets; it renders the list it receives and reports the
        // chosen corpId back through onEvent.
        String file = "file:///android_asset/" + "WebViewActivity/html/corp-list.html";
        corpWebView = getSettingWebView(corpWebView, file);//设置WebView属性
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        userInfo = UserInfoManager.getInstance().getUserInfo();
        Map<String, Object> leaguerCorp = CorpManager.getInstance().getCorpInfo();
        corpsList = MapUtil.getList(leaguerCorp, "corps");
        corpWebView.setWebViewClient(mWebViewClient);//设置页面加载回调
        // user_count comes from the first company only; with an empty list it is not set and
        // userInfo is left unchanged.
        if(corpsList.size() > 0){
            userAccount = MapUtil.getString(corpsList.get(0),"user_count");
            // Only updates the map in memory; nothing in this method calls reSetUserInfo to write
            // it back.
            userInfo.put("user_count",userAccount);
        }

        Map<String, Object> paramMap = ObjectFactory.newHashMap();
        Intent intent = getIntent();
        // The map created above is replaced by the intent's data; enterdetail and userId are read
        // from it.
        paramMap = (Map<String, Object>) IntentUtil.getData(intent);
        enterDetail = MapUtil.getString(paramMap,"enterdetail");
        userId = MapUtil.getString(paramMap, "userId");
        if(!"LoginActivity".equals(enterDetail)) requestCorpList();//如果从登陆页面跳转的则放弃此次网络请求
    }

    private void requestCorpList() {
        Map corpMap = UrlData.getUrlData();
        String urlConfigStr = (String) corpMap.get("api_0008");
        HttpAsyncTask httpAsyncTask = TaskFactory.createTask(corpListHandle, urlConfigStr);
        HttpController.getInstance().execute(httpAsyncTask);
    }

    private BaseHttpHandler corpListHandle = new BaseHttpHandler() {
        protected void onMessageHandle(Message message) {
            Map<String, Object> corpMap = (Map<String, Object>) message.obj;
            String errcode = MapUtil.getString(corpMap, "errcode");

            // Any code other than "0" leaves the cached list and the page as they are.
            if ("0".equals(errcode)) {
                corpsList = MapUtil.getList(corpMap, "corps");
                // Stored as {"corps": [...]}, the same "corps" key initData reads back through
                // getCorpInfo.
                com.alibaba.fastjson.JSONObject corpObj = new com.alibaba.fastjson.JSONObject();
                corpObj.put("corps", corpsList);
                CorpManager.getInstance().resetCorpInfo(mContext, corpObj.toJSONString());
                // Pushed again because the page may already have loaded and shown the older cached
                // list.
                EventProcessor.getInstance(mContext).addAction("umsapp://data/load", corpsList, mContext);
            }
        }
    };

    /**
     * JS回调接受消息方法
     *
     * @param baseAction
     */
    public void onEvent(BaseAction baseAction) {
        String actionParam = baseAction.getActionString();
        BasicProtocol recvProtocol = new BasicProtocol(actionParam);

        Map<String, String> aMap = recvProtocol.getParams();
        corpId = MapUtil.getString(aMap, "corpId");
        // A linear scan in which the last matching entry wins; if none matches, memberId keeps the
        // value from an earlier selection.
        for (Map<String, String> corpFirst : corpsList) {
            if (corpId.equals(MapUtil.getString(corpFirst, "corpId"))) {
                memberId = MapUtil.getString(corpFirst, "memberId");
            }
        }

        // Goes through the handler, so the dialog opens on the main thread even when onEvent is
        // called from elsewhere.
        showLoadingHandler.sendEmptyMessage(SHOW_PROGRESS);
        Map<String, String> bMap = ObjectFactory.newHashMap();
        bMap.put("corpId", corpId);
        bMap.put("memberId", memberId);
        // requestContactVersion reads only corpId from this map; memberId is kept in the field for
        // the success handler.
        requestContactVersion(bMap);
        UserInfoManager.getInstance().getUserInfo();
    }

    /**
     * 请求联系人详情
     */
    private void requestContactVersion(Map<String, String> map) {
        // Queued before the request as a 20-second fallback; the success branch sends no dismiss
        // of its own, so this delayed message is what closes the dialog there if the screen is
        // still open.
        showLoadingHandler.sendEmptyMessageDelayed(DISMISS_PROGRESS, 20000);
        String urlConfigStr = (String) UrlData.getUrlData().get("api_0013");
        Map<String, String> dataMap = new HashMap<String, String>();
        String corpId = MapUtil.getString(map, "corpId");
        dataMap.put("corpId", corpId);
        HttpAsyncTask httpAsyncTask = TaskFactory.createTask(contactHandler, urlConfigStr, dataMap);
        HttpController.getInstance().execute(httpAsyncTask);
    }

    /**
     * 联系人请求结果处理
     */
    private BaseHttpHandler contactHandler = new BaseHttpHandler() {
        protected void onMessageHandle(Message message) {
            Map<String, String> msgMap = (Map<String, String>) message.obj;
            String errcode = MapUtil.getString(msgMap, "errcode");
            if ("0".equals(errcode)) {
                // Both local stores are emptied before the new company's session is saved, so no
                // data from the previous company remains.
                MyDataBase.getInstance(mContext).clearMyDataBase();
                ContactsDB.getInstance(mContext).clearContactDb();
                String loginDay = StringUtil.getCurrentDate();
                MyManager.getMyPreference().write("loginDay", loginDay);
                // Marks the session as logged in and records today's date under loginDay.
                MyManager.getMyPreference().write("isLogin", true);

                //更新userInfo文件
                Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                // check becomes "true" here; the failure branch sets it to "false", so it tells
                // whether the last switch succeeded.
                userInfo.put("check", "true");
                userInfo.put("memberId", memberId);
                userInfo.put("corpId", corpId);
                // userId is only overwritten when the screen was opened from login; otherwise the
                // stored value is kept.
                if("LoginActivity".equals(enterDetail)){
                    userInfo.put("userId", userId);
                }
                UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);

                String version_name = Utils.getVersionName(mContext);
                MyManager.getMyPreference().write("versionName", version_name);
                //关闭已打开的主页
                List<Activity> vector = (List<Activity>) ActivityStack.getInstance().getAllActivity().clone();
                for(Activity activity:vector){
                    if(activity instanceof HomeActivity ){
                        ActivityStack.getInstance().removeActivity(activity);
                        activity.finish();
                    }
                }
                // HomeActivity opens only after this request finishes, whichever way it ends.
                requestUrlConfig();
            } else {
                // Failure also clears both databases, so the old company's data is gone even
                // though no new session is stored.
                MyDataBase.getInstance(mContext).clearMyDataBase();
                ContactsDB.getInstance(mContext).clearContactDb();
                Message message1 = exceptionHandler.obtainMessage();
                String tip = getResources().getString(R.string.down_contact_fail);
                message1.obj = tip;
                exceptionHandler.sendMessage(message1);
                Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                userInfo.put("check", "false");
                UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
                showLoadingHandler.sendEmptyMessage(DISMISS_PROGRESS);
            }
        }

        // A transport error only hides the dialog and shows a toast; the databases and user info
        // stay as they were.
        protected void onExceptionHandle(Message message) {
            super.onExceptionHandle(message);
            String errorMsg = (String) message.obj;
            showLoadingHandler.sendEmptyMessage(DISMISS_PROGRESS);
            String tip = getResources().getString(R.string.down_contact_fail);
            UIUtils.showToast(mContext, tip);
        }
    };

    private void requestUrlConfig() {
        // Missing coordinates are sent as empty strings in the x and y parameters.
        String longitude = MyManager.getMyPreference().read("longitude", "");
        String latitude = MyManager.getMyPreference().read("latitude", "");
        String urlConfigStr = UrlData.configUrl("https://ota.corpapp.example/api/init-config");
        Map<String, String> params = new HashMap<String, String>();
        params.put("x", longitude);
        params.put("y", latitude);
        HttpAsyncTask httpAsyncTask = TaskFactory.createTask(urlConfighandler, urlConfigStr, params);
        HttpController.getInstance().execute(httpAsyncTask);
    }

    private BaseHttpHandler urlConfighandler = new BaseHttpHandler() {
        protected void onMessageHandle(Message message) {
            Map<String, Object> urlMap = (Map<String, Object>) message.obj;
            String errcode = MapUtil.getString(urlMap, "errcode");
            // Only a "0" response replaces the stored URL data; the other branch and
            // onExceptionHandle still go to HomeActivity, so the user is never left on this
            // screen.
            if ("0".equals(errcode)) {
                UrlDataManager.getInstance().reSetUrlInfo(mContext, urlMap);
                IntentUtil.startActivity(mContext, HomeActivity.class, null);
                finish();
            }else {
                IntentUtil.startActivity(mContext, HomeActivity.class, null);
                finish();
            }
        }

        protected void onExceptionHandle(Message message) {
            super.onExceptionHandle(message);
            IntentUtil.startActivity(mContext, HomeActivity.class, null);
            finish();
        }
    };

    /**
     * 设置接收消息的异步callback
     */
    private Handler exceptionHandler = new Handler() {
        // The toast uses the fixed down_contact_fail resource, not the text carried in msg.obj.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String errorMsg = (String) msg.obj;
            showLoadingHandler.sendEmptyMessage(DISMISS_PROGRESS);
            String tip = getResources().getString(R.string.down_contact_fail);
            UIUtils.showToast(mContext, tip);
        }
    };

    /**
     * 打开或取消等待框的异步callback
     */
    private Handler showLoadingHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    showLoginDialog();
                    break;
                case DISMISS_PROGRESS:
                    dismissLoginDialog();
                    break;
            }
        }
    };

    /**
     * Null whenever no dialog is showing; set by showLoginDialog and cleared by
     * dismissLoginDialog.
     */
    private MyProgressDialog mLoadingDialog = null;

    /**
     * @Title: showLoginDialog
     * @Description: 显示当前加载框
     * @return void
     */
    private void showLoginDialog() {
        String msg = getResources().getString(R.string.http_request_loading);
        // Each SHOW_PROGRESS builds a new dialog with the default loading text and overwrites the
        // reference to any earlier one.
        mLoadingDialog = new MyProgressDialog(msg);
        showDialog(null, mLoadingDialog);
    }

    /**
     * @Title: dismissLoginDialog
     * @Description: 关闭加载框
     * @return void
     */
    private void dismissLoginDialog() {
        // Any exception from dismiss is swallowed; in that case the reference is not cleared.
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setLoadingMsg(String loadingMsg) {
        this.mLoadingMsg = loadingMsg;
        if (mLoadingDialog != null) {
            mLoadingDialog.setLoadingMsg(mLoadingMsg);
        }
    }

}
