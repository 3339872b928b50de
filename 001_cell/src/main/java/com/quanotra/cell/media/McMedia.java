package com.quanotra.cell.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Base of the media classes: looks files up in the media store.
 */
public class McMedia {
	protected Context mContext;

	public McMedia(Context context) {
		mContext = context;
	}

	/**
	 * The media store id of the file's row under the content uri, or -1 when it has none.
	 */
	public static int getContentId(Context context, Uri contentUri, File file) {
		// The match is on the DATA column by exact string, so the same file reached through a
		// differently spelled path finds no row.
		Cursor cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
		if (cursor == null) {
			return -1;
		}
		try {
			// When several rows share the path, the first row's id is returned.
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}
}
