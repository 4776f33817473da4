/*
 * Shows software download progress in a non-cancelable dialog anchored to the bottom of the
 * screen. setupView sizes the root to full width and a height taken from a dimension resource. It
 * then sets the progress bar to 0 and fills three text views with starting text. setProcessInfo
 * later pushes each progress report into the same views, and all text passes through
 * getSpannableString, which applies one size, colour and bold style to the whole string.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.MyFormatter;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

@SuppressWarnings("deprecation")
public class SoftUpdateDialog extends MyBaseDialog {
	/**
	 * Fallback height in pixels, replaced in setupView by the softupdate_dialog_height dimension.
	 */
	private int dialog_height = 300;

	private ProgressBar mProgress = null;
	private TextView pTextView = null;
	private TextView pTextView1 = null;
	private TextView pTextPercent = null;
	/**
	 * Placeholder shown in both byte-count texts before the first progress report.
	 */
	private String updateProgress = "0 / 0[kb]";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView(View rootView, Bundle savedInstanceState) {
		// getDimension returns pixels as a float; the cast drops any fraction.
		dialog_height = (int) getResources().getDimension(R.dimen.softupdate_dialog_height);
		setDialogSize(rootView, LinearLayout.LayoutParams.FILL_PARENT, dialog_height);

		((TextView) rootView.findViewById(R.id.d_title)).setText(R.string.soft_update_dialog_title);

		mProgress = (ProgressBar) rootView.findViewById(R.id.update_progress_bar);
		mProgress.setProgress(0);
		pTextView = (TextView) rootView.findViewById(R.id.text_update);
		pTextView.setText(getSpannableString(updateProgress, R.color.gray_dark_text_color));
		// Hidden from the start; setProcessInfo updates its text but nothing here shows it again.
		pTextView.setVisibility(View.GONE);
		pTextView1 = (TextView) rootView.findViewById(R.id.text_update_1);
		pTextView1.setText(getSpannableString(updateProgress, R.color.color_blue));
		pTextPercent = (TextView) rootView.findViewById(R.id.text_percent);
		String percent = getActivity().getResources().getString(R.string.download_percent_tips, "0%");
		pTextPercent.setText(getSpannableString(percent, R.color.gray_dark_text_color));

	}

	private void setDialogSize(View rootView, int width, int height) {
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.dialog_root);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		layout.setLayoutParams(params);

	}

	/**
	 * Expects "process" and "percent" as Strings and "dldlength" and "totalLength" as Longs; a
	 * missing numeric key or another type throws when cast, unboxed or parsed. Example: percent
	 * "45" with 450 of 1000 bytes sets the bar to 45, the percent text to 45% and the blue text to
	 * the two formatted sizes. Must run after setupView, which assigns the views.
	 */
	public void setProcessInfo(Map<String, Object> processInfo) {
		String pTotal = (String) processInfo.get("process");
		long pPercent = Long.parseLong((String) processInfo.get("percent"));
		long pAlready = (Long) processInfo.get("dldlength");
		long pTotalLength = (Long) processInfo.get("totalLength");
		String pCurrent = getActivity().getResources().getString(R.string.soft_alread_dld,
				MyFormatter.formateFileSize(getActivity(), pAlready), MyFormatter.formateFileSize(getActivity(), pTotalLength));
		pTextView.setText(getSpannableString(pTotal, R.color.gray_dark_text_color));
		pTextView1.setText(getSpannableString(pCurrent, R.color.color_blue));
		mProgress.setProgress((int) pPercent);
		String percent = getActivity().getResources().getString(R.string.download_percent_tips, pPercent + "%");
		pTextPercent.setText(getSpannableString(percent, R.color.gray_dark_text_color));
	}

	/**
	 * Covers the full string with a 12dp size (the true flag makes the value density-independent),
	 * the colour from resource resId, and bold.
	 */
	private SpannableString getSpannableString(String string, int resId) {
		SpannableString spannableString = new SpannableString(string);
		spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(resId)), 0, string.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	public int getTheme() {
		return MYTHEME1;
	}

	@Override
	public boolean cancelable() {
		return false;
	}

	@Override
	public int displayWindowLocation() {
		return Gravity.BOTTOM;
	}

	@Override
	public int getConvertViewId() {
		return R.layout.d_fragment_download_soft;
	}

	@Override
	public void setupData(Bundle arg0) {
		
	}
}
