package org.net.http;

/** Replacement for the HTTP client library's response (see HttpRequest): the decoded body. */
public final class HttpResponse {
	private final byte[] body;

	HttpResponse(byte[] body) {
		this.body = body;
	}

	public byte[] bodyAsBytes() {
		return body;
	}
}
