/*
 * Wraps a Smack XMPP connection to exchange chat messages as plain strings. init() must run first:
 * it builds the connection from host, port and service name and registers this object for
 * chat-type packets, then connect() and login() follow. Login replaces the service name with the
 * server's and records the resource of the logged-in JID. sendMessage uses both to complete
 * recipients given without a server. Incoming chat messages with a non-empty body go to the
 * MiMessageListener as body text, and the connection callbacks do nothing.
 */
package com.quanotra.cell.network;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class McXmppClient implements ConnectionListener, PacketListener {
    private static final String TAG = McXmppClient.class.getSimpleName();
    /**
     * The standard XMPP client port.
     */
    private static final int DEFAULT_PORT = 5222;
    private XMPPConnection mConnection;
    private String mHost;
    private int mPort;
    /**
     * Holds the service name given to the constructor until login replaces it with the one the
     * server reports.
     */
    private String mServer = "";
    private String mResource = "";
    private Context mContext;
    private MiMessageListener mMessageListener;

    public McXmppClient (Context context, String host) {
        this(context, host, DEFAULT_PORT, "");
    }

    public McXmppClient (Context context, String host, int port, String service) {
        mContext = context;
        mHost = host;
        mPort = port;
        mServer = service;
    }

    public void init () {
        // Sets up Smack on Android with the context before any connection object is built.
        SmackAndroid.init(mContext);
        AndroidConnectionConfiguration config = new AndroidConnectionConfiguration(mHost, mPort, mServer);
        mConnection = new XMPPConnection(config);
        mConnection.addPacketListener(this, new MessageTypeFilter(Message.Type.chat));
    }

    /**
     * Returns false on an XMPPException; it relies on init() having created mConnection.
     */
    public boolean connect () {
        try {
            mConnection.connect();
            // Smack 3.2 takes connection listeners only once connected.
            mConnection.addConnectionListener(this);
        } catch (XMPPException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void disconnect () {
        mConnection.disconnect();
    }

    public boolean login (String userName, String password) {
        return login(userName, password, userName);
    }

    /**
     * Returns true at once when already authenticated, so a repeated call makes no second login.
     * After an exception, the result is whatever authentication state remains.
     */
    public boolean login (String userName, String password, String chatName) {
        if (!mConnection.isConnected()) {
            return false;
        }
        if (mConnection.isAuthenticated()) {
            return true;
        }

        if (chatName == null || chatName.isEmpty()) {
            chatName = userName;
        }
        try {
            mConnection.login(userName, password);
            if (!mConnection.isAuthenticated()) {
                return false;
            }
            mServer = mConnection.getServiceName();
            mResource = new McXmppUser(getUser()).getResource();
        } catch (XMPPException e) {
            e.printStackTrace();
            return mConnection.isAuthenticated();
        }
        return true;
    }

    public String getUser () {
        return mConnection.getUser();
    }

    /**
     * A null or empty JSON object sends nothing; any other object is sent as its string form.
     */
    public void sendMessage (String to, JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return;
        }
        sendMessage(to, jsonObject.toString());
    }

    public void sendMessage(String to, String message) {
        McXmppUser user = new McXmppUser(to);
        if (user.getServer() == null || user.getServer().isEmpty()) {
            user.setServer(mServer);
            user.setResource(mResource);
        }
        Message msg = new Message(user.getJid(), Message.Type.chat);
        msg.setBody(message);
        mConnection.sendPacket(msg);
        Log.e(TAG, "Sent to " + user.getJid() + ": " + message);
    }

    public void setMessageListener (MiMessageListener listener) {
        mMessageListener = listener;
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void processPacket(Packet packet) {
        // Only chat-type messages reach here, because of the filter registered in init().
        Message message = (Message)packet;
        String body = message.getBody();
        if (body == null || body.isEmpty()) {
            return;
        }
        if (mMessageListener != null) {
            mMessageListener.processMessage(message.getBody());
        }
    }
}
