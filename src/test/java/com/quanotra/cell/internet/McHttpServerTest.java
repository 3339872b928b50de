package com.quanotra.cell.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanotra.cell.internet.httpd.McHttpResponse;
import com.quanotra.cell.internet.httpd.McHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class McHttpServerTest {
    private McHttpServer mServer;
    private String mBase;

    @Before
    public void setUp() throws Exception {
        mServer = new McHttpServer("127.0.0.1", 0);
        // Echoes what the session parsed: method, path, params, and the uploaded file's bytes.
        mServer.setListener((method, uri, header, params, files) -> {
            StringBuilder sb = new StringBuilder(method + " " + uri.getPath() + " " + new java.util.TreeMap<>(params));
            try {
                if (files.containsKey("doc")) {
                    sb.append(" doc=").append(new String(Files.readAllBytes(Paths.get(files.get("doc"))), StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                return new McHttpResponse(McHttpResponse.Status.INTERNAL_ERROR, McHttpResponse.MIME_PLAINTEXT, e.toString());
            }
            return new McHttpResponse(McHttpResponse.Status.OK, McHttpResponse.MIME_PLAINTEXT, sb.toString());
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getListeningPort();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = is.read(b)) != -1) os.write(b, 0, n);
        return os.toString("UTF-8");
    }

    @Test
    public void getWithQueryAndPostWithFileReachTheListener() throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(mBase + "/items?id=7&name=a%20b").openConnection();
        assertEquals(200, get.getResponseCode());
        assertEquals("GET /items {id=7, name=a b}", read(get.getInputStream()));

        String boundary = "----cellboundary";
        String body = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"doc\"; filename=\"d.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nline1\r\nline2\r\n"
                + "--" + boundary + "--\r\n";
        HttpURLConnection post = (HttpURLConnection) new URL(mBase + "/upload").openConnection();
        post.setDoOutput(true);
        post.setRequestMethod("POST");
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream os = post.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        assertEquals("POST /upload {doc=d.txt, note=hello} doc=line1\r\nline2", read(post.getInputStream()));
    }

    @Test
    public void malformedRequestsGetTheExceptionsStatus() throws Exception {
        assertTrue(rawRequest("NONSENSE\r\n\r\n").startsWith("HTTP/1.1 400 Bad Request"));
        assertTrue(rawRequest("BREW /pot HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 405 Method Not Allowed"));
        assertTrue(rawRequest("POST /x HTTP/1.1\r\nContent-Length: 10\r\n\r\nabc").startsWith("HTTP/1.1 400 Bad Request"));
        // a negative Content-Length is refused
        assertTrue(rawRequest("POST /x HTTP/1.1\r\nContent-Length: -1\r\n\r\n").startsWith("HTTP/1.1 400 Bad Request"));
    }

    private String rawRequest(String request) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", mServer.getListeningPort())) {
            socket.setSoTimeout(20000);
            socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            socket.shutdownOutput();
            return read(socket.getInputStream());
        }
    }
}
