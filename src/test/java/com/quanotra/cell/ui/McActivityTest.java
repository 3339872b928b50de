package com.quanotra.cell.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.app.AlertDialog;

/** The ADS screen of example/ads/main.xml (its settings in example/ads/settings.xml). */
@RunWith(RobolectricTestRunner.class)
public class McActivityTest {
	private static final String ADS = new File("example/ads/main.xml").getAbsolutePath();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private McActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		McActivity.startAds(app, ADS);
		Intent intent = shadowOf(app).getNextStartedActivity();
		McActivity activity = Robolectric.buildActivity(McActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), views);
	}

	private static View find(McActivity activity, String text) {
		List<View> views = new ArrayList<>();
		collect(activity.findViewById(android.R.id.content), views);
		for (View v : views)
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
				return v;
		return null;
	}

	@Test
	public void showsLayoutsControlsTitleAndMenu() {
		McActivity activity = start();
		// the buttons' and the variable's reader connections bind a second later; no reader runs here
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(root instanceof McLinearLayout);
		assertEquals(3, root.getChildCount());
		ViewGroup top = (ViewGroup) root.getChildAt(0), grid = (ViewGroup) root.getChildAt(1), bottom = (ViewGroup) root.getChildAt(2);
		assertTrue(top instanceof McRelativeLayout);
		assertEquals(120, top.getHeight());
		assertTrue(grid.getTop() >= 120 && bottom.getTop() >= grid.getBottom());
		assertEquals(Color.WHITE, ((ColorDrawable) root.getBackground()).getColor());
		assertEquals(0xFFFFF8E0, ((ColorDrawable) grid.getBackground()).getColor());
		// the grid puts its second control in the next cell
		assertTrue(find(activity, "-").getLeft() >= find(activity, "Type:").getRight());

		View label = find(activity, "Last barcode:"), variable = find(activity, "(none)");
		assertEquals(8, label.getLeft());
		// fontsize="18", at the default font scale and density
		assertEquals(18f, ((TextView) label).getTextSize(), 0.01f);
		assertEquals(48, variable.getTop());
		ImageView image = (ImageView) top.getChildAt(2);
		assertNotNull(image.getDrawable());
		assertEquals(240, image.getLeft());

		View scan = find(activity, "Scan"), settings = find(activity, "Settings"), plain = find(activity, "Ready");
		assertTrue(scan instanceof McButton && settings instanceof McButton);
		assertTrue(settings.getLeft() > scan.getRight());
		View clock = find(activity, "Clock");
		assertTrue(clock instanceof McShortcutButton);
		// icon_width and icon_height size the icon, not the control
		assertEquals(scan.getWidth(), clock.getWidth());
		assertEquals(scan.getHeight(), clock.getHeight());
		// a control with no Type is a Text
		assertEquals(McText.class, plain.getClass());
		assertTrue(plain.getLeft() > settings.getRight());

		assertEquals("Cell sample", activity.getActionBar().getTitle());
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(2, menu.size());
		assertEquals("Settings", menu.getItem(0).getTitle());
		assertEquals("https://127.0.0.1/help", menu.getItem(1).getIntent().getAction());
	}

	@Test
	public void buttonsAndMenuRunTheirActions() {
		McActivity activity = start();
		Application app = RuntimeEnvironment.getApplication();

		find(activity, "Scan").performClick();
		Intent command = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (McBcrMessage.Key_Command.equals(i.getStringExtra(McBcrMessage.Key)))
				command = i;
		assertNotNull(command);
		assertEquals("shell://bcr?scan=true", command.getStringExtra(McBcrMessage.Key_Command));

		find(activity, "Settings").performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(McPreferenceActivity.class.getName(), settings.getComponent().getClassName());

		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().getItem(1));
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("https://127.0.0.1/help"), web.getData());
	}

	@Test
	public void variableTextShowsTheLastBarcode() {
		McActivity activity = start();
		TextView variable = (TextView) find(activity, "(none)");
		McBcrMessage.sendValue(activity, new McBarcodeValue(BARCODE.TYPE.QR_CODE, "4711"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4711", variable.getText().toString());
		assertEquals("QR Code", ((TextView) find(activity, "QR Code")).getText().toString());
		// a literal text is no variable and stays
		assertNotNull(find(activity, "Last barcode:"));
	}

	@Test
	public void settingsAreSetAndReadBack() {
		McActivity activity = start();
		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().getItem(0));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		McPreferenceActivity prefs = Robolectric.buildActivity(McPreferenceActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
		ListView list = fragment.getView().findViewById(android.R.id.list);

		CheckBoxPreference beep = (CheckBoxPreference) fragment.findPreference("beep");
		EditTextPreference prefix = (EditTextPreference) fragment.findPreference("prefix");
		assertTrue(beep.isChecked());
		assertEquals(5, ((McNumberPickerPreference) fragment.findPreference("timeout")).getValue());
		assertTrue(fragment.findPreference("sound").isEnabled());

		click(list, beep);
		click(list, prefix);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		prefix.getEditText().setText("ID:");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(prefs);
		assertFalse(stored.getBoolean("beep", true));
		assertEquals("ID:", stored.getString("prefix", null));
		// the switch depends on the checkbox
		assertFalse(fragment.findPreference("sound").isEnabled());
	}

	@Test
	public void scanButtonFollowsTheReaderStatusAgainAfterItIsAddedBack() {
		McActivity activity = start();
		View scan = find(activity, "Scan");
		ViewGroup parent = (ViewGroup) scan.getParent();
		// taken out and put back, the button still follows the reader status, and can be taken out again
		parent.removeView(scan);
		parent.addView(scan);
		McBcrMessage.sendStatus(activity, 9);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(scan.isEnabled());
		parent.removeView(scan);
	}

	@Test
	public void singleMenuItemOpensSettingsWithANestedCategory() throws Exception {
		File ads = tmp.newFile("one.xml");
		Files.writeString(ads.toPath(), "<ADS><Layout Type=\"Linear\"/><Menu><Item title=\"Settings\" action=\"cell://Settings\"/></Menu>"
				+ "<Settings><Layout><item type=\"category\" key=\"outer\"><item type=\"category\" key=\"inner\">"
				+ "<item type=\"checkbox\" key=\"c\" summary=\"5\" summaryformat=\"%s s\"/><item type=\"datepicker\" key=\"d\"/></item></item>"
				+ "<item key=\"untyped\"/></Layout></Settings></ADS>");
		McActivity activity = Robolectric.buildActivity(McActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(ads))).setup().get();
		// a menu of one item shows that item
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(1, menu.size());
		activity.onOptionsItemSelected(menu.getItem(0));
		McPreferenceActivity prefs = Robolectric.buildActivity(McPreferenceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
		// a checkbox in a category inside a category is shown, its summary formatted by the format given after it
		assertEquals("5 s", fragment.findPreference("c").getSummary().toString());
		// an item of a type without a preference, or of no type, is left out
		assertNull(fragment.findPreference("d"));
		assertNull(fragment.findPreference("untyped"));
	}

	@Test
	public void gridTakesTheSizeAndPaddingItIsGiven() throws Exception {
		File ads = tmp.newFile("grid.xml");
		Files.writeString(ads.toPath(), "<ADS><Layout Type=\"Linear\" orientation=\"vertical\">"
				+ "<Layout Type=\"Grid\" grid=\"1 1\" height=\"50px\" padding=\"4px\"><Control text=\"G\"/></Layout></Layout></ADS>");
		McActivity activity = Robolectric.buildActivity(McActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(ads))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View grid = (View) find(activity, "G").getParent();
		assertEquals(50, grid.getHeight());
		assertEquals(4, grid.getPaddingTop());
	}

	private static void click(ListView list, Object preference) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == preference)
				list.performItemClick(null, i, i);
	}
}
