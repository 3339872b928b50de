/*
 * Declares no members. It is an empty listener type in this package.
 */
package com.quanotra.cell.file;

public interface MiFileListener
{
}
