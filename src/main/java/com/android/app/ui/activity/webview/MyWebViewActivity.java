/*
 * Opens a web page described by a protocol URL from the launching intent. initData parses that URL
 * with BasicProtocol into a name, a target and parameters; the parameters supply the real page
 * address and the title, and the target decides whether the title bar is hidden. initWebView then
 * hands those values to the shared page and chrome clients, which own error handling and progress.
 * An ActionViewSetting event can later restyle the header and build a right-side menu popup that
 * the config button opens. requestData fires a data request action for the same target through
 * EventProcessor.
 */
package com.android.app.ui.activity.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.event.action.ActionViewSetting;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.fragment.dialog.DetailWebviewDialog;
import com.android.app.ui.popwindow.AddConfigMenuPopWindow;
import com.android.app.ui.webview.UmsChomeClient;
import com.android.app.ui.webview.UmsWebViewClient;
import com.android.common.http.HttpConfig;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 基础webview，适配动作平台
 * @name MyWebViewActivity.java
 *
 */
public class MyWebViewActivity extends MyBaseActivity{

	private RelativeLayout backLayout;
	private RelativeLayout topLayout;
	private TextView workbenchDetailTitle;
	private ProgressBar workbenchProgress;
	private WebView deskItemWebView;
	private RelativeLayout relativeLayout;
	private String failUrl = "";
	private String workbenchDetailUrl;
	private String name = "";
	private boolean isFirstLoad = true;
	private TextView exitLayout;
	private ImageView popConfigBtn;
	private TextView popConfigTxt;
	private AddConfigMenuPopWindow addConfigMenuPopWindow;
	private View popBackGroud;
	private Context mContext;
	private DetailWebviewDialog webviewDialog;
	private Stack<String> titleStack;
	private Map<String,String> item;
	/**
	 * The raw protocol URL from the intent; the page address itself is read from its parameters.
	 */
	private String viewString;
	
	//============业务动作平台参数===========//
	private UmsChomeClient umsChomeClient;
	private UmsWebViewClient umsWebViewClient;
	/**
	 * Parsed from the protocol URL; "login" and "guide" hide the title bar, and requestData builds
	 * its action URL from it.
	 */
	private String protocolTarget;
	private String protocolName;
	/**
	 * Passed whole to both the page client and EventProcessor, so both see the same parameters.
	 */
	private Map<String,String> protocolParam;
	//============业务动作平台参数===========//
	
	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		titleStack = new Stack<String>();
		workbenchDetailTitle = (TextView) rootView.findViewById(R.id.workbench_detail_title);
		deskItemWebView = (WebView) rootView.findViewById(R.id.webView);
		relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
		backLayout = (RelativeLayout) rootView.findViewById(R.id.title_left);
		topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
		
		workbenchProgress = (ProgressBar) rootView.findViewById(R.id.workbench_progress);
		exitLayout = (TextView) rootView.findViewById(R.id.exit_text);
		exitLayout.setOnClickListener(onClickListener);
		
		popConfigBtn = (ImageView) rootView.findViewById(R.id.pop_btn_config);
		popConfigBtn.setOnClickListener(onClickListener);
		popConfigTxt = (TextView) rootView.findViewById(R.id.pop_btn_text);
		popConfigTxt.setOnClickListener(onClickListener);
		popBackGroud = rootView.findViewById(R.id.popwindow_background);
		
