/*
 * Stand-in for the HSP platform SDK's DialogManager (com.ixrorio.hsp.ui): progress and alert
 * dialogs on the SDK's activity, shown on the main thread.
 */
package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {
	private static final List<ProgressDialog> progressDialogs = new ArrayList<ProgressDialog>();

	public static void showProgressDialog(final boolean cancelable) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog dialog = new ProgressDialog(ResourceUtil.getActivity());
				dialog.setCancelable(cancelable);
				dialog.show();
				progressDialogs.add(dialog);
			}
		});
	}

	public static void closeAllProgressDialog() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				for (ProgressDialog dialog : progressDialogs) {
					dialog.dismiss();
				}
				progressDialogs.clear();
			}
		});
	}

	public static void showAlertDialogWithOkButton(final String title, final String message,
			final DialogInterface.OnClickListener listener) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(ResourceUtil.getActivity())
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, listener)
						.show();
			}
		});
	}

	private static void runOnMainThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
}
