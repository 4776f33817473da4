// Stand-in for the app's company backend and sign-in server (test code; README "Stand-ins").
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Backend stand-in: the JSON interfaces of the company backend, one
 * method per api key, working on the {@link Store}. Every answer is an object with errcode ("0" =
 * success), errmsg and "data" ({} or, for api_0057/api_0058, an array); payload fields sit at
 * the root. 4011 answers a missing or unknown ACCESSTOKEN.
 */
class Api {

	/** The api keys handed out in the init-config (the ones the app's code calls). */
	static final String[] KEYS = { "0001", "0002", "0004", "0005", "0006", "0007", "0008", "0009", "0010",
			"0011", "0013", "0015", "0016", "0017", "0018", "0019", "0020", "0021", "0022", "0023", "0024", "0025",
			"0026", "0027", "0028", "0029", "0030", "0031", "0032", "0033", "0034", "0036", "0037", "0038", "0039",
			"0040", "0041", "0042", "0043", "0044", "0045", "0046", "0047", "0048", "0050", "0052", "0053", "0055",
			"0056", "0057", "0058", "0059", "0060" };

	static final int PAGE = 20;

	/** A request: form fields, uploaded parts, the token; a login sets the token to hand out. */
	static class Req {
		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, Part> files = new LinkedHashMap<String, Part>();
		String token = "";
		String newToken;
		List<String[]> pushes = new ArrayList<String[]>();	// {userId, body}
		List<String> newXmppUsers = new ArrayList<String>();

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}
	}

	static class Part {
		String filename, contentType;
		byte[] bytes;
	}

	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** The signed-in caller: session, user, and member of the session's company (if any). */
	private static class Me {
		Store.Session session;
		Store.User user;
		Store.Corp corp;
		Store.Member member;
	}

	private final Store store;
	private final XmppPush xmpp;
	private final String base;
	private final SecureRandom random = new SecureRandom();

	Api(Store store, XmppPush xmpp, String base) {
		this.store = store;
		this.xmpp = xmpp;
		this.base = base;
	}

	static Map<String, Object> ok() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("errcode", "0");
		map.put("errmsg", "");
		return map;
	}

	static Map<String, Object> err(String code, String msg) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("errcode", code);
		map.put("errmsg", msg);
		// api_0032's caller reads the text from resultMsg
		map.put("resultMsg", msg);
		return map;
	}

	Map<String, Object> handle(String key, Req q) {
		Map<String, Object> res;
		try {
			synchronized (store) {
				res = call(key, q);
			}
		} catch (Fail f) {
			res = err(f.code, f.getMessage());
		}
		if (!res.containsKey("data")) {
			res.put("data", new JSONObject());
		}
		return res;
	}

	private Map<String, Object> call(String key, Req q) {
		switch (key) {
		case "init-config": return initConfig();
		case "0001": return register(q);
		case "0002": return login(q);
		case "0004": return logout(q);
		case "0005": return checkPassword(q);
		case "0006": case "0060": return sendSmsCode(q);
		case "0007": return verifySmsCode(q);
		case "0008": return corpList(q);
		case "0009": return uploadAvatar(q);
		case "0010": return resetPassword(q);
		case "0011": return forgotPassword(q);
		case "0013": return contactVersion(q);
		case "0015": return workbench(q);
		case "0016": return memberInfo(q);
		case "0017": return star(q, true);
		case "0018": return star(q, false);
		case "0019": return roomList(q);
		case "0020": return recentMessages(q);
		case "0021": return history(q);
		case "0022": return voicePlayed(q);
		case "0023": case "0050": return uploadFile(q);
		case "0024": return sendMessage(q);
		case "0025": return createRoom(q);
		case "0026": return renameRoom(q);
		case "0027": return roomFlag(q, "pin", true);
		case "0028": return roomFlag(q, "pin", false);
		case "0029": return hideRoom(q);
		case "0030": return deleteRoom(q);
		case "0031": return addMembers(q);
		case "0032": return removeMember(q);
		case "0033": return roomDetail(q);
		case "0034": return version(q);
		case "0037": return unreadMessages(q);
		case "0038": return qrLookup(q);
		case "0039": return sendAlert(q);
		case "0040": return alertList(q);
		case "0041": return alertDetail(q);
		case "0042": return confirmAlert(q);
		case "0043": return revokeAlert(q);
		case "0044": return hideAlert(q);
		case "0045": return roomFlag(q, "mute", true);
		case "0046": return roomFlag(q, "mute", false);
		case "0047": return sendUpload(q, "image");
		case "0048": return sendUpload(q, "voice");
		case "0052": return sendUpload(q, "file");
		case "0053": return location(q);
		case "0055": return enterCorp(q);
		case "0057": return visibleDepts(q);
		case "0058": return starredContacts(q);
		case "0059": return deleteMessage(q);
		default: throw new Fail("1404", "No such interface");
		}
	}

	// ---------------------------------------------------------------- helpers

	private static void need(boolean condition, String code, String msg) {
		if (!condition) {
			throw new Fail(code, msg);
		}
	}

	private Me me(Req q) {
		Store.Session s = store.sessions.get(q.token);
		need(s != null, "4011", "Your session has expired, please sign in again");
		Me me = new Me();
		me.session = s;
		me.user = store.user(s.userId);
		need(me.user != null, "4011", "Your session has expired, please sign in again");
		me.corp = store.corp(s.corpId);
		me.member = me.corp == null ? null : me.corp.memberOf(s.userId);
		return me;
	}

	/** The caller, who must be in a company. */
	private Me meInCorp(Req q) {
		Me me = me(q);
		need(me.member != null, "1006", "You have not entered a company");
		return me;
	}

	private List<String> idList(Req q, String key) {
		List<String> ids = new ArrayList<String>();
		try {
			JSONArray array = JSON.parseArray(q.p(key));
			if (array != null) {
				for (Object o : array) {
					ids.add(String.valueOf(o));
				}
			}
		} catch (Exception e) {
			throw new Fail("1001", key + " must be a JSON array of ids");
		}
		return ids;
	}

	private Store.Member corpMember(Store.Corp corp, String memberId) {
		for (Store.Member m : corp.members) {
			if (m.memberId.equals(memberId)) {
				return m;
			}
		}
		throw new Fail("1005", "No member " + memberId + " in this company");
	}

	private Store.Room myRoom(Me me, String roomId) {
		Store.Room r = store.room(roomId);
		need(r != null && r.members.contains(me.member.memberId), "1005", "No such room");
		return r;
	}

	private Store.Msg addMessage(Req q, Store.Room r, Store.Member sender, String type, String content) {
		Store.Msg msg = new Store.Msg();
		msg.messageId = store.nextId();
		msg.roomId = r.roomId;
		msg.senderId = sender.memberId;
		msg.messageType = type;
		msg.content = content;
		msg.sentTime = Long.parseLong(msg.messageId);
		for (String id : r.members) {
			if (!id.equals(sender.memberId)) {
				msg.unread.add(id);
			}
		}
		r.messages.add(msg);
		String note = "room".equals(type) ? Store.preview(msg) : sender.name + ": " + Store.preview(msg);
		for (String id : r.members) {
			Store.Member m = store.member(id);
			if (!id.equals(sender.memberId) && m.userId != null) {
				JSONObject body = new JSONObject(true);
				body.put("type", "MESSAGE");
				body.put("corpId", r.corpId);
				body.put("roomId", r.roomId);
				body.put("roomType", r.roomType);
				body.put("messageId", msg.messageId);
				body.put("messageType", type);
				body.put("note", note);
				q.pushes.add(new String[] { m.userId, body.toJSONString() });
			}
		}
		return msg;
	}

	private Map<String, Object> messagesReply(List<Store.Msg> list, Store.Member viewer) {
		List<Object> views = new ArrayList<Object>();
		for (Store.Msg msg : list) {
			msg.unread.remove(viewer.memberId);
			views.add(store.msgView(base, msg, viewer.memberId));
		}
		Map<String, Object> res = ok();
		res.put("messages", views);
		return res;
	}

	private List<Store.Msg> visible(Store.Room r, String viewer) {
		List<Store.Msg> list = new ArrayList<Store.Msg>();
		for (Store.Msg msg : r.messages) {
			if (!msg.deletedFor.contains(viewer)) {
				list.add(msg);
			}
		}
		return list;
	}

	private Store.Upload saveUpload(Part part) {
		Store.Upload u = new Store.Upload();
		u.id = store.nextId();
		u.name = part.filename == null || part.filename.isEmpty() ? "file" : part.filename;
		u.contentType = part.contentType;
		u.bytes = part.bytes;
		store.uploads.put(u.id, u);
		return u;
	}

	private String uploadUrl(Store.Upload u) {
		try {
			return base + "/files/" + u.id + "/" + java.net.URLEncoder.encode(u.name, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private Part filePart(Req q, String name) {
		Part part = q.files.get(name);
		need(part != null && part.bytes.length > 0, "1001", "No " + name + " uploaded");
		return part;
	}

	private String smsCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private void checkSmsCode(String mobile, String code) {
		need(!mobile.isEmpty() && !code.isEmpty(), "1001", "Mobile and verification code are required");
		need(code.equals(store.smsCodes.get(mobile)), "1003", "Wrong verification code");
	}

	private Map<String, Object> corpView(Store.Corp c, Store.Session s) {
		Store.Member m = c.memberOf(s.userId);
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("corpId", c.corpId);
		map.put("memberId", m.memberId);
		map.put("fullName", c.fullName);
		map.put("icon", base + "/icon/corp-" + c.corpId + ".png");
		map.put("unread", store.unreadIn(c, m.memberId));
		map.put("user_count", s.loginId);
		return map;
	}

	// ---------------------------------------------------------------- init-config

	Map<String, Object> initConfig() {
		Map<String, Object> res = ok();
		Map<String, Object> api = new LinkedHashMap<String, Object>();
		for (String key : KEYS) {
			api.put("api_" + key, "0056".equals(key) ? zipUrl + "/api/0056" : base + "/api/" + key);
		}
		res.put("api", api);
		JSONObject config = store.config.clone();
		JSONObject splash = new JSONObject(true);
		splash.put("url", base + "/icon/splash.png");
		splash.putAll(config.getJSONObject("splash"));
		config.put("splash", splash);
		res.putAll(config);
		res.put("xmpp_host", xmpp.domain());
		res.put("xmpp_port", String.valueOf(Backend.XMPP_PORT));
		return res;
	}

	String zipUrl;

	// ---------------------------------------------------------------- accounts

	private Map<String, Object> register(Req q) {
		String mobile = q.p("mobile");
		String password = q.p("password");
		need(!mobile.isEmpty() && !password.isEmpty(), "1001", "Mobile and password are required");
		need(store.userByMobile(mobile) == null, "1004", "This mobile number is already registered");
		checkSmsCode(mobile, q.p("smsCode"));
		Store.User u = new Store.User();
		u.userId = store.nextId();
		u.mobile = mobile;
		u.password = password;
		for (Store.Corp c : store.corps) {
			for (Store.Member m : c.members) {
				if (mobile.equals(m.mobile) && m.userId == null) {
					m.userId = u.userId;
					m.dateUpdated = store.now();
					if (u.email == null) {
						u.email = m.email;
					}
				}
			}
		}
		store.users.add(u);
		store.smsCodes.remove(mobile);
		q.newXmppUsers.add(u.userId);
		System.out.println("[backend] registered user " + u.userId + " (" + mobile + ")");
		Map<String, Object> res = ok();
		res.put("userId", u.userId);
		return res;
	}

	private Map<String, Object> login(Req q) {
		String loginId = q.p("loginId");
		String password = q.p("password");
		need(!loginId.isEmpty() && !password.isEmpty(), "1001", "Account and password are required");
		Store.User u = store.userByLogin(loginId);
		need(u != null && u.password.equals(password), "1002", "Wrong account or password");
		Store.Session s = new Store.Session();
		s.token = UUID.randomUUID().toString().replace("-", "");
		s.userId = u.userId;
		s.loginId = loginId;
		List<Store.Corp> corps = store.corpsOf(u.userId);
		s.corpId = corps.isEmpty() ? null : corps.get(0).corpId;
		store.sessions.put(s.token, s);
		q.newToken = s.token;
		Map<String, Object> res = ok();
		res.put("userId", u.userId);
		res.put("mobile", u.mobile);
		List<Object> list = new ArrayList<Object>();
		for (Store.Corp c : corps) {
			list.add(corpView(c, s));
		}
		res.put("corps", list);
		res.put("xmpp_username", u.userId);
		res.put("xmpp_password", xmpp.password(u.userId));
		return res;
	}

	private Map<String, Object> logout(Req q) {
		store.sessions.remove(q.token);
		return ok();
	}

	private Map<String, Object> checkPassword(Req q) {
		Me me = me(q);
		need(me.user.password.equals(q.p("password")), "1007", "Wrong password");
		return ok();
	}

	private Map<String, Object> sendSmsCode(Req q) {
		String mobile = q.p("mobile");
		need(mobile.matches("\\+?[0-9]{5,15}"), "1001", "Enter a valid mobile number");
		String code = smsCode();
		store.smsCodes.put(mobile, code);
		System.out.println("[backend] SMS to " + mobile + ": your verification code is " + code);
		return ok();
	}

	private Map<String, Object> verifySmsCode(Req q) {
		checkSmsCode(q.p("mobile"), q.p("smsCode"));
		return ok();
	}

	private Map<String, Object> resetPassword(Req q) {
		String password = q.p("password");
		need(!password.isEmpty(), "1001", "The new password is required");
		Store.User u;
		String code = q.p("smsCode");
		if (code.isEmpty()) {
			u = me(q).user;
		} else {
			Store.Session s = store.sessions.get(q.token);
			Store.Member m = store.member(q.p("memberId"));
			u = s != null ? store.user(s.userId) : m != null ? store.user(m.userId) : null;
			need(u != null, "4011", "Your session has expired, please sign in again");
			checkSmsCode(u.mobile, code);
			store.smsCodes.remove(u.mobile);
		}
		u.password = password;
		return ok();
	}

	private Map<String, Object> forgotPassword(Req q) {
		String mobile = q.p("mobile");
		String password = q.p("password");
		need(!password.isEmpty(), "1001", "The new password is required");
		Store.User u = store.userByMobile(mobile);
		need(u != null, "1005", "No account has this mobile number");
		checkSmsCode(mobile, q.p("smsCode"));
		store.smsCodes.remove(mobile);
		u.password = password;
		return ok();
	}

	// ---------------------------------------------------------------- companies and contacts

	private Map<String, Object> corpList(Req q) {
		Me me = me(q);
		List<Object> list = new ArrayList<Object>();
		for (Store.Corp c : store.corpsOf(me.user.userId)) {
			list.add(corpView(c, me.session));
		}
		Map<String, Object> res = ok();
		res.put("corps", list);
		return res;
	}

	/** The company named by corpId (the session's one if none), which the caller must be in. */
	private Store.Corp myCorp(Me me, Req q) {
		String corpId = q.p("corpId");
		Store.Corp c = corpId.isEmpty() ? me.corp : store.corp(corpId);
		need(c != null && c.memberOf(me.user.userId) != null, "1006", "You are not in this company");
		return c;
	}

	private Map<String, Object> enterCorp(Req q) {
		Me me = me(q);
		Store.Corp c = myCorp(me, q);
		me.session.corpId = c.corpId;
		Map<String, Object> res = initConfig();
		res.put("corpId", c.corpId);
		res.put("memberId", c.memberOf(me.user.userId).memberId);
		return res;
	}

	private Map<String, Object> contactVersion(Req q) {
		Me me = me(q);
		Store.Corp c = myCorp(me, q);
		// choosing a company on the company list ends here (no api_0055)
		me.session.corpId = c.corpId;
		Map<String, Object> res = ok();
		res.put("version", ContactsZip.version(store, base, c));
		return res;
	}

	/** api_0056: the zip bytes, or null with the error in res. */
	byte[] contactsZip(Req q, Map<String, Object>[] error) {
		try {
			synchronized (store) {
				Me me = me(q);
				Store.Corp c = myCorp(me, q);
				return ContactsZip.build(store, base, c);
			}
		} catch (Fail f) {
			error[0] = err(f.code, f.getMessage());
		} catch (Exception e) {
			error[0] = err("1500", "Could not build the contacts: " + e);
		}
		error[0].put("data", new JSONObject());
		return null;
	}

	private Map<String, Object> visibleDepts(Req q) {
		Me me = me(q);
		Store.Corp c = myCorp(me, q);
		List<String> ids = new ArrayList<String>();
		for (Store.Dept d : c.depts) {
			ids.add(d.deptId);
		}
		Map<String, Object> res = ok();
		res.put("data", ids);
		return res;
	}

	private Map<String, Object> starredContacts(Req q) {
		Me me = me(q);
		Store.Corp c = myCorp(me, q);
		Map<String, Object> res = ok();
		res.put("data", new ArrayList<String>(c.memberOf(me.user.userId).starred));
		return res;
	}

	private Map<String, Object> star(Req q, boolean add) {
		Me me = meInCorp(q);
		String contactId = q.p("contactId");
		need(store.memberByContact(me.corp, contactId) != null, "1005", "No such contact");
		if (add) {
			me.member.starred.add(contactId);
		} else {
			me.member.starred.remove(contactId);
		}
		return ok();
	}

	private Map<String, Object> memberInfo(Req q) {
		Me me = me(q);
		String memberId = q.p("memberId");
		Store.Member m = memberId.isEmpty() ? me.member : store.member(memberId);
		need(m != null, "1005", "No such member");
		Map<String, Object> res = ok();
		res.putAll(store.memberInfo(base, m));
		return res;
	}

	private Map<String, Object> uploadAvatar(Req q) {
		Me me = meInCorp(q);
		Store.Upload u = saveUpload(filePart(q, "file"));
		me.member.avatar = uploadUrl(u).substring(base.length());
		me.member.dateUpdated = store.now();
		Map<String, Object> res = ok();
		res.put("avatar", uploadUrl(u));
		return res;
	}

	private Map<String, Object> uploadFile(Req q) {
		me(q);
		Store.Upload u = saveUpload(filePart(q, "file"));
		Map<String, Object> res = ok();
		res.put("url", uploadUrl(u));
		return res;
	}

	private Map<String, Object> location(Req q) {
		Me me = meInCorp(q);
		need(!q.p("x").isEmpty() && !q.p("y").isEmpty(), "1001", "x and y are required");
		me.member.lastX = q.p("x");
		me.member.lastY = q.p("y");
		me.member.lastPlace = q.p("name");
		me.member.lastLocated = store.now();
		return ok();
	}

	// ---------------------------------------------------------------- workbench, version, QR

	private Map<String, Object> workbench(Req q) {
		Me me = meInCorp(q);
		JSONArray groups = new JSONArray();
		int total = 0;
		for (Object o : me.corp.workbench) {
			JSONObject g = (JSONObject) o;
			JSONObject group = new JSONObject(true);
			group.put("groupName", g.getString("groupName"));
			group.put("groupsort", g.getString("groupsort"));
			JSONArray items = new JSONArray();
			for (Object b : g.getJSONArray("businesses")) {
				JSONObject j = (JSONObject) b;
				JSONObject item = new JSONObject(true);
				String id = j.getString("businessId");
				item.put("businessId", id);
				item.put("name", j.getString("name"));
				item.put("icon", Store.url(base, j.containsKey("icon") ? j.getString("icon") : "/icon/biz-" + id + ".png"));
				item.put("url", Store.url(base, j.containsKey("url") ? j.getString("url") : "/page/" + id));
				item.put("status", j.getString("status"));
				item.put("message", j.getBooleanValue("message"));
				if (j.getBooleanValue("message")) {
					total++;
				}
				items.add(item);
			}
			group.put("businesses", items);
			groups.add(group);
		}
		Map<String, Object> res = ok();
		res.put("totalMessage", total);
		res.put("bizGroups", groups);
		return res;
	}

	/** A workbench item of a company (for its page and the QR lookup), or null. */
	JSONObject business(Store.Corp c, String businessId) {
		for (Object o : c.workbench) {
			for (Object b : ((JSONObject) o).getJSONArray("businesses")) {
				if (businessId.equals(((JSONObject) b).getString("businessId"))) {
					return (JSONObject) b;
				}
			}
		}
		return null;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("[^0-9]+");
		String[] y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (u != v) {
				return u < v ? -1 : 1;
			}
		}
		return 0;
	}

	private Map<String, Object> version(Req q) {
		String current = q.p("version");
		if (current.isEmpty() && !q.p("json").isEmpty()) {
			// the form of UpDateChecker: json={"content":{"ver":...}}
			JSONObject content = JSON.parseObject(q.p("json")).getJSONObject("content");
			current = content == null || content.getString("ver") == null ? "" : content.getString("ver");
		}
		String latest = store.release.getString("version");
		// an upgrade is offered only when the seed's release names its APK (url)
		String url = Store.url(base, store.release.getString("url"));
		boolean newer = !current.isEmpty() && compareVersions(current, latest) < 0 && !url.isEmpty();
		url = newer ? url : "";
		Map<String, Object> res = ok();
		res.put("type", newer ? store.release.getString("type") : "none");
		res.put("releaseNote", newer ? store.release.getString("releaseNote") : "");
		res.put("url", url);
		JSONObject v = new JSONObject(true);
		v.put("url", url);
		v.put("ver", newer ? latest : current);
		v.put("lastSupportVer", newer && "mandatory".equals(store.release.getString("type")) ? latest : "");
		JSONArray returnValue = new JSONArray();
		returnValue.add(v);
		res.put("returnValue", returnValue);
		return res;
	}

	private Map<String, Object> qrLookup(Req q) {
		Me me = meInCorp(q);
		String text = q.p("qrText");
		String url = null;
		if (text.startsWith("http://") || text.startsWith("https://")) {
			url = text;
		} else if (business(me.corp, text) != null) {
			JSONObject b = business(me.corp, text);
			url = Store.url(base, b.containsKey("url") ? b.getString("url") : "/page/" + text);
		}
		need(url != null, "1005", "Unknown QR code");
		Map<String, Object> res = ok();
		res.put("url", url);
		return res;
	}

	// ---------------------------------------------------------------- rooms

	private Map<String, Object> roomList(Req q) {
		Me me = meInCorp(q);
		final String mid = me.member.memberId;
		List<Store.Room> list = new ArrayList<Store.Room>();
		for (Store.Room r : store.rooms) {
			Long hidden = r.hiddenAt.get(mid);
			if (r.corpId.equals(me.corp.corpId) && r.members.contains(mid) && (hidden == null || r.lastTime() > hidden)) {
				list.add(r);
			}
		}
		// pinned rooms first, then the latest activity first, as a room list shows them
		Collections.sort(list, new Comparator<Store.Room>() {
			@Override
			public int compare(Store.Room a, Store.Room b) {
				boolean pa = a.pinned.contains(mid), pb = b.pinned.contains(mid);
				if (pa != pb) {
					return pa ? -1 : 1;
				}
				return Long.compare(b.lastTime(), a.lastTime());
			}
		});
		int from = 0;
		if (!q.p("roomId").isEmpty()) {
			from = list.size();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).roomId.equals(q.p("roomId"))) {
					from = i + 1;
				}
			}
		}
		int limit = q.p("limit").matches("[0-9]+") ? Integer.parseInt(q.p("limit")) : 30;
		List<Object> rooms = new ArrayList<Object>();
		for (int i = from; i < list.size() && rooms.size() < limit; i++) {
			rooms.add(store.roomView(base, list.get(i), mid));
		}
		Map<String, Object> res = ok();
		res.put("unread", store.unreadIn(me.corp, mid));
		res.put("rooms", rooms);
		return res;
	}

	private String names(List<String> memberIds) {
		StringBuilder sb = new StringBuilder();
		for (String id : memberIds) {
			sb.append(sb.length() == 0 ? "" : ", ").append(store.member(id).name);
		}
		return sb.toString();
	}

	private Map<String, Object> roomReply(Store.Room r, Me me) {
		Map<String, Object> res = ok();
		res.putAll(store.roomView(base, r, me.member.memberId));
		return res;
	}

	private Map<String, Object> createRoom(Req q) {
		Me me = meInCorp(q);
		String mid = me.member.memberId;
		Set<String> others = new LinkedHashSet<String>();
		for (String id : idList(q, "members")) {
			corpMember(me.corp, id);
			if (!id.equals(mid)) {
				others.add(id);
			}
		}
		need(!others.isEmpty(), "1001", "Choose at least one other member");
		if (others.size() == 1) {
			String peer = others.iterator().next();
			for (Store.Room r : store.rooms) {
				if ("single".equals(r.roomType) && r.corpId.equals(me.corp.corpId) && r.members.size() == 2
						&& r.members.contains(mid) && r.members.contains(peer)) {
					r.hiddenAt.remove(mid);
					return roomReply(r, me);
				}
			}
		}
		Store.Room r = new Store.Room();
		r.roomId = store.nextId();
		r.corpId = me.corp.corpId;
		r.roomType = others.size() == 1 ? "single" : "group";
		r.creator = mid;
		r.dateCreated = Long.parseLong(r.roomId);
		r.members.add(mid);
		r.members.addAll(others);
		store.rooms.add(r);
		if ("group".equals(r.roomType)) {
			r.name = names(r.members);
			addMessage(q, r, me.member, "room", me.member.name + " created the group with " + names(new ArrayList<String>(others)));
		}
		return roomReply(r, me);
	}

	private Map<String, Object> roomDetail(Req q) {
		Me me = meInCorp(q);
		return roomReply(myRoom(me, q.p("roomId")), me);
	}

	private Map<String, Object> renameRoom(Req q) {
		Me me = meInCorp(q);
		Store.Room r = myRoom(me, q.p("roomId"));
		String name = q.p("name");
		need(!name.isEmpty(), "1001", "The name is required");
		need("group".equals(r.roomType), "1006", "Only a group can be renamed");
		r.name = name;
		addMessage(q, r, me.member, "room", me.member.name + " renamed the group to \"" + name + "\"");
		return ok();
	}

	private Map<String, Object> roomFlag(Req q, String flag, boolean on) {
		Me me = meInCorp(q);
		Store.Room r = myRoom(me, q.p("roomId"));
		Set<String> set = "pin".equals(flag) ? r.pinned : r.muted;
		if (on) {
			set.add(me.member.memberId);
		} else {
			set.remove(me.member.memberId);
		}
		return ok();
	}

	private Map<String, Object> hideRoom(Req q) {
		Me me = meInCorp(q);
		Store.Room r = myRoom(me, q.p("roomId"));
		r.hiddenAt.put(me.member.memberId, store.now() > r.lastTime() ? store.now() : r.lastTime());
		return ok();
	}

	private Map<String, Object> deleteRoom(Req q) {
		Me me = meInCorp(q);
		Store.Room r = myRoom(me, q.p("roomId"));
		need(me.member.memberId.equals(r.creator), "1006", "Only the creator can delete the room");
		store.rooms.remove(r);
		return ok();
	}

	private Map<String, Object> addMembers(Req q) {
		Me me = meInCorp(q);
		Store.Room r = myRoom(me, q.p("roomId"));
		need("group".equals(r.roomType), "1006", "Members can only be added to a group");
		List<String> added = new ArrayList<String>();
		for (String id : idList(q, "members")) {
			corpMember(me.corp, id);
			if (!r.members.contains(id) && !added.contains(id)) {
				added.add(id);
			}
		}
		if (!added.isEmpty()) {
			r.members.addAll(added);
			addMessage(q, r, me.member, "room", me.member.name + " added " + names(added));
		}
		return roomReply(r, me);
	}

	private Map<String, Object> removeMember(Req q) {
		Me me = meInCorp(q);
		Store.Room r = myRoom(me, q.p("roomId"));
		List<String> ids = idList(q, "members");
		need(ids.size() == 1, "1001", "Name one member");
		String id = ids.get(0);
		need(r.members.contains(id), "1005", "Not a member of this room");
		boolean self = id.equals(me.member.memberId);
		need(self || me.member.memberId.equals(r.creator), "1006", "Only the creator can remove members");
		String text = self ? me.member.name + " left the group" : me.member.name + " removed " + store.member(id).name;
		r.members.remove(id);
		if (r.members.isEmpty()) {
			store.rooms.remove(r);
			return ok();
		}
		if (id.equals(r.creator)) {
			r.creator = r.members.get(0);
		}
		if ("group".equals(r.roomType)) {
			addMessage(q, r, me.member, "room", text);
		}
		return ok();
	}

	// ---------------------------------------------------------------- messages

	private Map<String, Object> sendMessage(Req q) {
		Me me = meInCorp(q);
		Store.Room r = myRoom(me, q.p("roomId"));
		String type = q.p("messageType").isEmpty() ? "text" : q.p("messageType");
		need(type.equals("text") || type.equals("link") || type.equals("news"), "1001",
				"Unknown message type " + type);
		String content = q.params.get("content");
		need(content != null && !content.trim().isEmpty(), "1001", "The message is empty");
		Store.Msg msg = addMessage(q, r, me.member, type, content);
		List<Store.Msg> list = new ArrayList<Store.Msg>();
		list.add(msg);
		return messagesReply(list, me.member);
	}

	/** Duration in ms of an AMR-NB file (20 ms a frame), 0 when it is not one. */
	static long amrDuration(byte[] b) {
		int[] sizes = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
		byte[] magic = "#!AMR\n".getBytes();
		if (b.length < magic.length) {
			return 0;
		}
		for (int i = 0; i < magic.length; i++) {
			if (b[i] != magic[i]) {
				return 0;
			}
		}
		long frames = 0;
		int i = magic.length;
		while (i < b.length) {
			i += 1 + sizes[(b[i] >> 3) & 0x0f];
			frames++;
		}
		return frames * 20;
	}

	private static String humanSize(long n) {
		if (n < 1024) {
			return n + "B";
		}
		if (n < 1024 * 1024) {
			return String.format("%.1fKB", n / 1024.0);
		}
		return String.format("%.1fMB", n / (1024.0 * 1024));
	}

	private Map<String, Object> sendUpload(Req q, String type) {
		Me me = meInCorp(q);
		Store.Room r = myRoom(me, q.p("roomId"));
		Part part = filePart(q, type);
		Store.Upload u = saveUpload(part);
		JSONObject content = new JSONObject(true);
		content.put("url", uploadUrl(u));
		if ("image".equals(type)) {
			int w = 0, h = 0;
			try {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(part.bytes));
				if (img != null) {
					w = img.getWidth();
					h = img.getHeight();
				}
			} catch (Exception e) {
				// not an image the JDK reads: size unknown
			}
			content.put("width", String.valueOf(w));
			content.put("height", String.valueOf(h));
			content.put("size", String.valueOf(part.bytes.length));
		} else if ("voice".equals(type)) {
			content.put("duration", String.valueOf(amrDuration(part.bytes)));
		} else {
			int dot = u.name.lastIndexOf('.');
			content.put("name", u.name);
			content.put("format", dot < 0 ? "" : u.name.substring(dot + 1).toLowerCase());
			content.put("hsize", humanSize(part.bytes.length));
		}
		Store.Msg msg = addMessage(q, r, me.member, type, content.toJSONString());
		List<Store.Msg> list = new ArrayList<Store.Msg>();
		list.add(msg);
		return messagesReply(list, me.member);
	}

	private Map<String, Object> recentMessages(Req q) {
		Me me = meInCorp(q);
		List<Store.Msg> list = visible(myRoom(me, q.p("roomId")), me.member.memberId);
		return messagesReply(list.subList(Math.max(0, list.size() - PAGE), list.size()), me.member);
	}

	private Map<String, Object> history(Req q) {
		Me me = meInCorp(q);
		List<Store.Msg> list = visible(myRoom(me, q.p("roomId")), me.member.memberId);
		int end = list.size();
		String before = q.p("messageId");
		if (!before.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).messageId.equals(before)) {
					end = i;
				}
			}
		}
		return messagesReply(list.subList(Math.max(0, end - PAGE), end), me.member);
	}

	private Map<String, Object> unreadMessages(Req q) {
		Me me = meInCorp(q);
		String mid = me.member.memberId;
		String from = q.p("messageId");
		List<Store.Msg> result = new ArrayList<Store.Msg>();
		boolean reached = false;
		for (Store.Msg msg : visible(myRoom(me, q.p("roomId")), mid)) {
			reached = reached || msg.messageId.equals(from);
			if (reached || msg.unread.contains(mid)) {
				result.add(msg);
			}
		}
		return messagesReply(result, me.member);
	}

	private Store.Msg myMessage(Me me, String messageId) {
		for (Store.Room r : store.rooms) {
			if (r.members.contains(me.member.memberId)) {
				for (Store.Msg msg : r.messages) {
					if (msg.messageId.equals(messageId)) {
						return msg;
					}
				}
			}
		}
		throw new Fail("1005", "No such message");
	}

	private Map<String, Object> voicePlayed(Req q) {
		Me me = meInCorp(q);
		Store.Msg msg = myMessage(me, q.p("messageId"));
		me.member.playedVoices.add(msg.messageId);
		return ok();
	}

	private Map<String, Object> deleteMessage(Req q) {
		Me me = meInCorp(q);
		Store.Msg msg = myMessage(me, q.p("messageId"));
		msg.deletedFor.add(me.member.memberId);
		msg.unread.remove(me.member.memberId);
		return ok();
	}

	// ---------------------------------------------------------------- reminders

	private void pushAlert(Req q, Store.Alert a, String type, String note) {
		for (String id : a.receivers) {
			Store.Member m = store.member(id);
			if (m.userId != null) {
				JSONObject body = new JSONObject(true);
				body.put("type", type);
				body.put("corpId", a.corpId);
				body.put("alertId", a.alertId);
				body.put("note", note);
				q.pushes.add(new String[] { m.userId, body.toJSONString() });
			}
		}
	}

	private Map<String, Object> sendAlert(Req q) {
		Me me = meInCorp(q);
		List<String> receivers = new ArrayList<String>();
		for (String id : idList(q, "receivers")) {
			corpMember(me.corp, id);
			if (!receivers.contains(id)) {
				receivers.add(id);
			}
		}
		need(!receivers.isEmpty(), "1001", "Choose at least one receiver");
		need(!q.p("title").isEmpty(), "1001", "The title is required");
		need(q.p("dateAlert").matches("[0-9]+"), "1001", "dateAlert must be epoch milliseconds");
		Store.Alert a = new Store.Alert();
		a.alertId = store.nextId();
		a.corpId = me.corp.corpId;
		a.senderId = me.member.memberId;
		a.title = q.p("title");
		a.content = q.p("content");
		a.dateCreated = Long.parseLong(a.alertId);
		a.dateAlert = Long.parseLong(q.p("dateAlert"));
		a.receivers = receivers;
		store.alerts.add(a);
		pushAlert(q, a, "ALERT", me.member.name + ": " + a.title);
		Map<String, Object> res = ok();
		res.putAll(store.alertView(base, a, me.member.memberId));
		return res;
	}

	private Store.Alert myAlert(Me me, String alertId) {
		Store.Alert a = store.alert(alertId);
		String mid = me.member.memberId;
		need(a != null && (a.senderId.equals(mid) || a.receivers.contains(mid)), "1005", "No such reminder");
		return a;
	}

	private void markReceived(Store.Alert a, String mid) {
		if (a.receivers.contains(mid) && !a.received.containsKey(mid)) {
			a.received.put(mid, store.now());
		}
	}

	private Map<String, Object> alertList(Req q) {
		Me me = meInCorp(q);
		String mid = me.member.memberId;
		List<Store.Alert> list = new ArrayList<Store.Alert>();
		if (!q.p("alertId").isEmpty()) {
			list.add(myAlert(me, q.p("alertId")));
		} else {
			String type = q.p("type").isEmpty() ? "A" : q.p("type");
			for (Store.Alert a : store.alerts) {
				boolean sent = a.senderId.equals(mid);
				boolean got = a.receivers.contains(mid);
				boolean wanted = "S".equals(type) ? sent : "R".equals(type) ? got : sent || got;
				if (a.corpId.equals(me.corp.corpId) && wanted && !a.hiddenFor.contains(mid)) {
					list.add(a);
				}
			}
			int from = 0;
			if (!q.p("startAlertId").isEmpty()) {
				from = list.size();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).alertId.equals(q.p("startAlertId"))) {
						from = i + 1;
					}
				}
			}
			list = new ArrayList<Store.Alert>(list.subList(from, Math.min(list.size(), from + PAGE)));
		}
		List<Object> views = new ArrayList<Object>();
		for (Store.Alert a : list) {
			markReceived(a, mid);
			views.add(store.alertView(base, a, mid));
		}
		Map<String, Object> res = ok();
		res.put("alerts", views);
		return res;
	}

	private String memberListJson(List<String> ids) {
		JSONArray array = new JSONArray();
		for (String id : ids) {
			Store.Member m = store.member(id);
			JSONObject j = new JSONObject(true);
			j.put("memberId", m.memberId);
			j.put("name", m.name);
			j.put("avatar", Store.url(base, m.avatar));
			j.put("icon", Store.url(base, m.avatar));
			array.add(j);
		}
		return array.toJSONString();
	}

	private Map<String, Object> alertDetail(Req q) {
		Me me = meInCorp(q);
		Store.Alert a = myAlert(me, q.p("alertId"));
		markReceived(a, me.member.memberId);
		List<String> unreceived = new ArrayList<String>();
		List<String> unconfirmed = new ArrayList<String>();
		List<String> confirmed = new ArrayList<String>();
		for (String id : a.receivers) {
			if (!a.received.containsKey(id)) {
				unreceived.add(id);
			}
			(a.confirmed.containsKey(id) ? confirmed : unconfirmed).add(id);
		}
		Map<String, Object> res = ok();
		res.putAll(store.alertView(base, a, me.member.memberId));
		res.put("unreceivedMembers", memberListJson(unreceived));
		res.put("unconfirmedMembers", memberListJson(unconfirmed));
		res.put("confirmedMembers", memberListJson(confirmed));
		return res;
	}

	private Map<String, Object> confirmAlert(Req q) {
		Me me = meInCorp(q);
		Store.Alert a = myAlert(me, q.p("alertId"));
		String mid = me.member.memberId;
		need(a.receivers.contains(mid), "1006", "Only a receiver can confirm");
		markReceived(a, mid);
		if (!a.confirmed.containsKey(mid)) {
			a.confirmed.put(mid, store.now());
		}
		return ok();
	}

	private Map<String, Object> revokeAlert(Req q) {
		Me me = meInCorp(q);
		Store.Alert a = myAlert(me, q.p("alertId"));
		need(a.senderId.equals(me.member.memberId), "1006", "Only the sender can revoke");
		if (!a.revoked) {
			a.revoked = true;
			pushAlert(q, a, "ALERT_CANCEL", me.member.name + " revoked: " + a.title);
		}
		return ok();
	}

	private Map<String, Object> hideAlert(Req q) {
		Me me = meInCorp(q);
		myAlert(me, q.p("alertId")).hiddenFor.add(me.member.memberId);
		return ok();
	}
}
