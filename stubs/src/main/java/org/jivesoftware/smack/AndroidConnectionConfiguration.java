// Stand-in for the Android port's (aSmack) org.jivesoftware.smack.AndroidConnectionConfiguration, over Smack 3.2.1.
package org.jivesoftware.smack;

/**
 * A connection configuration for a given host and port; an empty service name means the host's
 * own name, which is also the XMPP domain the stream is opened to.
 */
public class AndroidConnectionConfiguration extends ConnectionConfiguration {

    public AndroidConnectionConfiguration(String host, int port, String serviceName) {
        super(host, port, serviceName == null || serviceName.isEmpty() ? host : serviceName);
    }
}
