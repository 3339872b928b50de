package com.quanotra.cell.internet.httpd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A response to one request: status, mime type, extra headers and a body of known length.
 */
public class McHttpResponse {

	public static final String MIME_PLAINTEXT = "text/plain";
	public static final String MIME_HTML = "text/html";

	public enum Status {
		OK(200, "OK"), CREATED(201, "Created"), NO_CONTENT(204, "No Content"),
		BAD_REQUEST(400, "Bad Request"), FORBIDDEN(403, "Forbidden"), NOT_FOUND(404, "Not Found"),
		METHOD_NOT_ALLOWED(405, "Method Not Allowed"), INTERNAL_ERROR(500, "Internal Server Error");

		private final int mRequestStatus;
		private final String mDescription;

		Status(int requestStatus, String description) {
			mRequestStatus = requestStatus;
			mDescription = description;
		}

		public int getRequestStatus() {
			return mRequestStatus;
		}

		public String getDescription() {
			return mRequestStatus + " " + mDescription;
		}
	}

	private final Status mStatus;
	private final String mMimeType;
	private final InputStream mData;
	private final long mLength;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	public McHttpResponse(String text) {
		this(Status.OK, MIME_HTML, text);
	}

	public McHttpResponse(Status status, String mimeType, String text) {
		this(status, mimeType, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
	}

	public McHttpResponse(Status status, String mimeType, byte[] data) {
		this(status, mimeType, new ByteArrayInputStream(data), data.length);
	}

	public McHttpResponse(Status status, String mimeType, InputStream data, long length) {
		mStatus = status;
		mMimeType = mimeType;
		mData = data;
		mLength = length;
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public Status getStatus() {
		return mStatus;
	}

	public String getMimeType() {
		return mMimeType;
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
		for (Map.Entry<String, String> header : mHeaders.entrySet()) {
			head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
		}
		head.append("Content-Length: ").append(mLength).append("\r\n\r\n");
		outputStream.write(head.toString().getBytes(StandardCharsets.UTF_8));
		if (withBody && mData != null) {
			byte[] buffer = new byte[8192];
			long remains = mLength;
			int read;
			while (remains > 0 && (read = mData.read(buffer, 0, (int) Math.min(buffer.length, remains))) != -1) {
				outputStream.write(buffer, 0, read);
				remains -= read;
			}
		}
		outputStream.flush();
		McHttpUtil.safeClose(mData);
	}
}
