/*
 * Stores decoder identity, version, power and engine details under named keys through
 * McPreferences, with typed getters and setters around those keys. The constructor opens the store
 * right away, so it is ready as soon as an instance exists. setDecoderValues writes seven version
 * and library keys in one call, and init clears those same seven keys to empty strings.
 */
package com.quanotra.cell.device.bcr.dci;

import android.content.Context;

import com.quanotra.cell.database.McPreferences;

public class McDecoderPreferences extends McPreferences {

	public static final String PREFERENCE_NAME = "name";
	public static final String PREFERENCE_MODEL_NAME = "model_name";
	public static final String PREFERENCE_POWER = "power";
	public static final String PREFERENCE_DECODER_VERSION = "decoder_version";
	public static final String PREFERENCE_ENGINE_ID = "engine_id";
	public static final String PREFERENCE_ENGINE_VERSION = "engine_version";
	public static final String PREFERENCE_ENGINE_SERIAL = "engine_serial";
	public static final String PREFERENCE_V_RES = "v_res";
	public static final String PREFERENCE_H_RES = "h_res";
	public static final String PREFERENCE_IMAGE_KIT_VERSION = "image_kit_version";
	public static final String PREFERENCE_FIRMWARE_BOOTLOADER_VERSION = "firmware_bootloader_version";
	/**
	 * McRemoteBcr writes the detected decoder's name under this key.
	 */
	public static final String PREFERENCE_CURRENT_BCR = "current_bcr";
	public static final String PREFERENCE_BAUDRATE = "baudrate";
	public static final String PREFERENCE_DECODER_ID = "decoder_id";
	public static final String PREFERENCE_FACTORY_FW = "factory_fw";
	public static final String PREFERENCE_JS_NAME = "js_name";
	public static final String PREFERENCE_FACTORY_JS_NAME = "factory_js_name";
	public static final String PREFERENCE_CODE_LIBRARY = "code_library";

	public McDecoderPreferences(Context context) {
		// Gives the superclass the application context instead of the caller's, then opens the
		// store before any getter or setter is used.
		super(context.getApplicationContext());
		open();
	}
	
	public String getName() {
		return getString(PREFERENCE_NAME);
	}

	public void setName(String name) {
		put(PREFERENCE_NAME, name);
	}

	public String getModelName() {
		return getString(PREFERENCE_MODEL_NAME);
	}

	public void setModelName(String modelName) {
		put(PREFERENCE_MODEL_NAME, modelName);
	}

	public boolean isPowerOn() {
		// Reads as powered on when no power value has ever been stored.
		return getBoolean(PREFERENCE_POWER, true);
	}

	public void setPowerState(boolean isPowerOn) {
		put(PREFERENCE_POWER, isPowerOn);
	}

	public String getVersion() {
		return getString(PREFERENCE_DECODER_VERSION);
	}

	public void setVersion(String version) {
		put(PREFERENCE_DECODER_VERSION, version);
	}

	public String getEngineId() {
		return getString(PREFERENCE_ENGINE_ID);
	}

	public void setEngineId(String engineId) {
		put(PREFERENCE_ENGINE_ID, engineId);
	}

	/**
	 * The context argument is not used; the name, model name and power keys are not touched.
	 */
	public void setDecoderValues(Context context, String version, String id,
			String engineId, String factoryFw, String jsName,
			String factoryJsName, String codeLibrary) {

		put(PREFERENCE_DECODER_VERSION, version);
		put(PREFERENCE_DECODER_ID, id);
		put(PREFERENCE_ENGINE_ID, engineId);
		put(PREFERENCE_FACTORY_FW, factoryFw);
		put(PREFERENCE_JS_NAME, jsName);
		put(PREFERENCE_FACTORY_JS_NAME, factoryJsName);
		put(PREFERENCE_CODE_LIBRARY, codeLibrary);
	}

	/**
	 * Resets only the seven keys written by setDecoderValues to empty strings, keeping name, model
	 * name, power, resolution and baud rate.
	 */
	public void init(Context context) {

		setDecoderValues(context, "", "", "", "", "", "", "");
	}
}
