package com.android.app.ui.fragment.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.event.action.ActionViewSetting;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.CreateGroupChatActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.activity.SendRemindActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.MyBaseFragment;
import com.android.app.ui.fragment.dialog.DetailWebviewDialog;
import com.android.app.ui.popwindow.AddChatPopWindow;
import com.android.app.ui.popwindow.AddConfigMenuPopWindow;
import com.android.app.zxing.activity.CaptureActivity;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MyWebViewFragment extends MyBaseFragment {
    private WebView workWebView;
    private Context mContext;
    private RelativeLayout topLayout, backLayout, titleMore;

    private ImageView corporationLogo, msgOperatorBtn, remindOperatorBtn, popConfigBtn;
    private TextView titleText, popConfigTxt;

    /**
     * This field is separate from the local list of the same name built in setConfig.
     */
    List<Map<String, Object>> menuItems = ObjectFactory.newArrayList();

    private ProgressBar workbenchProgress;
    private DetailWebviewDialog webviewDialog;

    /**
     * The first intercepted navigation leaves the back button as it is. Every later one makes it
     * visible.
     */
    private boolean isFirstLoad = true;

    private AddConfigMenuPopWindow addConfigMenuPopWindow;
    private AddChatPopWindow addChatPopWindow;
    private View popBackGroud;

    /**
     * protocolName, protocolTarget and protocolParam are filled once in initData from the "url"
     * argument. The target picks the header buttons and names the data-request action.
     */
    private String protocolName;    //当前Target的协议名称
    private String protocolTarget;  //当前Target
    private Map<String, String> protocolParam;//当前Target的协议参数

    //标题栈  用于后退时恢复标题
    private Stack<String> titleStack;

    private String viewString;
    private String workbenchDetailUrl;
    /**
     * This holds the last URL that failed to load, other than the delay page. reloadURL loads it
     * again. It stays empty until the first error.
     */
    private String failUrl = "";
    /**
     * This local page is shown whenever a load fails. The back handler skips over it.
     */
    private String infoUrl = "file:///android_asset/web_delay.html";

    /**
     * This request code ties the QR scanner launched from addChatHandler to the branch in
     * onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 3;

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isFirstLoad) {
                backLayout.setVisibility(View.VISIBLE);
            }
            isFirstLoad = false;
            // indexOf matches the scheme anywhere in the URL. substring(4) keeps everything after
            // the four-character "tel:" or "sms:" prefix, so "tel:12345" dials "12345".
            if (url.indexOf("tel:") >= 0) {
                String number = url.substring(4);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                startActivity(intent);
            } else if (url.indexOf("sms:") >= 0) {
                String number = url.substring(4);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("address", number);
                intent.putExtra("sms_body", "");
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
            } else if (url.indexOf("sinaweibo://") >= 0) {
                return false;
            } else {
                // Every in-page link is loaded again with HttpConfig.clientHeaderMap, so each
                // navigation sends the same extra headers as the first load.
                view.loadUrl(url, HttpConfig.clientHeaderMap);
            }
            return true;
        }

        /**
         * 请求连接超时等错误
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This check keeps a failure of the delay page itself from overwriting failUrl, so the
            // real page can still be retried.
            if (!failingUrl.equals(infoUrl)) {
                failUrl = failingUrl;
            }
            view.loadUrl(infoUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished page asks for fresh data for this fragment's own target.
            String actionName = "umsapp://data/" + protocolTarget + "-request";
            EventProcessor.getInstance(mContext).addAction(actionName, mContext);
        }

    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Every received title is pushed. The back handler pops one title for each goBack and
            // shows the new top.
            titleStack.push(title);
            titleText.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100% the bar is hidden. Nothing in this class makes it visible again.
            if (newProgress == 100) {
                if (workbenchProgress != null) {
                    workbenchProgress.setVisibility(View.GONE);
                }
            } else {
                if (workbenchProgress != null) {
                    workbenchProgress.setProgress(newProgress);
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_group_contact:
                    showMsgOperWindow();
                    break;
                case R.id.add_remind:
                    IntentUtil.startActivity(mContext, SendRemindActivity.class, null);
                    break;
                case R.id.title_left:
                    // When the page has history, the handler goes back and restores the previous
                    // title. When it has none, the back button is hidden instead.
                    if (workWebView.canGoBack() == true) {
                        // keyBoardCancle runs before leaving the page.
                        keyBoardCancle();
                        workWebView.goBack(); // goBack()表示返回WebView的上一页面
                        // If going back lands on the delay page, it steps back once more so the
                        // user never stops on it.
                        if (infoUrl.equals(workWebView.getUrl())) {
                            MyLog.d("==========infoUrl==========");
                            workWebView.goBack();
                        }
                        // Both checks guard an empty stack. With titles [A, B], the pop leaves [A]
                        // and "A" is shown.
                        if (!titleStack.isEmpty()) {
                            titleStack.pop();
                        }
                        if (!titleStack.isEmpty()) {
                            String title = titleStack.peek();
                            titleText.setText(title);
                        }
                        // The early return keeps the back button visible while history may remain.
                        return;
                    } else {
                        backLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.title_right:
                    showDetailWebviewDialog();
                    break;
                case R.id.pop_btn_config:
                    showConfigMenuWindow();
                    break;
                case R.id.pop_btn_text:
                    showConfigMenuWindowBelowText();
                    break;
            }
        }
    };

    /**
     * Receives the choices made in AddChatPopWindow, which gets this handler in initView. what 1
     * starts group creation and what 2 opens the QR scanner.
     */
    private Handler addChatHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    addGroupContacts();
                    break;
                case 2:
                    Intent openCameraIntent = new Intent();
                    openCameraIntent.setClass(mContext, CaptureActivity.class);
                    // The scanner is started with SCANNIN_GREQUEST_CODE, so its result comes back
                    // through onActivityResult.
                    openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(openCameraIntent, SCANNIN_GREQUEST_CODE);
                    break;
            }
        }
    };

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // The host activity is kept as mContext. Later code casts it to HomeActivity or
        // MyBaseActivity, so this fragment must be hosted by such an activity.
        mContext = getActivity();
        // The stack is created here, before any WebChromeClient callback can push a title.
        titleStack = new Stack<String>();
        workWebView = (WebView) rootView.findViewById(R.id.webview);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.title_left);
        titleMore = (RelativeLayout) rootView.findViewById(R.id.title_right);
        titleText = (TextView) rootView.findViewById(R.id.workbench_detail_title);
        workbenchProgress = (ProgressBar) rootView.findViewById(R.id.workbench_progress);

        // The dialog's refresh and copy-link callbacks both use workbenchDetailUrl, which is only
        // set later in initData.
        webviewDialog = new DetailWebviewDialog();
        webviewDialog.onCallBackListener(new DetailWebviewDialog.OnButtonClickListener() {
            @Override
            public void onRefresh() {
                workWebView.loadUrl(workbenchDetailUrl, HttpConfig.clientHeaderMap);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onCopyLink() {
                // This is the old android.text.ClipboardManager, which is why the deprecation
                // warning is suppressed.
                ClipboardManager c = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                c.setText(workbenchDetailUrl);
                UIUtils.showToast(mContext, mContext.getResources().getString(R.string.copy_link_success));
            }
        });

        backLayout.setOnClickListener(onClickListener);
        titleMore.setOnClickListener(onClickListener);

        corporationLogo = (ImageView) rootView.findViewById(R.id.corporation_logo);
        msgOperatorBtn = (ImageView) rootView.findViewById(R.id.add_group_contact);
        msgOperatorBtn.setOnClickListener(onClickListener);
        remindOperatorBtn = (ImageView) rootView.findViewById(R.id.add_remind);
        remindOperatorBtn.setOnClickListener(onClickListener);
        popConfigBtn = (ImageView) rootView.findViewById(R.id.pop_btn_config);
        popConfigBtn.setOnClickListener(onClickListener);
        popConfigTxt = (TextView) rootView.findViewById(R.id.pop_btn_text);
        popConfigTxt.setOnClickListener(onClickListener);
        popBackGroud = rootView.findViewById(R.id.popwindow_background);

        // The popup posts its choices to addChatHandler. Dismissing it hides the dimmed background
        // that showMsgOperWindow made visible.
        addChatPopWindow = new AddChatPopWindow(mContext, addChatHandler);
        addChatPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popBackGroud.setVisibility(View.GONE);
            }
        });

        setBackColor(mContext, topLayout, titleText);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The "url" argument holds a protocol string, not the page address. The page address is
        // its "url" parameter, read below.
        viewString = getArguments().getString("url");
        BasicProtocol protocol = new BasicProtocol(viewString);
        protocolName = protocol.getName();
        protocolTarget = protocol.getTarget();
        protocolParam = protocol.getParams();

        MyLog.d("QQQ==url:" + viewString);
        MyLog.d("QQQ==protocolName:" + protocolName);
        MyLog.d("QQQ==protocolTarget:" + protocolTarget);
        MyLog.d("QQQ==protocolParam:" + protocolParam);

        // workbenchDetailUrl is the page that initWebView loads and that the refresh and copy-link
        // actions use.
        workbenchDetailUrl = MapUtil.getString(protocolParam, "url");
        titleText.setText(MapUtil.getString(protocolParam, "title"));

        MyLog.d("QQQ==workbenchDetailUrl:" + workbenchDetailUrl);

        initViewTitle();
        // initWebView must run after workbenchDetailUrl is set, because it hands that URL to
        // HomeActivity.
        initWebView();
    }

    /**
     * Shows the add-group button only for the "room-list" target and the remind button only for
     * "alert-list". It then applies the noHeader and noFooter flags from the protocol params.
     */
    public void initViewTitle() {
        initCorpLogo(corporationLogo);

        if ("room-list".equals(protocolTarget)) {
            msgOperatorBtn.setVisibility(View.VISIBLE);
        } else {
            msgOperatorBtn.setVisibility(View.INVISIBLE);
        }
        if ("alert-list".equals(protocolTarget)) {
            remindOperatorBtn.setVisibility(View.VISIBLE);
        } else {
            remindOperatorBtn.setVisibility(View.INVISIBLE);
        }

        //初始化是否隐藏标题和底部
        boolean noHeader = MapUtil.getBoolean(protocolParam, "noHeader");
        boolean noFooter = MapUtil.getBoolean(protocolParam, "noFooter");

        MyLog.d("WWW==noTitle:" + noHeader);
        MyLog.d("WWW==noFooter:" + noFooter);

        setTitleLayoutVisible(topLayout, noHeader);
        ((HomeActivity) mContext).setRadiogroupVisible(noFooter);

    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.d("PPP==onResume request:" + protocolTarget + "  curr:" + Protocol.currentTarget);

        // On every resume the fragment asks again for data for its own target.
        String requestAction = "umsapp://data/" + protocolTarget + "-request";
        EventProcessor.getInstance(mContext).addAction(requestAction, mContext);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        MyLog.d("PPP==hidden:" + hidden + "  " + protocolTarget);
        // When the fragment becomes visible, HomeActivity is given this WebView. Any failure of
        // the cast or call is swallowed.
        if (!hidden) {
            try {
                ((HomeActivity) getActivity()).setWebView(workWebView);
            } catch (Exception e) {
            }

            // Unlike onResume, this uses the global Protocol.currentTarget rather than this
            // fragment's own protocolTarget.
            String requestAction = "umsapp://data/" + Protocol.currentTarget + "-request";
            EventProcessor.getInstance(mContext).addAction(requestAction, mContext);
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * Reads style → header → optBtn from the setting's config data. The optBtn's "actionBtns" list
     * fills the menu popup, its text or icon picks the header button, and its "action" makes a
     * click go to JavaScript instead.
     */
    public void setConfig(ActionViewSetting setting) {
//		[optBtn: [text: 发布, icon: http://localhost:8080/res/url/xxx, [actionBtns: [[icon: http://localhost:8080/res/url/xxx, text: 全部, action: umsapp://::data//requestNaviRemind, hide: false],
//		[icon: http://localhost:8080/res/url/xxx, text: 我的, action: umsapp://::data//requestNaviRemindTip, hide: false]]], hide: false] ]

        //菜单按钮数据
        Map<String, Object> styleConfigMap = MapUtil.getMap(setting.getconfigData(), "style");
        Map<String, Object> headerConfigMap = MapUtil.getMap(styleConfigMap, "header");
        Map<String, Object> btnConfigMap = MapUtil.getMap(headerConfigMap, "optBtn");

        List<Map<String, Object>> menuItems = MapUtil.getList(btnConfigMap, "actionBtns");

        //当标题不显示时
        boolean hideHeader = MapUtil.getBoolean(headerConfigMap, "hide");
        // A hidden header returns before the menu popup is built or any button is set up.
        if (hideHeader) {
            topLayout.setVisibility(View.GONE);
            return;
        }
        topLayout.setVisibility(View.VISIBLE);

        MyLog.d("CCC=opt=styleConfigMap=" + styleConfigMap);
        MyLog.d("CCC=opt=headerConfigMap=" + headerConfigMap);
        MyLog.d("CCC=opt=btnConfigMap=" + btnConfigMap);
        MyLog.d("CCC=opt=menuItems=" + menuItems);
        addConfigMenuPopWindow = new AddConfigMenuPopWindow(mContext, menuItems);

        String name = MapUtil.getString(btnConfigMap, "text");
        final String btnIcon = MapUtil.getString(btnConfigMap, "icon");
        // If both text and icon are present, the icon wins: the text is hidden and the image
        // button loads the icon.
        if (!"".equals(name)) {
            popConfigTxt.setText(name);
            popConfigTxt.setVisibility(View.VISIBLE);
        } else {
            popConfigTxt.setVisibility(View.GONE);
        }
        if (!"".equals(btnIcon)) {
            popConfigTxt.setVisibility(View.GONE);
            popConfigBtn.setVisibility(View.VISIBLE);
            MyManager.getAsyncImageManager().loadImage(btnIcon, popConfigBtn);
        } else {
            popConfigBtn.setVisibility(View.GONE);
        }

        final String action = MapUtil.getString(btnConfigMap, "action");
        // With no menu items and no action, the button would do nothing, so both forms are hidden.
        if (menuItems.size() == 0 && "".equals(action)) {//两个都为空
            popConfigTxt.setVisibility(View.GONE);
            popConfigBtn.setVisibility(View.GONE);
        }
        //回调js点击事件
        if (!"".equals(action)) {
            popConfigBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MyBaseActivity) mContext).requestTOJs(action, "");
                }
            });
            popConfigTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MyBaseActivity) mContext).requestTOJs(action, "");
                }
            });
        }

        //当标题菜单不显示时
        boolean hideMenu = MapUtil.getBoolean(btnConfigMap, "hide");
        // The hide flag runs last, so it overrides whatever visibility was set above.
        if (hideMenu) {
            titleMore.setVisibility(View.GONE);
            popConfigTxt.setVisibility(View.GONE);
            popConfigBtn.setVisibility(View.GONE);
        }

        addConfigMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popBackGroud.setVisibility(View.GONE);
            }
        });
    }

    public void initWebView() {
        // HomeActivity returns the WebView to use for workbenchDetailUrl, and this may replace the
        // one found in the layout. The JavaScript bridge and clients are attached to the returned
        // instance.
        workWebView = ((HomeActivity) getActivity()).getSettingWebView(workWebView, workbenchDetailUrl);
        MyLog.d("=========mywebviewfragment workWebView===========");
        // The fragment is exposed to JavaScript under the name "reload". On Android 4.2 and later
        // only @JavascriptInterface methods, here reloadURL, can be called.
        workWebView.addJavascriptInterface(this, "reload");
        workWebView.setWebViewClient(mWebViewClient);
        workWebView.setWebChromeClient(webChromeClient);
    }

    @JavascriptInterface
    public void reloadURL() {
        // JavaScript bridge calls arrive off the UI thread. post moves the WebView calls onto the
        // UI thread, where WebView must be used.
        workWebView.post(new Runnable() {
            @Override
            public void run() {
                // goBack leaves the delay page first. Then failUrl is loaded again with the shared
                // headers.
                workWebView.goBack();
                workWebView.loadUrl(failUrl, HttpConfig.clientHeaderMap);
            }
        });
    }

    private void showMsgOperWindow() {
        // The dimmed background is shown before each popup opens. Each popup's dismiss listener
        // hides it again.
        popBackGroud.setVisibility(View.VISIBLE);
        addChatPopWindow.showAsDropDown(msgOperatorBtn);
    }

    private void showConfigMenuWindow() {
        popBackGroud.setVisibility(View.VISIBLE);
        addConfigMenuPopWindow.showAsDropDown(popConfigBtn);
    }

    private void showConfigMenuWindowBelowText() {
        popBackGroud.setVisibility(View.VISIBLE);
        addConfigMenuPopWindow.showAsDropDown(popConfigTxt);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner request is handled. A null result, such as a cancelled scan, is
        // ignored.
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (data != null) {
                    String qrText = data.getExtras().getString("result");
                    requestQrtextUrl(qrText);
                }
                break;
        }
    }

    // 从服务器请求url连接
    private void requestQrtextUrl(String qrtext) {
        Map<String, String> param = ObjectFactory.newHashMap();
        param.put("qrText", qrtext);
        // The endpoint address is looked up from UrlData by its key. The scanned text is sent as
        // the "qrText" parameter.
        String url = (String) UrlData.getUrlData().get("api_0038");
        HttpAsyncTask task = TaskFactory.createTask(requestQrtextHandler, url, param);
        HttpController.getInstance().execute(task);
    }

    private BaseHttpHandler requestQrtextHandler = new BaseHttpHandler() {
        public void onMessageHandle(Message msg) {
            Map<String, Object> param = (Map<String, Object>) msg.obj;
            String errcode = MapUtil.getString(param, "errcode");
            if ("0".equals(errcode)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("url", MapUtil.getString(param, "url"));

                Map<String, Object> params = ObjectFactory.newHashMap();
                params.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(data));

                IntentUtil.startActivity(mContext, MyWebViewActivity.class, params);
            }
        }

    };


    private void addGroupContacts() {
        Map<String, Object> params = ObjectFactory.newHashMap();
        params.put("createGroupType", CreateGroupChatActivity.GroupEditType.CREATE.getValue());
        IntentUtil.startActivity(getActivity(), CreateGroupChatActivity.class, params);
    }

    private void showDetailWebviewDialog() {
        // The dialog is created again only if the field is null. Normally it already exists from
        // initView with its callbacks attached.
        if (webviewDialog == null) {
            webviewDialog = new DetailWebviewDialog();
        }

        ((HomeActivity) mContext).getFragmentHelper().showDialog(null, webviewDialog);
    }

    @Override
    public int getRootViewId() {
        return R.layout.f_mys_web;
    }

}
