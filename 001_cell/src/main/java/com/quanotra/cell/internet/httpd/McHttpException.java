/*
 * Checked exception that pairs a message, and optionally a cause, with the response status that a
 * catcher reads back through getStatus.
 */
package com.quanotra.cell.internet.httpd;

public class McHttpException extends Exception {

    private static final long serialVersionUID = 4013430598708199484L;
    private final McHttpResponse.Status status;

    public McHttpException(McHttpResponse.Status status, String message) {
        super(message);
        this.status = status;
    }

    public McHttpException(McHttpResponse.Status status, String message, Exception e) {
        super(message, e);
        this.status = status;
    }

    public McHttpResponse.Status getStatus() {
        return this.status;
    }
}
