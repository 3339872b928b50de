/*
 * Describes one table column by name, value type, length and whether null is allowed. The
 * constructors that take no type use TEXT. getLength replaces the stored length with a size from
 * its switch for the byte, number, date and boolean types.
 */
package com.quanotra.cell.database;

public class McColumnInfo {
	public enum TYPE {TEXT, BYTE, INTEGER, LONG, FLOAT, DOUBLE, DATETIME, BOOLEAN, BINARY, OBJECT, CSV, JSON};

	private final int defaultLength = 256;
	private String name;
	private TYPE type;
	private int length;
	private boolean allowNull = true;

	public McColumnInfo(String name) {
		this.name = name;
		this.type = TYPE.TEXT;
		this.length = -1;
		this.allowNull = true;
	}

	public McColumnInfo(String name, int length, boolean allowNull) {
		this.name = name;
		this.type = TYPE.TEXT;
		this.length = length;
		this.allowNull = allowNull;
	}

	public McColumnInfo(String name, TYPE type, int length, boolean allowNull) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.allowNull = allowNull;
	}

	public McColumnInfo(String name, TYPE type, boolean allowNull) {
		this.name = name;
		this.type = type;
		this.length = defaultLength;
		this.allowNull = allowNull;
	}

	public String getName() {
		return name;
	}

	public TYPE getType() {
		return type;
	}

	public boolean allowNull() {
		return allowNull;
	}

	public int getLength() {
		int len = this.length;
		// Types outside the switch keep the stored length. For example, a LONG column built with
		// the default 256 reports 4, while a TEXT column made from a bare name reports -1.
		switch (type) {
		case BYTE: len = 1; break;
		case INTEGER: len = 2; break;
		case LONG: len = 4; break;
		case FLOAT: len = 4; break;
		case DOUBLE: len = 8; break;
		case DATETIME: len = 8; break;
		case BOOLEAN: len = 1; break;
		}

		return len;
	}
}
