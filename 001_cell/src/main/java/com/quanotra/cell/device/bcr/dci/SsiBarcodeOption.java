/*
 * Pairs an option name with its parameter bytes; the single-byte constructor wraps the byte in a
 * one-element array, which getParamByte reads back.
 */
package com.quanotra.cell.device.bcr.dci;

public class SsiBarcodeOption {
	public String mOption;
	public byte[] mParam;

	public SsiBarcodeOption(String option, byte param) {
		this(option, new byte[] { param });
	}

	public SsiBarcodeOption(String option, byte[] param) {
		mOption = option;
		mParam = param;
	}

	public boolean equals(String option) {
		return mOption.equals(option);
	}

	public byte[] getParam() {
		return mParam;
	}

	public byte[] getParamBytes() {
		return mParam;

	}

	public byte getParamByte() {
		return mParam[0];
	}
}
