// Stand-in for the app's company backend and sign-in server (test code; README "Stand-ins").
package stub.backend;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;

/**
 * Backend stand-in: the backend's side of the push channel. Creates the XMPP accounts of the
 * app's users on the local prosody (in-band registration) and sends the MESSAGE / ALERT /
 * ALERT_CANCEL bodies to them as chat messages.
 *
 * Accounts: JID <userId>@<host>, password {@link #password(String)}; the login reply hands both
 * out (xmpp_username / xmpp_password). The backend itself sends as "backend".
 * Without a reachable XMPP server the backend goes on without pushes (logged).
 */
class XmppPush {

	static final String SENDER = "backend";

	private final String host;
	private final int port;
	private final String secret;
	private XMPPTCPConnection sender;

	XmppPush(String host, int port, String secret) {
		this.host = host;
		this.port = port;
		this.secret = secret;
	}

	String domain() {
		return host;
	}

	/** The XMPP password of a user: derived from the seed's secret, so it is the same every run. */
	String password(String userId) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256")
					.digest((secret + ":" + userId).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				sb.append(String.format("%02x", d[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private XMPPTCPConnection connect() throws Exception {
		ConnectionConfiguration cfg = new ConnectionConfiguration(host, port, host, ProxyInfo.forNoProxy());
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cfg.setReconnectionAllowed(false);
		cfg.setRosterLoadedAtLogin(false);
		cfg.setSendPresence(false);
		XMPPTCPConnection c = new XMPPTCPConnection(cfg);
		c.setPacketReplyTimeout(5000);
		c.connect();
		return c;
	}

	/** Creates the accounts that do not exist yet (the backend's own one too); false if no server. */
	synchronized boolean createAccounts(Collection<String> userIds) {
		XMPPTCPConnection c = null;
		try {
			c = connect();
			AccountManager am = AccountManager.getInstance(c);
			create(am, SENDER);
			for (String userId : userIds) {
				create(am, userId);
			}
			return true;
		} catch (Exception e) {
			System.out.println("[backend] XMPP " + host + ":" + port + " not usable, pushes are off: " + e);
			return false;
		} finally {
			if (c != null) {
				try {
					c.disconnect();
				} catch (Exception e) {
					// already gone
				}
			}
		}
	}

	private void create(AccountManager am, String user) throws Exception {
		try {
			am.createAccount(user, password(user));
			System.out.println("[backend] XMPP account " + user + "@" + host + " created");
		} catch (XMPPException.XMPPErrorException e) {
			if (e.getXMPPError() == null || !XMPPError.Condition.conflict.equals(e.getXMPPError().getCondition())) {
				throw e;
			}
		}
	}

	/** Sends body to user's JID; logged and dropped when the server is not there. */
	synchronized void push(String userId, String body) {
		try {
			if (sender == null || !sender.isConnected()) {
				sender = null;
				XMPPTCPConnection c = connect();
				c.login(SENDER, password(SENDER), "push" + System.identityHashCode(this));
				sender = c;
			}
			Message m = new Message(userId + "@" + host, Message.Type.chat);
			m.setBody(body);
			sender.sendPacket(m);
			System.out.println("[backend] push to " + userId + ": " + body);
		} catch (Exception e) {
			System.out.println("[backend] push to " + userId + " failed: " + e);
		}
	}

	synchronized void close() {
		if (sender != null) {
			try {
				sender.disconnect();
			} catch (Exception e) {
				// already gone
			}
			sender = null;
		}
	}
}
