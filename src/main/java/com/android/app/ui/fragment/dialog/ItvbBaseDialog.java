/*
 * Builds a three-part dialog: an optional icon or progress spinner with a title, a content area
 * holding a message or a caller-supplied view, and either a row of up to three buttons or one
 * button in its own row. The setters only store values. initView reads those fields once, looks up
 * the child views and shows the parts whose values are set, so setter calls made after initView
 * has run do not reach the screen. setView, getContentLayout and setAlpha instead act on views and
 * the window that already exist.
 */
package com.android.app.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.ui.BaseDialogFragment;
import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 视图分为3块，第一块为图标和标题。第二块中间内容。最后为底部按钮
 */
public class ItvbBaseDialog extends BaseDialogFragment {

	private ImageView icon;
	private ProgressBar processBar;
	private TextView title;
	private LinearLayout _contentLayout;
	private LinearLayout dialogTitleLayout = null;
	private View _rootView = null;
	
	private Button _positiveButton;
	private Button _negativeButton;
	private Button _middleButton;
	private Button _onlyOneButton;
	
	

	private CharSequence resTitle;
	/**
	 * Window attributes reused by setAlpha; both this field and window are filled only there.
	 */
	WindowManager.LayoutParams lp;
	private Window window;
	private CharSequence warningMessage = null;
	private CharSequence positiveButtonText = null;
	private CharSequence negativeButtonText = null;
	private CharSequence middleButtonText = null;
	private CharSequence oneButtonText = null;
	/**
	 * Set by setProcessBar; when true, initView shows the spinner in place of the icon.
	 */
	private boolean showProcessFlg = false;
	/**
	 * When false, initView hides the row of up to three buttons after all button checks, but
	 * leaves the single-button row alone.
	 */
	private boolean btnShowFlg = true;
	/**
	 * Drawable resource id; the default 0 means no icon, since initView shows the icon only for a
	 * value above 0.
	 */
	private int res_icon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE removes the platform title bar; setStyle must be called before the dialog
		// is built, hence onCreate.
		setStyle(STYLE_NO_TITLE, R.style.itvbDialogTheme);
	}
	@Override
	public void initData(Bundle args) {

	}


	@Override
	public void initView(View view, Bundle savedInstanceState) {
		_rootView = view;
		icon = (ImageView)view.findViewById(R.id.icon);
		processBar=(ProgressBar)view.findViewById(R.id.icon_processBar);
		title = (TextView)view.findViewById(R.id.title);
		_contentLayout = (LinearLayout)view.findViewById(R.id.content);
		
		_positiveButton = (Button)view.findViewById(R.id.dialog_positive_button);
		_middleButton = (Button)view.findViewById(R.id.dialog_middle_button);
		_negativeButton = (Button)view.findViewById(R.id.dialog_negative_button);
		dialogTitleLayout = (LinearLayout)view.findViewById(R.id.title_layout);
		_onlyOneButton=(Button)view.findViewById(R.id.dialog_one_button);
		if(res_icon>0){
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(res_icon);
			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setGravity(Gravity.LEFT);
		}
		// Checked after the icon, so the spinner wins when both an icon and setProcessBar are set.
		if(showProcessFlg){
			icon.setVisibility(View.GONE);
			processBar.setVisibility(View.VISIBLE);
			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setGravity(Gravity.LEFT);
		}
		// The title row is made visible only for a non-null, non-empty title.
		if(resTitle!=null&&!"".equals(resTitle)){
			title.setText(resTitle);
			title.setVisibility(View.VISIBLE);
			dialogTitleLayout.setVisibility(View.VISIBLE);
		}
		if(warningMessage!=null&&!"".equals(warningMessage)){		
			TextView message = (TextView)_rootView.findViewById(R.id.message);
			_contentLayout.setVisibility(View.VISIBLE);
			message.setVisibility(View.VISIBLE);
			message.setText(warningMessage);	
		
		}
		// Each of the three row buttons also reveals the shared button_layout row; a button with
		// null or empty text is left untouched and gets no listener.
		if(positiveButtonText!=null&&!"".equals(positiveButtonText)){
			_positiveButton.setVisibility(View.VISIBLE);
			_rootView.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
			_positiveButton.setText(positiveButtonText);
			_positiveButton.setOnClickListener(onPositiveButtonClickListener);
		}
		if(negativeButtonText!=null&&!"".equals(negativeButtonText)){
			_negativeButton.setVisibility(View.VISIBLE);
			_negativeButton.setText(negativeButtonText);
			_rootView.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
			_negativeButton.setOnClickListener(onNegativeButtonClickListener);
		}
		if(middleButtonText!=null&&!"".equals(middleButtonText)){
			_middleButton.setVisibility(View.VISIBLE);
			_middleButton.setText(middleButtonText);
			_rootView.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
			_middleButton.setOnClickListener(onMiddleButtonClickListener);
		}
		// Runs after the three row buttons, so single-button mode hides their row even if row
		// button texts were also set.
		if(oneButtonText!=null&&!"".equals(oneButtonText)){
			_onlyOneButton.setVisibility(View.VISIBLE);
			_onlyOneButton.setText(oneButtonText);
			_rootView.findViewById(R.id.button_layout).setVisibility(View.GONE);
			_rootView.findViewById(R.id.one_button_layout).setVisibility(View.VISIBLE);
			_onlyOneButton.setOnClickListener(onOneButtonClickListener);
		}
		
		// Applied last, so it overrides any button that made button_layout visible.
		if(!btnShowFlg){
			_rootView.findViewById(R.id.button_layout).setVisibility(View.GONE);
		}

	}
	
	

	/**
	 * Replaces everything in the content area with v and returns this for chaining; _contentLayout
	 * is assigned in initView, so calling this earlier throws a NullPointerException.
	 */
	public ItvbBaseDialog setView(View v){
		
		_contentLayout.setVisibility(View.VISIBLE);
		_contentLayout.removeAllViews();
		_contentLayout.addView(v);
		
		return this;
	}

	
	/**
	 * Uses the window of the dialog, so the dialog must have been created before calling.
	 */
	public void setAlpha(float a){
		window = getDialog().getWindow();
		lp = window.getAttributes();
		lp.alpha = a; //0.0-1.0
		window.setAttributes(lp);
	}
	
	
	public void setTitles(CharSequence title){
		this.resTitle=title;
	
	}

	
	public LinearLayout getContentLayout(){
		return _contentLayout;
	}
	
	
	public void setIcon(int icon){
		this.res_icon=icon;
	}
	
	public void setProcessBar(){
		this.showProcessFlg=true;
	}
	
	public void setBtnShowFlg(boolean btnShowFlg){
		this.btnShowFlg=btnShowFlg;
	}
	
	
	
	public void setMessage(CharSequence message) {
		this.warningMessage = message;
	}

	/**
	 * The given listener is all the button runs, and nothing here dismisses the dialog on click,
	 * so a listener that should close it must call dismiss itself. The same holds for the other
	 * three button setters.
	 */
	public void setPositiveButton(CharSequence text,OnClickListener listener) {
		this.positiveButtonText = text;
		this.onPositiveButtonClickListener = listener;
	}
	
	public void setMiddleButton(CharSequence text,OnClickListener listener) {
		this.middleButtonText = text;
		this.onMiddleButtonClickListener = listener;
	}

	public void setNegativeButton(CharSequence text,OnClickListener listener) {
		this.negativeButtonText = text;
		this.onNegativeButtonClickListener = listener;
	}

	public void setOnlyOneButton(CharSequence text,OnClickListener listener) {
		this.oneButtonText=text;
		this.onOneButtonClickListener=listener;
	}
	
	
	private OnClickListener onPositiveButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ItvbBaseDialog.this.dismiss();
		}
	};
	
	
	private OnClickListener onNegativeButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ItvbBaseDialog.this.dismiss();
		}
	};
	
	private OnClickListener onMiddleButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ItvbBaseDialog.this.dismiss();
		}
	};

	private OnClickListener onOneButtonClickListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			ItvbBaseDialog.this.dismiss();
		}
		
	};
	

	/**
	 * Root layout id handed to the base class; the ids looked up in initView are expected in this
	 * layout.
	 */
	@Override
	public int getRootViewId() {
		return R.layout.d_dialog;
	}


}
