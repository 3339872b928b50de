/*
 * Static helpers that hide system bars: the Window overloads set the fullscreen flag on the decor
 * view, while the Context overloads send a sticky broadcast carrying which bars to act on ("ui")
 * and whether to hide them ("state").
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.view.View;
import android.view.Window;

import com.quanotra.cell.shell.McReflect;

public class McSystemUI {
	
	/**
	 * Selector values sent in the "ui" extra: both bars, status bar only, navigation bar only.
	 */
	private static int SYSTEM_UI_BOTH = 0;
	private static int SYSTEM_UI_STATUS_BAR = 1;
	private static int SYSTEM_UI_NAVIGATION_BAR = 2;

	public static void fullScreen(Window w) {
		w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
	
	public static void hideStatusbar(Window w) {
		w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
	
	public static void hideSystemUi(Context context, boolean hide) {
		hideSystemUi(context, SYSTEM_UI_BOTH, hide);
	}
	
	public static void hideStatusbar(Context context, boolean hide) {		
		hideSystemUi(context, SYSTEM_UI_STATUS_BAR, hide);
	}
	
	public static void hideNavigationbar(Context context, boolean hide) {
		hideSystemUi(context, SYSTEM_UI_NAVIGATION_BAR, hide);
	}

	/**
	 * A sticky broadcast stays available, so a receiver registered later still gets the last
	 * request.
	 */
	private static void hideSystemUi(Context context, int uiObject, boolean hide) {
		Intent intent = new Intent("ACTION_HIDE_STATUSBAR");
		intent.putExtra("ui", uiObject);
		intent.putExtra("state", hide);	
		
		// system uid apps must address a user explicitly; -2 is the current user
		if(context.getApplicationInfo().uid == 1000) {
			McReflect mr = new McReflect(context, "android.os.UserHandle");
			// The UserHandle is built through reflection with its int constructor.
			UserHandle currentUser = (UserHandle) mr.generateInstance(new Class[]{int.class}, -2);
			context.sendStickyBroadcastAsUser(intent, currentUser);
		}
		else {
			context.sendStickyBroadcast(intent);
		}
	}
	
}
