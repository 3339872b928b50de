/*
 * Builds an Android Intent from a query-style "must URI" carrying action, package, class,
 * component, categories, flags, data, extras and a "do" verb, then sends it as a broadcast,
 * activity start or service start through the stored Context. parseMustUri sets action, package,
 * component, categories and flags on the intent directly. Data and extras are kept aside as
 * templates in mMustData and mMustExtras. On each doIntent call with a barcode, setBcrValue
 * substitutes the scanned value, length and type into those templates before dispatch.
 * toMustUriString rebuilds a must URI from the current state, and the barcode-taking doIntent
 * overloads do nothing until a "do" verb has set mWhat.
 */
package com.quanotra.cell.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.shell.McApplication;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Intent so the parsed result can be handed straight to Context send and start calls;
 * mContext is used for those calls, for the install check and for toasts.
 */
public class McIntent extends Intent {
	/**
	 * Escaped because String.split takes a regular expression, and a bare "|" would split between
	 * every character.
	 */
	private static final String SEPARATOR = "\\|";
	private Context mContext;
	private WHAT mWhat;
	/**
	 * Data and extras stay as unsubstituted templates, so every scan starts again from the same
	 * text instead of from the previous scan's values.
	 */
	private String mMustData;
	private JSONObject mMustExtras;

	public static enum INTENT_KEY {
		DO, ACTION, PACKAGE, CLASS, COMPONENT, CATEGORY, CATEGORIES, FLAG, FLAGS, DATA, EXTRAS, UNKNOWN;

		/**
		 * Case-insensitive lookup of a query parameter name; a name not listed gives UNKNOWN,
		 * which the parser ignores.
		 */
		public static INTENT_KEY get(String key) {
			try {
				return INTENT_KEY.valueOf(key.toUpperCase(Locale.US));
			} catch (IllegalArgumentException ex) {
				return UNKNOWN;
			}
		}
	}

	public static enum WHAT {
		BROADCAST, START_ACTIVITY, START_SERVICE, UNKNOWN;

		/**
		 * Maps a "do" value such as "start_activity" to START_ACTIVITY; null, empty or
		 * unrecognized text gives UNKNOWN, which blocks barcode dispatch.
		 */
		public static WHAT get(String what) {
			if(what == null || what.isEmpty()) {
				return UNKNOWN;
			}

			try {
				return WHAT.valueOf(what.toUpperCase(Locale.US));
			} catch (IllegalArgumentException ex) {
				return UNKNOWN;
			}
		}
	}

	/**
	 * Flag values in Intent.
	 *
	 */

	public static enum FLAG {
		FLAG_GRANT_READ_URI_PERMISSION(0x00000001),
		FLAG_GRANT_WRITE_URI_PERMISSION(0x00000002),
		FLAG_GRANT_PERSISTABLE_URI_PERMISSION(0x00000040),
		FLAG_GRANT_PREFIX_URI_PERMISSION(0x00000080),
		FLAG_DEBUG_LOG_RESOLUTION(0x00000008),
		FLAG_FROM_BACKGROUND(0x00000004),
		FLAG_ACTIVITY_BROUGHT_TO_FRONT(0x00400000),
		FLAG_ACTIVITY_CLEAR_TASK(0x00008000),
		FLAG_ACTIVITY_CLEAR_TOP(0x04000000),
		FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET(0x00080000),
		FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS(0x00800000),
		FLAG_ACTIVITY_FORWARD_RESULT(0x02000000),
		FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY(0x00100000),
		FLAG_ACTIVITY_MULTIPLE_TASK(0x08000000),
		FLAG_ACTIVITY_NEW_DOCUMENT(0x00080000),
		FLAG_ACTIVITY_NEW_TASK(0x10000000),
		FLAG_ACTIVITY_NO_ANIMATION(0x00010000),
		FLAG_ACTIVITY_NO_HISTORY(0x40000000),
		FLAG_ACTIVITY_NO_USER_ACTION(0x00040000),
		FLAG_ACTIVITY_PREVIOUS_IS_TOP(0x01000000),
		FLAG_ACTIVITY_RESET_TASK_IF_NEEDED(0x00200000),
		FLAG_ACTIVITY_REORDER_TO_FRONT(0x00020000),
		FLAG_ACTIVITY_SINGLE_TOP(0x20000000),
		FLAG_ACTIVITY_TASK_ON_HOME(0x00004000),
		FLAG_RECEIVER_REGISTERED_ONLY(0x40000000),
		UNKNOWN(-1);

