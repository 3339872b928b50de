package com.quanotra.cell.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the ADS "Settings" node that McUILoader passes in the extra "Settings", through
 * McPreferenceFragment, which reads it from its argument "preference".
 */
public class McPreferenceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment itself; adding it again
		// would stack a second one.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// A missing "Settings" extra passes null as the preference.
			args.putString("preference", getIntent().getStringExtra("Settings"));
			McPreferenceFragment fragment = new McPreferenceFragment();
			fragment.setArguments(args);
			getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
