/*
 * Exposes a barcode decoder to remote callers through the IRemoteBcr binder stub, forwarding each
 * call to one detected McDci held in mDci. The constructor registers a broadcast receiver, runs
 * detection through getInstalled, and then either shows the service and reader apps on the
 * launcher or sends status 441 and stops the bound service. getInstalled records the outcome in
 * the persist.sys.bcr.support system property and the current-BCR preference, and hides both apps
 * when no ready decoder is found. Overloads that take a decoder name still act on mDci, and every
 * forwarding call does nothing, or returns null or false, while mDci is null.
 */
package com.quanotra.cell.device.bcr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanotra.cell.device.bcr.dci.McDci;
import com.quanotra.cell.device.bcr.dci.McDecoderPreferences;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.shell.McLauncherProvider;
import com.quanotra.cell.system.McConfigurationId;
import com.quanotra.cell.system.McSystemProperties;
import com.quanotra.cell.utils.McConvert;
import com.quanotra.cell.utils.McLog;

public class McRemoteBcr extends IRemoteBcr.Stub {
    private Context mContext = null;
    /**
     * Decoder that all calls go to; null whenever the last detection found no ready decoder.
     */
    private McDci mDci = null;
    /**
     * Filled from the detected decoder in the constructor, or, while still null, from the URI of
     * the first set or command call.
     */
    private String dciName = null;
    public static final String ACTION_BIND_BCR_SERVICE = "com.must.service.bcr.BcrService";

    private McConfigurationId mConfigID = null;
    /**
     * True when the configuration has no BCR code; in that case clearExceptID is skipped.
     */
    private boolean enabledAutoDetectMode = false;

    @Override
    public void open() {
        // Re-runs full detection and replaces mDci, which can leave it null and hide the launcher
        // icons.
        mDci = getInstalled();
    }

    @Override
    public void openProfile(String profile) {
        openProfile(dciName, profile);
    }

    public void openProfile(String decoder, String profile) {
        if (mDci != null)
            mDci.openProfile(profile);
    }

