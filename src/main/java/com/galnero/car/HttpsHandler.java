/*
 * Callbacks HttpThread uses to parse a response and report its status.
 */
package com.galnero.car;

import java.io.InputStream;

public interface HttpsHandler {
	void sendRequest(String url, String params);
	int parseResponse(InputStream is);
	void handleStatus(int status);
}
