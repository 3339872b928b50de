package com.quanotra.cell.device.bcr;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.quanotra.cell.Manifest;
import com.quanotra.cell.must.MiMust;
import com.quanotra.cell.shell.McApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class McBcr implements MiMust
{
    private static final String TAG = McBcr.class.getSimpleName();
    
    private McBcrConnection  mBCR = null;
    private ArrayList<String> uriArray;
    private Context mContext;
    public boolean isApplied = true;
    public boolean isBcrServiceReady = false;
    private boolean isBcrServiceRunning = false;

    public McBcr(Context context)
    {
        mContext = context;
        // The receiver is registered only if the service process was running at construction time.
        // If it was not, set() ignores all input and mBCR stays null.
        isBcrServiceRunning = isBcrServiceRunning(context);
        
        if(isBcrServiceRunning)
            registBroadcastReceiver();
    }
    
    /*
     * Check if we had BCR_item to apply
     * */
    public boolean noConfigurtion()
    {
        if(uriArray == null || uriArray.isEmpty())
            return true;

        return false;
    }

    /*
     * In case of apply is not live- time
     * Section- BCR needs to be applied when ready only
     * Section- save the configuration first and apply when ready to do so. 
     * */
    public void apply()
    {
        if(uriArray != null)
        {
            // Blocks in 500 ms steps until the connection is ready, and ignores interrupts. mBCR
            // is created only by the broadcast receiver, so apply() must not be called with queued
            // URIs before that broadcast arrives.
            while(!mBCR.isReady())
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                }
            }
            for(int i = 0; i < uriArray.size(); i++)
            {
                mBCR.set(uriArray.get(i));
            }
            // The queue is cleared after sending, so a second apply() does not resend the same
            // settings.
            uriArray.clear();
        }
        isApplied = true;
    }

    /*
     * In case of apply is not live- time
     * Section- BCR needs to be applied when ready only
     * Section- save the configuration first to secure String. 
     * */
    public void save()
    {
        if(uriArray != null)
        {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < uriArray.size(); i++)
            {
                if(sb.length() > 0)
                    sb.append("\n");
                sb.append(uriArray.get(i));
            }
            // Stores the queued URIs one per line. Call it before apply(), because apply() empties
            // the queue.
            Settings.Secure.putString(mContext.getContentResolver(), "region_bcr_settings", sb.toString());
        }
    }
    
    /*
     * Applies the queued settings when the BCR service is ready, else saves them for its next start.
     * */
    public void applyOrSave()
    {
        if(isBcrServiceReady)
            apply();
        else
            save();
    }

    public void unBindService()
    {
        if(mBCR != null)
            mBCR.unbind();
    }

    @Override
    public void build(String itemName, String settings)
    {
        // Settings are only queued, as set() does; they reach the reader on apply() or save()
        set(itemName, settings);
    }

    /*
     * Tune the settings of BCR module as well as the barcode format
     * */
    @Override
    public void set(String itemName, JSONObject jsonSettings)
    {
        if(!isBcrServiceRunning)
            return;

        if(itemName == null || itemName.isEmpty())
            return;

        if(jsonSettings == null)
            return;
        
        // This marks pending changes even when the item name maps to UNKNOWN and nothing is
        // queued.
        isApplied = false;
        TYPE TYPE = McBcr.TYPE.get(itemName);
        switch(TYPE)
        {
        case GENERAL:
        case BCR:
            setGeneral(jsonSettings);
            break;
        case BARCODE:
            setBarcode(jsonSettings);
            break;
        case INDICATION:
            setIndication(jsonSettings);
            break;
        default:
            break;
        }
    }

    /*
     * Tune the general settings of BCR module
     * */
    public void setGeneral(JSONObject jsonSettings)
    {
        StringBuilder sb = new StringBuilder("must://bcr/bcr?");
        set(sb, jsonSettings);
    }

    /*
     * Tune the settings of barcode format 
     * */
    public void setBarcode(JSONObject jsonSettings)
    {
        Iterator keys = jsonSettings.keys();
        while(keys.hasNext())
        {
            String key = (String)keys.next();
            // A non-object value gives null here, and the private set() would then throw on
            // jsonSettings.keys().
            JSONObject value = jsonSettings.optJSONObject(key);
            setBarcode(key, value);
        }
    }

    /*
     * Tune the settings of barcode format 
     * */
    public void setBarcode(String itemName, JSONObject jsonSettings)
    {
        StringBuilder sb = new StringBuilder(String.format("must://bcr/barcode/%s?", itemName));
        set(sb, jsonSettings);
    }

    /*
     * Tune the settings of BCR indication function.
     * */
    public void setIndication(JSONObject jsonSettings)
    {
        Iterator keys = jsonSettings.keys();
        while(keys.hasNext())
        {
            String key = (String)keys.next();
            JSONObject value = jsonSettings.optJSONObject(key);
            setIndication(key, value);
        }
    }

    /*
     * Tune the settings of one BCR indication item
     * */
    public void setIndication(String itemName, JSONObject jsonSettings)
    {
        StringBuilder sb = new StringBuilder(String.format("must://bcr/indication/%s?", itemName));
        set(sb, jsonSettings);
    }
    
    private void set(StringBuilder sb, JSONObject jsonSettings)
    {
        Iterator<?> keys = jsonSettings.keys();
        while(keys.hasNext())
        {
            String key = (String)keys.next();
            String value = jsonSettings.optString(key);
            sb.append(String.format("%s=%s", key, value));
            if(keys.hasNext())
                sb.append("&");
        }
        sb.toString();
        if(uriArray == null)
            uriArray = new ArrayList<String>();
        uriArray.add(sb.toString());
    }
    /*
     * Tune one general setting of BCR module, e.g. set("prefix", "A")
     * */
    @Override
    public void set(String item, String value)
    {
        if(!isBcrServiceRunning || item == null || item.isEmpty() || value == null)
            return;

        isApplied = false;
        if(uriArray == null)
            uriArray = new ArrayList<String>();
        uriArray.add(String.format("must://bcr/bcr?%s=%s", item, value));
    }

    @Override
    public void build(String item, JSONObject settings)
    {
        set(item, settings);
    }

    @Override
    public String get(String item)
    {
        return null;
    }

    @Override
    public String get(Uri item)
    {
        return null;
    }

    @Override
    public String get(String item, String property)
    {
        return null;
    }

    /*
     * Broadcast interface between APP and BCR module
     * */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("com.cell.device.bcr"))
            {
                // When the Status extra is missing, it is treated as 2. The connection is created
                // only once, on the first status-2 broadcast.
                int state = intent.getIntExtra("Status", McBcrMessage.Status_Ready);
                if(state == McBcrMessage.Status_Ready && mBCR == null)
                {
                    mBCR = new McBcrConnection(mContext)
                    {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service)
                        {
                            super.onServiceConnected(name, service);
                            Log.e(TAG, "BCR Connected");
                            isBcrServiceReady = true;
                        }
                    };
                }
            }
        }
    };
    
    private void registBroadcastReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cell.device.bcr");
        mContext.registerReceiver(broadcastReceiver, intentFilter, Manifest.permission.BCR, null);
        
    }
    
    private void unregistBroadcastReceiver()
    {
        mContext.unregisterReceiver(broadcastReceiver);
    }


    
    /**
     * Check if the BCR service is running or not
     * 
     * @param context    the calling context
     * 
     * @return true means the running otherwise false
     */
    public static final boolean isBcrServiceRunning(Context context)
    {
        List<ActivityManager.RunningServiceInfo> rsiList = McApplication.getRunningServices(context);
        
        for(ActivityManager.RunningServiceInfo rsi : rsiList)
        {
            if(rsi.process.equals("com.must.service.bcr"))
                return true;
        }
        
        return false;
    }
    
    public static enum TYPE
    {
        GENERAL, BCR, BARCODE, INDICATION,

        UNKNOWN;

        public static TYPE get(String item)
        {
            try
            {
                // Matching ignores case and surrounding spaces. Unknown names give UNKNOWN, but a
                // null item throws NullPointerException.
                return valueOf(item.trim().toUpperCase());
            }
            catch(IllegalArgumentException e)
            {
                return TYPE.UNKNOWN;
            }
        }
    };

}
