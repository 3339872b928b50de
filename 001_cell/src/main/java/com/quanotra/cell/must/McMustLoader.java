/*
 * Holds a Context passed at construction and does nothing else.
 */
package com.quanotra.cell.must;

import android.content.Context;

public class McMustLoader {
	private Context mContext;
	public McMustLoader(Context context){
		mContext = context;
	}
}
