/*
 * A Handler whose HTTP listener callbacks do nothing; HttpAsyncTask posts result codes to it and
 * calls these hooks.
 */
package com.android.common.http;

import android.os.Handler;
import android.os.Message;

public class HttpHandler extends Handler implements IHttpListener {

		@Override
		public void onHttpRequest() {
			
		}
		
		@Override
		public void onHttpResponse(BaseUserTask task) {
			
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	}
