package com.quanotra.cell.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class McActionTest {

    @Test
    public void launchStartsTheAppOfThatLabel() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Package, activity and a MAIN/LAUNCHER filter are all registered so the app resolves as
        // launchable.
        ComponentName main = new ComponentName("com.example.scanner", "com.example.scanner.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = main.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = main.getPackageName();
        // This label is what the text after '#' in the action is matched against.
        info.applicationInfo.nonLocalizedLabel = "Scanner";
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        new McAction(context, "shell://launch#Scanner").exec();
        assertEquals(main, shadowOf(context).getNextStartedActivity().getComponent());

        new McAction(context, "shell://launch#Nothing").exec();
        // No app has the label "Nothing", so exec starts nothing and does not throw.
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
