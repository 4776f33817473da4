// Stand-in for the app's company backend and sign-in server (test code; README "Stand-ins").
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend stand-in: the state of the company backend the app talks to (accounts, companies,
 * departments, members, workbench items, sessions, SMS codes, rooms, messages, reminders,
 * favourites, uploads). Seeded from stubs/backend/seed.json; lives in memory for one run.
 * Callers hold the Store's monitor while they read or change it.
 */
public class Store {

	public static class User {
		String userId, mobile, email, password;
	}

	public static class Dept {
		String deptId, name, parent;
	}

	public static class Member {
		String memberId, contactId, userId, name, gender, mobile, email, post, avatar;
		String corpId;
		JSONArray ext = new JSONArray();
		List<String> depts = new ArrayList<String>();
		boolean topped;
		long dateCreated, dateUpdated;
		Set<String> starred = new LinkedHashSet<String>();	// contactIds this member starred
		Set<String> playedVoices = new HashSet<String>();	// voice messageIds this member played
		String lastX = "", lastY = "", lastPlace = "";
		long lastLocated;
	}

	public static class Corp {
		String corpId, fullName;
		List<Dept> depts = new ArrayList<Dept>();
		List<Member> members = new ArrayList<Member>();
		JSONArray workbench = new JSONArray();

		Member memberOf(String userId) {
			for (Member m : members) {
				if (userId != null && userId.equals(m.userId)) {
					return m;
				}
			}
			return null;
		}
	}

	public static class Session {
		String token, userId, corpId, loginId;
	}

	public static class Room {
		String roomId, corpId, roomType, name, creator;
		long dateCreated;
		List<String> members = new ArrayList<String>();
		List<Msg> messages = new ArrayList<Msg>();
		Set<String> pinned = new HashSet<String>();
		Set<String> muted = new HashSet<String>();
		Map<String, Long> hiddenAt = new HashMap<String, Long>();

		long lastTime() {
			return messages.isEmpty() ? dateCreated : messages.get(messages.size() - 1).sentTime;
		}
	}

	public static class Msg {
		String messageId, roomId, senderId, messageType, content;
		long sentTime;
		Set<String> unread = new LinkedHashSet<String>();	// memberIds who have not read it
		Set<String> deletedFor = new HashSet<String>();
	}

	public static class Alert {
		String alertId, corpId, senderId, title, content;
		long dateCreated, dateAlert;
		List<String> receivers = new ArrayList<String>();
		Map<String, Long> received = new HashMap<String, Long>();
		Map<String, Long> confirmed = new HashMap<String, Long>();
		Set<String> hiddenFor = new HashSet<String>();
		boolean revoked;
	}

	public static class Upload {
		String id, name, contentType;
		byte[] bytes;
	}

	final String xmppSecret;
	final JSONObject config;
	final JSONObject release;
	final List<User> users = new ArrayList<User>();
	final List<Corp> corps = new ArrayList<Corp>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final List<Room> rooms = new ArrayList<Room>();
	final List<Alert> alerts = new ArrayList<Alert>();
	final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private long lastId;

	Store(Path seedFile) throws IOException {
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
		xmppSecret = seed.getString("xmppSecret");
		config = seed.getJSONObject("config");
		release = seed.getJSONObject("release");
		long now = System.currentTimeMillis();
		for (Object o : seed.getJSONArray("users")) {
			JSONObject j = (JSONObject) o;
			User u = new User();
			u.userId = j.getString("userId");
			u.mobile = j.getString("mobile");
			u.email = j.getString("email");
			u.password = j.getString("password");
			users.add(u);
		}
		for (Object o : seed.getJSONArray("corps")) {
			JSONObject j = (JSONObject) o;
			Corp c = new Corp();
			c.corpId = j.getString("corpId");
			c.fullName = j.getString("fullName");
			for (Object d : j.getJSONArray("departments")) {
				JSONObject jd = (JSONObject) d;
				Dept dept = new Dept();
				dept.deptId = jd.getString("deptId");
				dept.name = jd.getString("name");
				dept.parent = jd.getString("parent") == null ? "" : jd.getString("parent");
				c.depts.add(dept);
			}
			for (Object m : j.getJSONArray("members")) {
				JSONObject jm = (JSONObject) m;
				Member mem = new Member();
				mem.corpId = c.corpId;
				mem.memberId = jm.getString("memberId");
				mem.contactId = jm.getString("contactId");
				mem.userId = jm.getString("userId");
				mem.name = jm.getString("name");
				mem.gender = jm.getString("gender");
				mem.mobile = jm.getString("mobile");
				mem.email = jm.getString("email");
				mem.post = jm.getString("post");
				mem.avatar = jm.getString("avatar") != null ? jm.getString("avatar") : "/icon/member-" + mem.memberId + ".png";
				mem.topped = jm.getBooleanValue("topped");
				if (jm.getJSONArray("ext") != null) {
					mem.ext = jm.getJSONArray("ext");
				}
				for (Object d : jm.getJSONArray("depts")) {
					mem.depts.add((String) d);
				}
				mem.dateCreated = now;
				mem.dateUpdated = now;
				c.members.add(mem);
			}
			if (j.getJSONArray("workbench") != null) {
				c.workbench = j.getJSONArray("workbench");
			}
			corps.add(c);
		}
	}

