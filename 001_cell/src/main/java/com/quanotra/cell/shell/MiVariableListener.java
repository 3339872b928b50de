package com.quanotra.cell.shell;

/**
 * Receives the result of getString when the reader connects, scans, or reports a status change.
 */
public interface MiVariableListener {
    public void onChanged(String value);
}
