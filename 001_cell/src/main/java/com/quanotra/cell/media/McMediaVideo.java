/*
 * Finds a video file's row id in the external MediaStore video table and, when a row matches,
 * loads its mini thumbnail; the inherited three-argument getContentId does the lookup.
 */
package com.quanotra.cell.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;

public class McMediaVideo extends McMedia {
	public McMediaVideo(Context context){
		super(context);
	}
	public static int getContentId(Context context, File file){
		return getContentId(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
	}
	public static Bitmap getThumbnail(Context context, File file, BitmapFactory.Options options){
		int id = getContentId(context, file);
		// An id of -1 means no row matched, so null is returned.
		if(id!=-1)
			return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, options);
		return null;
	}
}
