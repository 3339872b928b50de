package com.quanotra.cell.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.quanotra.cell.must.McMust;
import com.quanotra.cell.must.McMustCommand;
import com.quanotra.cell.must.McMustConnection;
import com.quanotra.cell.must.McMustService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The MUST service part of the example: the host starts the MUST service (McMustService), an app
 * binds it with McMustConnection and queries two keys, a device value and a display value, and
 * prints the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMust {

	@Test
	public void query() {
		Application app = RuntimeEnvironment.getApplication();
		IBinder binder = Robolectric.buildService(McMustService.class).create().get()
				.onBind(new Intent(McMustCommand.INTENT_ACTION_MUST_SERVICE));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, McMustService.class), binder);

		McMustConnection must = new McMustConnection(app, McMust.getDefaultCertKey()) {
			@Override
			public void onConnected() {
				// The keys are a JSON array; Uri.encode escapes its quotes, brackets and slashes
				// so it fits in one path segment.
				String keys = "[\"/device/hardware/model\",\"/system/display/resolution\"]";
				System.out.println("MUST query " + keys + ": " + query("must://must/query/" + Uri.encode(keys)));
			}
		};
		// Idling delivers the connection, so onConnected and its query run here, before close.
		shadowOf(Looper.getMainLooper()).idle();
		must.close();
	}
}
