/*
 * Exposes Android date, time, time-zone and NTP settings through string keys, for the McMustObject
 * framework. set and get turn the key into the KEY enum, where several spellings share one action,
 * and then call typed methods backed by Settings.Global, Settings.System or AlarmManager. It can
 * also ask an NTP server for the time through Apache Commons Net, either with an explicit address
 * or with the server named in the "ntp_server" setting.
 */
package com.quanotra.cell.system;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class McDateTime extends McMustObject {
	private static final TYPE mType = TYPE.system;
	private static final String mName = "DateTime";
	
	/**
	 * Global setting name holding either a host or host:port, as split by getNetworkTime().
	 */
	private static final String NTP_SERVER = "ntp_server";
	/**
	 * The only two values written to "time_12_24".
	 */
	private static final String HOURS_12 = "12";
    private static final String HOURS_24 = "24";
	
    public McDateTime(final Context context) {
		super(context, mType, mName);
	}

	@Override
	protected boolean isKey(String key) {
		return false;
	}

	/**
	 * The key is matched case-insensitively, so "Time_Zone" and "time_zone" both reach
	 * setTimeZone.
	 */
	@Override
	public void set(String key, String value) {
		set(KEY.get(key), value);
	}
	
	/**
	 * Several alias keys map to the same action. Unknown keys are ignored. A null key string
	 * throws in KEY.get.
	 */
	private void set(KEY key, String value) {
		switch (key) {
		case automatic_date_time:
		case automatic_datetime:
		case auto_date_time:
		case auto_datetime:
			// McConvert.toBoolean turns the string into a boolean, which is stored as 1 or 0.
			enaleAutoDateTime( McConvert.toBoolean(value) );
			break;
			
		case automatic_time_zone:
		case automatic_timezone:
		case auto_time_zone:
		case auto_timezone:
			enaleAutoTimeZone( McConvert.toBoolean(value) );
			break;
			
		case date:
			setDate(value);
			break;
			
		case time:
			setTime(value);
			break;
			
		case time_zone:
			setTimeZone(value);
			break;
			
		case date_format:
			setDateFormat(value);
			break;
			
		case hour_format:
			setHourFormat(value);
			break;
			
		case time_server:
			setTimeServer(value);
			break;
			
        default:
			break;
		}
	}
	
	public void enaleAutoDateTime(boolean enable) {
		android.provider.Settings.Global.putInt(mContext.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, enable?1:0);
	}
	
	public void enaleAutoTimeZone(boolean enable) {
		android.provider.Settings.Global.putInt(mContext.getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, enable?1:0);
	}
	
	public boolean isAutoDateTime() {
		try {
			// An unset setting throws SettingNotFoundException, which is printed and reported as
			// false.
			int enable = android.provider.Settings.Global.getInt(mContext.getContentResolver(), android.provider.Settings.Global.AUTO_TIME);
			if( enable != 0 )
				return true;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean isAutoTimeZone() {
		try {
			int enable = android.provider.Settings.Global.getInt(mContext.getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE);
			if( enable != 0 )
				return true;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void setHourFormat(String hourFormat) {
		// Any value other than exactly "12" stores "24"; for example "24h" or "twelve" both give
		// "24", and a null argument throws at equals.
		String value = HOURS_24;
		if( hourFormat.equals(HOURS_12) ) {
			value = HOURS_12;
		} else {
			value = HOURS_24;
		}
		
		android.provider.Settings.System.putString(mContext.getContentResolver(), "time_12_24", value);
	}
	
	public void use24HourFormat(boolean enable) {
		String value = enable ? HOURS_24 : HOURS_12;		
		android.provider.Settings.System.putString(mContext.getContentResolver(), "time_12_24", value );
	}
	
	public boolean is24HourFormat() {
		String value = android.provider.Settings.System.getString(mContext.getContentResolver(), "time_12_24");	
		// Returns false if "time_12_24" has never been written, because getString then returns null.
		return HOURS_24.equals(value);
	}
	
	public void setDateFormat(String format) {
		// Stored as given; setDate later parses its input with this same pattern.
		android.provider.Settings.System.putString(mContext.getContentResolver(), android.provider.Settings.System.DATE_FORMAT, format);
	}
	
	public String getDateFormat() {
		String format = android.provider.Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
		return format;
	}
	
	public void setDate(String date) {
		try {
			// Parses with the device's current date-format setting, or the locale's short date
			// format when it is unset, so the input must match it. A
			// parse failure is only printed and the clock is left unchanged.
			String format = getDateFormat();
			DateFormat df = format != null ? new SimpleDateFormat( format ) : DateFormat.getDateInstance(DateFormat.SHORT);
			Date d = df.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			// Calendar.MONTH is zero-based, and setDate(int, int, int) expects it that way, so
			// March passes as 2.
			setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts from the current moment, so only year, month and day change while the time of day is
	 * kept.
	 */
	public void setDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		long when = c.getTimeInMillis();
		
		// The clock is set only when the seconds since the epoch fit in an int; larger values are
		// skipped without any error.
		if (when / 1000 < Integer.MAX_VALUE) {
			((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).setTime(when);
		}		
	}
	
	public void setTime(String time) {
		try {
			// Expects 24-hour input; "13:05:00" gives 13, 5 and 0. The parsed date part is
			// ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			Date d = sdf.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public void setTime(int hourOfDay, int minute, int sec) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, sec);
		// Milliseconds are zeroed and today's date is kept, so only the time of day moves.
		c.set(Calendar.MILLISECOND, 0);
		long when = c.getTimeInMillis();

		if (when / 1000 < Integer.MAX_VALUE) {
			((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).setTime(when);
		}
	}
	
	public void setTimeZone(String timeZoneText) {
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		am.setTimeZone(timeZoneText);
	}
	
	public TimeZone getTimeZone() {
		// Reports the zone of a fresh default Calendar; get returns its ID for "time_zone".
		Calendar now = Calendar.getInstance();
		return now.getTimeZone();
	}	
	
	public static TimeInfo getNetworkTime(String ntpAddress, int port) {
	    try {
			InetAddress inetAddress = InetAddress.getByName(ntpAddress);
			NTPUDPClient timeClient = new NTPUDPClient();
			// Waits up to 10000 ms. Lookup and I/O failures are printed and return null;
			// computeDetails fills in offset and delay.
			timeClient.setDefaultTimeout(10000);
			TimeInfo timeInfo = timeClient.getTime(inetAddress, port);
			timeInfo.computeDetails();
			return timeInfo;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return null;
	}
	
	public static TimeInfo getNetworkTime(String ntpAddress) {
		return getNetworkTime(ntpAddress, 123); // default ntp port.
	}
	
	/**
	 * The NTP server the device takes its time from: a host, or host:port.
	 */
	public void setTimeServer(String server) {
		android.provider.Settings.Global.putString(mContext.getContentResolver(), NTP_SERVER, server);
	}
	
	public String getTimeServer() {
		return android.provider.Settings.Global.getString(mContext.getContentResolver(), NTP_SERVER);
	}
	
	/**
	 * Asks the time server setting for the time; null when it is unset or does not answer.
	 */
	public TimeInfo getNetworkTime() {
		String server = getTimeServer();
		if (server == null || server.isEmpty()) {
			return null;
		}
		// Splits at the last colon when it is not the first character; "timehost:1123" gives host
		// "timehost" and port 1123, while ":1123" is passed whole as the host.
		int colon = server.lastIndexOf(':');
		if (colon > 0) {
			return getNetworkTime(server.substring(0, colon), McConvert.toInt(server.substring(colon + 1)));
		}
		return getNetworkTime(server);
	}
	
	/**
	 * Nothing is built for this object, and isKey always answers false.
	 */
	@Override
	public void build(String key, String value) {
		
	}

	@Override
	public String get(String key) {
		// The date and time keys fall through to default and return null, so they can only be
		// written.
		switch (KEY.get(key)) {
		case automatic_date_time:
		case automatic_datetime:
		case auto_date_time:
		case auto_datetime:
			return McConvert.toString(isAutoDateTime());
		case automatic_time_zone:
		case automatic_timezone:
		case auto_time_zone:
		case auto_timezone:
			return McConvert.toString(isAutoTimeZone());
		case time_zone:
			return getTimeZone().getID();
		case hour_format:
			// Raw value, null if it was never written.
			return android.provider.Settings.System.getString(mContext.getContentResolver(), "time_12_24");
		case date_format:
			return getDateFormat();
		case time_server:
			return getTimeServer();
		default:
			return null;
		}
	}
	
	public enum KEY {
		automatic_date_time,
		automatic_datetime,
		auto_date_time,
		auto_datetime,
		automatic_time_zone,
		automatic_timezone,
		auto_time_zone,
		auto_timezone,
		date,
		time,
		time_zone,
		hour_format,
		date_format,
		time_server,
		unknown;
		
	    /**
	     * Lowercases before matching, and names that are not constants map to unknown; a null key
	     * throws NullPointerException at toLowerCase.
	     */
	    public static KEY get(String key) {
	        try {
	            return KEY.valueOf(key.toLowerCase());
	        } catch (IllegalArgumentException e) {
	            return unknown;
	        }
	    }
	    
	    /**
	     * The text "unknown" itself maps to unknown and so is reported as not a key.
	     */
	    public static boolean isKey(String key) {
	    	if(get(key)!=unknown)
	    		return true;
	    	return false;
	    }
	}
}
