/*
 * Wraps javax.crypto ciphers and an RC4 class behind one stateful object, and packs the results
 * into a small container format. Callers choose mode, algorithm and key size in the constructor,
 * then call setKey and setSource, then run, and then read the output through getBytes, getRaw,
 * getInputStream or save. In encrypt mode, getBytes writes a plain prefix of marker bytes and an
 * optional file header, followed by a gzip stream holding the private-key and IV lengths and
 * bytes, the ciphertext length and the ciphertext. In decrypt mode, setSource parses that same
 * layout back into the fields before run is called. All steps share the instance fields, so one
 * instance serves one operation at a time.
 */
package com.quanotra.cell.security;

import android.util.Log;

import com.quanotra.cell.security.cipher.McRc4;
import com.quanotra.cell.util.McConvert;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class McCrypto {
	private static final String TAG = McCrypto.class.getSimpleName();

	public static final int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;
	public static final int DECRYPT_MODE = Cipher.DECRYPT_MODE;

	private int mKeyLength;
	private int mCipherMode;
	private String mAlgorithm;
	/**
	 * Set by initCipher when encrypting in a chained mode, or read back from the container when
	 * decrypting; this is the array the container stores.
	 */
	private byte[] mInitVector;
	/**
	 * After RSA encryption this holds the encoded private key of the freshly generated pair, and
	 * when decrypting it holds the value read from the container.
	 */
	private byte[] mPrivateKey;
	private byte[] mKey;
	private byte[] mSource;
	private byte[] mTarget;
	/**
	 * Stored uncompressed ahead of the gzip part, so it can be read without inflating anything.
	 */
	private byte[] mFileHeader;

	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final String PBE_ALGORITHM = "PBEWithSHA256And256BitAES-CBC-BC";

	public McCrypto() {
		this(ENCRYPT_MODE, CIPHER_ALGORITHM, 128);
	}

	public McCrypto(int mode) {
		this(mode, CIPHER_ALGORITHM, 128);
	}

	public McCrypto(int mode, String algorithm) {
		this(mode, algorithm, 128);
	}

	public McCrypto(int mode, String algorithm, int keyLength) {
		mCipherMode = mode;
		mKeyLength = keyLength;
		mAlgorithm = algorithm;
	}

	public void setFileHeader(byte[] data) {
		mFileHeader = data;
	}

	public void setFileHeader(String fileName) {
		setFileHeader(fileName.getBytes());
	}

	public byte[] getFileHeader() {
		return mFileHeader;
	}

	public void setKey(String key) {
		mKey = key.getBytes();
	}

	public void setKey(byte[] key) {
		mKey = key;
	}

	/**
	 * In decrypt mode a byte array is taken as a whole container and parsed; in encrypt mode it is
	 * the plaintext itself.
	 */
	public void setSource(byte[] data) {
		if (mCipherMode == DECRYPT_MODE) {
			setSource(new ByteArrayInputStream(data));
		} else {
			mSource = data;
		}
	}

	public void setSource(String data) {
		setSource(data.getBytes());
	}

	public void setSourcePath(String sourcePath) {
		try {
			setSource(new FileInputStream(sourcePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decrypt layout: 4 bytes whose first two must be 'm' and 'c', a 4-byte file-header length,
	 * the header, then a gzip stream holding key length, IV length, key, IV, ciphertext length and
	 * ciphertext. On a marker mismatch it returns early and leaves every field as it was.
	 */
	public void setSource(InputStream data) {
		try {
			byte[] buffer = null;
			if (mCipherMode == DECRYPT_MODE) {
				buffer = new byte[4];
				data.read(buffer, 0, buffer.length);
				if (buffer[0] != 'm' || buffer[1] != 'c') {
					Log.e(TAG, "The file is not match");
					return;
				}
				data.read(buffer, 0, buffer.length);
				int fileHeaderLength = McConvert.toInt(true, buffer);
				// A length of 0 means no file header was written, and mFileHeader keeps its
				// previous value.
				if (fileHeaderLength > 0) {
					mFileHeader = new byte[fileHeaderLength];
					data.read(mFileHeader, 0, mFileHeader.length);
				}
				// readFully: one read of the inflating stream may return fewer bytes than asked for
				DataInputStream gzipInStream = new DataInputStream(new GZIPInputStream(new BufferedInputStream(data)));
				int privateKeyLength = 0;
				int initVectorLength = 0;
				buffer = new byte[4];
				gzipInStream.readFully(buffer);
				privateKeyLength = McConvert.toInt(true, buffer);
				if (privateKeyLength > 0) {
					mPrivateKey = new byte[privateKeyLength];
				}
				gzipInStream.readFully(buffer);
				initVectorLength = McConvert.toInt(true, buffer);
				if (initVectorLength > 0) {
					mInitVector = new byte[initVectorLength];
				}
				// Both lengths are read before either byte block, which matches the order
				// getEncryptedDataHeader writes them in.
				if (privateKeyLength > 0) {
					gzipInStream.readFully(mPrivateKey);
				}
				if (initVectorLength > 0) {
					gzipInStream.readFully(mInitVector);
				}
				gzipInStream.readFully(buffer);
				int mSourceLength = McConvert.toInt(true, buffer);
				// The stored ciphertext length only decides whether a body is read; the body
				// itself runs to the end of the gzip stream, so its real size comes from the data.
				if (mSourceLength > 0) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					buffer = new byte[512];
					int length;
					while ((length = gzipInStream.read(buffer)) != -1) {
						out.write(buffer, 0, length);
					}
					mSource = out.toByteArray();
					out.close();
				}
				gzipInStream.close();
			} else {
				// Encrypt mode sizes the buffer from available() and fills it with one read before
				// closing the stream.
				int fileLength = data.available();
				mSource = new byte[fileLength];
				data.read(mSource);
				data.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void save(String fileName) {
		try {
			FileOutputStream outStream = new FileOutputStream(fileName);
			outStream.write(getBytes());
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	private final static byte[] GZIP_HEADER = { (byte) 0x1f, (byte) 0x8b };
	/**
	 * Builds the gzip-side header. For example, AES/CBC with no private key and a 16-byte IV gives
	 * 12+0+16 = 28 bytes: length 0, length 16, the IV, then the ciphertext length.
	 */
	private byte[] getEncryptedDataHeader() {
		int privateKeyLength = 0;
		int initVectorLength = 0;
		if (mPrivateKey != null) {
			privateKeyLength = mPrivateKey.length;
		}
		if (mInitVector != null) {
			initVectorLength = mInitVector.length;
		}
		int pos = 0;
		byte[] buffer = new byte[12 + privateKeyLength + initVectorLength];
		for (byte b : McConvert.toByteArray(4, true, privateKeyLength)) {
			buffer[pos++] = b;
		}
		for (byte b : McConvert.toByteArray(4, true, initVectorLength)) {
			buffer[pos++] = b;
		}
		if (privateKeyLength > 0) {
			for (byte b : mPrivateKey) {
				buffer[pos++] = b;
			}
		}
		if (initVectorLength > 0) {
			for (byte b : mInitVector) {
				buffer[pos++] = b;
			}
		}
		// mTarget must already be set by run, since its length is written here.
		for (byte b : McConvert.toByteArray(4, true, mTarget.length)) {
			buffer[pos++] = b;
		}

		return buffer;
	}

	public InputStream getInputStream() {
		if (mTarget != null) {
			ByteArrayInputStream inStream = new ByteArrayInputStream(mTarget);
			return inStream;
		}
		return null;
	}

	public byte[] getRaw() {
		return mTarget;
	}

	public byte[] getBytes() {
		if (mCipherMode == ENCRYPT_MODE) {
			try {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				// The first two bytes are the 'm','c' marker that setSource checks; the parser
				// reads the other two but does not inspect them.
				outStream.write(new byte[] { 109, 99, 3, 1 });
				if (mFileHeader != null) {
					outStream.write(McConvert.toByteArray(4, true, mFileHeader.length));
					outStream.write(mFileHeader);
				} else {
					// Four zero bytes encode a header length of 0, which setSource reads as no
					// header.
					outStream.write(new byte[4]);
				}
				outStream.size();

				// close finishes the gzip trailer, so toByteArray has to come after it to get a
				// complete stream.
				GZIPOutputStream gzipOutStream = new GZIPOutputStream(outStream);
				byte[] tempData = getEncryptedDataHeader();
				gzipOutStream.write(tempData);
				gzipOutStream.write(mTarget);
				gzipOutStream.flush();
				gzipOutStream.close();
				return outStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			// In decrypt mode the plaintext is returned as is, without any container.
			return mTarget;
		}
	}

	public byte[] getInitVector() {
		return mInitVector;
	}

	public byte[] getPrivateKey() {
		return mPrivateKey;
	}

	public byte[] run() {
		if (mCipherMode == ENCRYPT_MODE) {
			return encrypt();
		} else {
			return decrypt();
		}
	}

	private byte[] encrypt() {
		mTarget = null;
		// Both directions call the same McRc4 decrypt routine with mKey.
		if (mAlgorithm.toUpperCase().equals("RC4")) {
			mTarget = doByRc4();
		} else {
			mTarget = doByCipher(ENCRYPT_MODE);
		}

		return mTarget;
	}

	private byte[] decrypt() {
		mTarget = null;
		if (mAlgorithm.toUpperCase().equals("RC4")) {
			mTarget = doByRc4();
		} else {
			mTarget = doByCipher(DECRYPT_MODE);
		}

		return mTarget;
	}

	private static final String RANDOM_ALGORITHM = "SHA1PRNG";
	private void initCipher(Cipher cipher)
			throws InvalidKeyException, InvalidAlgorithmParameterException {

		// A fresh IV is made only when encrypting in a non-ECB, non-RSA mode; decryption relies on
		// the IV that setSource loaded.
		if (mCipherMode == ENCRYPT_MODE
				&& !mAlgorithm.contains("ECB")
				&& !mAlgorithm.contains("RSA")) {
			mInitVector = generateIvSpec();
		}

		if (mAlgorithm.contains("AES")) {
			if (!mAlgorithm.contains("ECB")) {
				cipher.init(mCipherMode, getAesKey(mKey, mKeyLength), new IvParameterSpec(mInitVector));
			} else {
				cipher.init(mCipherMode, getAesKey(mKey, mKeyLength));
			}
		} else if (mAlgorithm.contains("RSA")) {
			// Every RSA encryption generates a new key pair, and its private half ends up in
			// mPrivateKey for the container.
			cipher.init(mCipherMode, mCipherMode == Cipher.ENCRYPT_MODE
					? getRsaPublicKey()
					: getRsaPrivateKey(mPrivateKey));
		} else if (mAlgorithm.contains("DESede")) {
			if (!mAlgorithm.contains("ECB")) {
				cipher.init(mCipherMode, getDesedeKey(mKey), new IvParameterSpec(mInitVector));
			} else {
				cipher.init(mCipherMode, getDesedeKey(mKey));
			}
		} else if (mAlgorithm.contains("DES")) {
			if (!mAlgorithm.contains("ECB")) {
				cipher.init(mCipherMode, getDesKey(mKey), new IvParameterSpec(mInitVector));
			} else {
				cipher.init(mCipherMode, getDesKey(mKey));
			}
		} else if (mAlgorithm.contains("Blowfish")) {
			// Blowfish keys come from the same password-based derivation as AES, named with
			// mAlgorithm.
			if (!mAlgorithm.contains("ECB")) {
				cipher.init(mCipherMode, getAesKey(mKey, mKeyLength), new IvParameterSpec(mInitVector));
			} else {
				cipher.init(mCipherMode, getAesKey(mKey, mKeyLength));
			}
		}
	}

	private byte[] generateIvSpec() {
		try {
			// DES, DESede and Blowfish names get an 8-byte IV; any other name, such as AES, gets
			// 16.
			byte[] initVector = new byte[((mAlgorithm.contains("DES") || mAlgorithm.contains("Blowfish")) ? 8 : 16)];
			SecureRandom random = SecureRandom.getInstance(RANDOM_ALGORITHM);
			random.nextBytes(initVector);
			return initVector;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Derives the key with PBKDF, using an HMAC-MD5 of the key as salt. MD5 output is 16 bytes, so
	 * the iteration count is (16 % 10) * 10 = 60.
	 */
	public Key getAesKey(byte[] key, int keyLength) {
		// the salt is derived from the key itself
		byte[] SALT = encryptMessageByHmacMd5(key);
		int ITERATION_COUNT = (SALT.length % 10) * 10;
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(PBE_ALGORITHM);
			// Each byte becomes one char, so bytes above 127 turn into negative-signed values cast
			// to high chars rather than decoded text.
			char[] keys = new char[key.length];
			for (int i = 0; i < key.length; i++) {
				keys[i] = (char) key[i];
			}
			PBEKeySpec pbeKeySpec = new PBEKeySpec(keys, SALT, ITERATION_COUNT, keyLength);
			SecretKey tempKey = factory.generateSecret(pbeKeySpec);
			// The derived bytes are rewrapped under mAlgorithm so that cipher.init accepts them
			// for that cipher.
			return new SecretKeySpec(tempKey.getEncoded(), mAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Key getDesKey(byte[] key) {
		try {
			// DESKeySpec uses the first 8 bytes; a shorter key throws InvalidKeyException, which
			// is logged, and the method returns null.
			DESKeySpec keySpec = new DESKeySpec(key);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			return factory.generateSecret(keySpec);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Key getRsaPublicKey() {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(mKeyLength);

			KeyPair newPair = gen.generateKeyPair();
			mPrivateKey = newPair.getPrivate().getEncoded();
			Key key = newPair.getPublic();
			return key;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Key getRsaPrivateKey(byte[] key) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
			return keyFactory.generatePrivate(keySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Key getDesedeKey(byte[] key) {
		int keyLength = 24;
		byte[] newKey = new byte[keyLength];
		// Shorter keys are zero-padded to 24 bytes and longer ones are cut off; a 16-byte key, for
		// example, gets 8 trailing zero bytes.
		System.arraycopy(key, 0, newKey, 0, Math.min(key.length, keyLength));
		return new SecretKeySpec(newKey, "DESede");
	}

	/**
	 * The direction comes from mCipherMode inside initCipher. If any exception is logged, the
	 * result is whatever mTarget held, which encrypt and decrypt have just set to null.
	 */
	private byte[] doByCipher(int mode) {
		try {
			Cipher cipher = Cipher.getInstance(mAlgorithm);
			initCipher(cipher);
			mTarget = cipher.doFinal(mSource);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return mTarget;
	}

	private byte[] doByRc4() {
		McRc4 rc4 = new McRc4(mKey);
		return rc4.decrypt(mSource);
	}

	/**
	 * The key serves as both the HMAC key and the message, giving a 16-byte result; an empty key
	 * makes SecretKeySpec throw IllegalArgumentException, and the method then returns null.
	 */
	public static byte[] encryptMessageByHmacMd5(byte[] key) {
		try {
			Mac hmac = Mac.getInstance("HmacMD5");
			hmac.init(new SecretKeySpec(key, "HmacMD5"));
			return hmac.doFinal(key);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Hashes the platform default-charset bytes of the message, so the same text can hash
	 * differently under another charset.
	 */
	public static byte[] encryptMessageByMd5(String message) {
		byte[] digesta = null;
		try {
			MessageDigest alga = MessageDigest.getInstance("MD5");
			alga.reset();
			digesta = alga.digest(message.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return digesta;
	}

	static {
		// The library loads during class initialization, so if it cannot be found, the first use
		// of McCrypto fails with UnsatisfiedLinkError.
		System.loadLibrary("jcrypto");
	}

	public static native byte[] encryptByAES(byte[] source, byte[] key, int mode);
}
