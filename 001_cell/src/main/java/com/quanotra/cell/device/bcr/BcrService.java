package com.quanotra.cell.device.bcr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The reader service (action com.must.service.bcr.BcrService, process com.must.service.bcr): hands
 * its binder to McRemoteBCR.
 */
public class BcrService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets a new McRemoteBCR tied to this service.
		return new McRemoteBCR(this);
	}
}