    @Override
    public void close() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so close expects the registration made by the constructor or by the reset
        // path.
        mContext.unregisterReceiver(bcrBroadcatReceiver);
        if (mDci != null)
            mDci.close();
    }

    @Override
    public boolean isReady() {
        // Status 410 is sent both when no decoder name is known and when the decoder reports not
        // ready.
        if (dciName == null || dciName.isEmpty()) {
            McBcrMessage.sendStatus(mContext, 410);
            return false;
        }
        McConvert.toBoolean(get("must://bcr/bcr/power"));
        boolean bStatus = mDci != null && mDci.isReady();
        if (bStatus == false) {
            McBcrMessage.sendStatus(mContext, 410);
        }
        return bStatus;
    }

    @Override
    public boolean isScanning() {
        return mDci != null && mDci.isScanning();
    }

    @Override
    public String get(String uriKey) {
        return mDci == null ? null : mDci.get(uriKey);
    }

    @Override
    public void set(String uriSetting) {

        // With no decoder name yet, the name is parsed from this same setting URI and detection
        // runs again before the setting is forwarded.
        if (dciName == null)
            setDecoder(uriSetting);

        set(dciName, uriSetting);
    }

    public void set(String decoder, String uriSetting) {
        if (mDci != null)
            mDci.set(uriSetting);
    }

    private void setDecoder(String uriPath) {
        // The parsed name is kept even if open leaves mDci null, so later calls will not parse a
        // URI again.
        McBcrUri uri = new McBcrUri(uriPath);
        dciName = uri.getDecoderName();
        open();
    }

    @Override
    public void save() {
        save(dciName);
    }

    public void save(String decoder) {
        if (mDci != null)
            mDci.save();
    }

    @Override
    public void command(String uriCommand) {
        // Same lazy naming as set: the first command URI can supply the decoder name and trigger
        // detection.
        if (dciName == null)
            setDecoder(uriCommand);

        command(dciName, uriCommand);
    }

    public void command(String decoder, String uriCommand) {
        if (mDci != null)
            mDci.command(uriCommand);
    }

    public McRemoteBcr(Context context) {
        mContext = context;
        // The receiver is registered before detection so that close and the reset broadcast always
        // find it registered, even when detection fails.
        registBroadcastReceiver(mContext);

        mConfigID = new McConfigurationId(mContext);
        mDci = getInstalled();
        String ConfigurationId = mConfigID.get();
        boolean hasBCR = mConfigID.hasBcr();
        String hasBcrConfig = mConfigID.getBcrCode();

        if (hasBcrConfig == null || hasBcrConfig.isEmpty())
            enabledAutoDetectMode = true;

        // With a configured BCR code, McBcrConfigurationId.clearExceptID is called with that code.
        if (!enabledAutoDetectMode)
            McBcrConfigurationId.clearExceptID(mConfigID.getBcrCode());

        // Detected any one decoder, Show BCR app on the desktop
        if (mDci != null) {
            dciName = mDci.getDciName();
            McLog.debug(McRemoteBcr.class, String.format("Installed Decoder is : %s", dciName));
            // The apps are shown only when there is no configuration ID or the configuration has
            // no BCR; otherwise launcher visibility is left as it is.
            if (ConfigurationId == null || ConfigurationId.isEmpty() || !hasBCR) {
                final String servicePackageName = mContext.getPackageName();
                final String readerPackageName = "com.cell.bcr.reader";
                McLauncherProvider.showApp(mContext, servicePackageName);
                McLauncherProvider.showApp(mContext, readerPackageName);
            }
        } else {
            McLog.debug(McRemoteBcr.class, String.format("Installed Fail Decoder is : %s, Stop BCR Service", dciName));
            McBcrMessage.sendStatus(mContext, 441);
            // Stops the service through an explicit intent bound to this package.
            mContext.stopService(new Intent(ACTION_BIND_BCR_SERVICE).setPackage(mContext.getPackageName()));
        }
    }

    private McDci getInstalled() {
        McDci dci = null;
        McLog.info(McRemoteBcr.class, "Start to detect decoder.");

        // The counter allows at most two detection attempts: after a failed first try, ++ gives 1
        // < 2 and the loop repeats; after a second failure, ++ gives 2 and the loop ends.
        int iOpenTryCount = 0;
        // Try to get a ready decoder instance, at most two attempts.
        do {
            dci = new McConfigurationId(mContext).getBcrInstance();
        } while ((dci == null || !dci.isReady()) && ++iOpenTryCount < 2);

        if (dci != null && dci.isReady()) {
            McSystemProperties.put("persist.sys.bcr.support", "1");
            McBcrSettings.setPreference(mContext, McDecoderPreferences.PREFERENCE_CURRENT_BCR, dci.getDciName());
        } else {
            McSystemProperties.put("persist.sys.bcr.support", "0");
            McLog.info(McRemoteBcr.class, "Hide BCR icon.");
            final String servicePackageName = mContext.getPackageName();
            final String readerPackageName = "com.cell.bcr.reader";
            McLauncherProvider.hideApp(mContext, servicePackageName);
            McLauncherProvider.hideApp(mContext, readerPackageName);

            dci = null;
        }

        return dci;
    }

    private void registBroadcastReceiver(Context context) {
        IntentFilter filterSend = new IntentFilter();
        filterSend.addAction("com.cell.device.bcr");
        filterSend.addAction("com.cell.device.bcr.reset");
        filterSend.addAction("oem.android.bcr.ACTION_BCR_TRIGGER");
        context.registerReceiver(bcrBroadcatReceiver, filterSend);

    }

    /**
     * Handles three actions: forwarding a command extra, resetting the decoder, and a hardware
     * scan trigger.
     */
    private BroadcastReceiver bcrBroadcatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cell.device.bcr")) {
                String key = intent.getStringExtra("key");
                // The Command extra is forwarded only when the key extra equals "Command" and a
                // decoder exists.
                if (key != null && key.equals("Command") && mDci != null) {
                    mDci.command(intent.getStringExtra("Command"));
                }
            } else if (intent.getAction().equals("com.cell.device.bcr.reset")) {
                // Close unregisters this receiver, so it must be registered again before the
                // decoder is reopened through detection.
                close();
                registBroadcastReceiver(mContext);
                open();
            } else if (intent.getAction().equals("oem.android.bcr.ACTION_BCR_TRIGGER")) {
                // Goes through command(String), so a trigger that arrives before any decoder name
                // is known also names the decoder from "?scan=true".
                command("?scan=true");
            }
        }
    };

    public void setInverseColor() {
        if (mDci != null)
            mDci.enableInverseColor();
    }

    public void setBCRSleep(boolean onSleep) {
        if (mDci != null)
            mDci.setSleepMode();
    }


    public void stop() {
        McLog.debug(McRemoteBcr.class, "McRemoteBcr Stop procedure");
        if (mDci != null)
            mDci.stop();
    }

    public void setScreenOff(boolean isScreenOff) {
        McLog.debug(McRemoteBcr.class, "McRemoteBcr setScreenOff");
        if (mDci != null)
            mDci.setScreenOff(isScreenOff);
    }

    public String getCurrentIllumLevel(String decoder) {
        // Gives the level as a decimal string; the decoder argument is not used.
        return (mDci == null) ? null : (Integer.toString(mDci.getCurrentIllumLevel()));
    }
}
