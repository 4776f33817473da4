/*
 * Routes link clicks, load errors and page completion for a WebView hosted in an Activity. Phone
 * and SMS links go to the dialer or messaging app. Other links reload in the same WebView, and the
 * shared HttpConfig header map is sent only when the target has the current page's scheme, host
 * and port. A load error records the failed address and switches to a bundled asset page. Every
 * finished page fires an event request through EventProcessor, built from protocolTarget and
 * protocolParam, and exitLayout is shown or hidden as back history appears.
 */
package com.android.app.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.app.event.EventProcessor;
import com.android.common.http.HttpConfig;
import com.android.util.MyLog;

import java.util.Map;

public class UmsWebViewClient extends WebViewClient {

	private Activity mActivity;

	private TextView exitLayout;
	
	/**
	 * Empty until the first load error; afterwards holds the most recent failed address for
	 * getFailUrl.
	 */
	private String failUrl = "";
	
	private Map<String, String> protocolParam;
	private String protocolTarget;
	
	public UmsWebViewClient(Activity activity, TextView exitLayout, Map<String, String> protocolParam, String protocolTarget) {
		mActivity = activity;
		this.exitLayout = exitLayout;
		this.protocolParam = protocolParam;
		this.protocolTarget = protocolTarget;
	}
	
	/**
	 * 当点击一个网页中的链接时, 会调用此方法, 在此可以指定跳到另外一个WebView或跳转第三方应用
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
	
		MyLog.d("ZZZ: shouldOver:" + url);
		if (url.contains("tel:")) {
			// The test is contains, but the number is taken as everything after the first four
			// characters, so "tel:123" dials 123.
			String tel = url.substring(4);
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
			mActivity.startActivity(it);
		} else if (url.contains("sms:")) {
			String tel = url.substring(4);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("address", tel);
			intent.putExtra("sms_body", "");
			intent.setType("vnd.android-dir/mms-sms");
			mActivity.startActivity(intent);
		} else if (isSameOrigin(webview.getUrl(), url)) {
			webview.loadUrl(url, HttpConfig.getHeaderMap());
		} else {
			webview.loadUrl(url);
		}
		
		// Returning true stops the WebView's own navigation, since every branch above has already
		// handled the URL.
		return true;
	}

	private static boolean isSameOrigin(String currentUrl, String targetUrl) {
		if (currentUrl == null || targetUrl == null) {
			return false;
		}
		Uri current = Uri.parse(currentUrl);
		Uri target = Uri.parse(targetUrl);
		String host = current.getHost();
		String scheme = current.getScheme();
		return host != null && host.equalsIgnoreCase(target.getHost())
				&& scheme != null && scheme.equalsIgnoreCase(target.getScheme())
				&& current.getPort() == target.getPort();
	}

	/**
	 * 网页加载出错时回调此方法, 记录失败地址并显示出错页面
	 */
	@Override
	public void onReceivedError(WebView webview, int code, String description, String url) {
		
		exitLayout.setVisibility(View.VISIBLE);
		super.onReceivedError(webview, code, description, url);
		
		failUrl = url;
		MyLog.d("=========loadUrl============"+ url);
		// The asset page is itself a page load, so onPageFinished, and with it requestData, still
		// runs after an error.
		webview.loadUrl("file:///android_asset/web_delay.html");
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Any certificate error cancels the load instead of proceeding.
		handler.cancel();
	}

	/**
	 * 在页面加载完毕的时候回调用此方法
	 */
	@Override
	public void onPageFinished(WebView webview, String url) {
		requestData();
	}

	/**
	 * 在页面链接URL指定目标被载入的时候回调用此方法
	 */
	@Override
	public void onLoadResource(WebView webview, String url) {
		super.onLoadResource(webview, url);
		
		Log.i("MyWebViewActivity", "url = " + url);
		
		// Checked on every resource load, so exitLayout tracks whether there is back history.
		if (webview.canGoBack()) {
			exitLayout.setVisibility(View.VISIBLE);
		} else {
			exitLayout.setVisibility(View.GONE);
		}
	}
	
	private void requestData() {
		
		String action = "umsapp://data/" + protocolTarget + "-request";
		
		EventProcessor.getInstance(mActivity).addAction(action, protocolParam, mActivity);
	}

	public String getFailUrl() {
		return failUrl;
	}
	
}
