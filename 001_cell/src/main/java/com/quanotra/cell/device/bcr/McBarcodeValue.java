/*
 * Holds one decoded barcode as a type, a case mode and a value framed by a prefix and a suffix,
 * and passes it on to the rest of the system. getValue joins prefix, value and suffix and then
 * applies the case mode, and length, sendKeyEvent and the broadcast helpers all work from that
 * joined string. When the system property persist.sys.bcr.swsku equals "1", the constructors that
 * take a case mode may blank or trim the value through init. The class is Serializable so it can
 * travel as the "Value" extra of an Intent, which toBarcodeValue reads back.
 */
package com.quanotra.cell.device.bcr;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.util.McConvert;

import java.io.Serializable;
import java.util.Locale;

public class McBarcodeValue implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String mValue;
	private String mPrefix;
	private String mSuffix;
	private BARCODE.TYPE   mType;
	private BCR.CASE_MODE mCaseMode;
	
	private byte[] mRawData;
	
	/**
	 * Loaded once in the static block for device id -1 (KeyCharacterMap's virtual keyboard) and
	 * shared by every instance, so sendKeyEvent maps characters the same way each time.
	 */
	private static final KeyCharacterMap mKeyCharMap;
	/**
	 * Shared by every instance; Instrumentation.sendKeySync may not be called from the main
	 * thread, so sendKeyEvent must run on another thread.
	 */
	private static final Instrumentation mInstrumentation = new Instrumentation();
	
	static
	{
	    mKeyCharMap = KeyCharacterMap.load(-1);
	}
	
	/**
	 * Empty value of UNKNOWN type with no case change, so getValue returns an empty string.
	 */
	public McBarcodeValue() 
	{
        mType        = BARCODE.TYPE.UNKNOWN;
        mCaseMode    = BCR.CASE_MODE.NONE;
        mSuffix      = new String("");
        mPrefix      = new String("");
        mValue       = new String("");
    }
	
	/**
	 * Prefix and suffix start empty, so getValue returns the value with only the case mode
	 * applied, and that mode is NONE here.
	 */
	public McBarcodeValue(BARCODE.TYPE type, String value)
	{
		mValue    = value;
		mSuffix   = new String("");
        mPrefix   = new String("");
		mType     = type;
		mCaseMode = BCR.CASE_MODE.NONE;
	}
	
	public McBarcodeValue(BARCODE.TYPE type, String value, String prefix, String suffix)
	{
		mValue    = value;
		mPrefix   = prefix;
		mSuffix   = suffix;
		mType     = type;
		mCaseMode = BCR.CASE_MODE.NONE;
	}
	
	/**
	 * Prefix and suffix pass through McConvert.toJavaString. When persist.sys.bcr.swsku is "1", an
	 * INTERLEAVED_2OF5 value is cleared by init unless its length is exactly 12 or at least 20.
	 * For example, 14 characters are cleared, while 12 or 22 characters are kept.
	 */
	public McBarcodeValue(BARCODE.TYPE type, BCR.CASE_MODE caseMode, String value, String prefix, String suffix)
	{
		mValue    = value;
		mPrefix   = McConvert.toJavaString(prefix);
		mSuffix   = McConvert.toJavaString(suffix);
		mType     = type;
		mCaseMode = caseMode;
		String prop = SystemProperties.get("persist.sys.bcr.swsku");
        if(prop != null && !prop.isEmpty())
        {
            if(prop.equals("1"))
            {
                if(type == BARCODE.TYPE.INTERLEAVED_2OF5)
                {
                    if(mValue.length() != 12 && mValue.length() < 20)
                        init();
                }
            }
        }
	}
	
	/**
	 * Applies the same INTERLEAVED_2OF5 rule as the five-argument constructor. When the property
	 * is "1", it also filters the two EAN-13 types by the first three characters of name and of
	 * the value.
	 */
	public McBarcodeValue(BARCODE.TYPE type, BCR.CASE_MODE caseMode, String value, String prefix, String suffix, String name)
    {
        mValue    = value;
        mPrefix   = McConvert.toJavaString(prefix);
        mSuffix   = McConvert.toJavaString(suffix);
        mType     = type;
        mCaseMode = caseMode;
        String prop = SystemProperties.get("persist.sys.bcr.swsku");
        if(prop != null && !prop.isEmpty())
        {
            if(prop.equals("1"))
            {
                if(type == BARCODE.TYPE.INTERLEAVED_2OF5)
                {
                    if(mValue.length() != 12 && mValue.length() < 20)
                    {
                        init();
                    }
                }

                // A plain UPC_EAN13_E0 value starting 378, 379 or 529 is dropped. An add-on value
                // that starts otherwise is cut to its first 13 characters when it is 15 or 18
                // long. An add-on value with one of those starts is dropped only when it is 15
                // long.
                if(name.startsWith("378"))
                {
                    if(mType == BARCODE.TYPE.UPC_EAN13_E0)
                    {
                        if(mValue.startsWith("378") || mValue.startsWith("379") || mValue.startsWith("529"))
                        {
                            init();
                        }
                    }
                    else if(mType == BARCODE.TYPE.UPC_EAN13_E0_ADDON)
                    {
                        if(!mValue.startsWith("378") && !mValue.startsWith("379") && !mValue.startsWith("529"))
                        {
                            if(mValue.length() == 15 || mValue.length() == 18)
                            {
                                // For example, an 18-character value starting 400 becomes its
                                // first 13 characters, while an 18-character value starting 378
                                // falls to the else branch and is kept whole.
                                mValue = mValue.substring(0, 13);
                            }
                        }
                        else
                        {
                            if(mValue.length() == 15)
                            {
                                init();
                            }
                        }
                    }
                }
                else if(name.startsWith("434"))
                {
                    if(mType == BARCODE.TYPE.UPC_EAN13_E0)
                    {
                        if(mValue.startsWith("434") || mValue.startsWith("439") || mValue.startsWith("414")
                                || mValue.startsWith("419") || mValue.startsWith("977") || mValue.startsWith("978"))
                        {
                            init();
                        }
                    }
                    else if(mType == BARCODE.TYPE.UPC_EAN13_E0_ADDON)
                    {
                        if(!mValue.startsWith("434") && !mValue.startsWith("439") && !mValue.startsWith("414")
                                && !mValue.startsWith("419") && !mValue.startsWith("977") && !mValue.startsWith("978"))
                        {
                            if(mValue.length() == 15 || mValue.length() == 18)
                            {
                                mValue = mValue.substring(0, 13);
                            }
                        }
                        else
                        {
                            if(mValue.length() == 15)
                            {
                                init();
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Marks the reading as unusable: the type becomes UNKNOWN and the value becomes empty. Only
	 * when the property is "1" are the prefix and suffix cleared as well; otherwise getValue still
	 * returns the prefix followed by the suffix.
	 */
	public void init()
	{
		mType        = BARCODE.TYPE.UNKNOWN;

		String prop = SystemProperties.get("persist.sys.bcr.swsku");
		if(prop != null && !prop.isEmpty())
		{
		    if(prop.equals("1"))
		    {
		        mSuffix      = new String("");
		        mPrefix      = new String("");
		        mValue       = new String("");
		    }
		    else
		    {		      
		        mValue       = new String("");
		    }
		}
		else
		{
		    mValue       = new String("");
		}
	}
	
	/**
	 * Joins prefix, value and suffix, then applies the case mode to the whole string, so the
	 * prefix and suffix change case too. For example, prefix "a", value "Bc" and suffix "d" in
	 * UPPER give "ABCD", using the default locale.
	 */
	public String getValue()
	{
		StringBuilder fullValue = new StringBuilder(mPrefix);
		fullValue.append(mValue);
		fullValue.append(mSuffix);
		
		String retValue = fullValue.toString();
		switch (mCaseMode)
		{
		case UPPER:
			retValue = retValue.toUpperCase(Locale.getDefault());
			break;
		case LOWER:
			retValue = retValue.toLowerCase(Locale.getDefault());
			break;
		case INVERSE:
			retValue = McConvert.toInversedString(retValue);
			break;
		case NONE:
		default:
			break;
		}
		
		return retValue;
	}
	
	public void setValue(String s)
	{
		mValue = s;
	}
	
	public void setPrefix(String s)
    {
        mPrefix = s;
    }
	
	public void setSuffix(String s)
    {
        mSuffix = s;
    }
	
	public void setCaseMode(BCR.CASE_MODE mode)
	{
		mCaseMode = mode;
	}
	
	public void setType(BARCODE.TYPE type)
	{
		mType = type;
	}
	
	public BARCODE.TYPE getType()
	{
		return mType;
	}
	
	/**
	 * Counts the joined, case-converted string, not the bare value.
	 */
	public int length()
	{
		return getValue().length();
	}
	
	/**
	 * Expects the Intent to carry extras with a McBarcodeValue under "Value", as put there by the
	 * sender; the cast relies on that.
	 */
	public static McBarcodeValue toBarcodeValue(Intent i)
	{
		Bundle b = i.getExtras();
		
		return (McBarcodeValue)b.getSerializable("Value");
	}

	public void sendBroadcast(Context context)
	{
		McBcrMessage.sendValue(context, this);
	}
	
	public void sendText(Context context)
    {
	    
	    McBcrMessage.sendText(context, this);
	    
    }

	// In case the barcode value is specific keycode 
	// We use keycode to deliver
	public void sendKeyEvent()
	{
		// Tries to map the whole string at once; KeyCharacterMap.getEvents returns null if any
		// character cannot be produced with this map.
		KeyEvent[] events = mKeyCharMap.getEvents(getValue().toCharArray());
		
		if(events != null)
		{
    		for(KeyEvent evt : events)
    		{
                mInstrumentation.sendKeySync(evt);
    		}
        }
		else
		{
		    // Fallback path: maps each character on its own, so characters with no mapping are
		    // skipped while the rest are still typed in order.
		    for(char barcodeChar : getValue().toCharArray())
    		{
		        events = mKeyCharMap.getEvents(new char[]{barcodeChar});
		        if(events != null)
		        {
        		    for(KeyEvent evt : events)
        		    {
        		        mInstrumentation.sendKeySync(evt);
        		    }
    		    }
    		}
		}
	}
}
