package com.quanotra.cell.device.bcr;

// Binder of the reader service: McRemoteBCR implements it, McBcrConnection calls it.
interface IRemoteBCR {
	String getCurDecoder();
	void open(String dcdName);
	void openProfile(String dcdName, String profile);
	void close(String dcdName);
	boolean isReady(String dcdName);
	boolean isScanning(String dcdName);
	String get(String dcdName, String uri);
	void set(String dcdName, String uri);
	void save(String dcdName);
	void command(String dcdName, String uri);
	String getCurrentIllumLevel(String dcdName);
}
