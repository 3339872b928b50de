/*
 * Shows a screen built from a file whose path comes as a file: URI in the launching intent.
 * startAds builds such an intent, and onCreate passes the intent's path through loadADSFromIntent
 * to loadADS. loadADS creates a McUILoader, which supplies the content view, the orientation, the
 * action bar setup, the options menu and the settings intent. Menu selections and doAction turn an
 * action string into a McAction and either run it or open the loader's settings screen. The back
 * key ends the whole process, and onDestroy unbinds the service through McVariable.
 */
package com.quanotra.cell.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quanotra.cell.shell.McAction;
import com.quanotra.cell.shell.McVariable;

import java.io.File;

public class McActivity extends Activity {
	private McUILoader mUiLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so this runs before
        // loadADSFromIntent reaches setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        loadADSFromIntent();
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// System.exit does not return, so the super call below is only reached for other keys.
			System.exit(0);// 直接关闭此app
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		McVariable.unBindService();
		super.onDestroy();
	}
	
    protected void loadADSFromIntent() {
    	Intent intent = getIntent();
    	String scheme = intent.getScheme();
    	// An intent with no file scheme loads nothing, and the activity stays without a content
    	// view.
    	if (scheme != null && scheme.equals("file")) {
    		// the source is file
    		Uri uri = intent.getData();
    		String path = uri.getPath();
    		loadADS(path);
    	}
    }
	
	public void loadADS(String path) {
    	File f = new File(path);
    	// A missing path or a directory closes the activity instead of building a loader.
    	if (!f.isFile()) {
    		finish();
    	}
    	else {
    		mUiLoader = new McUILoader(this, path);
 
    		// Whether the loaded UI has a title decides if the action bar is shown or hidden.
    		if (mUiLoader.hasTitle()) {
            	mUiLoader.setActionBar(getActionBar());
            	getActionBar().show();
            }
        	else {
        		getActionBar().hide();
        	}
        	
        	setContentView(mUiLoader.getView());
        	setRequestedOrientation(mUiLoader.getOrientation());
    	}
	}
	
    /**
     * Reads the "title" and "package" extras; when the package is found, its label replaces the
     * title extra and its icon is set. When the package is not found, the exception is printed and
     * the title extra is kept.
     */
    private void setActionBarFromIntent(Intent intent) {
    	ActionBar actionBar = getActionBar();
    	Drawable icon = null;
    	String title = intent.getStringExtra("title");
    	
    	try {
    		String packageName = intent.getStringExtra("package");
    		PackageManager pm = getPackageManager();
    		PackageInfo pi = pm.getPackageInfo(packageName, 0);
    		if (pi != null) {
    			icon = pi.applicationInfo.loadIcon(pm);
    		}
    		title = pi.applicationInfo.loadLabel(pm).toString();
    	}
    	catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}

    	if (icon != null) {
    		actionBar.setIcon(icon);
    	}

    	if (title != null) {
    		actionBar.setTitle(title);
    	}
    	actionBar.show();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false before a loader exists means no options menu is shown.
        if (mUiLoader == null) return false;
        mUiLoader.setMenu(menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	// The action text is carried as the action of the menu item's intent.
    	McAction action = new McAction(this, item.getIntent().getAction());
    	// Menu selections also run http and https actions, which doAction ignores; for cell
    	// actions only the "Settings" module is handled.
    	switch (action.getType()) {
    	case shell:
    	case must:
    	case http:
    	case https:
    		action.exec();
    		break;
    	case cell:
    		if (action.getModule().equals("Settings")) {
    			startActivity(mUiLoader.getPreferenceIntent());
    		}
    		break;
    	}
        return true;
    }
    
    /**
     * Handles only shell, must and cell actions; the other types do nothing.
     */
    public void doAction(McAction action) {
    	switch (action.getType()) {
    	case shell:
    	case must:
    		action.exec();
    		break;
    	case cell:
    		if (action.getModule().equals("Settings")) {
    			startActivity(mUiLoader.getPreferenceIntent());
    		}
    		break;
    	}
    }
    
    /**
     * Relies on the decor view having a LinearLayout as its first child whose second child is a
     * FrameLayout; any other structure throws ClassCastException.
     */
    protected FrameLayout getTitleLayout() {
    	FrameLayout appLayout = (FrameLayout) getWindow().getDecorView();
    	LinearLayout nestedAppLayout = (LinearLayout) appLayout.getChildAt(0);
    	return (FrameLayout) nestedAppLayout.getChildAt(1);
    }
    
    public static void startAds(Context context, String path) {
    	Intent intent = new Intent(context, McActivity.class);
		intent.setData(Uri.parse("file://" + path));
		// NEW_TASK lets callers start the activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
    }
 
}
