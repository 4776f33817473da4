package com.android.app.manager.xmpp;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MessagePackageFilter implements PacketFilter{
	@Override
	public boolean accept(Packet packet) {
		if(packet instanceof Message){
			return true;
		}
		return false;
	}

}
