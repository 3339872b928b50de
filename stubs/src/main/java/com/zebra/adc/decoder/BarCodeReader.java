// Stand-in for the Zebra SDL imager's vendor interface com.zebra.adc.decoder.BarCodeReader: the engine's
// properties that ZebraSdlPreferences reads (no engine here: fixed values of the stand-in).
package com.zebra.adc.decoder;

public class BarCodeReader {
    public String getStrProperty(int property) {
        return property == 1 ? "SE4710" : "stand-in";
    }

    public int getNumProperty(int property) {
        // 4: horizontal, 5: vertical resolution of the imager
        return property == 4 ? 1280 : property == 5 ? 800 : 0;
    }
}
