/*
 * Builds and broadcasts intents that report barcode reader state, scanned values and decoder
 * commands. Every message on the main action carries a "key" extra naming the extra that holds its
 * payload, either the status code or the command. Each scanned value goes out twice: once on the
 * main action and once as plain text on a separate feedback action.
 */
package com.quanotra.cell.device.bcr;

import android.content.Context;
import android.content.Intent;

import com.quanotra.cell.shell.McContext;

public class McBcrMessage {

    public static final String BCR_INTENT = "com.cell.device.bcr";
    private static final String BCR_ARES_ACTION = "oem.android.bcr.ACTION_";
    /**
     * Concatenates to "oem.android.bcr.ACTION_BCR_TRIGGER"; the feedback action shares the same
     * prefix.
     */
    public static final String BCR_ARES_ACTION_TRIGGER = BCR_ARES_ACTION + "BCR_TRIGGER";
    public static final String BCR_ARES_ACTION_FEEDBACK = BCR_ARES_ACTION + "FEEDBACK";
    /**
     * Receivers read this extra first; its value is Key_Status or Key_Command, which names the
     * extra carrying the message.
     */
    public static final String Key = "key";
    public static final String Key_Status = "Status";
    public static final String Key_Command = "Command";
    public static final String Key_NAME = "Name";
    public static final String Key_FILE_NAME = "FileName";
    public static final String Key_FILE_SIZE = "FileSize";
    public static final String Key_FILE_POSITION = "FilePosition";


    /**
     * These are the int values of the Key_Status extra. Codes 21 and 22 are file statuses, which
     * can carry the file extras of the five-argument sendStatus.
     */
    public static final int Status_ServiceDisconnected = 0;
    public static final int Status_ServiceConnected = 1;
    public static final int Status_Ready = 2;
    public static final int Status_Reading = 3;
    public static final int Status_Scanned = 4;
    public static final int Status_ScanStopped = 5;
    public static final int Status_SettingChanged = 6;
    public static final int Status_ServiceStarted = 7;
    public static final int Status_ServiceStopped = 8;
    public static final int Status_NotReady = 9;
    public static final int Status_ReadingContinuous = 10;
    public static final int Status_FirmwareNotMatch = 11;
    public static final int Status_DecoderDetectFailed = 12;
    public static final int Status_Push_File = 21;
    public static final int Status_Pull_File = 22;

    public static final String Key_Type = "Type";
    public static final String Key_Text = "Text";
    public static final String Key_Value = "Value";
    public static final String Key_Length = "Length";

    /**
     * Posts the scan as a Status_Scanned status carrying the whole value object, then repeats only
     * its text under Intent.EXTRA_TEXT on the feedback action, so listeners of either action see
     * each scan.
     */
    public static void sendValue(Context context, McBarcodeValue value) {
        Intent intent = new Intent(BCR_INTENT);
        intent.putExtra(Key, Key_Status);
        intent.putExtra(Key_Status, Status_Scanned);
        intent.putExtra(Key_Value, value);
        McContext.sendBroadcastAsUser(context, intent);
        intent = new Intent(BCR_ARES_ACTION_FEEDBACK);
        intent.putExtra(Intent.EXTRA_TEXT, value.getValue());
        McContext.sendBroadcastAsUser(context, intent);
    }
    public static void sendText(Context context, McBarcodeValue value) {
        // The action becomes "com.cell.device.bcr.scanned", so receivers filtering only on the
        // main action do not get it.
        Intent intent = new Intent(BCR_INTENT+".scanned");
        intent.putExtra(Key_Text, value.getValue());
        McContext.sendBroadcastAsUser(context, intent);
    }
    public static void sendStatus(Context context, int status) {
        Intent intent = new Intent(BCR_INTENT);
        intent.putExtra(Key, Key_Status);
        intent.putExtra(Key_Status, status);
        McContext.sendBroadcast(context, intent);
    }
    /**
     * Adds file name, size and position extras to a status; unlike the three-argument overload it
     * sends through sendBroadcastAsUser.
     */
    public static void sendStatus(Context context, int status, String FileName, int FileSize, int FilePosition) {
        Intent intent = new Intent(BCR_INTENT);
        intent.putExtra(Key, Key_Status);
        intent.putExtra(Key_Status, status);
        intent.putExtra(Key_FILE_NAME, FileName);
        intent.putExtra(Key_FILE_SIZE, FileSize);
        intent.putExtra(Key_FILE_POSITION, FilePosition);
        McContext.sendBroadcastAsUser(context, intent);
    }
    /**
     * Marks the message with Key_Command so receivers read the decoder name and command instead of
     * a status code.
     */
    public static void sendCommand(Context context, String DecoderName, String Command) {
        Intent intent = new Intent(BCR_INTENT);
        intent.putExtra(Key, Key_Command);
        intent.putExtra(Key_NAME, DecoderName);
        intent.putExtra(Key_Command, Command);
        McContext.sendBroadcast(context, intent);
    }
}
