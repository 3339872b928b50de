/*
 * Collects identity and resolution details of a Zebra SDL decoder into decoder preferences: the
 * constructor fixes the name and model name, and initPreference then reads numbered string and
 * numeric properties from a given BarCodeReader and passes each one to put under a string key.
 */
package com.quanotra.cell.device.bcr.dci.zebra;

import android.content.Context;

import com.quanotra.cell.device.bcr.dci.McDecoderPreferences;
import com.zebra.adc.decoder.BarCodeReader;

public class ZebraSdlPreferences extends McDecoderPreferences {

    private final static String DECODER_NAME = "Zebra SDL";

    public ZebraSdlPreferences(Context context) {
        // Hands the parent the application context, not the caller's context.
        super(context.getApplicationContext());
        setName(DECODER_NAME);
        setModelName(DECODER_NAME);
    }

    public void initPreference(BarCodeReader bcrSdl) {
        // Property ids as defined by the Zebra SDL decoder
        setEngineId(bcrSdl.getStrProperty(1));
        put("engine_version", bcrSdl.getStrProperty(7));
        put("engine_serial", bcrSdl.getStrProperty(2));
        put("v_res", bcrSdl.getNumProperty(5));
        put("h_res", bcrSdl.getNumProperty(4));
        put("image_kit_version", bcrSdl.getStrProperty(6));
        put("firmware_bootloader_version",
                bcrSdl.getStrProperty(11));
    }
}
