/*
 * Stand-in for the HSP platform SDK's HSPMappingType (com.ixrorio.hsp): the providers an account
 * can be mapped to.
 */
package com.ixrorio.hsp;

public enum HSPMappingType {
	HANGAMEJP,
	HANGAMEJP_EMAIL,
	FACEBOOK
}
