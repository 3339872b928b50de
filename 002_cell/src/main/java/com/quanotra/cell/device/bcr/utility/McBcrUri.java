/*
 * Setting URI whose fragment gives the decoder name and whose item maps to a barcode type.
 */
package com.quanotra.cell.device.bcr.utility;

import com.quanotra.cell.data.McSettingUri;

public class McBcrUri extends McSettingUri {
    public McBcrUri(String uri) { super(uri); }

    public String getDecoderName() {
        return toUri().getFragment();
    }

    public BARCODE.TYPE getBarcodeType() {
        return BARCODE.TYPE.get(getItem());
    }
}
