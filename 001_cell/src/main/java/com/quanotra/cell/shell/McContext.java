package com.quanotra.cell.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;

import java.util.List;

/**
 * Sends broadcasts and starts services for the current user.
 */
public class McContext {

	public static void sendBroadcast(Context context, Intent intent) {
		context.sendBroadcast(intent);
	}

	public static void sendBroadcastAsUser(Context context, Intent intent) {
		// UserHandle.CURRENT is not part of the public SDK, and sending to another user needs the
		// cross-user permission.
		context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
	}

	public static ComponentName startService(Context context, Intent intent) {
		return context.startService(intent);
	}

	public static ComponentName startServiceAsUser(Context context, Intent intent) {
		// An implicit service intent is turned explicit first; when that fails the original intent
		// is sent, and the platform may reject it.
		Intent explicit = intent.getComponent() == null ? createExplicitFromImplicitIntent(context, intent) : intent;
		return context.startServiceAsUser(explicit != null ? explicit : intent, UserHandle.CURRENT);
	}

	/**
	 * Names the one service that answers the intent's action; null when none or several answer.
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
		// No match, or several, gives null, so an ambiguous action is never bound to an arbitrary
		// service.
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		// The copy keeps the action, categories and extras; only the component is added.
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
		return explicitIntent;
	}
}
