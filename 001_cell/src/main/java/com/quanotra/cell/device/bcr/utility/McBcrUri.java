package com.quanotra.cell.device.bcr.utility;

import com.quanotra.cell.util.McSettingUri;

/**
 * Setting URI for barcode reader settings, giving access to the decoder name and the barcode type.
 */

public class McBcrUri extends McSettingUri {

    /**
     * Create a instance URI
     * @param uri the setting URI string
     */
    public McBcrUri(String uri) {
        super(uri);
    }

    /**
     * Get the decoder name from the URI fragment
     * @return String object
     */
    public String getDecoderName() {
        // The fragment is the part after "#"; it is null when the URI has none.
        return mUri.getFragment();
    }

    /**
     * Get the barcode type converted from URI
     * @return BARCODE.TYPE object
     */
    public BARCODE.TYPE getBarcodeType() {
        // getItem() is resolved case-insensitively against the barcode type names; a missing or
        // unknown item gives TYPE.UNKNOWN.
        return BARCODE.TYPE.get(getItem());
    }
}
