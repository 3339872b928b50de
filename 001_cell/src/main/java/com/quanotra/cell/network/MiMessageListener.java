/*
 * Receives the body text of each incoming chat message.
 */
package com.quanotra.cell.network;

public interface MiMessageListener {
    public void processMessage (String message);
}
