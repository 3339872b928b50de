package com.quanotra.cell.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Two clients on a Debian prosody that the test starts on 127.0.0.1 with a config of its own. */
@RunWith(RobolectricTestRunner.class)
public class McXmppClientTest {
    private static final String HOST = "127.0.0.1";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Process mProsody;
    private int mPort;

    @Before
    public void startProsody() throws Exception {
        File dir = tmp.newFolder("prosody");
        // Prosody keeps accounts under the host name with each dot written as %2e. Plain passwords
        // in these files go with internal_plain authentication.
        File accounts = new File(dir, "data/127%2e0%2e0%2e1/accounts");
        assertTrue(accounts.mkdirs());
        write(new File(accounts, "alice.dat"), "return { [\"password\"] = \"secret1\"; };\n");
        write(new File(accounts, "bob.dat"), "return { [\"password\"] = \"secret2\"; };\n");
        // The config's certificates path points here, although no TLS port is opened.
        new File(dir, "certs").mkdir();
        // Port 0 lets the system pick a free port. The socket is closed right away so prosody can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            mPort = s.getLocalPort();
        }
        File config = new File(dir, "prosody.cfg.lua");
        // All TLS and server-to-server ports are left empty, so only one plaintext client port on
        // loopback is open. Plain auth without encryption is allowed to match.
        write(config, "run_as_root = true\n"
                + "pidfile = \"" + dir + "/prosody.pid\"\n"
                + "data_path = \"" + dir + "/data\"\n"
                + "certificates = \"" + dir + "/certs\"\n"
                + "interfaces = { \"" + HOST + "\" }\n"
                + "c2s_ports = { " + mPort + " }\n"
                + "s2s_ports = { }\nc2s_direct_tls_ports = { }\ns2s_direct_tls_ports = { }\nlegacy_ssl_ports = { }\n"
                + "c2s_require_encryption = false\nallow_unencrypted_plain_auth = true\n"
                + "authentication = \"internal_plain\"\n"
                + "modules_enabled = { \"roster\", \"saslauth\", \"disco\" }\n"
                + "log = { info = \"" + dir + "/prosody.log\" }\n"
                + "VirtualHost \"" + HOST + "\"\n");
        // -F keeps prosody in the foreground so destroy() stops it. Its output goes to prosody.out
        // for the failure message below.
        mProsody = new ProcessBuilder("prosody", "--config", config.getPath(), "-F")
                .redirectErrorStream(true).redirectOutput(new File(dir, "prosody.out")).start();
        // Poll for up to 30 s until a connection is accepted, and stop early if the process has
        // already exited.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket s = new Socket(HOST, mPort)) {
                break;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end || !mProsody.isAlive()) {
                    throw new AssertionError("prosody did not start: "
                            + new String(Files.readAllBytes(new File(dir, "prosody.out").toPath())), e);
                }
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stopProsody() throws Exception {
        if (mProsody != null) {
            mProsody.destroy();
            // Bounded wait so a prosody that ignores the signal cannot hang teardown.
            mProsody.waitFor(5, TimeUnit.SECONDS);
        }
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void twoClientsExchangeChatMessages() throws Exception {
        LinkedBlockingQueue<String> toAlice = new LinkedBlockingQueue<>(), toBob = new LinkedBlockingQueue<>();
        McXmppClient alice = new McXmppClient(RuntimeEnvironment.getApplication(), HOST, mPort, "");
        McXmppClient bob = new McXmppClient(RuntimeEnvironment.getApplication(), HOST, mPort, "");
        alice.init();
        bob.init();
        alice.setMessageListener(toAlice::add);
        bob.setMessageListener(toBob::add);
        try {
            assertTrue(alice.connect());
            assertTrue(bob.connect());
            assertTrue(alice.login("alice", "secret1"));
            assertTrue(bob.login("bob", "secret2"));

            // A bare name is completed with the sender's server and resource.
            alice.sendMessage("bob", "hello bob");
            // poll gives null after 20 s, so a lost message fails as a mismatch instead of
            // blocking.
            assertEquals("hello bob", toBob.poll(20, TimeUnit.SECONDS));
            // The full "name@host" form is accepted as well as the bare name.
            bob.sendMessage("alice@" + HOST, "hello alice");
            assertEquals("hello alice", toAlice.poll(20, TimeUnit.SECONDS));
        } finally {
            alice.disconnect();
            bob.disconnect();
        }
    }

    @Test
    public void wrongPasswordDoesNotLogIn() throws Exception {
        McXmppClient eve = new McXmppClient(RuntimeEnvironment.getApplication(), HOST, mPort, "");
        eve.init();
        try {
            assertTrue(eve.connect());
            // A rejected password makes login return false rather than throw.
            assertEquals(false, eve.login("alice", "wrong"));
        } finally {
            eve.disconnect();
        }
    }
}
