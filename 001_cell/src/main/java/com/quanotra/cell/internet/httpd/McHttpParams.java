/*
 * String-to-string map passed to request listeners as their params argument.
 */
package com.quanotra.cell.internet.httpd;

import java.util.HashMap;

public class McHttpParams extends HashMap<String, String> {

    private static final long serialVersionUID = 1499731424564294837L;

    public McHttpParams() {
    }

}
