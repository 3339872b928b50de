package com.quanotra.cell.util.format;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** One CSV record (RFC 4180): fields split at commas, "quoted" fields may hold commas and "" for a quote. */
public class DfCsv {

	public DfCsv() {
	}

	/**
	 * Null text throws, and empty text gives one empty field. Spaces are kept and a newline stays
	 * inside the field, since only commas and quotes are special.
	 */
	public String[] parse(String csvText) throws IOException {
		if (csvText == null) throw new IOException("no CSV text");
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < csvText.length(); i++) {
			char ch = csvText.charAt(i);
			if (quoted) {
				if (ch != '"') {
					field.append(ch);
				} else if (i + 1 < csvText.length() && csvText.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else {
					// A single quote ends quoting, but characters after it still join the same
					// field: "a"b gives ab.
					quoted = false;
				}
			} else if (ch == '"') {
				quoted = true;
			} else if (ch == ',') {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(ch);
			}
		}
		// This is checked before the last field is added, so a partly parsed record is never
		// returned.
		if (quoted) throw new IOException("unclosed quote in CSV: " + csvText);
		fields.add(field.toString());
		return fields.toArray(new String[0]);
	}
}
