/*
 * An ordered list of McCanvas pages with a default page size; each add method creates a canvas,
 * appends it and returns it so the caller can draw on it.
 */
package com.quanotra.cell.device.printer.pci;

import android.content.Context;

import java.util.ArrayList;

public class McPrintDocument extends ArrayList<McCanvas>
{
	private static final long serialVersionUID = 890084303744056886L;

	private int mWidth;
	private int mHeight;

	public McPrintDocument(int width, int height)
	{
		super();
		mWidth = width;
		mHeight = height;
	}

	public McCanvas addPage()
	{
		return addPage(mWidth, mHeight);
	}

	/**
	 * The page is appended at once, but its content is drawn later, when the page finishes
	 * loading.
	 */
	public McCanvas addWebpage(Context context, String url)
	{
		McCanvas canvas = new McCanvas(mWidth, mHeight);
		canvas.loadUrl(context, url);
		add(canvas);
		return canvas;
	}

	public McCanvas addPage(int width, int height)
	{
		McCanvas page = new McCanvas(width, height);
		add(page);
		return page;
	}
}
