/*
 * Stand-in for the HSP platform SDK's HSPDetailedProfile (com.ixrorio.hsp): only its gender type.
 */
package com.ixrorio.hsp;

public class HSPDetailedProfile {
	public enum HSPGender {
		HSP_GENDER_UNKNOWN,
		HSP_GENDER_MALE,
		HSP_GENDER_FEMALE
	}
}
