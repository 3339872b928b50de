package com.quanotra.cell.build;

public class Version {
	
	public static final String VERSION = "1.01";
	/**
	 * Parsed once at class load; "1.01" gives 1.01f.
	 */
	public static final float VERSION_NUMBER = Float.parseFloat(VERSION);

}
