/*
 * Builds the JSON reply of a MUST request by writing result_code and result_message into a JSON
 * object and rendering it as text.
 */
package com.quanotra.cell.must;

import org.json.JSONException;
import org.json.JSONObject;

public class McMustQueryResult
{
    public static String KEY_RESULT_CODE = "result_code";
    public static String KEY_RESULT_MESSAGE = "result_message";

    JSONObject mResult;

    public McMustQueryResult(int resultCode, String message)
    {
        mResult = new JSONObject();
        setResult(resultCode, message);
    }

    /**
     * Writes into the given object itself, not a copy, so the caller's object gains the two result
     * keys.
     */
    public McMustQueryResult(JSONObject queryResult, int resultCode, String message)
    {
        mResult = queryResult;
        setResult(resultCode, message);
    }

    /**
     * putOpt skips a null message, leaving any earlier result_message in place; a later call
     * replaces both keys.
     */
    public void setResult(int resultCode, String message)
    {
        try
        {
            mResult.putOpt(KEY_RESULT_CODE, resultCode);
            mResult.putOpt(KEY_RESULT_MESSAGE, message);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public String toString()
    {
        return  mResult.toString();
    }
}
