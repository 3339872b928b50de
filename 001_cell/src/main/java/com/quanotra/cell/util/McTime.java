/*
 * Converts a duration string to milliseconds, in either a colon form or a unit-suffix form.
 */
package com.quanotra.cell.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Scanner;

public class McTime {
	public static enum TIME_UNIT {
		MS, MSEC, MSECOND, MSECONDS, MILLISECOND, MILLISECONDS, S, SEC, SECS, SECOND, SECONDS, M, MIN, MINS, MINUTE, MINUTES, H, HOUR, HOURS, UNKNOWN;

		public static TIME_UNIT get(String unit) {
			try {
				return TIME_UNIT.valueOf(unit.toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
				return TIME_UNIT.UNKNOWN;
			}
		}
	}

	public static long toLong(String time) {
		if(time == null || time.trim().length() == 0) {
			return 0;
		}
		time = time.trim();

		// The colon form counts from the right, as seconds, then minutes, then hours: "1:30" gives
		// 90000 and "2:00:05" gives 7205000. Positions further left are ignored, and a token that
		// fails to parse stops the loop, keeping only the seconds already added.
		if(time.contains(":")) {
			Number number;
			String[] tokens = time.split(":");
			long seconds = 0;
			done:
			{
				for (int i = 0; i < tokens.length; i++) {
					try {
						number = NumberFormat.getInstance(Locale.US).parse(tokens[i]);
					} catch (ParseException e) {
						e.printStackTrace();
						break done;
					}
					switch(tokens.length - i - 1) {
						case 0:
							seconds += number.longValue();
							break;
						case 1:
							seconds += number.longValue() * 60;
							break;
						case 2:
							seconds += number.longValue() * 60 * 60;
							break;
					}
				}
			}
			return seconds * 1000;
		} else {
			// Each whitespace token is split into its non-letter and letter characters, so "1.5h"
			// is read as 1.5 and "h", adding 5400000. A bare number takes the next token as its
			// unit, as in "90 sec". A number with no unit counts as milliseconds, and an unknown
			// unit adds nothing. A number that fails to parse counts as 0.
			long mSeconds = 0;
			Scanner scanner = new Scanner(time);
			while (scanner.hasNext()) {
				float number = 0;
				StringBuilder unit = new StringBuilder();
				String token = scanner.next();
				TIME_UNIT timeUnit = TIME_UNIT.MS;
				// split number and time unit
				try {
					StringBuilder ssNumber = new StringBuilder();
					for (int i = 0; i < token.length(); i++) {
						char ss = token.charAt(i);
						if (!Character.isLetter(ss) || ss == '.') {
							ssNumber.append(token.charAt(i));
						} else {
							unit.append(token.charAt(i));
						}
					}
					number = NumberFormat.getInstance(Locale.US).parse(ssNumber.toString()).floatValue();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (unit.length() == 0 && scanner.hasNext()) {
					unit.append(scanner.next());
				}
				// parse unit to milli-second
				if (unit.length() > 0) {
					timeUnit = TIME_UNIT.get(unit.toString());
				}
				switch (timeUnit) {
					case MS:
					case MSEC:
					case MSECOND:
					case MSECONDS:
					case MILLISECOND:
					case MILLISECONDS:
						// A compound assignment to the long truncates each sum, so "250.7ms" adds
						// 250.
						mSeconds += number;
						break;
					case S:
					case SEC:
					case SECS:
					case SECOND:
					case SECONDS:
						mSeconds += number * 1000;
						break;
					case M:
					case MIN:
					case MINS:
					case MINUTE:
					case MINUTES:
						mSeconds += number * 60 * 1000;
						break;
					case H:
					case HOUR:
					case HOURS:
						mSeconds += number * 60 * 60 * 1000;
						break;
					case UNKNOWN:
						break;
				}
			}
			return mSeconds;
		}
	}
}
