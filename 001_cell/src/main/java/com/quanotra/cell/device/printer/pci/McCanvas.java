/*
 * A Canvas that draws into its own fixed-size ARGB_8888 bitmap, which toBitmap hands out for
 * printing. Content comes from an image file scaled to the canvas width, or from a web page
 * rendered by a WebView and captured once loading ends. The web path is asynchronous, so the
 * bitmap stays blank until onPageFinished fires.
 */
package com.quanotra.cell.device.printer.pci;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanotra.cell.util.McBitmap;

public class McCanvas extends Canvas
{
	Bitmap mBitmap;
	Context mContext;
	private int mWidth;
	private int mHeight;
	String mUrl;

	/**
	 * Does no background work; it is used so the WebView is built in onPostExecute, which runs on
	 * the UI thread.
	 */
	class LoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0)
		{
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			final WebView webView = new WebView(mContext);
			webView.layout(0, 0, mWidth, mHeight);
			webView.clearCache(false);
			webView.setInitialScale(100);
			webView.loadUrl(mUrl);
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageFinished(WebView view, String url)
				{
					drawWebView(webView);
				}
			});
		}
	}

	public McCanvas(int width, int height)
	{
		mWidth = width;
		mHeight = height;
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		setBitmap(mBitmap);
	}

	public void loadUrl(Context context, String url)
	{
		mContext = context;
		mUrl = url;
		new LoadTask().execute();
	}

	public void loadBitmap(String path)
	{
		Bitmap bitmap = McBitmap.load(path);
		if (bitmap != null)
		{
			// Keeps the aspect ratio at full canvas width. For example, a 200x100 image on a
			// 400-wide canvas gives scale 2.0 and height 200; any rows past the canvas height are
			// clipped by the bitmap bounds.
			float scale = (float) mWidth / (float) bitmap.getWidth();
			int height = Math.round(bitmap.getHeight() * scale);
			Bitmap dest = McBitmap.resize(bitmap, mWidth, height);
			drawBitmap(dest, 0, 0, null);
		}
	}
	
	public void loadCsv(String path)
	{
		
	}

	private void drawWebView(WebView webView)
	{
		// Draws the recorded page picture onto this canvas and so into mBitmap.
		webView.capturePicture().draw(this);
	}

	public Bitmap toBitmap()
	{
		return mBitmap;
	}
}
