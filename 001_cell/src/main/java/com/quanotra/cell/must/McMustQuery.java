/*
 * Turns a MUST request into a JSON reply string. An action type and a parameter string, taken from
 * the path of a must: URI or given directly, choose between reading values and applying settings.
 * A query action takes a JSON array of keys and sends each key, as a URI, to the block handler
 * named by its first path segment, then gathers the answers into one object. An exec action takes
 * a JSON object of blocks, each holding named settings, and passes every item to that block's
 * MiMust handler. Both paths wrap the outcome in McMustQueryResult, while a missing or unsupported
 * action returns null.
 */
package com.quanotra.cell.must;

import android.content.Context;
import android.net.Uri;

import com.quanotra.cell.device.bcr.McBcr;
import com.quanotra.cell.device.network.McNetwork;
import com.quanotra.cell.system.McApps;
import com.quanotra.cell.system.McDevice;
import com.quanotra.cell.system.McMdm;
import com.quanotra.cell.system.McSettings;
import com.quanotra.cell.system.McShell;
import com.quanotra.cell.system.McSystem;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McMustQuery
{
    private static final String TAG = McMustQuery.class.getSimpleName();

    /**
     * Codes written under result_code of each reply; the methods here produce NO_ERROR,
     * ERROR_PARAM_INCORRECT and ERROR_NO_PARAMS.
     */
    public final static int NO_ERROR = 1001;
    public final static int ERROR_METHOD_NOT_SUPPORTED = 1002;
    public final static int ERROR_NO_ACTION = 1011;
    public final static int ERROR_NO_PARAMS = 1021;
    public final static int ERROR_PARAM_INCORRECT = 1022;
    public final static int ERROR_NOT_AUTHORIZED = 1031;
    public final static int ERROR_NO_QUERY = 1091;

    public enum TYPE
    {
        QUERY, EXEC, FILE, SCREEN, LOG, AUTHORIZATION, REBOOT, UNKNOWN;

        /**
         * Matches case-insensitively by upper-casing in the default locale, so "exec" gives EXEC;
         * null, empty or unmatched text such as "foo" gives UNKNOWN instead of throwing.
         */
        public static TYPE get(String queryType)
        {
            try
            {
                return queryType != null && !queryType.isEmpty() ? TYPE.valueOf(queryType.toUpperCase(Locale.getDefault()))
                        : UNKNOWN;
            }
            catch (IllegalArgumentException ex)
            {
                return UNKNOWN;
            }
        }
    }

    /**
     * @brief Scheme name of Uri for MUST
     */
    public final static String MUST_SCHEME = "must";

    private Context mContext;
    /**
     * Stays null when the URI constructor finds no must scheme or fewer than two path segments,
     * which makes exec() return null.
     */
    private TYPE mActionType;
    /**
     * Raw parameter text: a JSON array of keys for QUERY, a JSON object of blocks for EXEC.
     */
    private String mParams;

    /**
     * Created on the first BCR block and then reused, so every BCR item applied by this instance
     * goes to the same reader object.
     */
    private McBcr mBcr;

    /**
     * Constructor
     */
    public McMustQuery(Context context, String queryUri)
    {
        mContext = context;
        dispatchUri(queryUri);
    }

    /**
     * Resolve query column of MUST into action type and parameters
     */
    private void dispatchUri(String queryUri)
    {
        Uri uri = Uri.parse(queryUri);
        // Any other scheme leaves the action and parameters null.
        if (MUST_SCHEME.equals(uri.getScheme()))
        {
            // Segments come back decoded; the first names the action and the second carries the
            // parameters, and later segments are ignored, so a path of /query/<array text> yields
            // QUERY with that array text.
            List<String> paths = uri.getPathSegments();
            if ((paths == null) || (paths.size() < 2))
                return;
            mActionType = TYPE.get(paths.get(0));
            mParams = paths.get(1);
        }
    }

    /**
     * Leaves the action and parameters null, so only exec(action, params) does any work on this
     * instance.
     */
    public McMustQuery(Context context)
    {
        mContext = context;
    }

    /**
     * The action text is resolved at once; unmatched text becomes UNKNOWN, for which exec()
     * returns null.
     */
    public McMustQuery(Context context, String action, String params)
    {
        mContext = context;
        mActionType = TYPE.get(action);
        mParams = params;
    }

    /**
     * Runs the action stored by a constructor; returns null when none was set or when it is
     * neither QUERY nor EXEC.
     */
    public String exec()
    {
        if (mActionType == null)
            return null;
        switch (mActionType)
        {
        case QUERY:
            return query(mParams);
        case EXEC:
            return exec(mParams);
        }
        return null;
    }

    /**
     * Ignores the stored action and parameters but still shares mBcr with other calls on this
     * instance.
     */
    public String exec(String action, String params)
    {
        switch (TYPE.get(action))
        {
        case QUERY:
            return query(params);
        case EXEC:
            return exec(params);
        }
        return null;
    }

    /**
     * Each key maps to its value in the reply: values that are JSON object text are nested as
     * objects, other text is kept as a string, and null or empty values are left out. If key k1
     * yields {"n":1} and k2 yields on, the reply is {"k1":{"n":1},"k2":"on"} plus the two result
     * fields.
     */
    private String query(String query)
    {
        JSONObject jsonResult = new JSONObject();

        // Parse query string into a list of keys
        JSONArray jsonQueryArray = null;
        try
        {
            jsonQueryArray = new JSONArray(query);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            new McMustQueryResult(ERROR_PARAM_INCORRECT, "Query may have something incorrect.\n" + e.getMessage());
        }

        McMustQueryResult queryReuslt = null;
        // Text that does not parse as a JSON array ends up here as an ERROR_NO_PARAMS reply.
        if (jsonQueryArray != null)
        {
            for (int i = 0; i < jsonQueryArray.length(); i++)
            {
                // Non-string elements are read as their text form.
                String key = jsonQueryArray.optString(i);
                String value = getValue(key);
                if ((value != null) && (!value.isEmpty()))
                {
                    try
                    {
                        // JSON object text is nested as an object; any other text fails here and
                        // is stored as a plain string by the catch.
                        JSONObject jsonValue = new JSONObject(value);
                        jsonResult.put(key, jsonValue);
                    }
                    catch (JSONException ex)
                    {
                        try
                        {
                            jsonResult.putOpt(key, value);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        ex.printStackTrace();
                    }
                }
            }
            // The result code and message are written into this same object, so a queried key
            // named result_code or result_message is overwritten.
            queryReuslt = new McMustQueryResult(jsonResult, NO_ERROR, "Parameters has been queried.");
        }
        else
        {
            queryReuslt = new McMustQueryResult(ERROR_NO_PARAMS, "Parameters not exists.\n");
        }
        return queryReuslt.toString();
    }

    /**
     * Only the NETWORK, SYSTEM, DEVICE and SHELL blocks can be read; any other block, an empty key
     * or a key with no path segments gives null. Each call builds a fresh handler with the stored
     * context.
     */
    private String getValue(String key)
    {
        if ((key != null) && (!key.isEmpty()))
        {
            Uri uriKey = Uri.parse(key);
            List<String> paths = uriKey.getPathSegments();
            if (paths.size() == 0)
                return null;
            switch (McMust.BLOCK.get(uriKey.getPathSegments().get(0)))
            {
            case NETWORK:
                return new McNetwork(mContext).get(uriKey);
            case SYSTEM:
                return new McSystem(mContext).get(uriKey);
            case DEVICE:
                return new McDevice(mContext).get(uriKey);
            case SHELL:
                return new McShell(mContext).get(uriKey);
            }
        }
        return null;
    }

    /**
     * Each top-level key names a block and is applied in the object's iteration order. The reply
     * says NO_ERROR whenever the text parses, whatever the handlers did; only a parse failure
     * gives ERROR_PARAM_INCORRECT.
     */
    private String exec(String query)
    {
        McMustQueryResult queryReuslt = new McMustQueryResult(McMustQuery.NO_ERROR, "Query has been committed.");
        // Parse query string into pairs name-value
        JSONObject jsonMust;
        try
        {
            jsonMust = new JSONObject(query);
            Iterator<?> it = jsonMust.keys();
            while (it.hasNext())
            {
                apply(jsonMust, (String) it.next());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            queryReuslt = new McMustQueryResult(McMustQuery.ERROR_PARAM_INCORRECT, "Query may have something incorrect.\n"
                    + e.getMessage());
        }
        return queryReuslt.toString();
    }

    /**
     * A block whose value is not a JSON object is skipped. Every case below must call it.next()
     * exactly once, because the loop advances only through those calls; a case that missed it
     * would loop forever on the same item.
     */
    private void apply(JSONObject jsonMust, String blockName)
    {
        McMust.BLOCK block = McMust.BLOCK.get(blockName);
        JSONObject jsonBlock = jsonMust.optJSONObject(blockName);
        if (jsonBlock == null)
            return;

        Iterator<?> it = jsonBlock.keys();
        while (it.hasNext())
        {
            // The block is fixed for the whole loop, so the switch only picks the handler, which
            // is created anew for each item except for the reader.
            switch (block)
            {
            case APPLICATION:
                apply(new McApps(mContext), jsonBlock, (String) it.next());
                break;
            case NETWORK:
                apply(new McNetwork(mContext), jsonBlock, (String) it.next());
                break;
            case SYSTEM:
                apply(new McSystem(mContext), jsonBlock, (String) it.next());
                break;
            case DEVICE:
                apply(new McDevice(mContext), jsonBlock, (String) it.next());
                break;
            case BCR:
                if (mBcr == null)
                    mBcr = new McBcr(mContext);
                apply(mBcr, jsonBlock, (String) it.next());
                break;
            case MDM:
                apply(new McMdm(mContext), jsonBlock, (String) it.next());
                break;
            case MSETTINGS:
                apply(new McSettings(mContext), jsonBlock, (String) it.next());
                break;
            case SHELL:
                apply(new McShell(mContext), jsonBlock, (String) it.next());
                break;
            // FILE and unmatched blocks still consume each item without applying it, which lets
            // the loop reach its end.
            case FILE:
            default:
                try
                {
                    it.next();
                }
                catch (NoSuchElementException e)
                {
                    // Skip the item of an unsupported block
                }
                break;
            }
        }
        // The queued reader settings are applied when the reader service is ready, else kept for
        // its next start, as McMust.initialize does.
        if (block == McMust.BLOCK.BCR && mBcr != null)
            mBcr.applyOrSave();
    }

    /**
     * Dispatches on the item's JSON type: an object goes to set as it is, an array sends each
     * element to set in order with non-object elements arriving as null, and a string goes to the
     * string overload. Numbers, booleans and JSON null are dropped.
     */
    private void apply(MiMust must, JSONObject jsonBlock, String itemName)
    {
        Object settings = jsonBlock.opt(itemName);
        if (settings != null)
        {
            if (settings instanceof JSONObject)
            {
                must.set(itemName, (JSONObject) settings);
                return;
            }
            if (settings instanceof JSONArray)
            {
                JSONArray settingArray = (JSONArray) settings;
                for (int i = 0; i < settingArray.length(); i++)
                {
                    must.set(itemName, settingArray.optJSONObject(i));
                }
                return;
            }
            if (settings instanceof String)
            {
                must.set(itemName, (String) settings);
            }

        }
    }
}
