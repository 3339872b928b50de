package com.quanotra.cell;

/**
 * Holds permission name constants for this package.
 */
public final class Manifest
{
	public static final class permission
	{
	    /**
	     * Permission name string; it must match the name declared in the application manifest for
	     * checks against it to succeed.
	     */
	    public static final String BCR = "cell.permission.BCR";
	};
	
}
