/*
 * Reads and writes the default input method, which Settings.Secure.DEFAULT_INPUT_METHOD stores as
 * an input method id. Callers name a keyboard by label. get(String) compares that label against
 * the application label of each installed input method, first in English and then in the current
 * locale, and set(String) stores the id it finds.
 */
package com.quanotra.cell.system;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;
import java.util.Locale;

/**
 * Support InputMethod information for using.
 */
public class McInputMethod {
	/**
	 * Supplies the content resolver, package manager and input method service for every lookup.
	 */
	Context mContext = null;
	
	public McInputMethod(Context context) {
		mContext = context;
	}
	
	/**
	 * Set the default input method by its label.
	 * @param imePackageName: input method label.
	 */
	public void set(String imePackageName) {
		// When no input method has this label, the current default is left unchanged.
		String id = get(imePackageName);
		if (id != null) {
			Settings.Secure.putString(mContext.getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD, id);
		}
	}
	
	/**
	 * Get the id of the default input method.
	 */
	public String get() {
    	final String default_id = Settings.Secure.getString(
    			mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    	return default_id;
	}

	/**
	 * Builds a display string for the current default: the subtype name, then " - " and the label.
	 * For example, subtype "English (US)" and label "Demo" give "English (US) - Demo". The result
	 * is the bare label when there is no subtype, and null when no entry in imis has the default
	 * id.
	 */
	private CharSequence getCurrentInputMethodName(Context context, ContentResolver resolver,
			InputMethodManager inputMan, List<InputMethodInfo> imis, PackageManager packageManager) {
		if (resolver == null || imis == null) {
			return null;
		}
		final String currentInputMethodId = Settings.Secure.getString(resolver,
				Settings.Secure.DEFAULT_INPUT_METHOD);
		if (currentInputMethodId.isEmpty()) {
			return null;
		}
		for (InputMethodInfo imi : imis) {
			if (!currentInputMethodId.equals(imi.getId())) {
				continue;
			}
			final InputMethodSubtype subtype = inputMan.getCurrentInputMethodSubtype();
			final CharSequence imiLabel = imi.loadLabel(packageManager);
			return (subtype != null)
					? subtype.getDisplayName(context,
							imi.getPackageName(), imi.getServiceInfo().applicationInfo)
							+ ((imiLabel.length() == 0) ? "" : " - " + imiLabel)
					: imiLabel;
		}
		
		return null;
	}
	
    /**
     * Loads another package's string resource in the given locale by fetching its Resources and
     * updating their configuration; a missing package or resource gives null, so callers fall back
     * to loadLabel.
     */
    private String getStringFromRes(Context ctx, PackageManager pm, ApplicationInfo appInfo, Locale locale, int resId) {
        String label = null;
        Configuration config = new Configuration();
        config.locale = locale;
        try {
            Resources targetResources = pm.getResourcesForApplication(appInfo.packageName);
            targetResources.updateConfiguration(config, ctx.getResources().getDisplayMetrics());
            label = targetResources.getString(resId);
        } catch (Resources.NotFoundException ignored) {
        	ignored.printStackTrace();
        } catch (PackageManager.NameNotFoundException ignored) {
        	ignored.printStackTrace();
        }
        return label;
    }
    
    /**
     * Get input method id by its label, in English or in the current locale.
     * @param name: input method label.
     */
	public String get(String name) {
		PackageManager pm = mContext.getPackageManager();
		// The English pass lets a caller use one English name on any device language; the
		// current-locale pass then accepts the localized name.
		final Locale engishLocale = new Locale("en");
		final Locale currentLocale = mContext.getResources().getConfiguration().locale;
        final InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        final List<InputMethodInfo> imList = imm.getInputMethodList();
		
        for(InputMethodInfo im : imList) {
            ApplicationInfo appInfo = im.getServiceInfo().applicationInfo;
            // labelRes is 0 when the application has no label resource; getString then throws
            // NotFoundException, which getStringFromRes catches, so loadLabel is used instead.
            String label = getStringFromRes(mContext, pm, appInfo, engishLocale, appInfo.labelRes);
            if (label == null) {
                label = im.loadLabel(pm).toString();
            }
            boolean result = label.equals(name);
            if (result == false) {
                label = getStringFromRes(mContext, pm, appInfo, currentLocale, appInfo.labelRes);
                if (label == null) {
                    label = im.loadLabel(pm).toString();
                }
                result = label.equals(name);
            }
            if (result == true) {
            	// The first match in getInputMethodList order wins, so two methods with the same
            	// label resolve to the earlier one.
            	return im.getId();
            }
        }
		return null;
	}

}
