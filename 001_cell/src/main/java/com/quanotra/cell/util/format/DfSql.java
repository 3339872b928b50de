/*
 * Declares a private parse method whose body is empty.
 */
package com.quanotra.cell.util.format;

public class DfSql {
	private void parse(String query) {
	}
}
