package com.quanotra.cell.system;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.Secure;

import com.quanotra.cell.io.McReservedPartition;
import com.quanotra.cell.must.MiMust;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McDevice implements MiMust {
	/**
	 * Names are trimmed and matched case-insensitively, and a name with no matching constant maps
	 * to unknown. A null name is not guarded: trim raises a NullPointerException before the catch
	 * is reached.
	 */
	public enum KEY {
		model_name,
		device_id,
		unknown;
		public static KEY get(String name) {
			try {
				return valueOf(name.trim().toLowerCase(Locale.getDefault()));
			} catch(IllegalArgumentException ex) {
				return unknown;
			}
		}
	}

	/**
	 * Unlike the other parsers, this one maps null to unknown, which lets get(null, key) reach the
	 * branch in getItemValue that uses the key itself as the setting name.
	 */
	public enum ITEM {
		all,
		hardware,
		software,
		network,
		security,
		location,
		features,
		command,
		unknown;
		public static ITEM get(String value) {
			if(value == null) {
				return unknown;
			}

			try {
				return valueOf(value.trim().toLowerCase(Locale.getDefault()));
			} catch(IllegalArgumentException ex) {
				return unknown;
			}
		}
	}

	public enum HARDWARE_KEY {
		manufacturer,
		brand,
		model,
		product,
		id,
		board,
		cpu_abi,
		cpu_abi2,
		device,
		serial_number,
		total_memory,
		free_memory,
		is_low_memory,
		total_internal_storage,
		free_internal_storage,
		total_external_storage,
		free_external_storage,
		time,
		user,
		host,
		hardware_version,
		region_id,
		resolution,
		width_pixels,
		height_pixels,
		density,
		screen_size,
		sku_id,
		device_id,
		product_id,
		unknown;
		public static HARDWARE_KEY get(String value) {
			try {
				return valueOf(value.trim().toLowerCase(Locale.getDefault()));
			} catch(IllegalArgumentException ex) {
				return unknown;
			}
		}
	}

	public enum SOFTWARE_KEY {
		os_version,
		kernel_version,
		build_number,
		build_date,
		boot_loader,
		script_version,
		type,
		is_rooted,
		unknown;
		public static SOFTWARE_KEY get(String value) {
			try {
				return valueOf(value.trim().toLowerCase(Locale.getDefault()));
			} catch(IllegalArgumentException ex) {
				return unknown;
			}
		}
	}
	/**
	 * Secure setting holding a JSON array of every setting name written through set, which
	 * clearDeviceKeys reads back.
	 */
	private static final String KEY_DEVICE_KEYSETS = "must.device.keysets";
	private Context mContext;

	public McDevice(Context context) {
		mContext = context;
	}

	@Override
	public void set(String key, String value) {
		Secure.putString(mContext.getContentResolver(), getItemKey(key), value);
		addDeviceKeys(getItemKey(key));
	}

	@Override
	public void set(String itemName, JSONObject jsonSettings) {
		// Null or empty item names and null objects are ignored. Otherwise the object is stored as
		// its JSON text, which getItemValue can later parse to pick out a single key.
		if(itemName == null || itemName.isEmpty()) {
			return;
		}

		if (jsonSettings == null) {
			return;
		}
		set(itemName, jsonSettings.toString());
	}

	@Override
	public void build(String key, String value) {
	}

	@Override
	public void build(String itemName, JSONObject jsonSettings) {
	}

	/**
	 * Returns an object, not text. For hardware or software, a null or empty key collects every
	 * non-empty field, and a named key is added only when its value is non-null, because putOpt
	 * skips nulls. An unrecognised item stores its setting under key. The items all, network and
	 * the others give an empty object.
	 */
	public JSONObject getJsonValue(String itemName, String key) {
		JSONObject jsonResult = new JSONObject();
		ITEM item = ITEM.get(itemName);
		try {
			switch (item) {
				case hardware:
					  String value = null;
						if(key == null || key.isEmpty() ) {
									for(HARDWARE_KEY hwKey : HARDWARE_KEY.values()) {
											value = getHardwareValue(hwKey);
											if(value == null || value.isEmpty()) {
													continue;
											}
											jsonResult.putOpt(hwKey.name(), value);
									}
							}else{
									 jsonResult.putOpt(key, getHardwareValue(key));
							}
					break;

				case software:
					value = null;
					if(key == null || key.isEmpty()) {
								for(SOFTWARE_KEY swKey : SOFTWARE_KEY.values()) {
										value = getSoftwareValue(swKey);
										if(value == null || value.isEmpty()) {
												continue;
										}
										jsonResult.putOpt(swKey.name(), value);
								}
					}else{
							jsonResult.putOpt(key, getSoftwareValue(key));
					}
					break;

				case unknown:
					jsonResult.putOpt(key, getItemValue(itemName, key));
					break;

				default:
					break;
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}

	@Override
	public String get(String key) {
		if(key != null && !key.isEmpty()) {
			// Parsing the string as a Uri lets both key forms share the path-segment handling
			// below.
			Uri uri = Uri.parse(key);
			return get(uri);
		}
		return null;
	}

	@Override
	public String get(Uri uriKey) {
		if(uriKey == null) {
			return null;
		}

		// Segment 0 is not used. For example, the path /device/hardware/model gives item hardware
		// and key model, while /device/hardware gives a null key and so the whole hardware object
		// as JSON text.
		List<String> paths = uriKey.getPathSegments();
		String item = paths.size() > 1 ? paths.get(1) : null;
		if(null != item) {
			String key = paths.size() > 2 ? paths.get(2) : null;
			return get(item, key);
		}
		
		// With no item segment, every ITEM is queried with a null key and the results are nested
		// under their names. All, network, security, location, features and command return an
		// empty string and are skipped. A stored value that is not valid JSON falls back to a
		// plain string.
		JSONObject jsonResult = new JSONObject();
		for(ITEM itemName : ITEM.values()) {
			String name = itemName.name();
			JSONObject jsonValue = null;
			String value = get(name, null);
			try {
				if(value != null && !value.isEmpty()) {
					jsonValue = new JSONObject(value);
					jsonResult.put(name, jsonValue);
				}
			} catch (JSONException e) {
				try {
					jsonResult.put(name, value);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return jsonResult.toString();
	}

	@Override
	public String get(String itemName, String key) {
		// Items other than hardware, software and unrecognised names return an empty string, not
		// null.
		ITEM item = ITEM.get(itemName);
		switch(item) {
			case hardware:
				return getHardwareValue(key);
			case software:
				return getSoftwareValue(key);
			case unknown:
				return getItemValue(itemName, key);
		}
		return "";
	}

	private String getHardwareValue(String keyName) {
		JSONObject jsonValue;
		// A name with no matching constant maps to unknown and so returns null. A null name
		// returns JSON text of every non-empty field.
		if(keyName != null) {
			HARDWARE_KEY key = HARDWARE_KEY.get(keyName);
			return getHardwareValue(key);
		} else {
			jsonValue = new JSONObject();
			for(HARDWARE_KEY key : HARDWARE_KEY.values()) {
				keyName = key.name();
				String value = getHardwareValue(key);
				if(value == null || value.isEmpty()) {
					continue;
				}

				try {
					jsonValue.put(key.name(), value);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonValue.toString();
		}
	}

	/**
	 * Every call queries the helpers afresh, and numeric fields are formatted with %d in the
	 * default locale.
	 */
	private String getHardwareValue(HARDWARE_KEY key) {
		switch(key) {
			case manufacturer:
				return Build.MANUFACTURER;
			case brand: 
				return Build.BRAND;
			case model:
				return Build.MODEL;
			case product:
				return Build.PRODUCT;
			case id:
				return Build.ID;
			case board:
				return Build.BOARD;
			case cpu_abi:
				return Build.CPU_ABI;
			case cpu_abi2:
				return Build.CPU_ABI2;
			case device:
				return Build.DEVICE;
			case serial_number:
				return Build.SERIAL;
			case total_memory:
				return String.format(Locale.getDefault(), "%d", McMemory.getTotal(mContext));
			case free_memory:
				return String.format(Locale.getDefault(), "%d", McMemory.getAvailable(mContext));
			case is_low_memory:
				return McMemory.isLow(mContext) ? "true" : "false";
			case total_internal_storage:
				return String.format(Locale.getDefault(), "%d", McStorage.getInternalTotal());
			case free_internal_storage:
				return String.format(Locale.getDefault(), "%d", McStorage.getInternalFree());
			case total_external_storage:
				return String.format(Locale.getDefault(), "%d", McStorage.getExternalTotal());
			case free_external_storage:
				return String.format(Locale.getDefault(), "%d", McStorage.getExternalFree());

			case time:
				return DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

			// These reach the final return null, so they never appear in collected output.
			case user:
			case host:
			case unknown:
				break;

			case hardware_version:
				return getHarwareVersion();

			case region_id:
				return McConfigurationId.getRegiionId(mContext);

			case resolution:
				  // Width and height come from two separate McDisplay instances; for example, 1080
				  // and 1920 give "1080 x 1920".
				  return String.format(Locale.getDefault(), "%d x %d", new McDisplay(mContext).getWidthPixcel(), new McDisplay(mContext).getHeightPixcel());

			case width_pixels:
				  return String.format(Locale.getDefault(), "%d", new McDisplay(mContext).getWidthPixcel());

			case height_pixels:
				  return String.format(Locale.getDefault(), "%d", new McDisplay(mContext).getHeightPixcel());

			case density:
				  return String.format(Locale.getDefault(), "%d", new McDisplay(mContext).getDensity());

			case screen_size:
				  // Rounded to one decimal place with the locale's separator, so a measured 5.96
				  // becomes "6.0".
				  return String.format(Locale.getDefault(), "%.1f", new McDisplay(mContext).getScreenInch());

			case sku_id:
				return McSystemProperties.getProp("ro.quanotra.sku");

			case device_id:
				return McSystemProperties.getProp("ro.product.device");

			case product_id:
				return McSystemProperties.getProp("ro.quanotra.product");
		}
		return null;
	}
	
	// Reads the hardware version from sysfs, joining the tab-separated parts of each line.
	private String getHarwareVersion(){
		// A missing or unreadable file leaves the result empty, so hardware_version is skipped
		// when fields are collected. Lines are joined with no separator: a line A, tab, B followed
		// by a line C gives ABC.
		String STORE_HARDWARE_VESRION_PATH = "/sys/sys_info/hw_ver";
		String mHW_version = "";
		FileReader fr;
		BufferedReader br;  
		  try {  
		     fr = new FileReader(STORE_HARDWARE_VESRION_PATH);  
		     br = new BufferedReader(fr);  
		     String str = "";  
		       
		        while ((str = br.readLine()) != null) {  
		            String[] arr = str.split("\\t");  
		            for(int x=0; x < arr.length; x++)
		            	mHW_version += arr[x];
		        }  
		        fr.close(); 
		        br.close(); 
		   } catch (FileNotFoundException e) {  
		        e.printStackTrace();  
		    } catch (IOException e) {  
		         e.printStackTrace();  
		 }  
		 return mHW_version; 
	}

	private String getSoftwareValue(String keyName) {
		JSONObject jsonValue;
		// Mirrors getHardwareValue(String): a null name gives all non-empty software fields as
		// JSON text, and an unmatched name gives null.
		if(keyName != null) {
			SOFTWARE_KEY key = SOFTWARE_KEY.get(keyName);
			return getSoftwareValue(key);
		} else {
			jsonValue = new JSONObject();
			for(SOFTWARE_KEY key : SOFTWARE_KEY.values()) {
				keyName = key.name();
				String value = getSoftwareValue(key);
				if(value == null || value.isEmpty()) {
					continue;
				}

				try {
					jsonValue.put(key.name(), value);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonValue.toString();
		}
	}

	private String getSoftwareValue(SOFTWARE_KEY key) {
		switch(key) {
			case os_version:
				return Build.VERSION.RELEASE;
			case kernel_version:
				return McSystemProperties.getKernelVersion();
			case build_number:
				return Build.DISPLAY;
			case build_date:
				return McSystemProperties.getProp("ro.build.date.utc");
			case boot_loader:
				return Build.BOOTLOADER;
			case script_version:
				// McMust stamps the version under the script's path in the reserved partition. A null
				// or empty setting is reported as the literal "Unknown", so this key is never skipped
				// in collected output.
				String version = Settings.System.getString(mContext.getContentResolver(),
						McReservedPartition.getDirectory() + "/must/default.mst");
				return version != null && !version.isEmpty() ? version : "Unknown";
			case type:
				return Build.TYPE;
			case is_rooted:
				return McSystemProperties.isRooted() ? "true" : "false";

			case unknown:
				break;
		}
		return null;
	}

	private String getItemValue(String itemName, String key) {
		String settings = null;
		if(itemName != null) {
			settings = Secure.getString(mContext.getContentResolver(), getItemKey(itemName));
			if(key == null) {
				return settings;
			}

			try {
				if(settings == null) {
					return null;
				}

				JSONObject jsonSettings = new JSONObject(settings);
				return jsonSettings.optString(key);
			} catch(JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return Secure.getString(mContext.getContentResolver(), getItemKey(key));
		}
	}

	private String getItemKey(String itemName) {
		return String.format("must://device/%s", itemName);
	}

	/**
	 * Static, so it can run with only a Context. It writes null to each setting named in the
	 * recorded list and returns early when the list is absent or empty. A list that is not valid
	 * JSON is only logged.
	 */
	public static void clearDeviceKeys(Context context) {
		JSONArray jsonKeyArray;
		try {
			String prev = Secure.getString(context.getContentResolver(), KEY_DEVICE_KEYSETS);
			if(prev == null || prev.isEmpty()) {
				jsonKeyArray = new JSONArray();
			} else {
				jsonKeyArray = new JSONArray(prev);
			}

			if (jsonKeyArray.length() == 0) {
				return;
			}

			for (int i = 0; i < jsonKeyArray.length(); ++i) {
				String key = jsonKeyArray.getString(i);
				Secure.putString(context.getContentResolver(), key, null);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the current list, appends the key and writes the whole array back. If the existing
	 * list cannot be parsed, the key goes unrecorded.
	 */
	private void addDeviceKeys(String key) {
		JSONArray jsonKeyArray;
		try {
			String prev = Secure.getString(mContext.getContentResolver(), KEY_DEVICE_KEYSETS);
			if(prev == null || prev.isEmpty()) {
				jsonKeyArray = new JSONArray();
			} else {
				jsonKeyArray = new JSONArray(prev);
			}
			jsonKeyArray.put(key);
			jsonKeyArray.toString();
			Secure.putString(mContext.getContentResolver(), KEY_DEVICE_KEYSETS, jsonKeyArray.toString());
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
}
