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
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Runs an HTTPS server bound to the loopback address that answers only the sign-in and position
 * paths; any other path gets a plain-text 404. Each request decodes the URL-encoded form body and
 * rereads the members file, so edits to the file apply without a restart. Sign-in returns one
 * status, checked in this order: unregistered, wrong password, not contracted. The position
 * request takes no password and checks registration, then contract, then whether a report exists.
 * Only a member who passes all three gets the time, latitude and longitude, as XML.
 */
public class MemberServer {
	public static final String LOGIN_PATH = "/carfinder/aCheckMemberInfo.asp";
	public static final String POSITION_PATH = "/carfinder/aGetCarPosition.asp";
	public static final Path MEMBERS_FILE = Paths.get("stubs", "memberserver", "members.txt");

	public static final int STATUS_OK = 0;
	public static final int STATUS_NO_CONTRACT = 1;
	public static final int STATUS_NOT_REGISTERED = 2;
	public static final int STATUS_WRONG_PASSWORD = 3;
	public static final int STATUS_NO_REPORT = 4;

	private HttpsServer mServer;

	public static MemberServer start(String keystorePath, char[] password, int port)
			throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystorePath)) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);

		MemberServer server = new MemberServer();
		server.mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.mServer.createContext("/", server::handle);
		server.mServer.start();
		return server;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (!LOGIN_PATH.equals(path) && !POSITION_PATH.equals(path)) {
				send(exchange, 404, "not found\n");
				return;
			}
			Map<String, String> form = parseForm(readBody(exchange));
			Map<String, Member> members = loadMembers(MEMBERS_FILE);
			if (LOGIN_PATH.equals(path)) {
				send(exchange, 200, result(checkMember(members, form.get("ownersid"), form.get("password"))));
			} else {
				send(exchange, 200, position(members, form.get("ownersid")));
			}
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

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", code == 200 ? "text/xml; charset=UTF-8" : "text/plain");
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
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/**
	 * One member a line: owner id, password, contracted (yes/no), the last report's time
	 * (yyyyMMddHHmmss) with its GCJ-02 latitude and longitude, or "- - -" for no report.
	 */
	static Map<String, Member> loadMembers(Path file) throws IOException {
		Map<String, Member> members = new HashMap<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				String[] f = line.split("\\s+");
				members.put(f[0], new Member(f));
			}
		}
		return members;
	}

	static final class Member {
		final String mPassword;
		final boolean mContracted;
		final String mReportTime;
		final String mLat;
		final String mLon;

		Member(String[] f) {
			mPassword = f[1];
			mContracted = "yes".equals(f[2]);
			boolean reported = !"-".equals(f[3]);
			mReportTime = reported ? f[3] : null;
			mLat = reported ? f[4] : null;
			mLon = reported ? f[5] : null;
		}
	}

	public static void main(String[] args) throws Exception {
		String keystore = System.getProperty("member.server.keystore", "target/member-server.p12");
		int port = Integer.parseInt(System.getProperty("member.server.port", "443"));
		start(keystore, "changeit".toCharArray(), port);
		System.out.println("Member server stand-in listening on https://127.0.0.1:" + port);
	}
}
