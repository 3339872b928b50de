package com.quanotra.cell.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class McOtaImageTest {
	private static final Uri HOST = Uri.parse("http://127.0.0.1:8080/ota/");

	@Before
	public void runningBuild() {
		ShadowSystemProperties.override(McOtaImage.PROP_PRODUCT_ID, "cell");
		ShadowSystemProperties.override(McOtaImage.PROP_SKU_ID, "eu");
		ShadowSystemProperties.override(McOtaImage.PROP_BUILD_DATE, "1700000000");
	}

	private static McOtaImage image(String product, String sku, long buildDate) throws Exception {
		JSONObject json = new JSONObject()
				.put(McOtaImage.KEY_FILE_INFO, new JSONObject().put("fileName", "ota.zip").put("fileUrl", "/ota/ota.zip"))
				.put(McOtaImage.KEY_OTA_INFO, new JSONObject().put("productId", product).put("skuId", sku).put("buildDate", buildDate))
				.put(McOtaImage.KEY_OPTION, new JSONObject());
		return new McOtaImage(HOST, json);
	}

	@Test
	public void tellsNewerFromOlderBuild() throws Exception {
		McOtaImage newer = image("cell", "eu", 1700000500L);
		assertTrue(newer.isNew());
		assertTrue(newer.getUrl().toString().equals("http://127.0.0.1:8080/ota/ota.zip"));
		assertFalse(image("cell", "eu", 1600000000L).isNew());
	}

	@Test
	public void anotherProductOrSkuOrTheSameBuildIsNotNew() throws Exception {
		assertFalse(image("other", "eu", 1700000500L).isNew());
		assertFalse(image("cell", "us", 1700000500L).isNew());
		assertFalse(image("cell", "eu", 1700000000L).isNew());
	}

	@Test
	public void imageWithoutAFileIsDescribed() throws Exception {
		// an image made from the server's JSON, not from a file, is described with its product
		assertTrue(image("cell", "eu", 1700000500L).toString().contains("\"productId\":\"cell\""));
	}
}
