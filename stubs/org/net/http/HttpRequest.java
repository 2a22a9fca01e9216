/*
 * Headers gathered first are applied when open makes the connection; open must precede send, which
 * posts any body set by data, throws on status 400 or above, and stores the ungzipped or inflated
 * body.
 */
package org.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Replacement for the HTTP client library, which no registry serves: real HTTP over
 * HttpURLConnection. A request with data is a POST. A failed connection or an error status throws.
 */
public final class HttpRequest {
	private final String url;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private HttpURLConnection connection;
	private String body;
	private HttpResponse response;

	private HttpRequest(String url) {
		this.url = url;
	}

	public static HttpRequest connect(String url) {
		return new HttpRequest(url);
	}

	public HttpRequest header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public HttpRequest userAgent(String value) {
		return header("User-Agent", value);
	}

	public HttpRequest build() {
		return this;
	}

	public HttpRequest open() throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		headers.forEach(connection::setRequestProperty);
		return this;
	}

	public HttpRequest data(String[] parts) {
		body = String.join("", parts);
		return this;
	}

	public HttpRequest send() throws IOException {
		if (body != null) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		if (status >= 400) throw new IOException("HTTP " + status + " from " + url);
		InputStream in = connection.getInputStream();
		String encoding = connection.getContentEncoding();
		if ("gzip".equalsIgnoreCase(encoding)) in = new GZIPInputStream(in);
		else if ("deflate".equalsIgnoreCase(encoding)) in = new InflaterInputStream(in);
		try (InputStream decoded = in) {
			response = new HttpResponse(decoded.readAllBytes());
		}
		return this;
	}

	public HttpResponse response() {
		return response;
	}
}
