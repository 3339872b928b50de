package com.quanotra.cell.internet.httpd;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A response to one request: status, mime type and a text body.
 */
public class McHttpResponse {

	public static final String MIME_PLAINTEXT = "text/plain";

	public enum Status {
		OK(200, "OK"), BAD_REQUEST(400, "Bad Request"), METHOD_NOT_ALLOWED(405, "Method Not Allowed"),
		INTERNAL_ERROR(500, "Internal Server Error");

		private final int mRequestStatus;
		private final String mDescription;

		Status(int requestStatus, String description) {
			mRequestStatus = requestStatus;
			mDescription = description;
		}

		public String getDescription() {
			// Status-line text, for example "400 Bad Request".
			return mRequestStatus + " " + mDescription;
		}
	}

	private final Status mStatus;
	private final String mMimeType;
	private final byte[] mData;

	public McHttpResponse(Status status, String mimeType, String text) {
		mStatus = status;
		mMimeType = mimeType;
		// Null text sends an empty body with Content-Length 0.
		mData = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Writes the status line, the headers and, unless the request was HEAD, the body.
	 */
	public void send(OutputStream outputStream, boolean withBody) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(mStatus.getDescription()).append("\r\n");
		if (mMimeType != null) {
			head.append("Content-Type: ").append(mMimeType).append("\r\n");
		}
		// The length counts UTF-8 bytes, not chars: "é" counts as 2.
		head.append("Content-Length: ").append(mData.length).append("\r\n\r\n");
		outputStream.write(head.toString().getBytes(StandardCharsets.UTF_8));
		// For HEAD, Content-Length still gives the body's size even though the body is not sent.
		if (withBody) {
			outputStream.write(mData);
		}
		outputStream.flush();
	}
}
