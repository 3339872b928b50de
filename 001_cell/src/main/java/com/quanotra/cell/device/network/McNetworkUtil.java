/*
 * Converts between host names or address text and IPv4 addresses packed into an int.
 */
package com.quanotra.cell.device.network;

import com.quanotra.cell.util.McConvert;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class McNetworkUtil
{
    public static int toInt(String hostname) {

        try {
            InetAddress inetAddress = InetAddress.getByName(hostname);

            ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE);
            buffer.put(inetAddress.getAddress());
            buffer.position(0);

            return buffer.getInt();
        } catch (UnknownHostException e) {
            e.printStackTrace();

            return -1;
        }
    }

    public static InetAddress toAddress(int ipaddress) {

        // McConvert supplies four bytes; getByAddress rejects only arrays of illegal length, which
        // returns null here.
        byte[] buf = McConvert.toByteArray(4, false, ipaddress);

        try {
            return InetAddress.getByAddress(buf);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return null;
    }
}
