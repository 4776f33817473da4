package com.android.app.manager.xmpp;

import java.io.IOException;

public class FlaginfoSocketException extends IOException{
	private static final long serialVersionUID = 1L;
	
	public FlaginfoSocketException () {
		super();
	}
	
	public FlaginfoSocketException (String msg) {
		super(msg);
	}
	
	public FlaginfoSocketException (String msg, Throwable e) {
		super(msg, e);
	}

	public FlaginfoSocketException (Throwable e) {
		super(e);
	}
}
