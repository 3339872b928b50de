package com.quanotra.cell.device;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;

import com.quanotra.cell.device.printer.pci.McCanvas;
import com.quanotra.cell.device.printer.pci.McPci;
import com.quanotra.cell.device.printer.pci.McPrintDocument;
import com.quanotra.cell.device.printer.pci.PciTyssoPRP300;
import com.quanotra.cell.device.printer.pci.PlEscP2;
import com.quanotra.cell.device.sam.McSam;
import com.quanotra.cell.device.sam.McSamCardReader;
import com.quanotra.cell.device.sam.SamPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrinterSamTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void documentPrintedOverTcpReachesThePrinterAsEscPBytes() throws Exception {
        // Port 0 picks a free port; the backlog is 1 and the socket listens on loopback only.
        try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            PciTyssoPRP300 printer = new PciTyssoPRP300(app);
            CountDownLatch connected = new CountDownLatch(1);
            // The status may arrive on another thread, so a latch lets the test wait for the
            // connection.
            printer.setListener(status -> { if (status == McPci.STATUS_CONNECTED) connected.countDown(); });
            assertTrue(printer.open("127.0.0.1", receiver.getLocalPort()));
            Socket peer = receiver.accept();
            // The read timeout makes a hung print fail the test after 20 s instead of blocking it.
            peer.setSoTimeout(20000);
            assertTrue(connected.await(20, TimeUnit.SECONDS));

            McPrintDocument document = new McPrintDocument(48, 24);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            document.addPage().drawText("cell", 0, 16, paint);
            // The picture goes through a PNG file because loadBitmap takes a path.
            android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(24, 12, android.graphics.Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLACK);
            File png = File.createTempFile("picture", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            document.addPage().loadBitmap(png.getPath());

            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            // Expected bytes come from the same pages through PlEscP2.getBitmapData, so the test
            // checks delivery, not the encoding itself.
            for (McCanvas page : document)
                expected.write(PlEscP2.getBitmapData(page.toBitmap()));
            printer.print(document);
            // Closing comes before reading because readAllBytes waits for end of stream, which
            // arrives only when the printer closes its socket.
            printer.close();
            assertArrayEquals(expected.toByteArray(), peer.getInputStream().readAllBytes());
            // This keeps the test from passing when both sides are empty.
            assertTrue(expected.size() > 0);
        }
    }

    @Test
    public void cardIsPoweredAndAnswersTwoApdus() {
        McSam sam = new McSam(app);
        assertEquals(McSam.SAM_STATE_OK, sam.open());
        // The char arrays carry byte values from 0 to 255.
        char[] answer = new char[16];
        int[] size = new int[1];
        assertEquals(McSam.SAM_STATE_OK, sam.powerUpCard(1, 5));
        // The card answers the three command bytes reversed, followed by the status 90 00.
        assertEquals(McSam.SAM_STATE_OK, sam.exchangeData(1, new char[] {0x00, 0xA4, 0x04}, 3, answer, size, 0));
        assertEquals(5, size[0]);
        assertArrayEquals(new char[] {0x04, 0xA4, 0x00, 0x90, 0x00}, java.util.Arrays.copyOf(answer, 5));

        McSamCardReader reader = new McSamCardReader(app);
        reader.open();
        reader.powerUp();
        assertArrayEquals(new byte[] {0x3B, 0x02, 0x14, 0x50}, reader.getCardResponse(1));
        reader.sendCardCommand(new byte[] {(byte) 0x80, 0x10});
        assertArrayEquals(new byte[] {0x10, (byte) 0x80, (byte) 0x90, 0x00}, reader.getCardResponse(1));
        assertEquals(2, reader.getSlotCounts());
        reader.close();
    }

    @Test
    public void ifsRequestFrameCarriesItsOwnCommand() {
        // The frame built for size 0x20 must carry CMD_IFS_REQUEST at index 3, with the size right
        // after it.
        assertArrayEquals(new byte[] {0x60, 0x00, 0x05, SamPacket.CMD_IFS_REQUEST, 0x20, 0x49}, SamPacket.getIfsRequest((byte) 0x20));
    }
}
