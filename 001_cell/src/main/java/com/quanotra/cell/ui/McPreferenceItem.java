/*
 * Turns one JSON item description into an Android preference and keeps it bound to shell
 * variables. The "type" key picks and builds the preference; then every key of the object goes
 * through set(field, value), which wraps the text in an McVariable, applies it to the matching
 * property and remembers the fields backed by variables. When the user changes the value, the
 * variable behind the "value" field is written and all remembered fields are applied again.
 * "dependency" keys are collected in a map shared by all items and applied by the static
 * applyDependency once the screen holds every preference. Category items build their children with
 * the same root screen.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;

import com.quanotra.cell.R;
import com.quanotra.cell.shell.McVariable;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McFileUri;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class McPreferenceItem {
    
    /**
     * Null until set(JSONObject) builds it, and stays null for unknown types; setValue does
     * nothing while it is null.
     */
    Preference mPreference;
    /**
     * Fields whose text is a variable rather than a literal. Created on first use, so it stays
     * null for items without variables, which the change listener checks.
     */
    HashMap<FIELD, McVariable> mVariableMap;
    /**
     * Screen that category items attach themselves to; handed unchanged to nested items.
     */
    PreferenceScreen mRootPreference;
    /**
     * Shared by all items: it maps each built preference to the key it depends on, is filled while
     * items are built and is emptied by applyDependency.
     */
    private static HashMap<Preference, String> mDependencyMap;
    Context mContext;
    /**
     * The summary text is its only argument; for example "Level: %s" with summary "3" shows
     * "Level: 3".
     */
    String mSummaryFormat = "%s";
    /**
     * Null until a summary field has been read.
     */
    String mSummaryText;

    public McPreferenceItem(Context context){
        mContext = context;
    }
    
    public McPreferenceItem(Context context, PreferenceScreen root, JSONObject jsonItem)
    {
        mContext = context;
        mRootPreference = root;
        set(jsonItem);
    }

    public Preference getPreference() {
        return mPreference;
    }

    /**
     * Every value is applied once. Only values that McVariable reports as variables are kept for
     * applying again after a change, and an unknown field name maps to FIELD.unknown, which
     * setValue ignores.
     */
    public void set(String field, String value)
    {
        FIELD tmpField = FIELD.get(field);
        McVariable var = new McVariable(mContext, value);
        if(var.isVariable())
        {
            if(mVariableMap == null)
            {
                mVariableMap = new HashMap<FIELD, McVariable>();
            }
            mVariableMap.put(tmpField, var);
        }
        setValue(tmpField, var);
    }

    private void setValue(FIELD field, McVariable var)
    {
        if(mPreference == null || var == null)
        {
            return;
        }

        switch(field)
        {
            case key:
                mPreference.setKey(var.getString());
                break;
            case title:
                mPreference.setTitle(var.getString());
                break;
            case summary:
                mSummaryText = var.getString();
                mPreference.setSummary(String.format(mSummaryFormat, mSummaryText));
                break;
            case summaryformat:
                mSummaryFormat = var.getString();
                // Re-formats a summary read before this key; one read later is formatted when it
                // is set.
                if(mSummaryText != null)
                {
                    mPreference.setSummary(String.format(mSummaryFormat, mSummaryText));
                }
                break;
            case icon:
                // Icon paths are resolved against McProperty.mParentPath before being turned into
                // a drawable.
                mPreference.setIcon(com.quanotra.cell.ui.util.McConvert.toDrawable(mContext, McFileUri.getFilePath(McProperty.mParentPath, var.getString())));
                break;
            case enabled:
                mPreference.setEnabled(var.getBoolean());
                break;
            case selectable:
                mPreference.setSelectable(var.getBoolean());
                break;
            case order:
                // Order sets the position among the preferences of the same group.
                mPreference.setOrder(var.getInteger());
                break;
            case persistant:
                mPreference.setPersistent(var.getBoolean());
                break;
            case value:
                setValue(var);
                break;
            case dependency:
                if(mDependencyMap == null)
                {
                    mDependencyMap = new HashMap<Preference, String >();
                }
                // Only recorded here, because the preference the key names may not exist yet;
                // setDependency waits for applyDependency.
                mDependencyMap.put(mPreference, var.getString());
                break;

            case childlayout:
                if(var.getBoolean())
                {
                    // Takes the layout named by this theme attribute; a theme without it gives
                    // resource id 0.
                    TypedArray a = mContext.obtainStyledAttributes(R.styleable.TogglePrefAttrs);
                    mPreference.setLayoutResource(
                            a.getResourceId(R.styleable.TogglePrefAttrs_android_preferenceLayoutChild, 0));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Must run after the preferences are on a screen, since setDependency looks the key up there;
     * clearing afterwards keeps these entries from being applied again to the next screen.
     */
    public static void applyDependency()
    {
        if(mDependencyMap == null || mDependencyMap.isEmpty())
        {
            return;
        }

        Iterator it = mDependencyMap.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pairs = (HashMap.Entry)it.next();
            ((Preference)pairs.getKey()).setDependency((String)pairs.getValue());
        }

        mDependencyMap.clear();
    }

    private void updateVariable()
    {
        // Reached only from the change listener after its null check. It reads each variable again
        // and applies its field again, so titles or summaries tied to variables follow the newly
        // written value.
        if(mVariableMap.isEmpty())
        {
            return;
        }

        Iterator it = mVariableMap.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pairs = (HashMap.Entry)it.next();
            setValue((FIELD)pairs.getKey(), (McVariable) pairs.getValue());
        }
    }

    /**
     * Converts the variable to the form each preference expects: text for edit-text and list
     * preferences, a boolean for check boxes, an integer for the number picker and a color integer
     * for the color picker. Other preference types get no value.
     */
    private void setValue(McVariable var)
    {
        if(mPreference instanceof EditTextPreference)
        {
            EditTextPreference tmpPref = ((EditTextPreference)mPreference);
            tmpPref.setText(var.getString());
        }
        else if((mPreference instanceof CheckBoxPreference))
        {
            CheckBoxPreference tmpPref = (CheckBoxPreference)mPreference;
            tmpPref.setChecked(var.getBoolean());
        }
        else if(mPreference instanceof ListPreference)
        {
            String value = var.getString();
            ListPreference tmpPref = (ListPreference)mPreference;
            tmpPref.setValue(value);
        }
        else if(mPreference instanceof McNumberPickerPreference)
        {
            int value = var.getInteger();
            McNumberPickerPreference tmpPref = (McNumberPickerPreference)mPreference;
            tmpPref.setValue(value);
        }
        else if(mPreference instanceof McColorPickerPreference)
        {
            int value = var.getColor();
            McColorPickerPreference tmpPref = (McColorPickerPreference)mPreference;
            tmpPref.setValue(value);
        }
    }

    public void set(JSONObject jsonObject)
    {                
        // Matching is case-insensitive. A missing or unknown type falls to default and leaves
        // mPreference null, and the item is left out of the screen.
        TYPE type = TYPE.get(jsonObject.optString("type"));

        switch (type)
        {
            case category:
                mPreference = getCategoryPreference(jsonObject);
                break;
            case preference:
                mPreference = new Preference(mContext);
                break;
            case edittext:
                mPreference = getEditTextPreference(jsonObject);
                break;
            case list:
                mPreference = getListPreference(jsonObject);
                break;
            case multiselectlist:
                MultiSelectListPreference multiSelectListPreference = 
                    new MultiSelectListPreference(mContext);
                mPreference = multiSelectListPreference;
                break;
            case checkbox:
                mPreference = new CheckBoxPreference(mContext);
                break;
            case switchbox:
                mPreference = new SwitchPreference(mContext);
                break;
            case editnumber:
                mPreference = getEditNumberPreference(jsonObject);
                break;
            case numberpicker:
                mPreference = getNumberPickerPreference(jsonObject);
                break;
            case colorpicker:
                mPreference = getColorPickerPreference(jsonObject);
                break;            
            case datepicker:
            case timepicker:
            // These types build nothing, so the item is dropped like an unknown type.
            case  dependency:
            default:
                break;
        }
        
        // Fields are applied after the preference exists, because setValue does nothing without
        // it. The "type" key itself also reaches setValue and falls to its default case. Values
        // are read with optString, so numbers and booleans arrive in their text form.
        Iterator<?> keys = jsonObject.keys();
        String field;
        while( keys.hasNext() )
        {
            field = (String)keys.next();
            set(field, jsonObject.optString(field));
        }

        if (mPreference == null)
        {
            return;
        }
        // Listeners are attached only to built preferences.
        mPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
        mPreference.setOnPreferenceClickListener(onPreferenceClickListener);
    }

    private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {

           
            // An item with no variable fields accepts the change and lets the preference store it
            // as usual.
            if(mVariableMap == null)
            {
                return true;
            }

            // The new value is written through the variable of the "value" field as text.
            // Returning true then lets the preference keep the change.
            McVariable var = mVariableMap.get(FIELD.value);
            var.toConfigUri(McConvert.toString(newValue)).set();
            updateVariable();

            return true;
        }

    };
    
    private Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

                return true;
         }
     };

    private PreferenceCategory getCategoryPreference(JSONObject jsonCategory)
    {        
        PreferenceCategory pCategory = new PreferenceCategory(mContext);
        // Added to the root before its children, so it is attached to the screen's preference
        // manager when they are added to it.
        mRootPreference.addPreference(pCategory);
        
        Object oObject = (Object)jsonCategory.opt("item");
        if(oObject instanceof JSONArray)
        {
            JSONArray jsonItems = (JSONArray)oObject;
            McPreferenceItem preferenceItem;
        
            for(int j = 0; j < jsonItems.length(); j++)
            {
                // Each child is a full item: its fields, variables and dependency are set up as
                // for top-level items.
                preferenceItem = getPreference(mContext, jsonItems.optJSONObject(j));
                Preference pref = preferenceItem.getPreference();                

                // A nested category has already added itself to the root screen, and a
                // PreferenceCategory cannot hold another category.
                if(pref != null && !(pref instanceof PreferenceCategory))
                {
                    pCategory.addPreference(pref);
                }
            }
        }
        else if(oObject instanceof JSONObject)
        {
            McPreferenceItem pItem = getPreference(mContext, (JSONObject) oObject);
            if(pItem.getPreference() != null && !(pItem.getPreference() instanceof PreferenceCategory))
            {
                pCategory.addPreference(pItem.getPreference());
            }
        }

        return pCategory;
    }


    private McPreferenceItem getPreference(Context context, JSONObject jsonItem)
    {
        // Passes this item's root screen as the root for its children.
        McPreferenceItem item = new McPreferenceItem(context, 
            mRootPreference, jsonItem);

        return item;
    }
    
    
    private EditTextPreference getEditTextPreference(JSONObject jsonEditText)
    {
        EditTextPreference pEditText = new EditTextPreference(mContext);

        // optString gives an empty string when "dialogtitle" is missing, which triggers the
        // fallback to the item title.
        String dialogTitle = jsonEditText.optString("dialogtitle");
        if(dialogTitle.isEmpty())
        {
            dialogTitle = jsonEditText.optString("title");
        }
        pEditText.setDialogTitle(dialogTitle);

        return pEditText;
    }
    
    private EditTextPreference getEditNumberPreference(JSONObject jsonEditText)
    {
        EditTextPreference pEditText = getEditTextPreference(jsonEditText);
        // Only the keyboard type changes; the preference still stores its value as text.
        pEditText.getEditText().setRawInputType(InputType.TYPE_CLASS_NUMBER);
        return pEditText;
    }
    
    private ListPreference getListPreference(JSONObject jsonList)
    {
        ListPreference pList = new ListPreference(mContext);

        JSONObject jsonDialog = jsonList.optJSONObject("dialog");
        // Without a "dialog" object the list has no entries at all.
        if(jsonDialog == null)
        {
            pList.setDialogTitle(jsonList.optString("title"));
            pList.setEntryValues(new String[0]);
            pList.setEntries(new String[0]);
        }
        else
        {
            String icon = jsonDialog.optString("icon");
            if(icon != null && icon.isEmpty() == false)
            {
                pList.setDialogIcon(com.quanotra.cell.ui.util.McConvert.toDrawable(mContext, McFileUri.getFilePath(McProperty.mParentPath, icon)));
            }

            // The dialog title falls back to the item title. The same "item" strings serve as both
            // entries and entry values. If "item" is missing, both are empty.
            pList.setDialogTitle(jsonDialog.optString("title", jsonList.optString("title")));

            Object obj = jsonDialog.opt("item");
            String[] list = new String[0];
            if(obj instanceof JSONArray)
            {
                JSONArray jsonItem = (JSONArray)obj;
                // Each element becomes both label and stored value; for example ["Low","High"]
                // gives two entries, and a value of "High" selects the second.
                list = new String[jsonItem.length()];
                for(int i = 0; i < jsonItem.length(); i++)
                {
                    list[i] = jsonItem.optString(i);
                }
            }
            else if(obj instanceof JSONObject)
            {
                // A single object gives one entry, taken from its "title".
                list = new String[1];
                JSONObject jsonItem = (JSONObject)obj;
                list[0] = jsonItem.optString("title");
            }

            pList.setEntryValues(list);
            pList.setEntries(list);
        }

        return pList;
    }

    private McNumberPickerPreference getNumberPickerPreference(JSONObject jsonPicker)
    {
        McNumberPickerPreference pPicker = new McNumberPickerPreference(mContext);

        JSONObject jsonDialog = jsonPicker.optJSONObject("dialog");
        if(jsonDialog == null)
        {
            pPicker.setDialogTitle(jsonPicker.optString("title"));
        }
        else
        {
            String icon = jsonDialog.optString("icon");
            if(icon != null && icon.isEmpty() == false)
            {
                pPicker.setDialogIcon(com.quanotra.cell.ui.util.McConvert.toDrawable(mContext, McFileUri.getFilePath(McProperty.mParentPath, icon)));
            }

            pPicker.setDialogTitle(jsonDialog.optString("title", jsonPicker.optString("title")));

            // The bounds default to 0 and 100 when the dialog gives none; without a dialog object
            // neither is set.
            pPicker.setMinValue(jsonDialog.optInt("min", 0));
            pPicker.setMaxValue(jsonDialog.optInt("max", 100));

            pPicker.setDialogMessage(jsonDialog.optString("message", ""));
        }

        return pPicker;
    }
    
    

    private McColorPickerPreference getColorPickerPreference(JSONObject jsonPicker){
        McColorPickerPreference pPicker=new McColorPickerPreference(mContext);    
        JSONObject jsonDialog = jsonPicker.optJSONObject("dialog");
        
            if(jsonDialog == null)
            {
                // Without a dialog object the item title goes on the preference itself, not on the
                // dialog.
                pPicker.setTitle(jsonPicker.optString("title"));
            }
            else
            {
                String icon = jsonDialog.optString("icon");
                if(icon != null && icon.isEmpty() == false)
                {
                    // Unlike the list and number picker builders, this one sets the dialog icon as
                    // the preference's own icon.
                    pPicker.setIcon(com.quanotra.cell.ui.util.McConvert.toDrawable(mContext, McFileUri.getFilePath(McProperty.mParentPath, icon)));
                }
                String title = jsonDialog.optString("title", jsonPicker.optString("title"));
                pPicker.setDialogTitle(title);
    
                pPicker.setDialogMessage(jsonDialog.optString("message", ""));
    }
                return  pPicker;
           }

    /**
     * get lowercases the name before matching, so constant names must stay lower case;
     * "SummaryFormat" gives summaryformat, and an unlisted name such as "dialog" gives unknown.
     * type, item, min and max have no case in setValue.
     */
    public enum FIELD
    {
        type,
        key,
        title,
        summary,
        summaryformat,
        icon,
        enabled,
        selectable,
        order,
        persistant,
        value,
        item,
        min,
        max,
        dependency,
        childlayout,
        unknown;

        public static FIELD get(String value) {
            try
            {
                return FIELD.valueOf(value.toLowerCase());
            }
            catch(IllegalArgumentException e)
            {
                return unknown;
            }
        }
    }

    /**
     * A missing "type" arrives as an empty string, which valueOf rejects, so it maps to unknown
     * like any unlisted name; "CheckBox" maps to checkbox.
     */
    public enum TYPE
    {
        category,
        preference,
        edittext,
        list,
        multiselectlist,
        checkbox,
        switchbox,
        editnumber,
        numberpicker,
        colorpicker,
        datepicker,
        timepicker,
        dependency,
        unknown;

        public static TYPE get(String value) {
            try
            {
                return TYPE.valueOf(value.toLowerCase());
            }
            catch(IllegalArgumentException e)
            {
                return unknown;
            }
        }
    }

    private static final int LAYOUT_CHILD = 0x01010494;
}
