/*
 * Performs one HTTPS call for a CloudRequest. It reads the method, URL, query string, headers and
 * body from the request and sends them over an HttpsURLConnection. It returns the whole response
 * body, the status code and the X-PT-REQUEST-ID header in a three-slot array. Failures become a
 * CloudRequestException whose message carries the server's error body and status code whenever a
 * connection was opened. Request and response details are printed to standard output along the
 * way.
 */
package com.ralralio.requests;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HTTP {
	public static int timeout = 0;

	public static Object[] makeRequest(CloudRequest request) throws Exception, CloudRequestException {
		// Slot 0 holds the body as a String and slot 1 the status code as an Integer. Slot 2 holds
		// the request-id header, which is null when the server omits it.
		Object[] result = new Object[3];
		HttpsURLConnection conn = null;
		try {

			String method = request.getStringRequestMethod();
			String urlStr = request.getURL();
			String urlParams = request.getURLParams();
			String contentType = request.getStringContentType();
			String encodedHeader = request.getBasicEncodedHeader();
			String payloadParams = request.getPayloadParams();
			String clientName = request.getClientName();
			// All of these getters run before the connection opens. If one of them throws (for
			// example a null device), the catch block sees conn as null and reports the
			// exception's own text.
			String deviceId = request.getDevice().getDeviceId();
			String userAgent = request.getUserAgent();
			byte[] multiPart = request.getMultiPartBody();

			System.out.println("method= " + method);

			// For example, a URL ending in /media/42 with params limit=20 becomes
			// /media/42?limit=20. A null or empty parameter string adds no "?".
			if (urlParams != null && urlParams.length() > 0) {
				urlStr += "?" + urlParams;
			}
			URL url = new URL(urlStr);
			// The cast needs an https URL. An http URL produces a connection that is not an
			// HttpsURLConnection, and the resulting ClassCastException is reported with conn still
			// null.
			conn = (HttpsURLConnection) url.openConnection();
			// Redirects are not followed, so a 3xx reply is read and returned like any other
			// non-error status.
			conn.setInstanceFollowRedirects(false);

			conn.setRequestMethod(method);

			// Set the headers
			if (encodedHeader != null) {
				conn.setRequestProperty("Authorization", encodedHeader);
			}

			if (clientName != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}

			if (deviceId != null) {
				conn.setRequestProperty("PT-DEVICE-ID", deviceId);
				System.out.println("PT-DEVICE-ID =  " + deviceId);
			}
			if (multiPart != null) {
				// A multipart body needs its boundary in the content type so the receiver can
				// split the parts. The header becomes "<content type>; boundary=<boundary
				// string>".
				contentType += "; boundary=" + request.getBoundaryString();
				System.out.println("Multi part bytes length = \n"
						+ multiPart.length);
				System.out.println("Multi part  = \n" + new String(multiPart));
			}
			System.out.println("Content type = " + contentType);
			conn.setRequestProperty("Content-Type", contentType);

			// Only POST and PUT write a body. When a multipart body exists, it is sent instead of
			// payloadParams.
			if ((method.equalsIgnoreCase("POST"))
					|| (method.equalsIgnoreCase("PUT"))) {
				conn.setDoOutput(true);
				conn.setDoInput(true);
				if (payloadParams != null
						&& !payloadParams.trim().equalsIgnoreCase("")) {
					// Content-Length counts UTF-8 bytes, not characters. For example, a payload of
					// "é" gives 2.
					conn.setRequestProperty("Content-Length",
							String.valueOf(payloadParams.getBytes("UTF-8").length));
					System.out.println("payloadParams =  " + payloadParams);
				}
				DataOutputStream wr = new DataOutputStream(
						conn.getOutputStream());
				if (multiPart != null) {
					wr.write(multiPart);
				} else {
					// Without a multipart body, payloadParams must be non-null here, or the call
					// throws and is reported through the catch block.
					wr.write(payloadParams.getBytes("UTF-8"));
				}
				wr.flush();
				wr.close();
			}

			// For a status of 400 or above, getInputStream throws, and control passes to the catch
			// block, which reads the error stream instead.
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line;
			StringBuffer sb = new StringBuffer();
			// readLine strips line breaks, so a multi-line body is joined into one line. JSON text
			// between tokens is unaffected.
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			rd.close();

			result[0] = sb.toString();
			System.out.println("Result =  " + result[0]);

			result[1] = conn.getResponseCode();
			result[2] = conn.getHeaderField("X-PT-REQUEST-ID");

		} catch (Exception e) {
			e.printStackTrace();
			// The error body and the status are folded into the exception message, e.g.
			// "{...}Code: 404". A failure before the connection opens keeps its own message.
			if (conn == null)
				throw new CloudRequestException(e.toString());
			// When the server sends no error body, getErrorStream returns null and the message
			// holds only the code, such as "Code: 500". If no response was received at all,
			// getResponseCode throws its IOException out of the method instead.
			String errorJSON = convertStreamToString(conn.getErrorStream());
			int code = conn.getResponseCode();
			throw new CloudRequestException(errorJSON + "Code: " + code);
		}
		return result;
	}

	/**
	 * Reads a whole stream as UTF-8 text in chunks of up to 1024 characters and returns it as one
	 * string. A null stream gives an empty string.
	 */
	private static String convertStreamToString(InputStream is)
			throws IOException {
		String s = "";
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed in finally so that it is released even when decoding or
				// reading fails partway.
				is.close();
			}
			s = writer.toString();
		}
		return s;
	}
}
