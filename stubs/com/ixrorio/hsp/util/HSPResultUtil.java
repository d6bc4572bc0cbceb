/*
 * Stand-in for the HSP platform SDK's HSPResultUtil (com.ixrorio.hsp.util): an error dialog naming
 * a result's code, shown on the main thread (callers may be on a pool thread).
 */
package com.ixrorio.hsp.util;

import android.content.DialogInterface;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.DialogManager;

public class HSPResultUtil {
	public static void showErrorAlertDialog(HSPResult result, DialogInterface.OnClickListener listener) {
		DialogManager.showAlertDialogWithOkButton("エラー", "エラーが発生しました。(error:" + result.getCode() + ")", listener);
	}
}
