package com.quanotra.cell.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.cell.ui.McActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ADS screen part of the example: McActivity.startAds asks for McActivity with a file: URI of
 * the ADS file, the host starts it, and every view it shows is printed with its type, text and
 * place on the screen (x,y width x height, in pixels), then the title and the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivity {

	@Test
	public void showAds() {
		Application app = RuntimeEnvironment.getApplication();
		McActivity.startAds(app, System.getProperty("cell.ads"));
		// startAds only asks for the activity; the shadow application records the intent, and the
		// part builds the activity from it itself.
		Intent intent = shadowOf(app).getNextStartedActivity();
		System.out.println("start: " + intent.getComponent().getShortClassName() + " " + intent.getData());

		// setup() runs the activity up to resumed and visible. Idling the main looper then runs
		// posted work, so views are laid out and have sizes.
		McActivity activity = Robolectric.buildActivity(McActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ActionBar bar = activity.getActionBar();
		// The title is printed only when an action bar exists and is showing.
		if (bar != null && bar.isShowing()) {
			System.out.println("title: " + bar.getTitle());
		}
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			print(content.getChildAt(i), "");
		}
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The null check sits in the loop condition, so an activity without an options menu prints
		// no menu lines.
		for (int i = 0; menu != null && i < menu.size(); i++) {
			System.out.println("menu: " + menu.getItem(i).getTitle() + " -> " + menu.getItem(i).getIntent().getAction());
		}
	}

	/**
	 * This prints depth-first, indenting each level by two more spaces.
	 */
	private static void print(View view, String indent) {
		int[] xy = new int[2];
		// The location is on the screen, not relative to the parent.
		view.getLocationOnScreen(xy);
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view instanceof TextView) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			line.append(" [image]");
		}
		line.append(String.format(" at %d,%d %dx%d", xy[0], xy[1], view.getWidth(), view.getHeight()));
		if (view.getVisibility() != View.VISIBLE) {
			line.append(" (hidden)");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
