/*
 * Callback, handed to each connection's session, that builds the response for one request.
 */
package com.quanotra.cell.internet.httpd;

import android.net.Uri;

public interface MiHttpRequestListener {

	public McHttpResponse onRequest(McHttpServer.Method method, Uri uri, McHttpHeader header, McHttpParams params,
			McHttpFiles files);
}
