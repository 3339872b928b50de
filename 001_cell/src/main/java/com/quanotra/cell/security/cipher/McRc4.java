package com.quanotra.cell.security.cipher;

/**
 * Keyed byte-stream cipher; encrypt and decrypt both XOR with a keystream that restarts from the
 * key state on every call.
 */
public class McRc4 {

	/** 置換アレイ  */
	private final byte[] mPermutationArray = new byte[256];
	/** 混合アレイ */
	private final byte[] mMixedArray = new byte[256];

	public McRc4() {}

	/**
	 * 暗号化・復号化するためのキーを設定する。
	 * 暗号化・復号化を行う目的で、一つのクラスで共用する場合加工なキーは１つだけに設定する。
	 * @param String key 暗号化・復号化するためのキー
	 */
	public McRc4(String key) {
		setKey(key);
	}

	/**
	 * 暗号化・復号化するためのキーを設定する。
	 * 暗号化・復号化を行う目的で、一つのクラスで共用する場合加工なキーは１つだけに設定する。
	 * @param byte[] key 暗号化・復号化するためのキー
	 */
	public McRc4 (byte[] key) {
		setKey(key);
	}

	/**
	 * オブジェクトの共用するキーを設定/変更する。
	 * @param String key 暗号化・復号化するためのキー
	 */
	public void setKey(String key) {
		if (key == null) return;
		// getBytes() uses the platform default charset, so non-ASCII keys may give different key
		// bytes on other platforms.
		setKey(key.getBytes());
	}

	/**
	 * オブジェクトの共用するキーを設定/変更する。
	 * @param byte[] keyBytes 暗号化・復号化するためのキー(Byte配列)
	 */
	public void setKey(byte[] keyBytes) {
		if (keyBytes == null) return;

		int keyLen = keyBytes.length;
		// Null or out-of-range keys return silently and keep the previous state.
		if (keyLen <1 || keyLen > 256) return;

		for (int i = 0; i < 256; i++) {
			mPermutationArray[i] = (byte) i;
			mMixedArray[i] = keyBytes[ (i % keyLen) ];
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// Masking with 0xff makes signed bytes add like unsigned ones: -1 + -1 = -2, and -2 &
			// 0xff = 254, the same as (255 + 255) % 256.
			j = (j + mPermutationArray[i] + mMixedArray[i]) & 0xff;
			byte swap = mPermutationArray[i];	// an XOR swap would zero the byte when i == j
			mPermutationArray[i] = mPermutationArray[j];
			mPermutationArray[j] = swap;
		}
	}

	/**
	 * 暗号化を行う。
	 * 渡されたキーと組み合わせ平文の暗号文を作る。
	 * @param byte[] 平文（Byte）データ
	 * @return byte[] 処理された暗号文
	 */
	public byte[] encrypt( byte[] sourceData ) {

		byte[] encryptedData = new byte[ sourceData.length ];
		// The permutation is restored at the end, so every call starts from the same state and
		// repeated calls give the same output.
		byte[] savedPermutation = mPermutationArray.clone();

		for (int count = 0, i = 0, j = 0; count < sourceData.length; count++) {
			i = (i + 1) & 0xff;
			j = (j + mPermutationArray[i]) & 0xff;
			byte swap = mPermutationArray[i];	// an XOR swap would zero the byte when i == j
			mPermutationArray[i] = mPermutationArray[j];
			mPermutationArray[j] = swap;
			int k = mPermutationArray[ (mPermutationArray[i] +
				mPermutationArray[j]) & 0xff];
			encryptedData[count] = (byte) (sourceData[count] ^ k);
		}
		System.arraycopy(savedPermutation, 0, mPermutationArray, 0, mPermutationArray.length);

		return encryptedData;
	}

	/**
	 * 復号化のを行う。
	 * 暗号化と相反な処理プロセスを行うので、単に暗号化機能と同様なプロセスを行う。
	 * @param 暗号文のバイトデータ
	 * @return 処理された平文
	 */
	public byte[] decrypt( byte[] encryptedData ) {
		// XOR with the same keystream undoes itself, so decrypting is the same operation.
		return encrypt (encryptedData);
	}
}
