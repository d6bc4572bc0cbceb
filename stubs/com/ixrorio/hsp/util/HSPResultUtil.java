/*
 * Stand-in for the HSP platform SDK's HSPResultUtil (com.ixrorio.hsp.util): an error dialog naming
 * a result's code, shown on the main thread (callers may be on a pool thread).
 */
package com.ixrorio.hsp.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;

public class HSPResultUtil {
	public static void showErrorAlertDialog(final HSPResult result, final DialogInterface.OnClickListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(ResourceUtil.getActivity())
						.setTitle("エラー")
						.setMessage("エラーが発生しました。(error:" + result.getCode() + ")")
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, listener)
						.show();
			}
		});
	}
}