	/** A new id: epoch milliseconds, never the same twice in one run. */
	synchronized String nextId() {
		long now = System.currentTimeMillis();
		lastId = now > lastId ? now : lastId + 1;
		return String.valueOf(lastId);
	}

	long now() {
		return System.currentTimeMillis();
	}

	User userByLogin(String loginId) {
		for (User u : users) {
			if (loginId.equals(u.mobile) || (u.email != null && loginId.equalsIgnoreCase(u.email))) {
				return u;
			}
		}
		return null;
	}

	User userByMobile(String mobile) {
		for (User u : users) {
			if (mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	User user(String userId) {
		for (User u : users) {
			if (u.userId.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	Corp corp(String corpId) {
		for (Corp c : corps) {
			if (c.corpId.equals(corpId)) {
				return c;
			}
		}
		return null;
	}

	List<Corp> corpsOf(String userId) {
		List<Corp> list = new ArrayList<Corp>();
		for (Corp c : corps) {
			if (c.memberOf(userId) != null) {
				list.add(c);
			}
		}
		return list;
	}

	Member member(String memberId) {
		for (Corp c : corps) {
			for (Member m : c.members) {
				if (m.memberId.equals(memberId)) {
					return m;
				}
			}
		}
		return null;
	}

	Member memberByContact(Corp c, String contactId) {
		for (Member m : c.members) {
			if (m.contactId.equals(contactId)) {
				return m;
			}
		}
		return null;
	}

	Room room(String roomId) {
		for (Room r : rooms) {
			if (r.roomId.equals(roomId)) {
				return r;
			}
		}
		return null;
	}

	Alert alert(String alertId) {
		for (Alert a : alerts) {
			if (a.alertId.equals(alertId)) {
				return a;
			}
		}
		return null;
	}

	/** A path of ours ("/icon/...") made into a URL under base; full URLs stay as they are. */
	static String url(String base, String path) {
		if (path == null || path.isEmpty()) {
			return "";
		}
		return path.startsWith("/") ? base + path : path;
	}

	/** The root fields of api_0016 and the members of rooms and reminders. */
	Map<String, Object> memberInfo(String base, Member m) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("memberId", m.memberId);
		map.put("contactId", m.contactId);
		map.put("corpId", m.corpId);
		map.put("name", m.name);
		map.put("avatar", url(base, m.avatar));
		map.put("icon", url(base, m.avatar));
		map.put("mobile", m.mobile);
		map.put("email", m.email);
		map.put("gender", m.gender);
		map.put("post", m.post);
		map.put("ext", m.ext.toJSONString());
		return map;
	}

	Map<String, Object> memberBrief(String base, Member m) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("memberId", m.memberId);
		map.put("name", m.name);
		map.put("icon", url(base, m.avatar));
		map.put("avatar", url(base, m.avatar));
		return map;
	}

	int unreadOf(Room r, String memberId) {
		int n = 0;
		for (Msg msg : r.messages) {
			if (msg.unread.contains(memberId) && !msg.deletedFor.contains(memberId)) {
				n++;
			}
		}
		return n;
	}

	int unreadIn(Corp c, String memberId) {
		int n = 0;
		for (Room r : rooms) {
			if (r.corpId.equals(c.corpId) && r.members.contains(memberId)) {
				n += unreadOf(r, memberId);
			}
		}
		return n;
	}

	/** Short text of a message, for room lists and push notes. */
	static String preview(Msg msg) {
		if ("text".equals(msg.messageType) || "room".equals(msg.messageType)) {
			return msg.content;
		}
		if ("file".equals(msg.messageType)) {
			return "[File] " + JSON.parseObject(msg.content).getString("name");
		}
		if ("link".equals(msg.messageType)) {
			return "[Link] " + JSON.parseObject(msg.content).getString("title");
		}
		return "[" + Character.toUpperCase(msg.messageType.charAt(0)) + msg.messageType.substring(1) + "]";
	}

	/** The room object as the member viewer sees it. */
	Map<String, Object> roomView(String base, Room r, String viewer) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		String name = r.name;
		String icon = "/icon/room-" + r.roomId + ".png";
		if ("single".equals(r.roomType)) {
			for (String id : r.members) {
				if (!id.equals(viewer)) {
					Member peer = member(id);
					name = peer.name;
					icon = peer.avatar;
				}
			}
		}
		map.put("roomId", r.roomId);
		map.put("corpId", r.corpId);
		map.put("name", name);
		map.put("icon", url(base, icon));
		map.put("roomType", r.roomType);
		String last = "";
		for (int i = r.messages.size() - 1; i >= 0; i--) {
			if (!r.messages.get(i).deletedFor.contains(viewer)) {
				last = preview(r.messages.get(i));
				break;
			}
		}
		map.put("message", last);
		map.put("unread", unreadOf(r, viewer));
		map.put("sentTime", String.valueOf(r.lastTime()));
		map.put("status", r.pinned.contains(viewer) ? "T" : "Y");
		map.put("numMembers", r.members.size());
		map.put("creator", r.creator);
		List<Object> members = new ArrayList<Object>();
		for (String id : r.members) {
			members.add(memberBrief(base, member(id)));
		}
		map.put("members", members);
		return map;
	}

	/** The message object as the member viewer sees it. */
	Map<String, Object> msgView(String base, Msg msg, String viewer) {
		Member sender = member(msg.senderId);
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("messageId", msg.messageId);
		map.put("roomId", msg.roomId);
		map.put("senderId", msg.senderId);
		map.put("senderName", sender.name);
		map.put("senderIcon", url(base, sender.avatar));
		map.put("messageType", msg.messageType);
		String content = msg.content;
		if ("voice".equals(msg.messageType)) {
			JSONObject c = JSON.parseObject(content);
			boolean heard = msg.senderId.equals(viewer) || member(viewer).playedVoices.contains(msg.messageId);
			c.put("visited", heard ? "true" : "false");
			content = c.toJSONString();
		}
		map.put("content", content);
		map.put("sentTime", String.valueOf(msg.sentTime));
		// the members who have not read it, as the read-detail screen lists them
		List<Object> unread = new ArrayList<Object>();
		for (String id : msg.unread) {
			unread.add(memberBrief(base, member(id)));
		}
		map.put("unread", JSON.toJSONString(unread));
		return map;
	}

	/** The alert object as the member viewer sees it. */
	Map<String, Object> alertView(String base, Alert a, String viewer) {
		Member sender = member(a.senderId);
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("alertId", a.alertId);
		map.put("corpId", a.corpId);
		map.put("title", a.title);
		map.put("content", a.content);
		map.put("dateCreated", String.valueOf(a.dateCreated));
		Long read = a.received.get(viewer);
		map.put("dateRead", read == null ? "" : String.valueOf(read));
		map.put("confirmed", a.confirmed.containsKey(viewer) ? "Y" : "N");
		map.put("countReceived", a.received.size());
		map.put("countUnreceived", a.receivers.size() - a.received.size());
		map.put("countConfirmed", a.confirmed.size());
		map.put("countUnconfirmed", a.receivers.size() - a.confirmed.size());
		map.put("dateAlert", String.valueOf(a.dateAlert));
		map.put("senderId", a.senderId);
		map.put("senderName", sender.name);
		map.put("senderIcon", url(base, sender.avatar));
		map.put("revoked", a.revoked ? "1" : "0");
		return map;
	}
}
