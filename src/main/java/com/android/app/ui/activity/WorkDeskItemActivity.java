/*
 * Hosts a web page for a business item chosen from a menu, loading the URL passed in the launching
 * intent into a WebView. getItem reads the item map, sets the title and calls initWebView, which
 * attaches the page client, the title/progress client and a JavaScript bridge. Intercepted links
 * either start the dialer or messaging app or load in place with the client headers. Load failures
 * switch to a local retry page whose script calls reloadURL. Each page title received is stacked
 * so the Back key can restore the previous one.
 */
package com.android.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.ui.fragment.dialog.DetailWebviewDialog;
import com.android.common.http.HttpConfig;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;
import java.util.Stack;

/**
 * 业务详情-原生pc
 * @name WorkDeskItemActivity.java
 *
 */
public class WorkDeskItemActivity extends MyBaseActivity{

	private TextView workbenchDetailTitle;
	private ProgressBar workbenchProgress;
	private WebView deskItemWebView;
	private RelativeLayout relativeLayout;
	/**
	 * Set by onReceivedError and reloaded by reloadURL; stays empty until a load fails.
	 */
	private String failUrl = "";
	private String workbenchDetailUrl;
	private String name = "";
	/**
	 * True only until the first intercepted navigation, so the exit button appears from the second
	 * link the user follows onward.
	 */
	private boolean isFirstLoad = true;
	private TextView exitLayout;
	private Context mContext;
	private DetailWebviewDialog webviewDialog;
	/**
	 * One entry per title the page reports; onKeyDown pops the current one and shows the one below
	 * it.
	 */
	private Stack<String> titleStack;
	private Map<String,String> item;
	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		mContext = this;
		// Created before initData runs, because the chrome client pushes into it as soon as the
		// page reports a title.
		titleStack = new Stack<String>();
		workbenchDetailTitle = (TextView) rootView.findViewById(R.id.workbench_detail_title);
		deskItemWebView = (WebView) rootView.findViewById(R.id.webView);
		relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
		workbenchProgress = (ProgressBar) rootView.findViewById(R.id.workbench_progress);
		exitLayout = (TextView) rootView.findViewById(R.id.exit_text);
		exitLayout.setOnClickListener(onClickListener);

		rootView.findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		rootView.findViewById(R.id.title_more).setOnClickListener(onClickListener);
		
		webviewDialog = new DetailWebviewDialog();
		// The dialog reports refresh and copy-link choices back to onButtonClick.
		webviewDialog.onCallBackListener(onButtonClick);
		
		RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
		setBackColor(mContext, topLayout, workbenchDetailTitle);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		getItem();
	}
	
	/**
	 * 获取从菜单传过来的item数据
	 */
	private void getItem(){
		// The intent data is expected to be a map of strings; "name" wins over "title" when both
		// are present.
		item = (Map) IntentUtil.getData(getIntent());
		if(item.containsKey("name")){
			name = MapUtil.getString(item, "name");
		}  else if(item.containsKey("title")){
			name = MapUtil.getString(item, "title");
		}
		workbenchDetailUrl = MapUtil.getString(item, "url");
		// With an empty url the WebView is never configured, so no page, clients or bridge are set
		// up.
		if(!"".equals(workbenchDetailUrl)){
			workbenchDetailTitle.setText(name);
			initWebView();
		}
	}
	/**
	 * 监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back walks the page history first and closes the screen only when there is no
			// history left.
			case R.id.back_layout:
				if(deskItemWebView.canGoBack()){
					hideKeyBoard();
					deskItemWebView.goBack();
				}else{
					hideKeyBoard();
					WorkDeskItemActivity.this.finish();
				}
				break;
			// Exit closes the screen at once, whatever the page history holds.
			case R.id.exit_text:
				hideKeyBoard();
				WorkDeskItemActivity.this.finish();
				break;
			case R.id.title_more:
				showDetailWebviewDialog();
				break;
			}
		}
	};
	
	/**
	 * WebViewClient加载页面
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The first call only clears the flag, so the initial page does not reveal the exit
			// button.
			if(!isFirstLoad){
				exitLayout.setVisibility(View.VISIBLE);
			}
			isFirstLoad = false;
			// A match anywhere in the URL counts, and everything after the first four characters
			// becomes the number: "tel:12345" dials "12345".
			if(url.indexOf("tel:") >= 0){
				//拨号代码处理
				String phoneNumber = url.substring(4);
				Intent intent = new Intent(Intent.ACTION_DIAL, 
						Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			} else if(url.indexOf("sms:") >= 0){
				//短信代码处理
				String phoneNumber = url.substring(4);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("address", phoneNumber);
				intent.putExtra("sms_body", "");
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
			} else{
				// 设置在webview点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
				view.loadUrl(url,HttpConfig.clientHeaderMap);  
			}
			// Always true, because every URL has been handled here and the WebView must not load
			// it again itself.
			return true;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			exitLayout.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Remembered before the error page replaces the content, so reloadURL can return to
			// it.
			WorkDeskItemActivity.this.failUrl = failingUrl;
			// The local page is expected to call reloadURL through the "reload" bridge when the
			// user retries.
			view.loadUrl("file:///android_asset/web_delay.html");
		}
	};
	
	public void initWebView(){
		deskItemWebView = getSettingWebView(deskItemWebView, workbenchDetailUrl);
		// Exposes this activity to page script under the name "reload"; only methods marked
		// @JavascriptInterface, here reloadURL, are callable.
		deskItemWebView.addJavascriptInterface(this, "reload");
		deskItemWebView.setWebViewClient(mWebViewClient);
		deskItemWebView.setWebChromeClient(webChromeClient);
	}
	
	/**
	 * 刷新当前页面
	 */
	@JavascriptInterface
	public void reloadURL(){
		// Bridge calls arrive off the UI thread, so the WebView work is posted to the view's own
		// thread.
		deskItemWebView.post(new Runnable() {
			@Override
			public void run() {
				// Steps back off the error page before loading the failed address, so the error
				// page is not left in the history.
				deskItemWebView.goBack();
				deskItemWebView.loadUrl(failUrl);
			}
		});
	}
	
	/**
	 * WebChromeClient设置title和进度条
	 */
	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Example: opening pages A then B pushes "A" and "B"; one Back pops "B" and shows "A".
			titleStack.push(title);
			workbenchDetailTitle.setText(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; earlier values only move its position.
			if (newProgress == 100) {
				if(workbenchProgress != null){
					workbenchProgress.setVisibility(View.GONE);
				}
			} else {
				if(workbenchProgress != null){
					workbenchProgress.setProgress(newProgress);
				}
			}
		}
	};
	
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(deskItemWebView.canGoBack()){
				deskItemWebView.goBack();
				// Popped only when non-empty, so Back still works if no title was ever reported.
				if(!titleStack.isEmpty()){
					titleStack.pop();
				}
				if(!titleStack.isEmpty()){
					String title = titleStack.peek();
					workbenchDetailTitle.setText(title);
				}
				// Consumes the key so the activity does not also close.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private DetailWebviewDialog.OnButtonClickListener onButtonClick = new DetailWebviewDialog.OnButtonClickListener() {
		@Override
		public void onRefresh() {
			// Reloads the URL from the intent, not the page currently shown.
			deskItemWebView.loadUrl(workbenchDetailUrl,HttpConfig.clientHeaderMap);
		}
		@SuppressWarnings("deprecation")
		@Override
		public void onCopyLink() {
			ClipboardManager c = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the starting URL from the intent even after the user has navigated elsewhere.
			c.setText(workbenchDetailUrl);
			
			String copyMsg = mContext.getResources().getString(R.string.copy_link_success);
			UIUtils.showToast(mContext, copyMsg);
		}
	};
	
	private void showDetailWebviewDialog(){
		if(webviewDialog == null){
			webviewDialog = new DetailWebviewDialog();
		}
		// Reuses the dialog built in initView, which already has its callbacks attached.
		mFragmentHelper.showDialog(null, webviewDialog);
	}

	@Override
	public int getRootViewId() {
		return R.layout.p_work_desk_webview;
	}
}
