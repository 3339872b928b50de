/*
 * Adapts the device's default Bluetooth adapter to McMustObject's string field/value interface,
 * under the network type with the name Bluetooth. Field names are matched to KEY without regard to
 * case; set() can rename the adapter or switch it on or off, while get() returns null for every
 * field.
 */
package com.quanotra.cell.device.network;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

public class McBluetooth extends McMustObject
{

    private static final String TAG = McBluetooth.class.getSimpleName();

    private static final TYPE mType = TYPE.network;
    private static final String mName = "Bluetooth";

    private BluetoothAdapter mBluetoothAdapter;

    public McBluetooth(Context context) {

        super(context, mType, mName);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private boolean setEnabled(boolean enable) {

        // Returns the adapter's answer to the enable or disable request; set() discards it.
        return enable ? mBluetoothAdapter.enable() : mBluetoothAdapter.disable();
    }

    @Override
    protected boolean isKey(String field) {

        return KEY.isKey(field);
    }

    public String getName() {

        return mBluetoothAdapter.getName();
    }

    public void setName(String name) {

        mBluetoothAdapter.setName(name);
    }

    /**
     * @return the adapter state, e.g. BluetoothAdapter.STATE_ON or BluetoothAdapter.STATE_OFF
     */
    public int getState() {

        return mBluetoothAdapter.getState();
    }

    public String getBluetoothMacAddress() {

        return mBluetoothAdapter.getAddress();
    }

    @Override
    public String get(String field) {
        return null;
    }

    @Override
    public void set(String field, String value) {
        // Unmatched names become unknown and, like mac_address, fall through the switch without
        // effect; a null field throws NullPointerException inside KEY.get.
        KEY key = KEY.get(field);

        switch(key) {
            case name:
                setName(value);
                break;
            case enabled:
                setEnabled(McConvert.toBoolean(value));
                break;
        }
    }

    public static enum KEY {

        name, enabled, mac_address, unknown;

        public static KEY get(String field) {

            KEY key = unknown;

            try {
                // Lowercases first, so "NAME" and "Name" both map to name; any other text makes
                // valueOf throw and leaves unknown.
                key = valueOf(field.toLowerCase());
            } catch(IllegalArgumentException ex) {

            }

            return key;
        }

        public static boolean isKey(String key) {

            if(get(key) != unknown)
                return true;

            return false;
        }
    }

    @Override
    public void build(String field, String value) {

    }

}