		private int mFlag;

		private FLAG(final int flag) {
			this.mFlag = flag;
		}

		public int getFlag() {
			return this.mFlag;
		}

		/**
		 * True when any bit of the given value overlaps this constant, not only when all of its
		 * bits are present.
		 */
		public boolean contains(int flag) {
			if(((flag & this.mFlag) > 0)) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Returns the value for a flag name in any letter case, or -1 for an unknown name;
		 * setMustFlags skips -1.
		 */
		public static int getFlag(String flag) {
			try {
				return FLAG.valueOf(flag.toUpperCase(Locale.US)).mFlag;
			} catch (IllegalArgumentException ex) {
				return -1;
			}
		}
	}

	public McIntent(Context context) {
		super();
		this.mContext = context;
	}

	public McIntent(Context context, String mustUri) {
		super();
		this.mContext = context;
		setMustUri( mustUri );
	}

	public void setMustUri( String mustUri ) {
		parseMustUri( mustUri );
	}

	/**
	 * Expects "package/class" with exactly one slash; any other shape, or either side blank after
	 * trimming, leaves the component unchanged.
	 */
	public void setComponent(String component) {
		String[] token = component.split("/");
		if(token.length != 2) return;

		String packageName = token[0].trim();
		String className = token[1].trim();

		if((packageName == null || packageName.isEmpty()) ||
		   (className == null || className.isEmpty())) {
			return;
		}

		super.setComponent(new ComponentName(packageName, className));
	}

	/**
	 * Each "|"-separated name is trimmed and added, so "c1 | c2" adds c1 and c2 while earlier
	 * categories stay.
	 */
	public void setCategory(String categories) {
		if(categories == null || categories.isEmpty()) return;

		for(String category: categories.split(SEPARATOR))
			super.addCategory(category.trim());

	}

	/**
	 * Flags are ORed in, so flags already set stay set; "FLAG_ACTIVITY_NEW_TASK|bogus" adds only
	 * the first name's value.
	 */
	public void setMustFlags(String flags) {
		if(flags == null || flags.isEmpty()) return;

		for(String flag: flags.split(SEPARATOR)) {
			int value = FLAG.getFlag(flag.trim());
			if(value != -1) super.addFlags(value);
		}
	}

	public void setMustData(String dataString) {
		this.mMustData = dataString;
	}

