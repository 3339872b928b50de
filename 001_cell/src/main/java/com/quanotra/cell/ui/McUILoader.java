package com.quanotra.cell.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.quanotra.cell.database.McXml;
import com.quanotra.cell.ui.util.McConvert;
import com.quanotra.cell.util.McFileUri;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这个类是CELL的ADS（应用文档规范）的扩展：XML用户界面规范的加载者。 <p>
 * 用这个类时，不要直接调用xml属性方法。改变属性后，请调用相关控件的applyProperty()方法，
 * 此方法可以把改变的属性应用于UI控件。</p>
 * <p>
 * 对于Settings标签，你需要调用一个显示设置在别的Activity的方法。</p>
 * 
 * <pre>
 * 你可以像下面这样做：
 * <code>
 * 
 * mIntentPreferences = mUILoader.getPreferenceIntent();
 * if(mIntentPreferences != null) {
 * 	startActivity(mIntentPreferences);
 * }
 * 
 * 或者直接调用：mUILoader.showPrererences();
 * </code>
 * </pre>
 * 
 */
public class McUILoader {

	private Context mContext;
	private McLayout mLayout;
	private JSONObject mJsonMenu;
	private JSONObject mJsonActionBar;
	private Intent mIntentPreferences;
	private String mCurrentPath;

	/**
	 * XML文件解析及Layout对象，Control对象的层次结构。
	 * @param context 该应用的Context
	 * @param file XML文件路径
	 */
	public McUILoader(Context context, String file) {
		mContext = context;		
		// This is static, so it is shared by every loader, and the last loader created sets it.
		// Relative icon paths are resolved against it. It is set before the layout is built.
		McProperty.mParentPath = new File(file).getParent();
		
		McXml xml = new McXml(file);
		xml.open();
	
		// The file must have an ADS root with a Layout node. If either is missing, building the
		// layout fails with a NullPointerException.
		JSONObject adsCELL = (JSONObject) xml.get("ADS");
	
		JSONObject jsonLayout = adsCELL.optJSONObject("Layout");
		mLayout = generateLayout(jsonLayout);
		
		JSONObject jsonSettings = adsCELL.optJSONObject("Settings");
		mJsonMenu = adsCELL.optJSONObject("Menu");
		mJsonActionBar = adsCELL.optJSONObject("Title");
		
		// The Settings node is passed to the preference activity, so the settings 
		// can be shown in another activity when the setting menu is selected. 
		setPreferences(jsonSettings);
		
		xml.close();
	}

	private McLayout generateLayout(JSONObject jsonLayout) {
		
		// A layout without a Type is built as "Relative".
		String layoutType = jsonLayout.optString("Type", "Relative");
		McLayout layout = new McLayout(mContext, layoutType);
		
		// Apply the style attributes of this layout node.
		layout.applyStyle(jsonLayout);
		
		Iterator<String> it = jsonLayout.keys();
		while(it.hasNext()) {
			String key = it.next();
			if(key.equals("Layout")) {
				// If the sublayout is a object rather than the collection,
				// Binds into the master layer.
				Object o = jsonLayout.opt(key);
				if(o instanceof JSONObject) {
					layout.add(generateLayout((JSONObject) o));
				} else if(o instanceof JSONArray) {
					// The child element of a layout layer using the structure of the array,
					// The following for loop will again add the array into a layout in the parent.
					JSONArray arrLayout = (JSONArray) o;
					int nCount = arrLayout.length();
					for (int i=0; i<nCount; i++) {
						// Array entries are added in array order. An entry that is not an object
						// gives null, which makes generateLayout fail.
						layout.add(generateLayout(arrLayout.optJSONObject(i)));
					}	
				}
				
			}
			else if(key.equals("Control")) {
				// A single child control is an object, several child controls are an array.
				Object o = jsonLayout.opt(key);
				if(o instanceof JSONObject) {
					layout.add(control((JSONObject) o));
				} else if(o instanceof JSONArray) {
					// The child controls of a layout layer using the structure of the array.
					JSONArray arrControl = (JSONArray) o;
					int nCount = arrControl.length();
					for(int i=0; i<nCount; i++) {
						layout.add(control(arrControl.optJSONObject(i)));
					}
				}

			}
		}
		
		return layout;
	}

