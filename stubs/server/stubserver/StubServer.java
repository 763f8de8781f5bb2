// Replacement of the app's backend for tests and the start: an in-memory server on 127.0.0.1 (JDK HttpServer only).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

	public static class User {
		public long userID;
		public String phone = "", password = "", token = "", deviceID = "", clientID = "", deviceType = "";
		public double latitude, longitude;
		public String nickName = "", photo = "", background = "", introImgPath = "", birthName = "";
		public int sex, age, height, weight, education, birthDoID, birthCityID, bustSize, waistSize, sacralSize;
		public double price = -1, money;
		public String zhifuAccount = "", bankCardNo = "", bankAccountName = "";
		/** bankID -1: no card bound */
		public int bankID = -1, bankCardType;
		public boolean deleted;
		/** friend-space items numbered below this were seen (ids and likes share one counter) */
		public long spaceSeen;
	}

	public static class Promise {
		public int promiseID;
		public long makerID, partnerID, makeTime;
		public int baseType, receiverSex, actionID;
		public String actionContent = "";
		public double latitude, longitude, paid;
		/** 0 open, 2 chosen and paid, 3 both agreed, 4 done (paid out), 6 failed (refunded) */
		public int state;
		public boolean stopped, cancelled, makerAnswered, joinerAnswered, joinerAcked, makerHidden, joinerHidden;
		public final Set<Long> readBy = new HashSet<Long>();
	}

	public static class Join {
		public int recID, promiseID;
		public long joinerID, time;
		public boolean chosen;
	}

	public static class Message {
		public int msgID, fileType;
		public long fromID, toID, msgTime;
		public String content = "", bigo = "";
		public boolean delivered;
		public final Set<Long> hiddenFor = new HashSet<Long>();
	}

	public static class Comment {
		public int commentID, mark;
		public long userID, targetUserID, makeTime;
		public String content = "";
	}

	public static class PayRecord {
		public long userID, time;
		public String kindStr;
		public double payAmount;
	}

	public static class Withdrawal {
		public long userID, time;
		public String account;
		public double amount;
	}

	public static class Report {
		public long reporterID, targetID, time;
		public String content, imgPath;
	}

	public static class Block {
		public long userID, blockedID;
	}

	public static class Action {
		/** type: 0 post, 1 date ("meeting"), 2 share */
		public int actionIdx, type;
		public long userIdx, logDate;
		public String content = "", images = "", permissionType = "";
		/** liker's userID → number of the like, from the same counter as the ids */
		public final Map<Long, Long> praise = new LinkedHashMap<Long, Long>();
	}

	public static class Review {
		public int arIdx, actionIdx;
		public long userIdx, logDate;
		public String content = "";
	}

	static class Upload {
		final String name;
		final byte[] data;

		Upload(String name, byte[] data) {
			this.name = name;
			this.data = data;
		}
	}

	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	/** phone → the last confirmation code "sent" to it */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** phones that passed verifySerial and may set a new password */
	public final Set<String> verified = new HashSet<String>();
	public final List<Promise> promises = new ArrayList<Promise>();
	public final List<Join> joins = new ArrayList<Join>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<PayRecord> payRecords = new ArrayList<PayRecord>();
	public final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
	public final List<Report> reports = new ArrayList<Report>();
	public final List<Block> blocks = new ArrayList<Block>();
	public final List<Action> actions = new ArrayList<Action>();
	public final List<Review> reviews = new ArrayList<Review>();
	/** stored uploads, by path relative to /promise/ */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** call names answered with a server error (HTTP 500), as a failing server answers them */
	public final Set<String> failing = new HashSet<String>();
	public String version = "1.0.3", versionCode = "4", versionContent = "", versionPath = "";

	long nextUserID = 10001;
	int nextID = 1;
	private static StubServer shared;
	private final Api api = new Api(this);
	private HttpServer http;

	/**
	 * The one server of this class loader (one Robolectric sandbox), started on first use, with the
	 * app's server and geocoder properties pointed at it; call it before MyHttpConnection loads.
	 */
	public static synchronized StubServer shared() throws IOException {
		if (shared == null) {
			shared = start();
			System.setProperty("teyue.server", shared.base());
			System.setProperty("teyue.geocoder", shared.base());
		}
		return shared;
	}

	public static StubServer start() throws IOException {
		final StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				s.handle(ex);
			}
		});
		s.http.start();
		return s;
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String code(String phone) {
		return codes.get(phone);
	}

	public synchronized User user(String phone) {
		for (User u : users.values())
			if (!u.deleted && u.phone.equals(phone))
				return u;
		return null;
	}

	public synchronized List<PayRecord> payRecords(long userID) {
		List<PayRecord> l = new ArrayList<PayRecord>();
		for (PayRecord r : payRecords)
			if (r.userID == userID)
				l.add(r);
		return l;
	}

	/** Offers an update: getNewVersion names it and the APK is served at its path. */
	public synchronized void setNewVersion(String version, String code, String content, byte[] apk) {
		this.version = version;
		versionCode = code;
		versionContent = content;
		versionPath = "uploads/apk/teyue-" + version + ".apk";
		files.put(versionPath, apk);
	}

	User byToken(String token) {
		if (token == null || token.equals(""))
			return null;
		for (User u : users.values())
			if (token.equals(u.token))
				return u;
		return null;
	}

	String store(String dir, String ext, byte[] data) {
		String path = "uploads/" + dir + "/" + System.currentTimeMillis() + "_" + (nextID++) + ext;
		files.put(path, data);
		return path;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Upload file = null;
			if (type != null && type.startsWith("multipart/form-data"))
				file = parseMultipart(body, attr(type, "boundary"), p);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			synchronized (this) {
				if (path.startsWith("/promise/clientAPI/")) {
					if (failing.contains(path.substring(19))) {
						send(ex, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
						return;
					}
					Map<String, Object> r = api.call(path.substring(19), p, file);
					if (r != null) {
						send(ex, 200, "application/json; charset=UTF-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
						return;
					}
				} else if (path.equals("/promise/payNotice")) {
					send(ex, 200, "text/plain", api.payNotice(p).getBytes(StandardCharsets.UTF_8));
					return;
				} else if (path.endsWith("/geocoder")) {
					send(ex, 200, "application/json; charset=UTF-8", Json.write(Api.geocode(p.get("location"))).getBytes(StandardCharsets.UTF_8));
					return;
				} else if (path.startsWith("/promise/") && files.containsKey(path.substring(9))) {
					send(ex, 200, mime(path), files.get(path.substring(9)));
					return;
				}
			}
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static String mime(String path) {
		if (path.endsWith(".jpg"))
			return "image/jpeg";
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".mp3"))
			return "audio/mpeg";
		if (path.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.equals(""))
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** Text parts go into p; the part with a file name is returned. */
	private static Upload parseMultipart(byte[] body, String boundary, Map<String, String> p) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Upload file = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String filename = attr(head, "filename");
			if (filename != null)
				file = new Upload(filename, data);
			else {
				String cs = attr(head, "charset");
				p.put(attr(head, "name"), new String(data, cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs)));
			}
			pos = next;
		}
		return file;
	}

	private static String attr(String header, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
		if (!m.find())
			return null;
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
