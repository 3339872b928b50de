package com.quanotra.cell.internet.httpd;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * One client connection of McHttpServer: each execute() reads one request, hands it to the
 * listener and writes the listener's response back.
 */
public class McHttpSession {

	private static final int MAX_HEADER_SIZE = 8192;

	private final InputStream mInputStream;
	private final OutputStream mOutputStream;
	private final McHttpFileManager mFileManager = new McHttpFileManager();
	private MiHttpRequestListener mListener;

	public McHttpSession(InputStream inputStream, OutputStream outputStream, InetAddress remoteAddress) {
		mInputStream = inputStream;
		mOutputStream = outputStream;
	}

	public void setListener(MiHttpRequestListener listener) {
		mListener = listener;
	}

	/**
	 * Serves one request. A malformed request is answered with the status of its McHttpException
	 * and the connection is closed; the end of the stream throws a SocketException.
	 */
	public void execute() throws IOException {
		boolean keepAlive = false;
		McHttpServer.Method method = null;
		try {
			String head = readHead();
			if (head == null) {
				throw new SocketException("Connection closed by the client");
			}
			String[] lines = head.split("\r\n");
			String[] requestLine = lines[0].split(" ");
			if (requestLine.length != 3 || !requestLine[2].startsWith("HTTP/")) {
				throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: " + lines[0]);
			}
			try {
				method = McHttpServer.Method.lookup(requestLine[0]);
			} catch (IllegalArgumentException e) {
				throw new McHttpException(McHttpResponse.Status.METHOD_NOT_ALLOWED, "METHOD NOT ALLOWED: " + requestLine[0], e);
			}

			McHttpHeader header = new McHttpHeader();
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon <= 0) {
					throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: header " + lines[i]);
				}
				header.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.US), lines[i].substring(colon + 1).trim());
			}
			keepAlive = requestLine[2].equals("HTTP/1.1") && !"close".equalsIgnoreCase(header.get("connection"));

			Uri uri = Uri.parse(requestLine[1]);
			McHttpParams params = new McHttpParams();
			String query = uri.getEncodedQuery();
			if (query != null) {
				decodeParams(query, params);
			}

			McHttpFiles files = new McHttpFiles();
			byte[] body = readBody(header);
			if (body.length > 0) {
				String contentType = header.get("content-type");
				if (contentType != null && contentType.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
					decodeMultipart(contentType, body, params, files);
				} else if (contentType != null && contentType.toLowerCase(Locale.US).startsWith("application/x-www-form-urlencoded")) {
					decodeParams(new String(body, StandardCharsets.UTF_8), params);
				} else {
					files.put("content", saveTempFile(body, 0, body.length));
				}
			}

			McHttpResponse response = mListener == null ? null : mListener.onRequest(method, uri, header, params, files);
			if (response == null) {
				throw new McHttpException(McHttpResponse.Status.INTERNAL_ERROR, "SERVER INTERNAL ERROR: no response");
			}
			response.send(mOutputStream, method != McHttpServer.Method.HEAD);
		} catch (McHttpException e) {
			keepAlive = false;
			new McHttpResponse(e.getStatus(), McHttpResponse.MIME_PLAINTEXT, e.getMessage())
					.send(mOutputStream, method != McHttpServer.Method.HEAD);
		} finally {
			mFileManager.clear();
		}
		if (!keepAlive) {
			// Closing the socket's stream closes the socket, which ends the server's loop.
			McHttpUtil.safeClose(mOutputStream);
		}
	}

	/**
	 * Reads the request line and headers up to the empty line; null at the end of the stream.
	 */
	private String readHead() throws IOException, McHttpException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		int b;
		while (matched < 4) {
			b = mInputStream.read();
			if (b == -1) {
				if (head.size() == 0) {
					return null;
				}
				throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: incomplete header");
			}
			head.write(b);
			if (head.size() > MAX_HEADER_SIZE) {
				throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: header too large");
			}
			matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
		}
		String text = head.toString("ISO-8859-1");
		return text.substring(0, text.length() - 4);
	}

	private byte[] readBody(McHttpHeader header) throws IOException, McHttpException {
		String length = header.get("content-length");
		if (length == null) {
			return new byte[0];
		}
		int size;
		try {
			size = Integer.parseInt(length);
		} catch (NumberFormatException e) {
			throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: Content-Length " + length, e);
		}
		if (size < 0) {
			throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: Content-Length " + length);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[Math.min(size, MAX_HEADER_SIZE)];
		int offset = 0;
		while (offset < size) {
			int read = mInputStream.read(buffer, 0, Math.min(buffer.length, size - offset));
			if (read == -1) {
				throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: body shorter than Content-Length");
			}
			body.write(buffer, 0, read);
			offset += read;
		}
		return body.toByteArray();
	}

	private static void decodeParams(String query, McHttpParams params) throws McHttpException {
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static String decode(String text) throws McHttpException {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: encoding of " + text, e);
		}
	}

	/**
	 * Each part with a filename goes to a temp file (files: field name to temp path, params: field
	 * name to the file's name); the other parts become params.
	 */
	private void decodeMultipart(String contentType, byte[] body, McHttpParams params, McHttpFiles files)
			throws IOException, McHttpException {
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: multipart without boundary");
		}
		String boundaryText = contentType.substring(at + "boundary=".length()).split(";")[0].trim();
		if (boundaryText.startsWith("\"") && boundaryText.endsWith("\"") && boundaryText.length() > 1) {
			boundaryText = boundaryText.substring(1, boundaryText.length() - 1);
		}
		byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delimiter = ("\r\n--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

		int pos = indexOf(body, boundary, 0);
		if (pos < 0) {
			throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: multipart boundary not found");
		}
		pos += boundary.length;
		while (pos + 2 <= body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
			int headStart = pos + 2;
			int dataStart = indexOf(body, headEnd, headStart);
			if (dataStart < 0) {
				throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: multipart part header");
			}
			String partHead = new String(body, headStart, dataStart - headStart, StandardCharsets.UTF_8);
			dataStart += headEnd.length;
			int dataEnd = indexOf(body, delimiter, dataStart);
			if (dataEnd < 0) {
				throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: multipart part not closed");
			}
			String name = null;
			String filename = null;
			for (String line : partHead.split("\r\n")) {
				if (line.toLowerCase(Locale.US).startsWith("content-disposition:")) {
					name = attribute(line, "name");
					filename = attribute(line, "filename");
				}
			}
			if (name == null) {
				throw new McHttpException(McHttpResponse.Status.BAD_REQUEST, "BAD REQUEST: multipart part without name");
			}
			if (filename != null) {
				files.put(name, saveTempFile(body, dataStart, dataEnd - dataStart));
				params.put(name, filename);
			} else {
				params.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
			}
			pos = dataEnd + delimiter.length;
		}
	}

	private static String attribute(String line, String key) {
		for (String item : line.split(";")) {
			item = item.trim();
			if (item.startsWith(key + "=")) {
				String value = item.substring(key.length() + 1);
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private String saveTempFile(byte[] data, int offset, int length) throws IOException {
		try {
			McHttpFileManager.HttpFile tempFile = mFileManager.createFile();
			OutputStream os = tempFile.open();
			os.write(data, offset, length);
			os.flush();
			return tempFile.getName();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
