package com.quanotra.cell.shell;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.quanotra.cell.Manifest;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.McBcrConnection;
import com.quanotra.cell.device.bcr.MiBcrListener;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.ui.util.McColor;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McUri;

import java.util.List;

public class McVariable extends McUri implements MiBcrListener {
    
    protected MiVariableListener mListener = null;
    public static McBcrConnection mBCR = null;
    
    public static void unBindService() {
        if (mBCR != null) {
            mBCR.unbind();
        }
    }
    
    private Context mContext;
    private String mVariable;
    private String mTarget;
    protected String mKey;
    private MODULE mModule;
    
    public McVariable(Context context, String uri) {
        super(uri);
        mContext = context;
        mVariable = uri;
        parse();
    }

    private McVariable(Context context, Uri uri) {
        super(uri);
        mContext = context;
        mVariable = uri.toString();
        parse();
    }
    
    public void setListener(MiVariableListener listener) {
        mListener = listener;
    }
    
    private void registBroadcastReceiver() {
        if (getModule() == null) return;

        IntentFilter filter = new IntentFilter();
        
        switch (getModule()) {
        case bcr:
            filter.addAction("com.cell.device.bcr");
            break;
        default:
            break;
        }
        
        if ( filter.countActions() > 0 )
            mContext.registerReceiver(broadcastReceiver, filter, Manifest.permission.BCR, null);
    }
    
    @Override
    protected void finalize() throws Throwable {
        try {
            mContext.unregisterReceiver(broadcastReceiver);
        }
        catch( IllegalArgumentException e ) {
            
        }
        super.finalize();
    }

    public boolean isVariable() {
        if ( mType != McUri.TYPE.unknown && mType != McUri.TYPE.text )
            return true;
        
        return false;
    }
    
    private void parse() {
        mType = McUri.TYPE.get(mUri.getScheme());
        if ( mType == TYPE.unknown || mType == TYPE.text )
            return;
        
        mModule = MODULE.get(getModuleName());
        
        if ( mModule == MODULE.bcr && mBCR == null ) {
            mBCR = new McBcrConnection(mContext) {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    super.onServiceConnected(name, service);
                    McVariable.this.onChanged();
                }
            };
            mBCR.setListener(this);
        }
        registBroadcastReceiver();
        
        List<String> paths = mUri.getPathSegments();
        int nSize = paths.size();
        
        if (nSize == 1)
            mVariable = paths.get(0);
        else if (nSize > 1) {
            mTarget = paths.get(0);
            mVariable = paths.get(1);
        }
        if (nSize > 2)
            mKey = paths.get(2);
    }

    public McVariable toConfigUri(boolean value) {
        return toConfigUri(McConvert.toString(value));
    }
    
    public McVariable toConfigUri(String value) {
        Uri.Builder ub = mUri.buildUpon();
        ub.path("");
        ub.appendPath(mTarget);
        if ( mKey != null ) {
            ub.appendPath(mVariable);
            ub.appendQueryParameter(mKey, value);
        }
        else {
            ub.appendQueryParameter(mVariable, value);
        }
            
        return new McVariable(mContext, ub.build());
    }
    
    public MODULE getModule() {
        return mModule;
    }
    
    public String getModuleName() {
        return mUri.getHost();
    }
    
    public String getTarget() {
        return mTarget;
    }
    
    public String getVariable() {
        return mVariable;
    }
    
    public String getString() {
        String value = mVariable;

        if (mModule == null)
            return value;
        
        switch (mModule) {
        case bcr:
            if (mBCR == null)
                return value;
            
            if ( mBCR.isBinded() )
                value = mBCR.get(mUri.toString());
            break;
        default:
            break;
        }
        
        return value;
    }
    
    public int getInteger() {
        return McConvert.toInt(getString());
    }
    
    public float getFloat() {
        return McConvert.toFloat(getString());
    }
    
    public double getDouble() {
        return McConvert.toDouble(getString());
    }
    
    public boolean getBoolean() {
        return McConvert.toBoolean(getString());
    }
    
    public int getColor() {
        return McColor.toColor(getString());
    }
    
    public void set() {
        if (mModule == null)
            return;

        switch (mModule) {
        case bcr:
            if (mBCR == null)
                return;
            
            if ( mBCR.isBinded() )
                mBCR.set(mUri.toString());
            break;
        default:
            break;
        }

    }
    
    public enum MODULE {
        bcr,
        unknown;
        
        public static MODULE get(String command) { 
            if ( command == null )
                return unknown;
            try {
                return valueOf(command.toLowerCase());
            } catch (IllegalArgumentException e) {
                return unknown;
            }
        };
    }

    @Override
    public void onScanned(String decodedData, BARCODE.TYPE barcodeType, int length) {
        onChanged();
    }

    @Override
    public void onStatusChanged(int status) {
        onChanged();
    }
    
    private BroadcastReceiver broadcastReceiver = new BcrReceiver();

    /**
     * Holds no reference to its variable, so a variable that is no longer used can be collected
     * and its finalize unregisters this receiver.
     */
    private static class BcrReceiver extends BroadcastReceiver {
        // 當接獲廣播時觸發
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cell.device.bcr")) {
                int status = intent.getIntExtra("Status", McBcrMessage.Status_Ready);
                if ( status == McBcrMessage.Status_ServiceStarted )
                    mBCR = new McBcrConnection(context);
                else if ( status == McBcrMessage.Status_ServiceStopped )
                    mBCR = null;
            }
        }
    }

    private void onChanged() {
        if (mListener != null)
            mListener.onChanged(getString());
    }
}
