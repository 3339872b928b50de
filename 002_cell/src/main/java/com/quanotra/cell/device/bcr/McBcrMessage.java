/*
 * Builds and sends the broadcasts of the bcr channel through McContext. Scan results, status codes
 * and commands share the BCR_INTENT action and are told apart by the Key extra, which holds either
 * Status or Command. McBcrListener skips Command messages and reads the Status code, and for 222
 * it also reads the McBarcodeValue under Value. sendValue also sends the text on a feedback
 * action, and sendText sends the text alone on a separate action.
 */
package com.quanotra.cell.device.bcr;

import android.content.Context;
import android.content.Intent;

import com.quanotra.cell.shell.McContext;

public class McBcrMessage
{
    public static final String BCR_INTENT = "com.cell.device.bcr";
    private static final String BCR_ARES_ACTION = "oem.android.bcr.ACTION_";
    /**
     * Both action names are built from the shared prefix; for example, the feedback action is
     * "oem.android.bcr.ACTION_FEEDBACK".
     */
    public static final String BCR_ARES_ACTION_TRIGGER = BCR_ARES_ACTION + "BCR_TRIGGER";
    public static final String BCR_ARES_ACTION_FEEDBACK = BCR_ARES_ACTION + "FEEDBACK";

    public static final String Key = "key";
    public static final String Key_Status = "Status";
    public static final String Key_Command = "Command";

    public static final String Key_NAME = "Name";//Device Name
    public static final String Key_FILE_NAME = "FileName";
    public static final String Key_FILE_SIZE = "FileSize";
    public static final String Key_FILE_POSITION = "FilePosition";

    /**
     * Codes carried in the Status extra. McBcrListener treats only Status_Scanned (222) specially
     * and passes every other value, including the 4xx ones, to onStatusChanged.
     */
    public static final int Status_ServiceStarted = 200;
    public static final int Status_ServiceStopped = 201;
    public static final int Status_ServiceDisconnected = 202;
    public static final int Status_ServiceConnecting = 203;
    public static final int Status_ServiceConnected = 204;
    public static final int Status_Opening = 210;
    public static final int Status_Ready = 220;
    public static final int Status_Reading = 221;
    public static final int Status_Scanned = 222;
    public static final int Status_ScanStopped = 223;
    public static final int Status_ReadingContinuous = 224;
    public static final int Status_Closing = 225;
    public static final int Status_Closed = 226;
    public static final int Status_SettingChanged = 240;
    public static final int Status_Push_File = 250;
    public static final int Status_Pull_File = 251;

    public static final int Status_NotReady = 410;
    public static final int Status_NoDecoderFound = 411;
    public static final int Status_FirmwareNotMatch = 440;
    public static final int Status_DecoderDetectFailed = 441;

    //keys of broadcast barcode value
    public static final String Key_Type = "Type";//BCR Type
    public static final String Key_Text = "Text";//BCR Value String
    public static final String Key_Value = "Value";//BCR Value Object:McBarcodeValue
    public static final String Key_Length = "Length";//BCR Length

    /**
     * Sends the scan twice: first the whole McBarcodeValue as a serializable extra on BCR_INTENT
     * with status 222, then only its text as Intent.EXTRA_TEXT on the feedback action.
     */
    public static void sendValue(Context context, McBarcodeValue data) {
        Intent intent = new Intent(BCR_INTENT);
        intent.putExtra(Key, Key_Status);
        intent.putExtra(Key_Status, Status_Scanned);
        intent.putExtra(Key_Value, data);
        McContext.sendBroadcastAsUser(context, intent);

        // The variable is reassigned to a new Intent, so none of the first broadcast's extras are
        // carried into the second.
        intent = new Intent(BCR_ARES_ACTION_FEEDBACK);
        intent.putExtra(Intent.EXTRA_TEXT, data.getValue());
        McContext.sendBroadcastAsUser(context, intent);
    }

    public static void sendText(Context context, McBarcodeValue data) {
        // The ".scanned" suffix makes a distinct action, so receivers that filter on BCR_INTENT
        // alone, such as McBcrListener, do not get this broadcast.
        Intent intent = new Intent(BCR_INTENT + ".scanned");
        intent.putExtra(Key_Text, data.getValue());
        McContext.sendBroadcastAsUser(context, intent);
    }

    public static void sendStatus(Context context, int status) {
        Intent intent = new Intent(BCR_INTENT);
        intent.putExtra(Key, Key_Status);
        intent.putExtra(Key_Status, status);
        McContext.sendBroadcast(context, intent);
    }

    /**
     * Adds file name, size and position extras beside the status. McBcrListener reads only the
     * status, so these extras reach only receivers that read them themselves.
     */
    public static void sendStatus(Context context, int status, String fileName, int fileSize, int filePos) {
        Intent intent = new Intent(BCR_INTENT);
        intent.putExtra(Key, Key_Status);
        intent.putExtra(Key_Status, status);
        intent.putExtra(Key_FILE_NAME, fileName);
        intent.putExtra(Key_FILE_SIZE, fileSize);
        intent.putExtra(Key_FILE_POSITION, filePos);
        McContext.sendBroadcastAsUser(context, intent);
    }

    /**
     * Marked with Key=Command so that McBcrListener returns before reading any status; the device
     * name and command text travel in the Name and Command extras.
     */
    public static void sendCommand(Context context, String name, String cmd) {
        Intent intent = new Intent(BCR_INTENT);
        intent.putExtra(Key, Key_Command);
        intent.putExtra(Key_NAME, name);
        intent.putExtra(Key_Command, cmd);
        McContext.sendBroadcast(context, intent);
    }
}
