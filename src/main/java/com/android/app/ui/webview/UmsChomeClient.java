package com.android.app.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * UmsWebViewClient 的搭档：页面加载进度显示在进度条上，页面标题显示在标题栏；
 * 页面里的 &lt;input type="file"&gt; 打开系统的文件选择，选中的文件交回页面。
 */
public class UmsChomeClient extends WebChromeClient {

	/** The request code that MyBaseActivity.onActivityResult answers through mUploadMessage. */
	private static final int FILECHOOSER_RESULTCODE = 1;

	private MyWebViewActivity mActivity;
	private ProgressBar mProgressBar;
	private TextView mTitleView;

	public UmsChomeClient(MyWebViewActivity activity, WebView webView, ProgressBar progressBar,
			TextView titleView) {
		mActivity = activity;
		mProgressBar = progressBar;
		mTitleView = titleView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (mProgressBar == null) {
			return;
		}
		if (newProgress == 100) {
			mProgressBar.setVisibility(View.GONE);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(newProgress);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		mTitleView.setText(title);
	}

	/**
	 * The activity's result for FILECHOOSER_RESULTCODE (a Uri, or null when nothing was picked)
	 * goes back to the page.
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		mActivity.mUploadMessage = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		};
		Intent chooser = Intent.createChooser(fileChooserParams.createIntent(),
				mActivity.getString(R.string.upload_file));
		mActivity.startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
		return true;
	}
}
