// Stand-in for the member server (sign-in and the car unit's last reported position), JDK only.
package memberserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class MemberServer {

	public static final String LOGIN_PATH = "/carfinder/aCheckMemberInfo.asp";
	public static final String POSITION_PATH = "/carfinder/aGetCarPosition.asp";
	public static final Path DEFAULT_MEMBERS_FILE = Paths.get("stubs", "memberserver", "members.txt");
	public static final String DEFAULT_KEYSTORE = "target/member-server.p12";
	public static final int DEFAULT_PORT = 443;

	public static final int STATUS_OK = 0;
	public static final int STATUS_NO_CONTRACT = 1;
	public static final int STATUS_NOT_REGISTERED = 2;
	public static final int STATUS_WRONG_PASSWORD = 3;
	public static final int STATUS_NO_REPORT = 4;

	private static final int MAX_BODY = 1024;

	private final Path mMembersFile;
	private HttpsServer mServer;
	private ExecutorService mExecutor;

	private MemberServer(Path membersFile) {
		mMembersFile = membersFile;
	}

	public static MemberServer start(String keystorePath, char[] password, int port)
			throws IOException, GeneralSecurityException {
		return start(keystorePath, password, port, DEFAULT_MEMBERS_FILE);
	}

	public static MemberServer start(String keystorePath, char[] password, int port, Path membersFile)
			throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystorePath)) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);

		MemberServer server = new MemberServer(membersFile);
		server.mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.mServer.createContext("/", server::handle);
		server.mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "member-server");
			t.setDaemon(true);
			return t;
		});
		server.mServer.setExecutor(server.mExecutor);
		server.mServer.start();
		return server;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public Path getMembersFile() {
		return mMembersFile;
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (!LOGIN_PATH.equals(path) && !POSITION_PATH.equals(path)) {
				send(exchange, 404, "text/plain; charset=UTF-8", "not found\n");
				return;
			}
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Allow", "POST");
				send(exchange, 405, "text/plain; charset=UTF-8", "method not allowed\n");
				return;
			}
			Map<String, String> form = parseForm(readBody(exchange));
			Map<String, Member> members = loadMembers(mMembersFile);
			String xml;
			if (LOGIN_PATH.equals(path)) {
				xml = result(checkMember(members, form.get("ownersid"), form.get("password")));
			} else {
				xml = position(members, form.get("ownersid"));
			}
			send(exchange, 200, "text/xml; charset=UTF-8", xml);
		} catch (IOException | RuntimeException e) {
			System.err.println("member server: " + e);
			send(exchange, 500, "text/plain; charset=UTF-8", "server error: " + e.getMessage() + "\n");
		} finally {
			exchange.close();
		}
	}

	static int checkMember(Map<String, Member> members, String ownerId, String password) {
		Member member = ownerId == null ? null : members.get(ownerId);
		if (member == null) {
			return STATUS_NOT_REGISTERED;
		}
		if (!member.mPassword.equals(password)) {
			return STATUS_WRONG_PASSWORD;
		}
		if (!member.mContracted) {
			return STATUS_NO_CONTRACT;
		}
		return STATUS_OK;
	}

	static String position(Map<String, Member> members, String ownerId) {
		Member member = ownerId == null ? null : members.get(ownerId);
		if (member == null) {
			return result(STATUS_NOT_REGISTERED);
		}
		if (!member.mContracted) {
			return result(STATUS_NO_CONTRACT);
		}
		if (member.mReportTime == null) {
			return result(STATUS_NO_REPORT);
		}
		return header() + "<RESULT><STATUS>" + STATUS_OK + "</STATUS>"
				+ "<RCVDATE>" + member.mReportTime + "</RCVDATE>"
				+ "<LAT>" + member.mLat + "</LAT>"
				+ "<LON>" + member.mLon + "</LON></RESULT>";
	}

	private static String header() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	}

	private static String result(int status) {
		return header() + "<RESULT><STATUS>" + status + "</STATUS></RESULT>";
	}

	private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (code == 200 && bytes.length >= MAX_BODY) {
			throw new IOException("response of " + bytes.length + " bytes does not fit the app's 1024-byte read");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.putIfAbsent(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	static Map<String, Member> loadMembers(Path file) throws IOException {
		Map<String, Member> members = new HashMap<>();
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+");
			if (f.length != 6) {
				throw new IOException(file + ":" + (i + 1) + ": expected 6 fields, found " + f.length);
			}
			members.put(f[0], new Member(f, file + ":" + (i + 1)));
		}
		return members;
	}

	static final class Member {
		final String mPassword;
		final boolean mContracted;
		final String mReportTime;
		final String mLat;
		final String mLon;

		Member(String[] f, String where) throws IOException {
			mPassword = f[1];
			if ("yes".equalsIgnoreCase(f[2])) {
				mContracted = true;
			} else if ("no".equalsIgnoreCase(f[2])) {
				mContracted = false;
			} else {
				throw new IOException(where + ": contracted must be yes or no, not " + f[2]);
			}
			if ("-".equals(f[3])) {
				mReportTime = null;
				mLat = null;
				mLon = null;
				return;
			}
			if (!f[3].matches("\\d{14}")) {
				throw new IOException(where + ": report time must be yyyyMMddHHmmss, not " + f[3]);
			}
			mReportTime = f[3];
			mLat = degrees(f[4], 90, where);
			mLon = degrees(f[5], 180, where);
		}

		private static String degrees(String text, double limit, String where) throws IOException {
			try {
				double value = Double.parseDouble(text);
				if (Math.abs(value) <= limit && text.matches("[-+]?\\d{1,3}(\\.\\d{1,10})?")) {
					return text;
				}
			} catch (NumberFormatException e) {
				// reported below
			}
			throw new IOException(where + ": bad coordinate " + text);
		}
	}

	public static void main(String[] args) throws Exception {
		String keystore = System.getProperty("member.server.keystore", DEFAULT_KEYSTORE);
		int port = Integer.parseInt(System.getProperty("member.server.port", String.valueOf(DEFAULT_PORT)));
		Path members = Paths.get(System.getProperty("member.server.members", DEFAULT_MEMBERS_FILE.toString()));
		MemberServer server = start(keystore, "changeit".toCharArray(), port, members);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Member server stand-in listening on https://127.0.0.1:" + server.getPort()
				+ " (members from " + members.toAbsolutePath() + ")");
		Thread.currentThread().join();
	}
}
