/*
 * Map from any ID key to barcode types, where getType returns the first type stored for a key, or
 * UNKNOWN when the key is absent.
 */
package com.quanotra.cell.device.bcr.dci;

import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.util.HashMap;

public class McCodeId extends HashMap<Object, BARCODE.TYPE[]> {
	public BARCODE.TYPE getType(Object id) {
		BARCODE.TYPE[] types = get(id);
		return types == null ? BARCODE.TYPE.UNKNOWN : types[0];
	}
}
