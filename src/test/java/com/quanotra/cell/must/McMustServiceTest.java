package com.quanotra.cell.must;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.quanotra.cell.io.McEncryptedFileDrive;
import com.quanotra.cell.io.McFactoryPartition;
import com.quanotra.cell.io.McReservedPartition;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class McMustServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;

	@Before
	public void partitions() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SystemProperties.set(McReservedPartition.PROP_DIRECTORY, folder.newFolder("Reserved").getPath());
		SystemProperties.set(McFactoryPartition.PROP_DIRECTORY, folder.newFolder("factory").getPath());
	}

	/** Binds the MUST service as an app does and returns the binder it got. */
	private MiRemoteMust bind() {
		IBinder binder = Robolectric.setupService(McMustService.class).onBind(new Intent(McMustCommand.INTENT_ACTION_MUST_SERVICE));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, McMustService.class), binder);
		final MiRemoteMust[] remote = new MiRemoteMust[1];
		McMustConnection connection = new McMustConnection(app, McMust.getDefaultCertKey()) {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				super.onServiceConnected(name, service);
				remote[0] = MiRemoteMust.Stub.asInterface(service);
			}
			@Override
			public void onConnected() {
			}
		};
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(connection.isReady());
		return remote[0];
	}

	private static String queryUri(String... keys) {
		return "must://must/query/" + Uri.encode(new JSONArray(java.util.Arrays.asList(keys)).toString());
	}

	@Test
	public void boundClientQueriesTwoKeysAndChangesASetting() throws Exception {
		MiRemoteMust must = bind();
		JSONObject answer = new JSONObject(must.query(queryUri("/device/hardware/model", "/system/display/resolution")));
		assertEquals(McMustQuery.NO_ERROR, answer.getInt(McMustQueryResult.KEY_RESULT_CODE));
		assertEquals(android.os.Build.MODEL, answer.getString("/device/hardware/model"));
		assertTrue(answer.getString("/system/display/resolution").matches("\\d+ x \\d+"));

		JSONObject exec = new JSONObject(must.queryAction("exec", "{\"system\":{\"display\":{\"screen_off_timeout\":\"120000\"}}}"));
		assertEquals(McMustQuery.NO_ERROR, exec.getInt(McMustQueryResult.KEY_RESULT_CODE));
		answer = new JSONObject(must.queryAction("query", "[\"/system/display/screen_off_timeout\"]"));
		assertEquals("120000", answer.getString("/system/display/screen_off_timeout"));
	}

	@Test
	public void unknownKeyIsLeftOutOfTheAnswer() throws Exception {
		JSONObject answer = new JSONObject(bind().query(queryUri("/nothing/here")));
		assertEquals(McMustQuery.NO_ERROR, answer.getInt(McMustQueryResult.KEY_RESULT_CODE));
		assertFalse(answer.has("/nothing/here"));
	}

	/** Runs the command that McMustCommand sent in the MUST service; returns the state it broadcast. */
	private int runSentCommand() {
		Intent sent = shadowOf(app).getNextStartedService();
		assertNotNull(sent);
		Robolectric.buildService(McMustService.class, sent).create().startCommand(0, 1);
		Intent state = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		return state.getIntExtra(McMustCommand.KEY_STATE, 0);
	}

	private int screenOffTimeout() throws Exception {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
	}

	/** Builds a script that sets the screen-off timeout to 60000, installs and applies it on a fresh device state. */
	private void buildInstallApply() throws Exception {
		File source = folder.newFile("must.xml");
		Files.write(source.toPath(), "<MUST script_version=\"7\"><system><display screen_off_timeout=\"60000\" /></system></MUST>".getBytes());
		McMustCommand.build(app, source.getPath());
		File mst = new File(folder.getRoot(), "must.mst");
		assertTrue(mst.exists());

		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		McMustCommand.install(app, mst.getPath());
		assertEquals(McMustCommand.VALUE_STATE_INSTALL_OK, runSentCommand());
		assertTrue(new McMust(app).hasDefaultMst());
		McMustCommand.apply(app);
		assertEquals(McMustCommand.VALUE_STATE_RESULT_OK, runSentCommand());
	}

	@Test
	public void builtScriptIsInstalledAndAppliedOnAFreshDevice() throws Exception {
		buildInstallApply();
		assertEquals(60000, screenOffTimeout());
		assertTrue(new McMust(app).isInitialized());
	}

	@Test
	public void builtScriptKeepsUninstallAndAcceptsAPlainDisplayValue() throws Exception {
		// an uninstall item stays in the built script, and a plain-text display item does not stop the build
		File source = folder.newFile("must.xml");
		Files.write(source.toPath(), ("<MUST script_version=\"7\"><system><display>auto</display></system>"
				+ "<application><uninstall package=\"org.old\" /></application></MUST>").getBytes());
		McMustCommand.build(app, source.getPath());
		McEncryptedFileDrive mst = new McEncryptedFileDrive(new File(folder.getRoot(), "must.mst").getPath(), McMust.getDefaultCertKey());
		assertTrue(mst.load());
		assertTrue(mst.getFile("/must.must").toJsonObject().getJSONObject("application").has("uninstall"));
	}

	@Test
	public void anAppliedVersionIsAppliedAgainOnlyAfterRemove() throws Exception {
		buildInstallApply();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		McMustCommand.apply(app);
		runSentCommand();
		assertEquals(15000, screenOffTimeout());
		McMustCommand.command(app, "must://command?action=remove");
		assertEquals(McMustCommand.VALUE_STATE_RESULT_OK, runSentCommand());
		assertFalse(new McMust(app).isInitialized());
		McMustCommand.apply(app);
		runSentCommand();
		assertEquals(60000, screenOffTimeout());
	}

	@Test
	public void serialIsStampedOnTheFactoryPartition() throws Exception {
		McMustCommand.command(app, "must://command?action=stamp_serial&serial=SN0042");
		assertEquals(McMustCommand.VALUE_STATE_RESULT_OK, runSentCommand());
		assertEquals("SN0042", new String(Files.readAllBytes(new File(McFactoryPartition.getDirectory(), McFactoryPartition.SERIAL_FILE).toPath())));
	}
}