		if(Build.VERSION.SDK_INT >= 19){
			// Remote debugging of page content is turned on only for debuggable builds, and only
			// on API 19 and above where the call exists.
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		rootView.findViewById(R.id.title_more).setOnClickListener(onClickListener);

		webviewDialog = new DetailWebviewDialog();
		webviewDialog.onCallBackListener(onButtonClick);
		
		// The notice only informs the user: its single button does nothing beyond closing, and
		// loading continues anyway.
		if(!NetworkUtil.isConnected(mContext)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);       
			builder.setMessage(getResources().getString(R.string.http_disconnect));
			builder.setNegativeButton(getResources().getString(R.string.dialog_positive),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}  
			});
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			// Not cancelable, so the user must press the button to clear it.
			dialog.setCancelable(false);
			dialog.show();
		}
		
		setBackColor(mContext, (RelativeLayout) rootView.findViewById(R.id.top_layout), workbenchDetailTitle);
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		item = (Map) IntentUtil.getData(getIntent());
		viewString = MapUtil.getString(item, "url");
		
		//============获取url协议相关参数===========//
		BasicProtocol protocol=new BasicProtocol(viewString);
		// All three values come from one parse of the intent URL and are used by initWebView later
		// in this method.
		protocolName = protocol.getName();
		protocolTarget = protocol.getTarget();
		protocolParam = protocol.getParams();
		MyLog.d("MMM==url:"+viewString);
		MyLog.d("MMM==protocolName:" + protocolName);
		MyLog.d("MMM==protocolTarget:" + protocolTarget);
		MyLog.d("MMM==protocolParam:"+protocolParam);
		//============获取url协议相关参数===========//
		
		//============隐藏title===========//
		if(protocolTarget.equals("login") || protocolTarget.equals("guide")){
			topLayout.setVisibility(View.GONE);
		}
		//============隐藏title===========//
		
		workbenchDetailUrl = MapUtil.getString(protocolParam, "url");
				
		//============处理title===========//
		if(protocolParam.containsKey("name")){
			workbenchDetailTitle.setText(MapUtil.getString(protocolParam, "name"));
		}  else if(protocolParam.containsKey("title")){
			workbenchDetailTitle.setText(MapUtil.getString(protocolParam, "title"));
		}
		
		MyLog.d("MMM==workbenchDetailUrl:" + workbenchDetailUrl);
		// Runs after the protocol values are set, because the clients below are built from them.
		initWebView();
	}
	
	/**
	 * 监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				// Back walks page history first and closes the screen only when there is none.
				if(deskItemWebView.canGoBack()){
					MyLog.d("ZZZ: goback:"+protocolTarget);

					hideKeyBoard();
					deskItemWebView.goBack();
				}else{
					hideKeyBoard();
					MyWebViewActivity.this.finish();
				}
				break;
			case R.id.exit_text:
				hideKeyBoard();
				MyWebViewActivity.this.finish();
				break;
			case R.id.title_more:
				showDetailWebviewDialog();
				break;
			// The icon and the text label open the same popup.
			case R.id.pop_btn_config:
				showConfigMenuWindow();
				break;
			case R.id.pop_btn_text:
				showConfigMenuWindow();
				break;
			}
		}
	};
	
	/**
	 * show弹出框
	 */
	private void showConfigMenuWindow(){
		// The dim background is shown first and hidden again by the dismiss listener set in
		// onEventMainThread, so the popup must have been built by that event before this runs.
		popBackGroud.setVisibility(View.VISIBLE);
		addConfigMenuPopWindow.showAsDropDown(popConfigBtn);
	}
	/**
	 * 右侧菜单配置处理事件
	 */
	public void onEventMainThread(ActionViewSetting event){
		// The menu config is read from the nested path style, header, optBtn, actionBtns.
		Map<String, Object> configData = event.getconfigData();
		Map<String,Object> styleConfigMap = MapUtil.getMap(configData, "style");
		Map<String,Object> headerConfigMap = MapUtil.getMap(styleConfigMap, "header");
		Map<String,Object> btnConfigMap = MapUtil.getMap(headerConfigMap, "optBtn");
		List<Object> menuItems = MapUtil.getList(btnConfigMap, "actionBtns");
		
		boolean hideBar = MapUtil.getBoolean(headerConfigMap, "hide");
		// When the header is hidden the method returns early, so no popup is built and the buttons
		// keep their previous state.
		if(hideBar){
			topLayout.setVisibility(View.GONE);
			return;
		}else{
			topLayout.setVisibility(View.VISIBLE);
		}
		
		MyLog.d("CCC=opt=styleConfigMap="+styleConfigMap);
		MyLog.d("CCC=opt=headerConfigMap="+headerConfigMap);
		MyLog.d("CCC=opt=btnConfigMap="+btnConfigMap);
		MyLog.d("CCC=opt=menuItems="+menuItems);
		
		// A new popup replaces any earlier one each time a config event arrives.
		addConfigMenuPopWindow = new AddConfigMenuPopWindow(mContext, (List) menuItems);
		
		String btnText = MapUtil.getString(btnConfigMap, "text");
		String btnIcon = MapUtil.getString(btnConfigMap, "icon");
		if(!"".equals(btnText)){
			popConfigTxt.setText(btnText);
			popConfigTxt.setVisibility(View.VISIBLE);
		}else{
			popConfigTxt.setVisibility(View.GONE);
		}
		
		// An icon takes priority over text: with both set, the text label is hidden and only the
		// icon button shows.
		if(!"".equals(btnIcon)){			
			popConfigTxt.setVisibility(View.GONE);
			popConfigBtn.setVisibility(View.VISIBLE);
			MyManager.getAsyncImageManager().loadImage(btnIcon, popConfigBtn);
		}else{
			popConfigBtn.setVisibility(View.GONE);
		}
		
		// With no menu entries neither button shows, whatever text or icon was given.
		if(menuItems.size() == 0){
			popConfigTxt.setVisibility(View.GONE);
			popConfigBtn.setVisibility(View.GONE);
		}
		
		// Hides the dim background that showConfigMenuWindow revealed, however the popup is
		// closed.
		addConfigMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
			@Override  
			public void onDismiss() {  
				popBackGroud.setVisibility(View.GONE);
			}  
		});
	}
	
	public void initWebView(){
		// The page client is attached before the shared WebView settings are applied and the page
		// is loaded.
		umsWebViewClient = new UmsWebViewClient(this ,exitLayout, protocolParam, protocolTarget);
		deskItemWebView.setWebViewClient(umsWebViewClient);
		deskItemWebView = getSettingWebView(deskItemWebView, workbenchDetailUrl);
		// Exposes this activity to page script as "reload", so the error page can call reloadURL.
		deskItemWebView.addJavascriptInterface(this, "reload");

		// The chrome client receives the progress bar and title view and updates them itself.
		umsChomeClient = new UmsChomeClient(this,deskItemWebView,workbenchProgress,workbenchDetailTitle);
		deskItemWebView.setWebChromeClient(umsChomeClient);
	}

	/**
	 * 出错页面 (web_delay.html) 的重试：重新加载出错的地址
	 */
	@JavascriptInterface
	public void reloadURL() {
		// Bridge calls arrive off the UI thread, so the WebView work is posted to the view's own
		// thread.
		deskItemWebView.post(new Runnable() {
			@Override
			public void run() {
				deskItemWebView.goBack();
				// The failing address is held by the page client here, not in this activity's
				// failUrl field.
				deskItemWebView.loadUrl(umsWebViewClient.getFailUrl(), HttpConfig.clientHeaderMap);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(deskItemWebView != null){
			// The WebView is detached from its parent before destroy so it no longer belongs to
			// the view tree.
			relativeLayout.removeView(deskItemWebView);
			deskItemWebView.removeAllViews();
			deskItemWebView.destroy();
		}
	}
	
	public void requestData(){
		String url = "umsapp://data/"+protocolTarget+"-request";
		
		//启动协议
		EventProcessor processor = EventProcessor.getInstance(mContext);
		processor.addAction(url, protocolParam, mContext);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(deskItemWebView.canGoBack()){
				MyLog.d("MMM==KEYCODE_BACK:"+titleStack);
				deskItemWebView.goBack();
				if(!titleStack.isEmpty()){
					titleStack.pop();
				}
				if(!titleStack.isEmpty()){
					String title = titleStack.peek();
					workbenchDetailTitle.setText(title);
				}
				// Consumes the key so the activity stays open while there is page history.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private DetailWebviewDialog.OnButtonClickListener onButtonClick = new DetailWebviewDialog.OnButtonClickListener() {
		@Override
		public void onRefresh() {
			// Refresh reloads the page address from the protocol parameters, not the page
			// currently shown.
			deskItemWebView.loadUrl(workbenchDetailUrl,HttpConfig.clientHeaderMap);
		}
		@SuppressWarnings("deprecation")
		@Override
		public void onCopyLink() {
			ClipboardManager c = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the starting page address even after the user has navigated elsewhere.
			c.setText(workbenchDetailUrl);
			
			String copyMsg = mContext.getResources().getString(R.string.copy_link_success);
			UIUtils.showToast(mContext, copyMsg);
		}
	};
	
	private void showDetailWebviewDialog(){
		if(webviewDialog == null){
			webviewDialog = new DetailWebviewDialog();
		}
		mFragmentHelper.showDialog(null, webviewDialog);
	}

	@Override
	public int getRootViewId() {
		return R.layout.p_work_desk_webview;
	}
}
