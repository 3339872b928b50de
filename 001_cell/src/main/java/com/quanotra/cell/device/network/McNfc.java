/*
 * Wraps an Android NfcAdapter for reading, writing, formatting and write-protecting tags that
 * reach an Activity through foreground dispatch. The constructor gets the default adapter and,
 * when the context is an Activity, calls initialize. initialize builds the PendingIntent and
 * filter that enableForegroundDispatch and enableWrite hand to the adapter, so methods that touch
 * the tag or intent need that activity set first. Once dispatch is on, a tag arrives in the
 * activity's current intent, and write, lockTag, isTagLocked and getNdefMessages each read that
 * intent. The set method maps the enabled key to enable, which switches the adapter by reflection
 * on a background thread.
 */
package com.quanotra.cell.device.network;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class McNfc extends McMustObject
{
    private static final String TAG = McNfc.class.getSimpleName();
    private static final McMustObject.TYPE mType = TYPE.network;
    private static final String mName = "nfc";
    /**
     * Set only by initialize, so it stays null for a non-Activity context until initialize is
     * called; every method that reads the current intent or registers dispatch depends on it.
     */
    private Activity mActivity;
    private NfcAdapter mNfcAdapter;
    // PendingIntent will handle the receives NFC tag from enableForegroundDispatch()
    private PendingIntent mNfcPendingIntent;
    // register intent filters
    private IntentFilter[] mNfcFilters;
    // register which technologies
    private final String[][] mTechLists = new String[][] {
            new String[] { NfcF.class.getName() }
    };
    // write enable
    private boolean isWritable = false;

    public McNfc(Context context)
    {
        super(context, mType, mName);

        // getDefaultAdapter gives null on devices without NFC hardware; enable is the only method
        // here that tests for that.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);

        if (context instanceof Activity) {
            initialize((Activity)context);
        }
    }

    /**
     * Initialize PendingIntent and IntentFilters objects.
     * @param activity Activity component.
     */
    public void initialize(Activity activity)
    {
        // Kept for the intent-reading methods. The PendingIntent built next targets this same
        // activity class with FLAG_ACTIVITY_SINGLE_TOP, so a discovered tag goes to the running
        // instance, and FLAG_MUTABLE lets the system add the tag extras to it.
        mActivity = activity;

        // create a PendingIntent, so it can fill in the data field with the tag
        mNfcPendingIntent = PendingIntent.getActivity(
                mActivity, 0,
                new Intent(mActivity,
                        mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE);

        // tag discovery filter
        IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

        // Only ACTION_TAG_DISCOVERED is registered, so dispatch matches on plain tag discovery
        // rather than on NDEF or tech-specific actions.
        mNfcFilters = new IntentFilter[] {
                discovery
        };
    }

    /**
     * Enables or disables foreground dispatch for the activity.
     * @return true if succeeded.
     */
    public boolean enableForegroundDispatch(boolean enable)
    {
        boolean bReturn = false;
        // Without initialize there is no PendingIntent, so nothing is registered and false is
        // returned. Otherwise the result is true for both enabling and disabling.
        if (mNfcPendingIntent == null) {
            return bReturn;
        }

        if (enable) {
            // Passes the NfcF tech list along with the tag-discovery filter; enableWrite registers
            // the same filter with a null tech list.
            mNfcAdapter.enableForegroundDispatch(
                    mActivity, mNfcPendingIntent, mNfcFilters, mTechLists);
        }
        else {
            mNfcAdapter.disableForegroundDispatch(mActivity);
        }

        bReturn = true;
        return bReturn;
    }

    public boolean isEnabled()
    {
        return mNfcAdapter.isEnabled();
    }

    public boolean isAndroidBeamEnabled()
    {
        return  mNfcAdapter.isNdefPushEnabled();
    }

    /**
     * Detects if the Tag is locked from the Intent.
     * @return If Tag is locked.
     */
    public boolean isTagLocked()
    {
        // Reads a "lock" boolean extra from the activity's current intent; an intent with no
        // extras, or without that key, gives false.
        Bundle extrasBundle = mActivity.getIntent().getExtras();
        if (extrasBundle != null) {
            return extrasBundle.getBoolean("lock", false);
        }

        return false;
    }

    /**
     * Enables tag write.
     * @param enableWrite Enable or disable write.
     */
    public void enableWrite(boolean enableWrite)
    {
        // isWritable records whether write dispatch is registered, so repeating the same value
        // does nothing. enableForegroundDispatch neither reads nor updates this flag.
        if (!isWritable && enableWrite) {
            mNfcAdapter.enableForegroundDispatch(mActivity, mNfcPendingIntent, mNfcFilters, null);
            isWritable = true;
        }
        else if (isWritable && !enableWrite) {
            mNfcAdapter.disableForegroundDispatch(mActivity);
            isWritable = false;
        }
    }

    /**
     * Writes NDEF data.
     * @param ndefMsg message to write
     * @return true if the message was written.
     */
    public boolean write(NdefMessage ndefMsg)
    {
        boolean isFormatted = false;

        // get NDEF data package
        byte[] messages = ndefMsg.toByteArray();
        // get NDEF data package size
        int dataLength = messages.length;

        try {

            // tag
            Tag tgNdef = getTag(mActivity.getIntent());
            // A tag that already holds NDEF is written in place. One that only supports
            // NdefFormatable is formatted with the message as its first content. Any other tag
            // returns false.
            Ndef ndef = Ndef.get(tgNdef);
            if (ndef != null) {
                ndef.connect();
                try {
                    if (!ndef.isWritable()) {
                        return false;
                    }

                    // Example: a 120-byte message against a tag whose getMaxSize is 96 returns
                    // false before anything is written.
                    if (ndef.getMaxSize() < dataLength) {
                        return false;
                    }

                    ndef.writeNdefMessage(ndefMsg);
                    isFormatted = true;
                } finally {
                    // Runs on the early returns above as well, so the connection is released on
                    // every path once connect has succeeded.
                    ndef.close();
                }
            }
            else {
                NdefFormatable format= NdefFormatable.get(tgNdef);
                if (format == null) {
                    return false;
                }

                format.connect();
                try {
                    format.format(ndefMsg);
                    isFormatted = true;
                } finally {
                    format.close();
                }
            }

        } catch(Exception e) {
            // Any exception from connect, write, format or close ends here and is reported as
            // false.
            isFormatted = false;
        }

        return isFormatted;
    }

    /**
     * Locks the Tag.
     * @return Lock was success.
     */
    public boolean lockTag()
    {
        boolean bResult = false;
        Log.i(TAG, "lockTag()");

        try
        {
            Tag tagNdef = getTag(mActivity.getIntent());
            Ndef ndef = Ndef.get(tagNdef);
            if (ndef == null)
                return false;

            ndef.connect();
            try {
                if (!ndef. isWritable()) {
                    Log.i(TAG, "not writable ...");
                    return false;
                }

                Log.i(TAG, "makeReadOnly !");
                // makeReadOnly permanently write-protects the tag; its own boolean result becomes
                // the return value, and an exception leaves it false.
                bResult =  ndef.makeReadOnly();
            } finally {
                ndef.close();
            }
        }
        catch (Exception e)
        {
            Log.i(TAG, "exception " + e.getMessage());
        }

        return bResult;
    }

    /**
     * Gets the tag.
     * @param intent intent carrying the discovered tag
     * @return the tag extra of the intent
     */
    public Tag getTag(Intent intent)
    {
        // Takes EXTRA_TAG from whichever intent is passed; write and lockTag both pass the
        // activity's current intent.
        return (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    /**
     * Get NDEF.
     * @return the NDEF messages of the current intent, or null for other intents
     */
    public NdefMessage[] getNdefMessages()
    {
        NdefMessage[] msgs = null;

        String action = mActivity.getIntent().getAction();
        // tag or NDEF discovery
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = mActivity.getIntent().getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);
            // The extra is typed as Parcelable[], so each element is cast to NdefMessage one by
            // one.
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage)rawMsgs[i];
                }
            } else {
                // Unknown tag type
                byte[] empty = new byte[0];
                // A discovery intent without NDEF extras still yields one message holding a single
                // TNF_UNKNOWN record whose type, id and payload are all zero-length, so both
                // discovery actions give a non-null array.
                byte[] id = new byte[0];
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, id, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[] {
                        record
                });
                msgs = new NdefMessage[] {
                        msg
                };
            }
        } else {
            // Any other action leaves msgs null, and null is returned.
            Log.d(TAG, "Unknown intent.");
        }

        return msgs;

    }

    public boolean enable(final boolean enabled)
    {
        final String METHOD_ENABLE="enable";
        final String METHOD_DISABLE="disable";
        boolean bSuccess = false;

        if (mNfcAdapter == null)
            return bSuccess;

        // The lookup and call run on a new thread named enableNFC, so this method returns before
        // the adapter changes state and does not see the outcome.
        new Thread("enableNFC"){

            @Override
            public void run(){

                try {
                    // Resolves the adapter's runtime class by name and takes its declared
                    // no-argument method named enable or disable; setAccessible lets a non-public
                    // method be invoked. Each reflection failure is caught and only printed.
                    Class<?> NfcManagerClass  = Class.forName(mNfcAdapter.getClass().getName());

                    Method setNfcEnabled;
                    if(enabled){
                        setNfcEnabled = NfcManagerClass.getDeclaredMethod(METHOD_ENABLE);
                    }
                    else{
                        setNfcEnabled = NfcManagerClass.getDeclaredMethod(METHOD_DISABLE);
                    }
                    setNfcEnabled.setAccessible(true);
                    setNfcEnabled.invoke(mNfcAdapter);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            }
        }.start();

        return bSuccess;
    }

    @Override
    protected boolean isKey(String name) {
        return KEY.isKey(name);
    }

    @Override
    public String get(String name) {
        // No key is readable here: every name gives null.
        return null;
    }

    @Override
    public void set(String name, String value) {
        // KEY.get lower-cases the name, so "Enabled" selects enabled. The value reaches enable
        // through McConvert.toBoolean, while the name key and unknown names change nothing.
        switch (KEY.get(name)) {
            case name:
                break;
            case enabled:
                enable(McConvert.toBoolean(value));
                break;
        }
    }

    @Override
    public void build(String name, String value) {
    }

    public enum KEY {name, enabled, unknown;
        public static KEY get(String str) {
            // valueOf throws IllegalArgumentException for names outside the enum, and that becomes
            // unknown; isKey is therefore true only for name and enabled.
            try {return valueOf(str.toLowerCase());}
            catch (IllegalArgumentException e) {return unknown;}
        }
        public static boolean isKey(String str) {
            if (get(str) != unknown) return true;
            else return false;
        }
    }
}
