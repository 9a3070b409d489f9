/*
 * Sends one HTTPS POST with a form-encoded body on its own thread and reduces the outcome to a
 * single int status. run() sets up TLS, writes the body and, on HTTP 200, lets the HttpsHandler
 * parse the response stream into a status. Other response codes and network failures map to the
 * negative STATUS_ constants below. After the writer and connection are closed, that status goes
 * to handleStatus on this same worker thread, so handlers must not assume they are on the UI
 * thread.
 */
package com.galnero.car;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpThread extends Thread {
	
	private String requestUrl;
	private String urlParams;
	// 发出请求超时时间
	public static final int HTTP_TIMEOUT = 15 * 1000;

	public static final int BUFFER_SIZE = 1024;

	public static final String REQUEST_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";

	public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HTTP_HEADER_CONTENT_LENGTH = "Content-Length";
	public static final String HTTP_REQUEST_METHOD = "POST";
	
    public static final String SSL_PROTOCOL = "TLS";
    
    public static final int HTTP_CODE_NORMAL = 200;
    /**
     * Non-standard response codes that run() maps to STATUS_SERVER_EXCEP and STATUS_PARAM_EXCEP.
     */
    public static final int HTTP_CODE_SERVER_ERROR = 999;
    public static final int HTTP_CODE_PARAM_ERROR = 600;
    
    public static final String ELEMENT_STATUS = "STATUS";
    public static final String ELEMENT_RCVDATE = "RCVDATE";
    public static final String ELEMENT_LAT = "LAT";
    public static final String ELEMENT_LON = "LON";
    
    /**
     * Local statuses are negative so they cannot collide with the non-negative status values a
     * handler parses from the body, such as the login codes 0 to 3.
     */
    public static final int STATUS_NO_DATA = -1;
    public static final int STATUS_TIMEOUT = -2;
    public static final int STATUS_NET_UNAVAILABLE = -3;
    public static final int STATUS_SERVER_EXCEP = -4;
    public static final int STATUS_PARAM_EXCEP = -5;
    public static final int STATUS_OTHER = -6;
    
    private HttpsHandler httpHandler = null;
    
	public HttpThread(String url, String params, HttpsHandler handler) {
		super();
		requestUrl = url;
		urlParams = params;
		httpHandler = handler;
	}

	@Override
	public void run() {
		HttpsURLConnection conn = null;
		OutputStreamWriter osw = null;
		InputStream is = null;
		int respCode = 0;
		// Stays STATUS_OTHER for any response code not handled below, for example 404, and for TLS
		// setup failures.
		int status = STATUS_OTHER;
		
		try {
			SSLContext sslContext = SSLContext.getInstance(SSL_PROTOCOL);
			/* 使用系统默认的证书校验 */
            sslContext.init(null, null, new SecureRandom());
            if (sslContext != null) {
                // This replaces the process-wide default factory, so it applies to every
                // HttpsURLConnection opened afterwards, not only this one.
                HttpsURLConnection
                        .setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            }
            
			URL url = new URL(requestUrl);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setReadTimeout(HTTP_TIMEOUT);
			conn.setRequestMethod(HTTP_REQUEST_METHOD);
			conn.setRequestProperty(HTTP_HEADER_CONTENT_TYPE,
					REQUEST_CONTENT_TYPE);
			// The body is URL-encoded ASCII, and both getBytes and OutputStreamWriter use the
			// platform default charset, so this byte count matches what is written.
			conn.setRequestProperty(HTTP_HEADER_CONTENT_LENGTH, "" + urlParams.getBytes().length);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			
			conn.connect();
			osw = new OutputStreamWriter(conn.getOutputStream());
			osw.write(urlParams);
			osw.flush();
			
			// respCode stays 0 until this call returns, which the IOException branch relies on.
			respCode = conn.getResponseCode();
			if(respCode == HTTP_CODE_NORMAL) {
				/* 解析返回结果 */
				is = conn.getInputStream();
				status = httpHandler.parseResponse(is);
			} else if (respCode == HTTP_CODE_PARAM_ERROR) {
				status = STATUS_PARAM_EXCEP;
			} else if (respCode == HTTP_CODE_SERVER_ERROR) {
				status = STATUS_SERVER_EXCEP;
			}
		} catch(SocketTimeoutException se) {
			status = STATUS_TIMEOUT;
			se.printStackTrace();
		} catch(UnknownHostException uhe) {
			/* 网络不可用 */
			status = STATUS_NET_UNAVAILABLE;
			uhe.printStackTrace();
		} catch(ConnectException ce) {
			/* 网络不可用 */
			status = STATUS_NET_UNAVAILABLE;
			ce.printStackTrace();
		} catch(IOException ioException) {
			/* 返回错误码 */
			if(respCode == HTTP_CODE_PARAM_ERROR) {
				// Reached only when respCode already holds 600 or 999; an IOException before the
				// code was read leaves respCode at 0 and status at STATUS_OTHER.
				status = STATUS_PARAM_EXCEP;
			} else if (respCode == HTTP_CODE_SERVER_ERROR) {
				status = STATUS_SERVER_EXCEP;
			}
			ioException.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} finally {
			if(osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn != null) {
				conn.disconnect();
			}
		}
		// Called after the writer and connection are released, with whichever status was chosen
		// above.
		httpHandler.handleStatus(status);
	}
	
}
