package com.quanotra.cell.must;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The MUST service (action McMustCommand.INTENT_ACTION_MUST_SERVICE): binds McRemoteMust and
 * carries out the McMustCommand actions through McMust, broadcasting each one's state.
 */
public class McMustService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new McRemoteMust(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without KEY_PARAMS, runs nothing and sends no broadcast.
		Bundle params = intent != null ? intent.getBundleExtra(McMustCommand.KEY_PARAMS) : null;
		if (params != null) {
			// The state goes into the same bundle, so the broadcast carries the action, path and
			// other params back with the result.
			params.putInt(McMustCommand.KEY_STATE, command(params));
			sendBroadcast(new Intent(McMustCommand.INTENT_ACTION_MUST_SERVICE).putExtras(params));
		}
		// The system does not recreate the service after it is killed, so a command in progress is
		// not repeated.
		return START_NOT_STICKY;
	}

	private int command(Bundle params) {
		String action = params.getString(McMustCommand.KEY_ACTION);
		String path = params.getString(McMustCommand.KEY_PATH);
		McMust must = new McMust(this);
		// Boot, install and build report their own state codes; the remaining actions share
		// RESULT_OK and RESULT_FAIL.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			must.initialize();
			return McMustCommand.VALUE_STATE_INITIALIZED;
		} else if (McMustCommand.ACTION_INSTALL.equals(action)) {
			// A missing KEY_IS_DEFAULT counts as true.
			must.setAsDefault(params.getBoolean(McMustCommand.KEY_IS_DEFAULT, true));
			return must.install(path) ? McMustCommand.VALUE_STATE_INSTALL_OK : McMustCommand.VALUE_STATE_INSTALL_FAIL;
		} else if (McMustCommand.ACTION_BUILD.equals(action)) {
			return must.build(path) ? McMustCommand.VALUE_STATE_BUILD_OK : McMustCommand.VALUE_STATE_BUILD_FAIL;
		}
		boolean isOK = false;
		if (McMustCommand.ACTION_APPLY.equals(action)) {
			// a given script is installed first, then the installed scripts are applied
			isOK = (path == null || must.install(path)) && must.initialize();
		} else if (McMustCommand.ACTION_TRY.equals(action)) {
			// TRY needs a path; without one it fails before touching McMust.
			isOK = path != null && must.initialize(path);
		} else if (McMustCommand.ACTION_REMOVE.equals(action)) {
			must.resetSettings();
			isOK = true;
		} else if (McMustCommand.ACTION_STAMP_SERIAL.equals(action)) {
			isOK = McMust.stampSerial(params.getString(McMustCommand.KEY_SERIAL));
		}
		// A null or unknown action ends here as RESULT_FAIL.
		return isOK ? McMustCommand.VALUE_STATE_RESULT_OK : McMustCommand.VALUE_STATE_RESULT_FAIL;
	}
}
