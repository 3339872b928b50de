package com.quanotra.cell.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.standin.BrowserHomeProvider;
import com.android.standin.DeskClockProvider;
import com.android.standin.LauncherProvider;
import com.quanotra.cell.account.McAccount;
import com.quanotra.cell.application.browser.McBrowser;
import com.quanotra.cell.media.McTone;
import com.quanotra.cell.system.McNotification;
import com.quanotra.cell.telephony.McSms;
import com.quanotra.cell.ui.McDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProvidersAndServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String place(McLauncherProvider.ShortcutInfo info) {
        return info.title + "@" + info.screen + "," + info.cellX + "," + info.cellY + ":" + info.iconType;
    }

    @Test
    public void favouritesAreAddedMovedAndReplacedInTheLauncherTable() {
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.mail", "org.mail.Main"));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.maps", "org.maps.Main"));
        McLauncherProvider launcher = new McLauncherProvider(app);
        launcher.addAppShortcut("org.mail", "org.mail.Main", "Mail", 0, 1, 1);
        launcher.addAppShortcut("org.maps", "org.maps.Main", "Maps", 0, 2, 1);
        long maps = launcher.findId("Maps");
        launcher.addAppShortcut("org.maps", "org.maps.Main", "Maps", 1, 0, 0);
        launcher.remove(maps);
        List<String> table = new ArrayList<>();
        for (McLauncherProvider.ShortcutInfo info : launcher.getAllShortcut())
            table.add(place(info));
        assertEquals(List.of("Mail@0,1,1:0", "Maps@1,0,0:0"), table);

        // another app on a taken cell replaces what is there; the same app again changes nothing
        launcher.addAppShortcut("org.maps", "org.maps.Main", "Maps", 0, 1, 1);
        launcher.addAppShortcut("org.maps", "org.maps.Main", "Other", 0, 1, 1);
        table.clear();
        for (McLauncherProvider.ShortcutInfo info : launcher.getAllShortcut())
            table.add(place(info));
        assertEquals(List.of("Maps@1,0,0:0", "Maps@0,1,1:0"), table);

        // a folder (a row with no intent) on a cell is replaced by an app added there
        ContentValues folder = new ContentValues();
        folder.put("title", "Tools");
        folder.put("itemType", 2);
        folder.put("container", -100);
        folder.put("screen", 0);
        folder.put("cellX", 3);
        folder.put("cellY", 1);
        app.getContentResolver().insert(Uri.parse("content://" + LauncherProvider.AUTHORITY + "/favorites"), folder);
        launcher.addAppShortcut("org.mail", "org.mail.Main", "Mail", 0, 3, 1);
        assertEquals("Mail", launcher.getAllShortcut().get(2).title);
    }

    @Test
    public void alarmIsAddedListedAndRemoved() {
        Robolectric.setupContentProvider(DeskClockProvider.class, DeskClockProvider.AUTHORITY);
        McDeskClockProvider clock = new McDeskClockProvider(app);
        assertNull(clock.getAllAlerts());
        clock.addAlert("Wake up", "bell", 6, 30, 0x1f, 0, true, false);
        clock.addAlert("Lunch", "chime", 12, 0, 0, 0, false, true);
        List<McDeskClockProvider.AlertInfo> alerts = clock.getAllAlerts();
        assertEquals(2, alerts.size());
        assertEquals("Wake up", alerts.get(0).message);
        assertEquals(6, alerts.get(0).hour);
        assertEquals(30, alerts.get(0).minutes);
        assertEquals(2, alerts.get(1).id);
        clock.remove("bell");
        assertEquals(1, clock.getAllAlerts().size());
        assertEquals("chime", clock.getAllAlerts().get(0).alert);
    }

    @Test
    public void browserHomePageIsSetAndReadBack() {
        Robolectric.setupContentProvider(BrowserHomeProvider.class, BrowserHomeProvider.AUTHORITY);
        McBrowser browser = new McBrowser(app);
        assertTrue(browser.setHomeBase("http://127.0.0.1/start"));
        assertEquals("http://127.0.0.1/start", browser.getHomepage());
        assertEquals("http://127.0.0.1/start", browser.getHomeBase());
        assertTrue(browser.acceptCookies(true));
        assertTrue(browser.acceptCookies());
        browser.setTextSize("huge");
        assertEquals("NORMAL", browser.getTextSize());
    }

    @Test
    public void notificationIsPostedUpdatedAndCancelled() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        McNotification notification = new McNotification(app, 7);
        notification.setIntent(new Intent(app, Activity.class));
        notification.notify("Scan", "ready", null, android.R.drawable.ic_dialog_info);
        notification.notify(null, "done", null, android.R.drawable.ic_dialog_info);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("done", shadowOf(shadowOf(manager).getNotification(7)).getContentText());
        assertEquals("Scan", shadowOf(shadowOf(manager).getNotification(7)).getContentTitle());
        notification.cancel();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void smsIsSentAndAReceivedOneReachesTheListener() {
        McSms.send("5551234", "hello");
        assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

        final String[] received = new String[2];
        McSms sms = new McSms(app);
        sms.startListen();   // a listener set later still gets the message
        sms.setListener((sender, body) -> { received[0] = sender; received[1] = body; });
        // SMS-DELIVER from 5551234, 7-bit text "hi"
        byte[] pdu = {0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x00,
                0x42, 0x21, 0x41, 0x01, 0x00, 0x00, 0x00, 0x02, (byte) 0xE8, 0x34};
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {"5551234", "hi"}, received);
        sms.stopListen();
    }

    @Test
    public void accountIsAddedWithItsOptionsAndRemoved() {
        AccountManager accounts = AccountManager.get(app);
        new McAccount(app).add(McAccount.TYPE_EXCHANGE, "me@127.0.0.1", "secret", true, false, true);
        Account[] added = accounts.getAccountsByType(McAccount.TYPE_EXCHANGE);
        assertEquals(1, added.length);
        assertEquals("me@127.0.0.1", added[0].name);
        assertEquals("true", accounts.getUserData(added[0], McAccount.OPTIONS_CONTACTS_SYNC_ENABLED));
        assertEquals("false", accounts.getUserData(added[0], McAccount.OPTIONS_CALENDAR_SYNC_ENABLED));
        new McAccount(app).remove(added[0]);
        assertEquals(0, accounts.getAccountsByType(McAccount.TYPE_EXCHANGE).length);
    }

    @Test
    public void toneHasItsLengthAndFrequencyAndPlayEnds() throws Exception {
        McTone tone = new McTone(440, 0.25, 8000);
        java.lang.reflect.Field field = McTone.class.getDeclaredField("pcmData");
        field.setAccessible(true);
        byte[] pcm = (byte[]) field.get(tone);
        assertEquals(2 * 2000, pcm.length);
        int crossings = 0;
        short previous = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            if (sample != 0 && previous != 0 && (sample > 0) != (previous > 0))
                crossings++;
            if (sample != 0)
                previous = sample;
        }
        assertEquals(2 * 440 * 0.25, crossings, 4);
        Executors.newSingleThreadExecutor().submit(tone::play).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void dialogAnswersYesWhenItsButtonIsClicked() throws Exception {
        Future<Boolean> answer = askYesNo();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void dialogAnswersNoWhenCancelled() throws Exception {
        // cancelling the dialog (back) answers no instead of leaving the caller waiting
        Future<Boolean> answer = askYesNo();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer.get(20, TimeUnit.SECONDS));
    }

    /** Shows a yes/no McDialog from another thread, as the program does, and waits until it is up. */
    private Future<Boolean> askYesNo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        McDialog dialog = new McDialog(activity, "Delete", "Sure?");
        Future<Boolean> answer = Executors.newSingleThreadExecutor().submit(dialog::showYesNo);
        long deadline = System.currentTimeMillis() + 20000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answer;
    }
}