	/**
	 * Invalid JSON only prints a stack trace and keeps the earlier extras; "%3A" is turned back
	 * into ":" because parseMustUri encodes every colon before parsing.
	 */
	public void setMustExtras(String extraString) {
		try {
			Log.d("Test", "setMustExtras: " + extraString);
			setMustExtras(new JSONObject(extraString.replace("%3A", ":")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or key-less object is ignored rather than clearing the extras already held.
	 */
	public void setMustExtras(JSONObject jsonExtras) {
		if(jsonExtras == null || !jsonExtras.keys().hasNext()) {
			return;
		}

		this.mMustExtras = jsonExtras;
	}

	/**
	 * putOpt does nothing when the name or the value is null, so no key is created for a null
	 * value.
	 */
	public void addMustExtra(String name, String value) {
		try {
			if(this.mMustExtras == null) {
				this.mMustExtras = new JSONObject();
			}

			this.mMustExtras.putOpt(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only stops the key from being templated on later scans; an extra already put on the intent
	 * stays there.
	 */
	public void removeMustExtra(String name) {
		if(this.mMustExtras != null) {
			this.mMustExtras.remove(name);
		}
	}

	/**
	 * Builds "?key=value&..." with "|"-joined lists, for example
	 * "?do=broadcast&action=A&categories=c1|c2&package=p&class=k". Extras always come last, so only a trailing
	 * "&" needs trimming.
	 */
	public String toMustUriString() {
		StringBuilder sbIntent = new StringBuilder();

		sbIntent.append("?");

		if(mWhat != null && mWhat != WHAT.UNKNOWN) {
			sbIntent.append("do=" + mWhat.name().toLowerCase(Locale.US));
			sbIntent.append("&");
		}

		String action = getAction();
		if(action != null && !action.isEmpty()) {
			sbIntent.append("action=" + action);
			sbIntent.append("&");
		}

		Set<String> categories = getCategories();
		String strCategories = "";
		if(categories != null && categories.size() > 0) {
			for(String category : categories) {
				if(strCategories.isEmpty()) {
					strCategories = category;
				} else {
					strCategories += "|" + category;
				}
			}
			sbIntent.append("categories=" + strCategories);
			sbIntent.append("&");
		}

		int flags = getFlags();
		String strFlags = "";
		// Only flags set on the intent are listed; names are emitted in enum order. UNKNOWN (-1)
		// contains every flag, so it is left out.
		if(flags > 0) {
			for(FLAG flag : FLAG.values()) {
				if(flag != FLAG.UNKNOWN && flag.contains(flags)) {
					if(strFlags.isEmpty()) {
						strFlags = flag.name();
					} else {
						strFlags += "|" + flag.name();
					}
				}
			}
			sbIntent.append("flags=" + strFlags);
			sbIntent.append("&");
		}

		ComponentName cn = getComponent();
		if(cn != null) {
			sbIntent.append("package=" + cn.getPackageName());
			sbIntent.append("&class=" + cn.getClassName());
			sbIntent.append("&");
		} else if(getPackage() != null) {
			sbIntent.append("package=" + getPackage());
			sbIntent.append("&");
		}

		if(this.mMustData != null && !this.mMustData.isEmpty()) {
			sbIntent.append("data=" + this.mMustData);
			sbIntent.append("&");
		}

		if(this.mMustExtras != null) {
			sbIntent.append("extras=" + this.mMustExtras.toString());
		}

		String intent = sbIntent.toString();

		if(intent.endsWith("&")) {
			intent = intent.substring(0, intent.length() - 1);
		}

		return intent;
	}

	public void setBcrValue(final String decodedData, BARCODE.TYPE barType ) {
		setBcrValue( decodedData, decodedData.length(), barType );
	}

	public void setBcrValue(final String decodedData, int length, BARCODE.TYPE barType ) {
		if(this.mMustData != null && !this.mMustData.isEmpty()) {
			final Uri dataUri = Uri.parse(toBcrValue(this.mMustData, decodedData, length, barType));
			setData(dataUri);
		}

		if(this.mMustExtras != null) {
			Iterator<?> it = this.mMustExtras.keys();
			while(it.hasNext()) {
				String name = (String)it.next();
				String value = this.mMustExtras.optString(name);
				value = toBcrValue(value, decodedData, length, barType);

				putExtra(name, value);
			}
		}
	}

	public void broadcast() {
		mContext.sendBroadcast(this);
	}

	/**
	 * setFlags replaces every flag from the must URI with this fixed value instead of adding to
	 * it.
	 */
	public void startActivity() {
		setFlags(0x34000000);
		mContext.startActivity(this);
	}

	public void startService() {
		mContext.startService(this);
	}

	public void doIntent(final String decodedData) {
		doIntent(decodedData, BARCODE.TYPE.UNKNOWN);
	}

	public void doIntent(final String decodedData, BARCODE.TYPE barType) {
		if(decodedData == null || decodedData.isEmpty()) return;

		doIntent(decodedData, decodedData.length(), barType);
	}

	public void doIntent(final McBarcodeValue bcrValue) {
		doIntent(bcrValue.getValue(), bcrValue.length(), bcrValue.getType());
	}

	/**
	 * Returns without sending when the data is null or empty, or when no usable "do" verb was
	 * parsed.
	 */
	public void doIntent(final String decodedData, int length, BARCODE.TYPE barType ) {
		if(decodedData == null || decodedData.isEmpty()) return;

		if(mWhat == null || mWhat == WHAT.UNKNOWN) return;

		setBcrValue(decodedData, length, barType);

		doIntent();
	}

	/**
	 * Only getPackage() is checked, so an activity intent with a component but no "package" key is
	 * never started.
	 */
	private boolean isInstalled() {
		if(getPackage() != null && McApplication.isPackageInstalled(mContext, getPackage())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only activity starts are guarded: an exception there becomes a toast, while broadcast and
	 * service failures reach the caller.
	 */
	public void doIntent() {
		switch (mWhat) {
			case BROADCAST:
				broadcast();
				break;
			case START_ACTIVITY:
				if(isInstalled()){
					try {
						startActivity();
					} catch (Exception e) {
						Log.d("McIntnet", e.getLocalizedMessage());
						// The toast shows the exception message up to the first "{", if any.
						String message = String.valueOf(e.getLocalizedMessage());
						String finalMessage = message.contains("{") ? message.substring(0, message.indexOf("{")) : message;
						showToast( finalMessage );
					}
				}
				break;
			case START_SERVICE:
				startService();
				break;
			default:
				break;
		}
	}

	private void parseMustUri( String mustUri ) {
		if(mustUri == null || mustUri.isEmpty()) return;

		// Every ":" is encoded as "%3A" before parsing; setMustExtras turns it back for the JSON
		// text.
		parseMustUri(Uri.parse(mustUri.replace(":", "%3A")));
	}

	/**
	 * Keys are matched case-insensitively; an empty value is skipped, and for a repeated name only
	 * its first value is used.
	 */
	private void parseMustUri( Uri uri ) {
		String classString = null;
		String key;
		String value;
		for(String name : uri.getQueryParameterNames()) {
			value = uri.getQueryParameter(name);
			if(value == null || value.isEmpty()) continue;

			value = value.trim();
			key = name;
			switch (INTENT_KEY.get(key)) {
				case ACTION:
					setAction(value);
					break;
				case PACKAGE:
					setPackage(value);
					break;
				case CLASS:
					classString = value;
					break;
				case COMPONENT:
					setComponent(value);
					break;
				case CATEGORY:
				case CATEGORIES:
					setCategory(value);
					break;
				case FLAG:
				case FLAGS:
					setMustFlags(value);
					break;
				case DATA:
					setMustData(value);
					break;
				case EXTRAS:
					setMustExtras(value);
					break;
				case DO:
					mWhat = WHAT.get(value);
					break;
				default:
					break;
			}
		}
		// The class is applied after the loop so it pairs with the package whatever the key order,
		// and it replaces any component set by a "component" key; a failure is shown as a toast.
		if(classString != null && !classString.isEmpty()) {
			try {
				setClassName(getPackage(), classString);
			} catch (Exception e) {
				Log.d("McIntnet", e.getLocalizedMessage());
				String message = String.valueOf(e.getLocalizedMessage());
				String finalMessage = message.contains("{") ? message.substring(0, message.indexOf("{")) : message;
				showToast( finalMessage );
			}
		}
	}

	/**
	 * Example: "${bcr.type}:${bcr.data}" with "42" and type UNKNOWN gives "UNKNOWN:42".
	 */
	private String toBcrValue(String valueFormat, final String decodedData, int length, BARCODE.TYPE barType) {
		return valueFormat.replace("${bcr.data}", decodedData)
				.replace("${bcr.length}", length + "")
				.replace("${bcr.type}", barType.name());

	}

	private void showToast( final String finalMessage ) {
		// Posted to the main looper so a toast can be raised from whatever thread made the call.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, finalMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

}
