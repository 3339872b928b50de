/*
 * Builds an AlertDialog and lets a worker thread ask a yes/no or ok/cancel question, then wait for
 * the answer. Title, message and icon go straight onto the builder. confirm posts the button setup
 * and show to the UI thread. It then blocks on a one-slot queue that the click and cancel
 * listeners fill.
 */
package com.quanotra.cell.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class McDialog {

	AlertDialog.Builder mDialog;
	private Activity mContext;
	/**
	 * Capacity 1: each button press or cancel puts one answer, true for positive and false for
	 * negative or cancel, and take removes it.
	 */
	BlockingQueue<Boolean> blockingQueue;
	
	public McDialog(Activity context) {
		super();
		mContext = context;
		mDialog = new AlertDialog.Builder(mContext);
		blockingQueue = new ArrayBlockingQueue<Boolean>(1);
	}
	
	public McDialog(Activity context, String message) {
		this(context);
		set(message);
	}
	
	public McDialog(Activity context, String title, String message) {
		this(context);
		set(title, message);
	}

	public void set(String title, String message) {
		mDialog.setTitle(title);
		set(message);
	}

	public void set(String message) {
		mDialog.setMessage(message);
	}
	
	public void setIcon(Drawable icon) {
		mDialog.setIcon(icon);
	}

	public void setIcon(int resID) {
		mDialog.setIcon(resID);
	}

	public boolean showYesNo() {
		return confirm(android.R.string.yes, android.R.string.no);
	}
	
	public boolean showOkCancel() {
		return confirm(android.R.string.ok, android.R.string.cancel);
	}

	// Shows the dialog on the UI thread and blocks the caller until a button is pressed.
	private boolean confirm(final int positiveID, final int negativeID) {
		// The caller must not be on the UI thread, because take below would stall the very thread
		// that has to run show and deliver the click.
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mDialog.setPositiveButton(positiveID, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						blockingQueue.add(true);
					}
				});
				mDialog.setNegativeButton(negativeID, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						blockingQueue.add(false);
					}
				});
				// Cancelling the dialog counts as a negative answer, so the waiting thread is
				// released either way.
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						blockingQueue.add(false);
					}
				});
				mDialog.show();
			}
		});
		// An interrupt while waiting is printed and falls through to return false, the same result
		// as a negative answer.
		try {
			return blockingQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}
}
