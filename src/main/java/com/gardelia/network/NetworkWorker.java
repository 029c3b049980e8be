/*
 * Opens a new HttpURLConnection for each call, with the same 15-second connect and read limits,
 * and reads the whole answer into a UTF-8 string. GET and DELETE pass any IOException to the
 * caller. POST catches it and reports both failures and non-2xx codes as null. readBody
 * disconnects in a finally block, whether reading succeeds or throws.
 */
package com.gardelia.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls that return the answer's body as text.
 */
public class NetworkWorker {

	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Returns the body, the error body too for a non-2xx answer.
	 */
	public static String executeGet(String url) throws IOException {
		return readBody(open(url, "GET"));
	}

	public static String executeDelete(String url) throws IOException {
		return readBody(open(url, "DELETE"));
	}

	/**
	 * Posts a url-encoded form. Returns null when the connection fails or the answer is not 2xx.
	 */
	public static String executePost(String url, String form) {
		try {
			HttpURLConnection connection = open(url, "POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// Integer division maps 200 through 299 to 2, so 201 passes while 302 or 404 return
			// null.
			if (connection.getResponseCode() / 100 != 2) {
				connection.disconnect();
				return null;
			}
			return readBody(connection);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		return connection;
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		try {
			// Codes of 400 and up send their body through the error stream, where getInputStream
			// would throw instead. getErrorStream may return null, and then the result is an empty
			// string.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				// Reads 4096-byte chunks until read returns -1, copying only the n bytes filled
				// each time.
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
