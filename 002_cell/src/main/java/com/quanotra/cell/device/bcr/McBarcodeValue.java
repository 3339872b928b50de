/*
 * Holds one decoded barcode as a serializable value made of a type, the decoded text, a prefix, a
 * suffix and a case mode. getValue joins prefix, text and suffix and then applies the case mode,
 * and length and sendKeyEvent both work from that joined string. When McSkuUtils.isBiMediaSku is
 * true, the five- and six-argument constructors drop some reads by calling init, which marks the
 * type UNKNOWN and empties the text. toBarcodeValue reads an instance back from an Intent's
 * "Value" serializable extra.
 */
package com.quanotra.cell.device.bcr;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McSkuUtils;
import com.quanotra.cell.utils.McConvert;

import java.io.Serializable;
import java.util.Locale;

public class McBarcodeValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mValue;
	private String mPrefix;
	private String mSuffix;
	private BCR.CASE_MODE mCaseMode;
	private BARCODE.TYPE mType;
	private byte[] mRawData;

	public McBarcodeValue() {
		mType = BARCODE.TYPE.UNKNOWN;
		mCaseMode = BCR.CASE_MODE.NONE;
		mSuffix = "";
		mPrefix = "";
		mValue = "";
	}

	public McBarcodeValue(BARCODE.TYPE type, String value) {
		mValue = value;
		mSuffix = "";
		mPrefix = "";
		mType = type;
		mCaseMode = BCR.CASE_MODE.NONE;
	}

	public McBarcodeValue(BARCODE.TYPE type, String value, String prefix, String suffix) {
		mValue = value;
		mPrefix = prefix;
		mSuffix = suffix;
		mType = type;
		mCaseMode = BCR.CASE_MODE.NONE;
	}

	/**
	 * Unlike the four-argument constructor, prefix and suffix pass through McConvert.toJavaString
	 * here. On the bimedia SKU an Interleaved 2 of 5 read is cleared unless its length is exactly
	 * 12 or at least 20: length 14 is cleared, while 12 and 22 are kept. On that SKU value must
	 * not be null, because its length is read.
	 */
	public McBarcodeValue(BARCODE.TYPE type, BCR.CASE_MODE caseMode, String value, String prefix, String suffix) {
		mValue = value;
		mPrefix = McConvert.toJavaString(prefix);
		mSuffix = McConvert.toJavaString(suffix);
		mType = type;
		mCaseMode = caseMode;

		if( McSkuUtils.isBiMediaSku() ){

			if (type == BARCODE.TYPE.INTERLEAVED_2OF5)
			{
				//一般交叉25碼
				if(mValue.length() != 12 && mValue.length()<20)
				{
					init();
				}
			}

		}
	}

	/**
	 * Runs the same Interleaved 2 of 5 check before setEanPrefix. A value that check has already
	 * cleared has length 0, so setEanPrefix then returns without doing anything.
	 */
	public McBarcodeValue(BARCODE.TYPE type, BCR.CASE_MODE caseMode, String value, String prefix, String suffix, String eanPrefix) {

		mValue = value;
		mPrefix = McConvert.toJavaString(prefix);
		mSuffix = McConvert.toJavaString(suffix);
		mType = type;
		mCaseMode = caseMode;

		if( McSkuUtils.isBiMediaSku() ){

			if (type == BARCODE.TYPE.INTERLEAVED_2OF5)
			{
				//一般交叉25碼
				if(mValue.length() != 12 && mValue.length()<20)
				{
					init();
				}
			}

			setEanPrefix(eanPrefix);

		}
	}


	/**
	 * When eanPrefix starts with "378" or "434", a plain EAN-13 read whose first three characters
	 * pass McSkuUtils.is378 or is434 is cleared. For EAN-13 with add-on, a non-matching value of
	 * 15 or 18 characters is cut to its first 13, which drops a 2- or 5-character add-on. A
	 * matching value of length 15 is cleared instead. Any other eanPrefix leaves the value
	 * unchanged, and eanPrefix must not be null.
	 */
	public void setEanPrefix(String eanPrefix)
	{
		// a cleared or too short value has no prefix to check
		if (mValue.length() < 3)
		{
			return;
		}
		String		valuePrefix = mValue.substring(0, 3); //值 前3碼

		if( eanPrefix.startsWith("378")  )
		{
			if (mType == BARCODE.TYPE.UPC_EAN13_E0)
			{
				if( McSkuUtils.is378(valuePrefix) )
				{
					init();
				}
			}
			else if(mType == BARCODE.TYPE.UPC_EAN13_E0_ADDON)
			{
				if( !McSkuUtils.is378(valuePrefix) )
				{
					//15碼 18碼
					if( (mValue.length() == 15) || (mValue.length() == 18) )
					{
						//13碼
						mValue = mValue.substring(0, 13);
					}
				}
				else if (mValue.length() == 15)
				{
					init();
				}
			}
	  }
	  else if( eanPrefix.startsWith("434")  )
		{
			if(mType == BARCODE.TYPE.UPC_EAN13_E0)
			{
				if( McSkuUtils.is434(valuePrefix) )
				{
					init();
				}
			}
			else if(mType == BARCODE.TYPE.UPC_EAN13_E0_ADDON)
			{
				if( !McSkuUtils.is434(valuePrefix) )
				{
					//15碼 18碼
					if( (mValue.length() == 15) || (mValue.length() == 18) )
					{
						//13碼
						mValue = mValue.substring(0, 13);
					}
				}
				else if(mValue.length() == 15)
				{
					init();
				}
			}
	  }
	}

	/**
	 * The type always becomes UNKNOWN, but prefix and suffix are emptied only on the bimedia SKU.
	 * On other devices a cleared value still yields prefix plus suffix from getValue.
	 */
	public void init() {
		mType = BARCODE.TYPE.UNKNOWN;
		if( McSkuUtils.isBiMediaSku() ) {
			mSuffix = "";
			mPrefix = "";
			mValue = "";
		}else{
			mValue = "";
		}
	}

	public String getValue() {
		StringBuilder sb = new StringBuilder(mPrefix);
		sb.append(mValue);
		sb.append(mSuffix);
		String value = sb.toString();
		// The case mode covers the whole joined string, not only the decoded part. For example,
		// prefix "a", value "b1" and suffix "c" under UPPER give "AB1C".
		switch (mCaseMode) {
		case UPPER:
			value = value.toUpperCase(Locale.getDefault());
			break;
		case LOWER:
			value = value.toLowerCase(Locale.getDefault());
			break;
		case INVERSE:
			value = McConvert.toInversedString(value);
			break;
		case NONE:
		default:
			break;
		}
		return value;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public void setPrefix(String value) {
		mPrefix = value;
	}

	public void setSuffix(String value) {
		mSuffix = value;
	}

	public void setCaseMode(BCR.CASE_MODE mode) {
		mCaseMode = mode;
	}

	public void setType(BARCODE.TYPE type) {
		mType = type;
	}

	public BARCODE.TYPE getType() {
		return mType;
	}

	/**
	 * Counts the joined string after the case mode is applied, so prefix and suffix are included.
	 * getValue is rebuilt on each call.
	 */
	public int length() {
		if (Strings.isNullOrEmpty(getValue()))
			return 0;
		else
			return getValue().length();
	}

	/**
	 * Expects the object to sit in the Intent's extras under the "Value" key.
	 */
	public static McBarcodeValue toBarcodeValue(Intent intent) {
		Bundle extras = intent.getExtras();
		return (McBarcodeValue) extras.getSerializable("Value");
	}

	public void sendBroadcast(final Context context) {
		McBcrMessage.sendValue(context, this);
	}

	public void sendText(final Context context) {
		McBcrMessage.sendText(context, this);
	}

	/**
	 * Shared by all instances. Instrumentation.sendKeySync may not run on the main thread, which
	 * is why sendKeyEvent sends from a new thread.
	 */
	private static final Instrumentation mInstrumentation = new Instrumentation();
	private static final KeyCharacterMap mKeyCharMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

	public void sendKeyEvent() {
		Thread sendKeyThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// getEvents returns null when the whole text cannot be mapped with the virtual
				// keyboard map. The code then maps one character at a time and skips any character
				// that still has no events.
				KeyEvent[] keyEvents = mKeyCharMap.getEvents(getValue().toCharArray());
				if (keyEvents != null) {
					for (KeyEvent keyEvent : keyEvents) {
						mInstrumentation.sendKeySync(keyEvent);
					}
				} else {
					char[] values = getValue().toCharArray();
					for (char value : values) {
						keyEvents = mKeyCharMap.getEvents(new char[] { value });
						if (keyEvents != null) {
							for (KeyEvent keyEvent : keyEvents) {
								mInstrumentation.sendKeySync(keyEvent);
							}
						}
					}
				}
			}
		});
		sendKeyThread.start();
	}

}
