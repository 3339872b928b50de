package com.quanotra.cell.application.browser;

/**
 * The browser settings that McBrowser reads and writes (McBrowser implements it; it names its keys
 * itself, one row each in the browser's home provider).
 */
public interface MiPreferenceKeys {
}
