/*
 * Stand-in for the HSP platform SDK's LocaleUtil (com.ixrorio.hsp.util).
 */
package com.ixrorio.hsp.util;

import java.util.Locale;

public class LocaleUtil {
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}
}
