/*
 * Answers remote MUST calls by building a new McMustQuery for each call with the stored context,
 * so no query state, including the cached reader object, carries over between calls.
 */
package com.quanotra.cell.must;

import android.content.Context;

public class McRemoteMust extends MiRemoteMust.Stub
{
    private static final String TAG = McRemoteMust.class.getSimpleName();
	private Context mContext;

	public McRemoteMust(Context context)
	{
		mContext = context;
	}

	@Override
	public String query(String uri)
	{
	    McMustQuery query =  new McMustQuery(mContext, uri);
	    return query.exec();
	}

	@Override
	public String queryAction(String action, String params)
    {
	    McMustQuery query =  new McMustQuery(mContext, action, params);
	    return query.exec();
    }

	public Context getContext()
	{
		return mContext;
	}
}
