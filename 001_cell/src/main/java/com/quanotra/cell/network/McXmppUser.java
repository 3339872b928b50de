/*
 * Holds an XMPP address split into name, server and resource. setId parses "name@server/resource",
 * and getJid joins the parts again, leaving out a null or empty server or resource.
 */
package com.quanotra.cell.network;

public class McXmppUser {

    private String mName;
    private String mServer;
    private String mResource;

    public McXmppUser() {
        super();
    }

    public McXmppUser(String name, String server, String resource) {
        super();
        mName = name;
        mServer = server;
        mResource = resource;
    }

    public McXmppUser(String jid) {
        super();
        setId(jid);
    }

    public String getJid () {
        String jid = mName;
        if (mServer != null && !mServer.isEmpty()) {
            jid += "@" + mServer;
        }
        if (mResource != null && !mResource.isEmpty()) {
            jid += "/" + mResource;
        }
        return jid;
    }

    public void setId(String id) {
        int atPos = id.indexOf("@");
        if (atPos <= 0) {
            mName = id;
            return;
        }
        mName = id.substring(0, atPos);
        int slashPos = id.lastIndexOf('/');
        if (slashPos < 0) {
            // has no resource
            mServer = id.substring(atPos + 1);
            return;
        }
        mServer = id.substring(atPos + 1, slashPos);

        if (slashPos >= 0 && slashPos < id.length()) {
            mResource = id.substring(slashPos + 1);
        }
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setServer(String server) {
        mServer = server;
    }

    public String getServer () {
        return mServer;
    }

    public void setResource (String resource) {
        mResource = resource;
    }

    public String getResource () {
        return mResource;
    }
}
