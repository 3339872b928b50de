/*
 * Callbacks reporting a storage Uri being mounted, unmounted or removed.
 */
package com.quanotra.cell.io;

import android.net.Uri;

public interface MiStorageListener {
	public void onMounted(Uri storageUri);
	public void onUnmounted(Uri storageUri);
	public void onRemoved(Uri storageUri);
}
