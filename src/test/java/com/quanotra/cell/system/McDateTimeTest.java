package com.quanotra.cell.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class McDateTimeTest {

    /** A one-shot NTP server on 127.0.0.1 that answers with the given time. */
    static DatagramSocket answerOnce(final long time) throws Exception {
        // Bound to a free loopback port. It answers exactly one request and then the thread ends.
        final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                NtpV3Impl request = new NtpV3Impl();
                DatagramPacket in = request.getDatagramPacket();
                socket.receive(in);
                NtpV3Impl answer = new NtpV3Impl();
                answer.setMode(NtpV3Packet.MODE_SERVER);
                answer.setVersion(NtpV3Packet.VERSION_3);
                answer.setStratum(1);
                // Echoes the request's transmit time as the originate time, as an NTP server reply
                // does.
                answer.setOriginateTimeStamp(request.getTransmitTimeStamp());
                // Receive and transmit both carry the fixed time, so the client reads that exact
                // value back.
                answer.setReceiveTimeStamp(TimeStamp.getNtpTime(time));
                answer.setTransmitTime(TimeStamp.getNtpTime(time));
                DatagramPacket out = answer.getDatagramPacket();
                // Replies to whatever address the request came from.
                out.setSocketAddress(in.getSocketAddress());
                socket.send(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return socket;
    }

    @Test
    public void networkTimeComesFromTheTimeServerSetting() throws Exception {
        McDateTime dateTime = new McDateTime(RuntimeEnvironment.getApplication());
        // Gives null while no time server has been set.
        assertNull(dateTime.getNetworkTime());

        long sent = 1700000000000L;
        // Closing the socket at the end also releases the thread if no request ever came.
        try (DatagramSocket server = answerOnce(sent)) {
            // The time server is given as "host:port" through MustClient, and McDateTime reads
            // that setting.
            new MustClient(RuntimeEnvironment.getApplication())
                    .exec("system", "date_time", new JSONObject().put("time_server", "127.0.0.1:" + server.getLocalPort()));
            TimeInfo info = dateTime.getNetworkTime();
            assertEquals(sent, info.getMessage().getTransmitTimeStamp().getTime());
        }
    }
}
