package com.quanotra.cell.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quanotra.cell.security.cipher.McRc4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class McCryptoTest {

	private static byte[] roundTrip(String algorithm, int keyLength, byte[] plain) {
		McCrypto enc = new McCrypto(McCrypto.ENCRYPT_MODE, algorithm, keyLength);
		enc.setKey("secret key");
		enc.setFileHeader("report.txt");
		enc.setSource(plain);
		enc.run();
		byte[] container = enc.getBytes();
		// the header's length is written low byte first
		assertArrayEquals(new byte[] {'m', 'c', 3, 1, 10, 0, 0, 0}, Arrays.copyOf(container, 8));

		McCrypto dec = new McCrypto(McCrypto.DECRYPT_MODE, algorithm, keyLength);
		dec.setKey("secret key");
		dec.setSource(container);
		assertEquals("report.txt", new String(dec.getFileHeader()));
		if (enc.getPrivateKey() != null) assertArrayEquals(enc.getPrivateKey(), dec.getPrivateKey());
		return dec.run();
	}

	@Test
	public void ciphersRoundTripThroughTheContainer() {
		byte[] plain = "The quick brown fox jumps over the lazy dog".getBytes();
		assertArrayEquals(plain, roundTrip("AES/CBC/PKCS5Padding", 128, plain));
		assertArrayEquals(plain, roundTrip("DES/CBC/PKCS5Padding", 64, plain));
		// Blowfish works on 8-byte blocks, so its IV is 8 bytes
		assertArrayEquals(plain, roundTrip("Blowfish/CBC/PKCS5Padding", 128, plain));
		// RSA makes a key pair; the private key travels in the container
		assertArrayEquals(plain, roundTrip("RSA/ECB/PKCS1Padding", 1024, plain));
	}

	@Test
	public void rc4MatchesPublishedVectorAndRoundTrips() throws Exception {
		assertEquals("bbf316e8d940af0ad3", hex(new McRc4("Key").encrypt("Plaintext".getBytes())));
		byte[] plain = new byte[3000];
		new Random(1).nextBytes(plain);
		// past the first bytes too, where a swap of a byte with itself used to zero it
		Cipher arcfour = Cipher.getInstance("ARCFOUR");
		arcfour.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("secret key".getBytes(), "ARCFOUR"));
		assertArrayEquals(arcfour.doFinal(plain), new McRc4("secret key").encrypt(plain));
		assertArrayEquals(plain, roundTrip("RC4", 128, plain));
		// one instance decrypts what it encrypted
		McRc4 rc4 = new McRc4("secret key");
		assertArrayEquals(plain, rc4.decrypt(rc4.encrypt(plain)));
	}

	private static String hex(byte[] bytes) {
		return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
	}
}
