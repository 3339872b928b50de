/*
 * Exposes developer settings through string keys, for the McMustObject framework: USB debugging,
 * stay-awake, showing touches, and a log service driven by persist.sys.log.* system properties.
 * set and get convert the key to the KEY enum and then call a Settings write, McPointer or
 * SystemProperties. clearLogs and zipLogs work on the log folder /sdcard/logs.
 */
package com.quanotra.cell.system;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import com.quanotra.cell.io.McFile;
import com.quanotra.cell.io.McZip;
import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class McDeveloperOption extends McMustObject {
	private static final TYPE mType = TYPE.system;
	private static final String mName = "DeveloperOption";
	
    /**
     * Master switch of the log service, stored as "true" or "false" and read back through
     * McConvert.toBoolean.
     */
    private final static String ENABLE_LOG_SERVICE_PROPERTY = "persist.sys.log.service";
    private final static String LOG_MAIN_STORAGE_PROPERTY = "persist.sys.log.main_storage";
    private final static String LOG_OUTPUT_FORMAT_PROPERTY = "persist.sys.log.output_format";

    private final static String ENABLE_LOG_BUFFER_MODE_PROPERTY = "persist.sys.log.buffer_mode";
    private final static String LOG_BUFFER_SIZE_PROPERTY = "persist.sys.log.buffer_size";
    /**
     * The per-buffer flags are written as "true" or "false" by set().
     */
    private final static String ENABLE_MAIN_BUFFER_PROPERTY = "persist.sys.log.main_buffer";
    private final static String ENABLE_EVENT_BUFFER_PROPERTY = "persist.sys.log.event_buffer";
    private final static String ENABLE_SYSTEM_BUFFER_PROPERTY = "persist.sys.log.system_buffer";
    private final static String ENABLE_RADIO_BUFFER_PROPERTY = "persist.sys.log.radio_buffer";

    private final static String ENABLE_KERNEL_BUFFER_PROPERTY = "persist.sys.log.kernel_buffer";
    private final static String ENABLE_LAST_KERNEL_BUFFER_PROPERTY = "persist.sys.log.lkernel_buffer";
    private final static String ENABLE_DELETE_OLD_LOGS_PROPERTY = "persist.sys.log.delete_old_logs";
    private final static String LOGS_DIR_MAX_LIMIT_SIZE_PROPERTY = "persist.sys.log.dir_max_size";
    private final static String LOG_FILE_MAX_LIMIT_SIZE_PROPERTY = "persist.sys.log.file_max_size";
    
    private final static String ENABLE_KERNEL_TRACE_LOG_PROPERTY = "persist.sys.log.ktrace_log";
    private final static String ENABLE_ALL_POWER_EVENTS_PROPERTY = "persist.sys.log.all_pevents";
    private final static String CLOCK_DISABLE_POWER_EVENT_PROPERTY = "persist.sys.log.clock_disable";
    private final static String CLOCK_ENABLE_POWER_EVENT_PROPERTY = "persist.sys.log.clock_enable";
    private final static String CLOCK_SET_PARENT_POWER_EVENT_PROPERTY = "persist.sys.log.clock_setparent";
    private final static String CLOCK_SET_RATE_POWER_EVENT_PROPERTY = "persist.sys.log.clock_set_rate";
    private final static String CPU_FREQUENCY_POWER_EVENT_PROPERTY = "persist.sys.log.cpu_frequency";
    private final static String CPU_IDLE_POWER_EVENT_PROPERTY = "persist.sys.log.cpu_idle";
    private final static String MACHINE_SUSPEND_POWER_EVENT_PROPERTY = "persist.sys.log.machine_suspend";
    private final static String POWER_DOMAIN_TARGET_POWER_EVENT_PROPERTY = "persist.sys.log.pdomain_target";
    private final static String POWER_END_POWER_EVENT_PROPERTY = "persist.sys.log.power_end";
    private final static String POWER_FREQUENCY_POWER_EVENT_PROPERTY = "persist.sys.log.power_frequency";
    private final static String POWER_START_POWER_EVENT_PROPERTY = "persist.sys.log.power_start";
    
    private static final String ENABLE_3G_TRACE_LOG_PROPERTY = "persist.sys.log.3g_trace_log";
    
	/**
	 * Keys are matched case-insensitively; unknown keys do nothing.
	 */
	@Override
	public void set(String key, String value) {
		set(KEY.get(key), value);
	}

	private void set(KEY key, String value) {
		switch (key) {
		case usb_debugging:
			enaleUsbDebugging( McConvert.toBoolean(value) );
			break;
			
		case stay_while_charging:
		case stay_awake:
			stayWhileCharging( McConvert.toBoolean(value) );
			break;
			
		case show_touches:
			// A new McPointer is made for each call; nothing is kept between calls.
			McPointer point = new McPointer(mContext);
			point.showTouches( McConvert.toBoolean(value) );
			break;
			
		case enable_log:
			enableLog( McConvert.toBoolean(value) );
			break;
			
		case log_storage:
			// log_storage and log_buffer are written verbatim, while the enable_* keys are
			// normalized to "true" or "false".
			SystemProperties.set(LOG_MAIN_STORAGE_PROPERTY, value);
			break;
			
		case enable_log_main:
			SystemProperties.set(ENABLE_MAIN_BUFFER_PROPERTY, String.valueOf(McConvert.toBoolean(value)));
			break;
			
		case enable_log_event:
			SystemProperties.set(ENABLE_EVENT_BUFFER_PROPERTY, String.valueOf(McConvert.toBoolean(value)));
			break;
			
		case enable_log_system:
			SystemProperties.set(ENABLE_SYSTEM_BUFFER_PROPERTY, String.valueOf(McConvert.toBoolean(value)));
			break;
			
		case enable_log_radio:
			SystemProperties.set(ENABLE_RADIO_BUFFER_PROPERTY, String.valueOf(McConvert.toBoolean(value)));
			break;
			
		case enable_log_kernel:
			SystemProperties.set(ENABLE_KERNEL_BUFFER_PROPERTY, String.valueOf(McConvert.toBoolean(value)));
			break;
			
		case enable_log_last_kernel:
			SystemProperties.set(ENABLE_LAST_KERNEL_BUFFER_PROPERTY, String.valueOf(McConvert.toBoolean(value)));
			break;
			
		case enable_log_kernel_trace:
			SystemProperties.set(ENABLE_KERNEL_TRACE_LOG_PROPERTY, String.valueOf(McConvert.toBoolean(value)));
			break;
			
		case enable_log_3g_trace:
			SystemProperties.set(ENABLE_3G_TRACE_LOG_PROPERTY , String.valueOf(McConvert.toBoolean(value)));
			break;
			
		case enable_log_buffer_mode:
			SystemProperties.set(ENABLE_LOG_BUFFER_MODE_PROPERTY, String.valueOf(McConvert.toBoolean(value)));
			break;
			
		case log_buffer:
			SystemProperties.set(LOG_BUFFER_SIZE_PROPERTY, value);
			break;
			
        default:
			break;
		}		
	}
	
	public void enaleUsbDebugging(boolean enable) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		// SDK levels above JELLY_BEAN (16) write the Global setting and older ones write Secure,
		// but get reads only Global.
		if(sdk>Build.VERSION_CODES.JELLY_BEAN) {
		    // API 17
		    android.provider.Settings.Global.putInt(mContext.getContentResolver(), 
		    		android.provider.Settings.Global.ADB_ENABLED, enable?1:0);
		} else {
		    android.provider.Settings.Secure.putInt(mContext.getContentResolver(), 
		    		android.provider.Settings.Secure.ADB_ENABLED, enable?1:0);
		}
	}
	
	public void stayWhileCharging(boolean stay) {
		// 3 combines the AC (1) and USB (2) plug bits, so the screen stays on for either charger;
		// get reports true for any nonzero value.
		android.provider.Settings.Global.putInt(mContext.getContentResolver(), 
				android.provider.Settings.Global.STAY_ON_WHILE_PLUGGED_IN, stay?3:0);
	}	
	
	public boolean isLogEnabled() {
    	String enable = android.os.SystemProperties.get(ENABLE_LOG_SERVICE_PROPERTY);
    	return McConvert.toBoolean(enable);
	}
	
	public void enableLog(boolean enable) {
		// Skips the property write when the service is already in the requested state.
		if(isLogEnabled()==enable)
			return;
		android.os.SystemProperties.set(ENABLE_LOG_SERVICE_PROPERTY, String.valueOf(enable));
	}
	
	public void clearLogs() {
		// Hands the whole folder path to McFile.delete.
		McFile files = new McFile("/sdcard/logs");
		files.delete();
	}
	
	public String zipLogs() {
    	// The timestamp name keeps zips from different seconds apart; two calls in the same second
    	// use the same file name.
    	DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
    	String date = df.format(Calendar.getInstance().getTime());	
    	String zip = String.format("/sdcard/logs_%s.zip", date);
	    // The result of zipFolder is not checked, so the path is returned even if no zip was
	    // written.
	    McZip.zipFolder("/sdcard/logs", zip);
	    return zip;
	}
	
	public McDeveloperOption(Context context) {
		super(context, mType, mName);
	}

	@Override
	protected boolean isKey(String key) {
		return false;
	}

	@Override
	public void build(String key, String value) {
		
	}

	@Override
	public String get(String key) {
		// Only these keys can be read; the per-buffer, show_touches and trace flags return null.
		switch (KEY.get(key)) {
		case usb_debugging:
			// An unset setting defaults to 0 and reads as false.
			return McConvert.toString(android.provider.Settings.Global.getInt(mContext.getContentResolver(),
					android.provider.Settings.Global.ADB_ENABLED, 0) != 0);
		case stay_while_charging:
		case stay_awake:
			return McConvert.toString(android.provider.Settings.Global.getInt(mContext.getContentResolver(),
					android.provider.Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0) != 0);
		case enable_log:
			return McConvert.toString(isLogEnabled());
		case log_storage:
			return SystemProperties.get(LOG_MAIN_STORAGE_PROPERTY);
		case log_buffer:
			return SystemProperties.get(LOG_BUFFER_SIZE_PROPERTY);
		default:
			return null;
		}
	}
	
	public enum KEY {
		usb_debugging,
		stay_while_charging,
		stay_awake,
		show_touches,
		enable_log,
		
		log_storage,
	    enable_log_main,
	    enable_log_event,
	    enable_log_system,
	    enable_log_radio,
	    enable_log_kernel,
	    enable_log_last_kernel,
	    enable_log_kernel_trace,
	    enable_log_3g_trace,	    
	    enable_log_buffer_mode,
	    log_buffer,
		unknown;
		
	    /**
	     * Lowercases before matching, and names that are not constants map to unknown; a null key
	     * throws NullPointerException.
	     */
	    public static KEY get(String key) {
	        try {
	            return KEY.valueOf(key.toLowerCase());
	        } catch (IllegalArgumentException e) {
	            return unknown;
	        }
	    }
	    
	    public static boolean isKey(String key) {
	    	if(get(key)!=unknown)
	    		return true;
	    	return false;
	    }		
	}
}
