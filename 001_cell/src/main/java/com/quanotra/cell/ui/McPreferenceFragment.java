/*
 * Builds a settings screen from a JSON description passed in the fragment arguments under
 * "preference", and rebuilds it whenever a status broadcast reports a changed setting. onCreate
 * reads an optional dependency variable, a message for the empty case and the "Layout" object,
 * then registers the receiver. refreshItems either shows an empty screen with the message, when
 * the dependency variable reads false, or builds one preference per "item" entry through
 * McPreferenceItem. Dependencies between preferences are applied only after the new screen is set.
 */
package com.quanotra.cell.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.cell.Manifest;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.shell.McVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{
    /**
     * The "Layout" object from the arguments; while it is null, setItems sets a null screen.
     */
    private JSONObject mJsonLayout;
    private String mNoItemMessage;
    /**
     * Set only when the arguments name a non-empty "dependency"; while it is null, showItems
     * always returns true.
     */
    private McVariable mDependencyVariable;
    /**
     * The hosting activity, captured in onCreate; the receiver is registered and unregistered
     * through it, so both calls use the same context.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        Bundle bundle = getArguments();

        try
        {
            // A parse failure is only logged and leaves the layout and message null, but the
            // receiver below is still registered.
            JSONObject jsonPrefs = new JSONObject(bundle.getString("preference"));
            String dependency = jsonPrefs.optString("dependency");
            if(dependency != null && dependency.isEmpty() == false)
            {
                mDependencyVariable = new McVariable(mContext, dependency);
            }
            mNoItemMessage = jsonPrefs.optString("no_item_message");
            mJsonLayout = jsonPrefs.optJSONObject("Layout");
            showItems();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        registBroadcastReceiver(mContext);
    }

    private void registBroadcastReceiver(Context context){
        // Only broadcasts with this action from senders holding the BCR permission reach the
        // receiver.
        IntentFilter filterSend = new IntentFilter();
        filterSend.addAction("com.cell.device.bcr");
        context.registerReceiver(broadcatReceiver, filterSend, Manifest.permission.BCR, null);
    }

    private BroadcastReceiver broadcatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.cell.device.bcr")){
                String key = intent.getStringExtra("key");
                // Only a "Status" extra equal to the setting-changed code triggers a rebuild; a
                // missing Status extra reads as 0.
                if("Status".equals(key))
                {
                    int status = intent.getIntExtra("Status", 0);
                    if(status == McBcrMessage.Status_SettingChanged){
                        refreshItems();
                    }

                }
            }
        }
    };

    @Override
    public boolean onPreferenceChange(Preference preference, Object o)
    {
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        mContext.unregisterReceiver(broadcatReceiver);

    }

    @Override
    public void onResume(){
        super.onResume();
    }
    
    /**
     * Runs after the view exists, so the empty-message path can find the list and empty views
     * through getView.
     */
    public void onActivityCreated(Bundle savedInstanceState){
        refreshItems();
        super.onActivityCreated(savedInstanceState);
    }  
    

    private boolean showItems()
    {
        // The variable is read again on each call, so a changed setting takes effect at the next
        // refresh.
        if(mDependencyVariable == null)
        {
            return true;
        }

        return mDependencyVariable.getBoolean();
    }

    private void showNoItemMessage()
    {
        // Swaps in an empty screen and makes the list's empty view show mNoItemMessage in place of
        // rows.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(mContext);
        root.removeAll();
        setPreferenceScreen(root);
        
        ListView listView = getListView();
        if (listView != null) {
            listView.setEmptyView(emptyTextView());
        }
    }

    /**
     * Returns null before the view is created or after it is destroyed.
     */
    public ListView getListView() {
        final View root = getView();
        if (root == null) {
            return null;
        }
        return (ListView)getView().findViewById(android.R.id.list);
    }
    
    private TextView emptyTextView() {
        final View root = getView();
        if (root == null) {
            return null;
        }
        TextView empty = (TextView)root.findViewById(android.R.id.empty);
        empty.setText(mNoItemMessage);
        return empty;
    }

    private void refreshItems()
    {
        if(showItems())
        {
            setItems();
        }
        else
        {
            showNoItemMessage();
        }
    }

    private void setItems()
    {
        if(mJsonLayout != null)
        {
            // The screen is set first, so each dependency key can be found among preferences
            // already on it.
            setPreferenceScreen(generatePreferenceScreen());
            McPreferenceItem.applyDependency();
        }
        else
        {
            setPreferenceScreen(null);
        }
    }

    public PreferenceScreen generatePreferenceScreen()
    {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(mContext);
        root.removeAll();

        // Checked again because this public method can be called without going through
        // refreshItems.
        if(showItems() == false)
        {
            return root;
        }

        try
        {
            String title = mJsonLayout.optString("title");
            if(title != null)
            {
                root.setTitle(title);
            }
            
            // "item" may be an array of item objects or a single object; any other value leaves a
            // screen with only its title.
            Object object = mJsonLayout.opt("item");
            if(object instanceof JSONArray)
            {
                JSONArray jsonParentItems = (JSONArray) object;
    
                for (int i = 0; i < jsonParentItems.length(); i++)
                {
                    // A category item has already added itself and its children to root while
                    // being built. Items of unknown type have no preference and are skipped. A
                    // non-object element throws, and the catch returns the screen with only the
                    // items before it.
                    McPreferenceItem item = getPreference(root, jsonParentItems.getJSONObject(i));
                    if(item.getPreference() != null)
                    {
                        root.addPreference(item.getPreference());
                    }
                }
            }
            else if(object instanceof JSONObject)
            {
                McPreferenceItem item = getPreference(root, (JSONObject)object);
                if(item.getPreference() != null)
                {
                    root.addPreference(item.getPreference());
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return root;
    }

    private PreferenceCategory getCategory(JSONObject jsonCategory)
    {
        PreferenceCategory pCategory = new PreferenceCategory(mContext);
        pCategory.setTitle(jsonCategory.optString("title"));
        pCategory.setKey(jsonCategory.optString("key"));

        return pCategory;
    }

    private McPreferenceItem getPreference(PreferenceScreen root, JSONObject jsonItem)
    {
        McPreferenceItem item = new McPreferenceItem(mContext, root, jsonItem);
        
        return item;
    }
}
