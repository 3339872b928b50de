/*
 * Marker interface with no members.
 */
package com.quanotra.cell.device.bcr.dci;

public interface MiStreamedIO {
}