	private McControl control(JSONObject jsonControl) {
		// A non-object array entry comes in as null. The resulting null is still passed to
		// layout.add.
		if (jsonControl == null) {
			return null;
		}

		// A control without a Type is built as "Text".
		String controlType = jsonControl.optString("Type", "Text");
		McControl control = new McControl(mContext, controlType);
		
		control.applyStyle(jsonControl);
		
		return control;
	}

	/**
	 * 获取UI的视图,能够实例化并传递到setContentView方法中。
	 * 
	 * @return View对象
	 */
	public View getView() {
		return mLayout.getView();
	}

	/**
	 * 获取UI界面的方向,能够实例化并传递到setRequestedOrientation（）应用程序的设置。
	 * @return 屏幕方向
	 */
	public int getOrientation() {
		return mLayout.getOrientation();
	}
	
	/**
	 * 应用程序的设置的ActionBar的菜单动作
	 * 这需要在相关的活动的CreateOptionsMenu（）这个方法。
	 * @param menu 菜单
	 */
	public void setMenu(Menu menu) {
		if (mJsonMenu == null) {
			return;
		}
		
		JSONArray jsonArrayItem = mJsonMenu.optJSONArray("Item");
		if (jsonArrayItem == null) {
			JSONObject jsonSingleItem = mJsonMenu.optJSONObject("Item");
			if (jsonSingleItem == null) {
				return;
			}
			// A single Item object is wrapped into a one-element array, so both forms take the
			// same loop.
			jsonArrayItem = new JSONArray().put(jsonSingleItem);
		}
		for (int i = 0; i < jsonArrayItem.length(); i++) {
			JSONObject jsonItem = (JSONObject) jsonArrayItem.opt(i);
			if (jsonItem != null) {
				// Every item shares id 1 and order 0, so the items keep insertion order and are
				// told apart only by their intents.
				MenuItem menuItem = menu.add(Menu.NONE, 1, 0, jsonItem.optString("title"));
				// An item without "action" gets an intent with an empty action.
				Intent in = new Intent(jsonItem.optString("action"));
				menuItem.setIntent(in);
			}				
		}
	}
	
	/**
	 * 查询该应用程序是否需要在ActionBar的上显示标题。
	 * @return 显示标题返回[true]，否则返回[false]
	 */
	public boolean hasTitle() {
		if(mJsonActionBar == null) {
			return false;
		}
		// A missing "show" value counts as false.
		return mJsonActionBar.optBoolean("show");
	}
	
	public void setActionBar(ActionBar bar) {
		String title = getTitle();
		// An empty title leaves whatever title the bar already has.
		if (!title.isEmpty()) {
			bar.setTitle(title);
		}

		Drawable icon = getIcon();
		if (icon != null) {
			bar.setIcon(icon);
		}
	}

	/**
	 * 将获得ActionBar上显示的标题字符串。
	 * @return ActionBar上显示的标题字符串
	 */
	public String getTitle() {
		if(mJsonActionBar == null) {
			return "";
		}
		return mJsonActionBar.optString("title");
	}

	/**
	 * 将获得ActionBar上显示的标题图标。
	 * @return ActionBar上显示的标题图标
	 */
	public Drawable getIcon() {
		if(mJsonActionBar == null) {
			return null;
		}
		String iconPath = mJsonActionBar.optString("icon");
		if(iconPath.isEmpty()) {
			return null;
		}
		
		// The icon path is resolved relative to the folder of the XML file.
		return McConvert.toDrawable(mContext, McFileUri.getFilePath(McProperty.mParentPath, iconPath));
	}
	
	/**
	 * 将获得的应用程序的设置由XML文件中给定的初始化意图引用。
	 * @return 返回初始化的意图引用，如果没有设置返回null。
	 */
	public Intent getPreferenceIntent() {
		return mIntentPreferences;
	}	
		
	/**
	 * 可以通知来显示与XML文件中的ADS文档规范设置定义的应用程序的设置。
	 */
	public void showPrererences() {
		// Does nothing when the file had no Settings node.
		if(mIntentPreferences == null) return;
		
		mContext.startActivity(mIntentPreferences);
	}
	
	// Builds the intent for the preference activity when the app has settings.
	private void setPreferences(JSONObject jsonSettings) {
		if (jsonSettings != null) {
			mIntentPreferences = new Intent(mContext, McPreferenceActivity.class);
			// The settings travel as JSON text, because a JSONObject cannot be put into an intent
			// extra directly.
			mIntentPreferences.putExtra("Settings", jsonSettings.toString());
		}
			
	}
}
