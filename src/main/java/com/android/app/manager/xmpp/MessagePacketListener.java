package com.android.app.manager.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.app.manager.MessageManager;
import com.android.app.service.XmppConnectService;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class MessagePacketListener implements PacketListener{
	private Context mContext;
	private final int TYPE_MSG=1;
	private ArrayList<String> msgList;
	private static Object mutex = new Object(); 
	private static MessagePacketListener instance = null; 

	private MessagePacketListener(Context context) {
		mContext = context;
		msgList = new ArrayList<String>();
	}
	
	public static synchronized MessagePacketListener getInstantce(XmppConnectService service){    
           if(instance == null){    
            	synchronized(mutex){    
                 	if(instance == null){    
                 		instance = new MessagePacketListener(service);    
                	}    
            }    
        }    
        return instance;    
       }  


	@Override
	public void processPacket(Packet packet) {
		org.jivesoftware.smack.packet.Message message=(org.jivesoftware.smack.packet.Message)packet;
		String data = message.getBody();
		addMessage(data);
	}

	private void addMessage(String mes) {
		msgList.add(mes);
		resumeResolveMsg();
	}

	private void resumeResolveMsg() {
		if (msgList.size() > 0 && !sendMessageHandler.hasMessages(TYPE_MSG)) {
			sendMessageHandler.sendEmptyMessageDelayed(TYPE_MSG, 1000);
		}
		
	}

	@SuppressWarnings("unchecked")
	private Handler sendMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TYPE_MSG : {
					if (msgList.size() == 0) {
						return;
					}
					ArrayList<String> tmp = (ArrayList<String>) msgList.clone();
					msgList.removeAll(tmp);
					for (String data : tmp) {
						MessageManager.getInstance(mContext).addMessage(data);
					}
					break; 
				}
			}

		}
	};
}
