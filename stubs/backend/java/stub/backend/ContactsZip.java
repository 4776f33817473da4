// Stand-in for the app's company backend and sign-in server (test code; README "Stand-ins").
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backend stand-in: the company directory download of api_0056 (a zip holding contacts.sqlite with
 * the tables com.android.app.db.ContactsDB reads) and its version (api_0013).
 */
class ContactsZip {

	private static final String[] USER_COLUMNS = { "contactId", "memberId", "name", "pinyin", "gender",
			"mobile", "email", "avatar", "post", "ext", "search", "dateCreated", "dateUpdated", "stared",
			"installed" };

	/** Directory version: changes whenever anything that goes into the download changes. */
	static String version(Store store, String base, Store.Corp corp) {
		StringBuilder sb = new StringBuilder();
		for (Store.Dept d : corp.depts) {
			sb.append(d.deptId).append('|').append(d.name).append('|').append(d.parent).append('\n');
		}
		for (Store.Member m : corp.members) {
			for (String v : userRow(store, base, m)) {
				sb.append(v).append('|');
			}
			sb.append(m.depts).append(m.topped).append('\n');
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				hex.append(String.format("%02x", digest[i]));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String pinyin(String name) {
		return name == null ? "" : name.replaceAll("\\s+", "").toLowerCase();
	}

	/** Values of a corp_user row, in USER_COLUMNS order ('N' stared: api_0058 sets the stars). */
	private static String[] userRow(Store store, String base, Store.Member m) {
		String pinyin = pinyin(m.name);
		StringBuilder initials = new StringBuilder();
		for (String part : m.name.split("\\s+")) {
			if (!part.isEmpty()) {
				initials.append(Character.toLowerCase(part.charAt(0)));
			}
		}
		String search = m.name + " " + pinyin + " " + initials + " " + nz(m.mobile) + " " + nz(m.email);
		return new String[] { m.contactId, m.memberId, m.name, pinyin, nz(m.gender), nz(m.mobile), nz(m.email),
				Store.url(base, m.avatar), nz(m.post), m.ext.toJSONString(), search, String.valueOf(m.dateCreated),
				String.valueOf(m.dateUpdated), "N", m.userId != null && store.user(m.userId) != null ? "1" : "0" };
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** The zip bytes: one root entry contacts.sqlite. */
	static byte[] build(Store store, String base, Store.Corp corp) throws IOException, SQLException {
		Path db = Files.createTempFile("contacts", ".sqlite");
		try {
			Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db.toAbsolutePath());
			try {
				conn.setAutoCommit(false);
				Statement st = conn.createStatement();
				st.execute("CREATE TABLE corp_user (contactId TEXT UNIQUE, memberId TEXT, name TEXT, pinyin TEXT, gender TEXT,"
						+ " mobile TEXT, email TEXT, avatar TEXT, post TEXT, ext TEXT, search TEXT, dateCreated TEXT,"
						+ " dateUpdated TEXT, stared TEXT, installed TEXT)");
				st.execute("CREATE TABLE corp_department (deptId TEXT UNIQUE, name TEXT, parent TEXT, expand TEXT,"
						+ " pinyin TEXT, dateCreated TEXT, dateUpdated TEXT)");
				st.execute("CREATE TABLE corp_department_user (contactId TEXT, deptId TEXT, topped TEXT)");
				st.close();
				PreparedStatement pu = conn.prepareStatement("INSERT INTO corp_user VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				PreparedStatement pdu = conn.prepareStatement("INSERT INTO corp_department_user VALUES (?,?,?)");
				for (Store.Member m : corp.members) {
					String[] row = userRow(store, base, m);
					for (int i = 0; i < USER_COLUMNS.length; i++) {
						pu.setString(i + 1, row[i]);
					}
					pu.executeUpdate();
					for (String deptId : m.depts) {
						pdu.setString(1, m.contactId);
						pdu.setString(2, deptId);
						pdu.setString(3, m.topped ? "Y" : "N");
						pdu.executeUpdate();
					}
				}
				pu.close();
				pdu.close();
				PreparedStatement pd = conn.prepareStatement("INSERT INTO corp_department VALUES (?,?,?,?,?,?,?)");
				String now = String.valueOf(store.now());
				for (Store.Dept d : corp.depts) {
					pd.setString(1, d.deptId);
					pd.setString(2, d.name);
					pd.setString(3, d.parent);
					pd.setString(4, "N");
					pd.setString(5, pinyin(d.name));
					pd.setString(6, now);
					pd.setString(7, now);
					pd.executeUpdate();
				}
				pd.close();
				conn.commit();
			} finally {
				conn.close();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("contacts.sqlite"));
			zip.write(Files.readAllBytes(db));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} finally {
			Files.deleteIfExists(db);
		}
	}
}
