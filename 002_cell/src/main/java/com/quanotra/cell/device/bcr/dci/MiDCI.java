/*
 * Contract for a decoder control interface: open and close, URI-style get, set and command calls,
 * saving settings, firmware and script checks, and scan, sleep and screen control.
 */
package com.quanotra.cell.device.bcr.dci;

public interface MiDCI {

	boolean open();
	void openProfile(String profile);
	void close();
	boolean isReady();

	String get(String uriKey);
	void set(String uriSetting);

	void save();
	void saveAs(String name);

	void command(String uriCommand);
	boolean isFWCorrect();
	boolean isJSCorrect();

	public void enableInverseColor();
    public boolean isScanning();
    public void setBCRSleep(boolean onSleep);
    public void stop();
	public void terminateScan();
	public void setScreenOff(boolean isScreenOff);
	public int getCurrentIllumLevel();

}
