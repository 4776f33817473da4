/*
 * Queues the events built by EventFactory and renders them in batches on a Handler, so several
 * addAction calls made before the handler runs are rendered in one pass.
 */
package com.android.app.event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

public class EventProcessor {
	private static EventProcessor instance;
	private Context mContext;
	
	private final int TYPE_MSG = 1;
	
	LinkedList<AbstractEvent> views = new LinkedList<AbstractEvent>();

	EventFactory eventFactory = new EventFactory();
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the processor, and
	 * rendering runs on that thread.
	 */
	private Handler sendMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == TYPE_MSG){
				viewsRender();
			}
		}
	};
	/**
	 * The first context passed in is kept; later calls ignore their context.
	 */
	public static EventProcessor getInstance(Context context){
		if(instance == null){
			instance =new EventProcessor(context);
		}
		return instance;
	}
	
	public EventProcessor(Context context) {
		mContext = context;
	}

	public void addAction(String event , Context context) {
		addAction(event, null, context);
	}
	
	public void addAction(String event , Object data , Context context) {
		AbstractEvent action=eventFactory.factory(event, data, context);
		views.add(action);
		doAction();
	}
	
	public void doAction() {
		// Posts only when no render message is pending, so a burst of events shares one message.
		if (views.size() > 0 && !sendMessageHandler.hasMessages(TYPE_MSG)) {
			sendMessageHandler.sendEmptyMessage(TYPE_MSG);
		}
	}

	// 取出当前队列中的全部事件并依次渲染
	private synchronized void viewsRender(){
		if (views.size() == 0) {
			return;
		}
		// The queue is copied and emptied before rendering, so events added while rendering wait
		// for the next message.
		LinkedList<AbstractEvent> tempViews = (LinkedList<AbstractEvent>) views.clone();
		views.removeAll(tempViews);
		for (AbstractEvent view : tempViews) {
			view.render();
		}
	}
}
