package com.quanotra.cell.device.bcr.dci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quanotra.cell.device.PtyPeer;
import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.McBcrSettings;
import com.quanotra.cell.device.bcr.McRemoteBCR;
import com.quanotra.cell.device.bcr.utility.BARCODE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Each serial engine's driver opened on a peer that plays the engine: the version it reads, two
 * barcodes of two types, a setting reaching the engine as the driver's command, and a damaged
 * packet dropped (read NG, nothing delivered).
 */
@RunWith(RobolectricTestRunner.class)
public class SerialEnginesTest {
	private Application mApp;
	private EnginePeer mPeer;
	private McRemoteBCR mService;
	private String mName;
	private McDCI mDci;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// The user turned the reader on: the driver opens without pushing the whole profile.
		McBcrSettings.setPreference(mApp, McBcrSettings.PREFERENCE_POWER, true);
	}

	@After
	public void tearDown() throws IOException {
		if (mDci != null) {
			mDci.close();
		}
		if (mPeer != null) {
			mPeer.close();
		}
	}

	private List<McBarcodeValue> scanned() {
		List<McBarcodeValue> values = new ArrayList<McBarcodeValue>();
		for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
			if (McBcrMessage.BCR_INTENT.equals(intent.getAction())
					&& intent.getIntExtra(McBcrMessage.Key_Status, -1) == McBcrMessage.Status_Scanned) {
				values.add(McBarcodeValue.toBarcodeValue(intent));
			}
		}
		return values;
	}

	/** Presses the trigger with the engine holding bytes to send, and waits for the scan to end. */
	private void scan(byte[] read) throws InterruptedException {
		mPeer.onTrigger(read);
		mService.command(mName, "must://bcr?scan=true");
		EnginePeer.until(() -> !mDci.isScanning() && mDci.mReadThread.backgroundThread == null, 20000);
	}

	private void assertScans(byte[] first, BARCODE.TYPE firstType, String firstText, byte[] second,
			BARCODE.TYPE secondType, String secondText, byte[] damaged) throws InterruptedException {
		scan(first);
		scan(second);
		scan(damaged);
		List<McBarcodeValue> values = scanned();
		assertEquals(2, values.size());
		assertEquals(firstType, values.get(0).getType());
		assertTrue(values.get(0).getValue().contains(firstText));
		assertEquals(secondType, values.get(1).getType());
		assertTrue(values.get(1).getValue().contains(secondText));
	}

	private void assertCommand(String uri, String command) throws InterruptedException {
		mPeer.commands.clear();
		mService.set(mName, uri);
		EnginePeer.until(() -> mPeer.commands.contains(command), 20000);
		assertTrue(mPeer.commands.toString(), mPeer.commands.contains(command));
	}

	/** As assertCommand, for a command that the test tells by its parts. */
	private void assertCommandThat(String uri, Predicate<String> command) throws InterruptedException {
		mPeer.commands.clear();
		mService.set(mName, uri);
		EnginePeer.until(() -> mPeer.commands.stream().anyMatch(command), 20000);
		assertTrue(mPeer.commands.toString(), mPeer.commands.stream().anyMatch(command));
	}

	/**
	 * The reader service starts before the engine answers: its detection (ids 20, 21, 10 and 24,
	 * never a PL4507 or an MDI3100) finds no serial engine. The client then opens the engine by name.
	 */
	private void open(String name, Callable<EnginePeer> peer) throws Exception {
		new File(PtyPeer.DEV, "ttyO3").delete();
		mService = new McRemoteBCR(mApp);
		mPeer = peer.call();
		mName = name;
		mService.open(name);
		assertTrue(mService.isReady(name));
		HashMap<String, MiDCI> map = ReflectionHelpers.getField(mService, "mDciMap");
		mDci = (McDCI) map.get(name);
	}

	private String version() {
		return mService.get(mName, "must://bcr/decoder/version");
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void cr8000() throws Exception {
		open(DciCr8000.NAME, () -> new Cr8000Peer());
		assertEquals("CO0676_0456", version());
		assertEquals("123456", mDci.get("must://bcr/decoder/id"));
		assertTrue(mDci.isFirmwareOK());
		// Code 128 lives in register 109 (0x6d), written as hex text.
		assertCommand("must://bcr/barcode/code_128?enable=false", "P(6d)0");
		// Aztec (register 80, 0x50) turned off stays off when the inverse-colour setting sends it again
		assertCommand("must://bcr/barcode/aztec?enable=false", "P(50)0");
		assertCommand("must://bcr/bcr?inverse_color=false", "P(50)0");
		// a whole frame given as bytes reads its type and message as the serial read does
		CrV1Packet whole = new CrV1Packet(Cr8000Peer.frame(CrPacket.TYPE.MESSAGE, "]Q1PACKET-QR"));
		assertEquals(CrPacket.TYPE.MESSAGE, whole.getType());
		assertEquals("]Q1PACKET-QR", whole.getMessage());
		byte[] damaged = Cr8000Peer.frame(CrPacket.TYPE.MESSAGE, "]Q1LOST");
		damaged[damaged.length - 1] ^= 0x55;
		assertScans(bytes("]C0RAW-128"), BARCODE.TYPE.CODE_128, "RAW-128",
				Cr8000Peer.frame(CrPacket.TYPE.MESSAGE, "]Q1PACKET-QR"), BARCODE.TYPE.QR_CODE, "PACKET-QR",
				damaged);
	}

	@Test
	public void opticon() throws Exception {
		open(DciOpticon.NAME, () -> new OpticonPeer("RBAV0151"));
		assertEquals("RBAV0151", version());
		assertTrue(mPeer.commands.contains("RY$2"));
		assertCommand("must://bcr/barcode/composite?ignore_link_flag=true", "RP");
		assertCommand("must://bcr/barcode/codabar?cx_only=true", "H5");
		// the enable list that starts with B0 (all off) names QR Code again once it is on
		assertCommandThat("must://bcr/barcode/qr_code?enable=true", c -> c.startsWith("B0") && c.contains("[BCD"));
		// A lone byte is no barcode: the driver takes it as a failed read.
		assertScans(bytes("uOPTICON-QR"), BARCODE.TYPE.QR_CODE, "OPTICON-QR",
				bytes("T128-OPT"), BARCODE.TYPE.CODE_128, "128-OPT", bytes("u"));
	}

	@Test
	public void mdi3100() throws Exception {
		open(DciMDI3100.NAME, () -> new OpticonPeer("DEC2Dc0102"));
		assertEquals("DEC2Dc0102", version());
		assertTrue(mDci.checkUARTReady());
		assertCommand("must://bcr/barcode/composite?ignore_link_flag=false", "RQ");
		assertCommand("must://bcr/barcode/uk_plessey?convert_a_to_x=true", "DQ");
		assertScans(bytes("tMATRIX-3100"), BARCODE.TYPE.DATA_MATRIX, "MATRIX-3100",
				bytes("V39-3100"), BARCODE.TYPE.CODE_39, "39-3100", bytes("t"));
	}

	@Test
	public void pl4507() throws Exception {
		open(DciPl4507.NAME, () -> new Pl4507Peer());
		assertEquals("PAAAAS00-005-R00", version());
		assertTrue(mDci.checkUARTReady());
		// Parameter send (C6) of Code 128 (param 08) off, checksum FE28.
		assertCommand("must://bcr/barcode/code_128?enable=false", "07C60400FF0800FE28");
		// ISBT 128 concatenation goes to its own parameter (F1 41), not to EAN-8 extend (27)
		assertCommandThat("must://bcr/barcode/isbt_128?concatenation=Enable", c -> c.contains("FFF14101"));
		// each automatic choice has its own value (2), apart from off (0) and on (1)
		assertCommandThat("must://bcr/barcode/isbt_128?concatenation=Autodiscriminate", c -> c.contains("FFF14102"));
		assertCommandThat("must://bcr/barcode/composite?upc_composite=Autodiscriminate", c -> c.contains("FFF05802"));
		assertCommandThat("must://bcr/barcode/data_matrix?mirror_mode=Auto", c -> c.contains("FFF11902"));
		assertCommandThat("must://bcr/barcode/data_matrix?label_mode=Autodectect", c -> c.contains("FFF14C02"));
		// a received frame, checksum included, is a packet, also past 127 bytes; multi-packet data has its type and text
		String longText = "PL-QR".repeat(30);
		byte[] multi = Pl4507Peer.frame(SsiPacket.OP_DECODE_DATA, (byte) 0, bytes("\u0099\u001c\u0001" + longText));
		SsiPacket packet = new SsiPacket(multi, multi.length);
		assertTrue(packet.isPacket());
		assertEquals(BARCODE.TYPE.QR_CODE, packet.barcodeType());
		assertEquals(longText, packet.decodedData());
		// code type 0x31 is GS1 DataBar Limited
		byte[] limited = Pl4507Peer.frame(SsiPacket.OP_DECODE_DATA, (byte) 0, bytes("\u00310112345678901231"));
		assertEquals(BARCODE.TYPE.GS1_DATABAR_LIMITED, new SsiPacket(limited, limited.length).barcodeType());
		byte[] qr = bytes("\u001cPL-QR");
		byte[] code128 = bytes("\u0003PL-128");
		// A frame cut after its length byte carries no decode data: the driver reads it as NG.
		assertScans(Pl4507Peer.frame(SsiPacket.OP_DECODE_DATA, (byte) 0, qr), BARCODE.TYPE.QR_CODE, "PL-QR",
				Pl4507Peer.frame(SsiPacket.OP_DECODE_DATA, (byte) 0, code128), BARCODE.TYPE.CODE_128, "PL-128",
				new byte[] { 0x0A });
	}

	@Test
	public void cachedVersionWithoutEngineIsNotReady() throws Exception {
		// A version kept from an earlier start no longer stands for an engine that answers.
		McBcrSettings.setPreference(mApp, McBcrSettings.PREFERENCE_DECODER_VERSION, "PAAAAS00-005-R00");
		new File(PtyPeer.DEV, "ttyO3").delete();
		mDci = new DciPl4507(mApp);
		assertFalse(mDci.isReady());
	}

	@Test
	public void unknownEngineNameIsNotReadyAndHasNoSettings() {
		// a name the service never opened: no setting and not ready
		new File(PtyPeer.DEV, "ttyO3").delete();
		mService = new McRemoteBCR(mApp);
		assertNull(mService.get("nosuch", "must://bcr/bcr/prefix"));
		assertFalse(mService.isReady("nosuch"));
	}
}
