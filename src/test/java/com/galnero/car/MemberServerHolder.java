package com.galnero.car;

import memberserver.MemberServer;

/**
 * Starts the member server stand-in once for the test JVM, on 127.0.0.1:443, where the hosts file
 * that the build hands the JVM sends the app's server name.
 */
class MemberServerHolder {
	private static MemberServer sServer;

	static synchronized void start() throws Exception {
		if (sServer == null) {
			sServer = MemberServer.start(System.getProperty("member.server.keystore"), "changeit".toCharArray(), 443);
		}
	}

	static synchronized void stop() {
		if (sServer != null) {
			sServer.stop();
			sServer = null;
		}
	}
}
