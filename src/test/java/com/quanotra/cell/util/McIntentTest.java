package com.quanotra.cell.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quanotra.cell.device.bcr.utility.BARCODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class McIntentTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void intentWithExtrasGoesToMustUriAndBack() {
		McIntent intent = new McIntent(context, "must://intent?do=broadcast&action=com.example.SCAN"
				+ "&categories=c.one|c.two&flags=FLAG_ACTIVITY_NEW_TASK|flag_activity_clear_top"
				+ "&package=com.example&class=com.example.Receiver&data=scan:${bcr.data}"
				+ "&extras={\"code\":\"${bcr.data}\",\"len\":\"${bcr.length}\",\"type\":\"${bcr.type}\"}");
		String uri = intent.toMustUriString();
		McIntent back = new McIntent(context, uri);
		assertEquals(uri, back.toMustUriString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		// an unknown flag name sets no flag
		assertEquals(0, new McIntent(context, "must://intent?flags=FLAG_NO_SUCH").getFlags());

		back.doIntent("A1b2", BARCODE.TYPE.UNKNOWN);
		List<Intent> sent = Shadows.shadowOf(context).getBroadcastIntents();
		Intent got = sent.get(sent.size() - 1);
		assertEquals("com.example.SCAN", got.getAction());
		assertTrue(got.hasCategory("c.one") && got.hasCategory("c.two"));
		assertEquals("com.example.Receiver", got.getComponent().getClassName());
		assertEquals("scan:A1b2", got.getDataString());
		assertEquals("A1b2", got.getStringExtra("code"));
		assertEquals("4", got.getStringExtra("len"));
		assertEquals("UNKNOWN", got.getStringExtra("type"));
	}

	@Test
	public void qrCodeDecodesBackToItsText() throws Exception {
		Bitmap qr = McBarcodeEncoder.getQrCode("cell: QR ü 123", 240);
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals(240, qr.getWidth());
		assertEquals("cell: QR ü 123", new QRCodeReader().decode(image).getText());
	}
}
