/*
 * Stand-in for the HSP platform SDK's PermissionsUtil (com.ixrorio.hsp.util): runtime permissions
 * of the SDK's activity. A request asks the activity and answers on the main looper: success when
 * every permission is granted by then.
 */
package com.ixrorio.hsp.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.List;

public class PermissionsUtil {
	private static final int REQUEST_CODE = 20481;
	/** A permission is still refused. */
	private static final int CODE_NOT_GRANTED = 20482;

	public interface HSPPermissionCB {
		void onReceive(HSPResult result);
	}

	public interface HSPApplicationSettingsCB {
		void onCheckResult(HSPResult result);
	}

	public static boolean checkPermissions(List<String> permissions) {
		for (String p : permissions) {
			if (ResourceUtil.getContext().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermissions(final List<String> permissions, final HSPPermissionCB cb) {
		ResourceUtil.getActivity().requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onReceive(checkPermissions(permissions) ? HSPResult.getSuccessResult("PERMISSION")
						: HSPResult.getResult("PERMISSION", CODE_NOT_GRANTED));
			}
		});
	}

	public static boolean shouldShowRequestPermissionRationale(String permission) {
		return ResourceUtil.getActivity().shouldShowRequestPermissionRationale(permission);
	}

	/** Opens the app's page in the system settings. */
	public static void showApplicationSettings(HSPApplicationSettingsCB cb) {
		Activity activity = ResourceUtil.getActivity();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
		cb.onCheckResult(HSPResult.getSuccessResult("PERMISSION"));
	}
}
