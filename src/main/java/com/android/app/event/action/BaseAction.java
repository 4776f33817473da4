/*
 * Base for action events: the constructor splits the action string with BasicProtocol into name,
 * target and parameters and fills fixed success and failure result maps, and render posts the
 * event on the default EventBus. Progress dialogs are opened and closed through showLoadingHandler
 * message codes, so the dialog work runs on that handler's thread. Each show call stores its
 * dialog in a field that the matching dismiss clears.
 */
package com.android.app.event.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.app.event.AbstractEvent;
import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class BaseAction extends AbstractEvent {

	protected String actionString;
	protected Context mContext;
	
	protected String protocolName;
	protected String protocolTarget;
	protected Map<String,String> protocolParam;
	
	/**
	 * Success value expected in a response's errcode, compared as a string.
	 */
	protected final String HTTP_OK = "0";
	/**
	 * Prebuilt result maps filled in the constructor: errMsg holds errcode 0 and success true,
	 * errMsgFail holds errcode -1 and success false.
	 */
	protected Map<String,Object> errMsg = ObjectFactory.newHashMap();
	protected Map<String,Object> errMsgFail = ObjectFactory.newHashMap();
	
	protected MyProgressDialog mWaitDialog;
	protected ProgressDialog themePrgDialog;
	
	protected final static int SHOW_PROGRESS = 3;
	protected final static int DISMISS_PROGRESS = 4;
	protected final static int SHOW_THEME_PROGRESS = 5;
	protected final static int DISMISS_THEME_PROGRESS = 6;
	/**
	 * A Handler made with the no-argument constructor binds to the Looper of the thread that
	 * builds this object, so construction needs a thread with a Looper; message codes other than 3
	 * to 6 are ignored.
	 */
	protected Handler showLoadingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				showWaitDialog();
				break;
			case DISMISS_PROGRESS:
				dismissLoadingDialog();
				break;
			case SHOW_THEME_PROGRESS:
				showThemeDialog();
				break;
			case DISMISS_THEME_PROGRESS:
				dismissThemeDialog();
				break;
			default:
				break;
			}
		}
	};
	protected Handler exceptionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str = (String) msg.obj;
			// Dismissal is sent through the loading handler instead of called directly, so it runs
			// on that handler's thread.
			showLoadingHandler.sendEmptyMessage(DISMISS_PROGRESS);
			UIUtils.showToast(mContext, mContext.getResources().getString(R.string.down_contact_fail));
		}
	};
	
	public BaseAction(String actionString, Context context) {
		this.actionString = actionString;
		this.mContext = context;
		
		BasicProtocol mProtocol = new BasicProtocol(this.actionString);
		protocolName = mProtocol.getName();
		protocolTarget = mProtocol.getTarget();
		protocolParam = mProtocol.getParams();

		errMsg.put("errcode", 0);
		errMsg.put("success", true);
		errMsgFail.put("errcode", -1);
		errMsgFail.put("success", false);
	}
	
	
	
	public String getActionString() {
		return actionString;
	}



	public Context getContext() {
		return mContext;
	}




	@Override
	public void render() {
		EventBus.getDefault().post(this);
	}
	
	/**
	 * show loading 
	 */
	protected void showWaitDialog() {
			String msg = mContext.getResources().getString(R.string.http_request_loading);
			// mContext must be a MyBaseActivity, or the cast on the next line throws
			// ClassCastException.
			mWaitDialog = new MyProgressDialog(msg);
			((MyBaseActivity)mContext).showDialog(null, mWaitDialog);
	}
	
	/**
	  * show loading with the given message
	 */
	protected void showWaitDialog(String msg) {
			mWaitDialog = new MyProgressDialog(msg);
			((MyBaseActivity)mContext).showDialog(null, mWaitDialog);
	}
	
	/**
	 * close loading 
	 */
	protected void dismissLoadingDialog() {
		try {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				// Clearing the field makes a repeated dismiss a no-op.
				mWaitDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * show theme download dialog
	 */
	protected void showThemeDialog() {
		themePrgDialog = new ProgressDialog(mContext);  
		themePrgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Horizontal bar scaled 0 to 100 that cannot be cancelled by back or by outside taps, so
		// only dismissThemeDialog closes it.
		themePrgDialog.setMax(100);
		themePrgDialog.setCancelable(false);
		themePrgDialog.setCanceledOnTouchOutside(false);
		themePrgDialog.setTitle(null);
		String msg = mContext.getResources().getString(R.string.theme_downloading);
		themePrgDialog.setMessage(msg);
		themePrgDialog.show();
	}
	
	/**
	 * close theme download dialog
	 */
	protected void dismissThemeDialog() {
		try {
			if ( themePrgDialog != null) {
				themePrgDialog.dismiss();
				themePrgDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
