/*
 * Its content is one LinearLayout created in onCreate, so addView works only after onCreate has
 * run.
 */
package com.quanotra.cell.device.bcr.dci;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ZbarActivity extends Activity {

	LinearLayout mLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLayout = new LinearLayout(this);
		setContentView(mLayout);
	}

	public void addView(View view) {
		mLayout.addView(view);
	}
}
