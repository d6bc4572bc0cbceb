/*
 * Stand-in for the HSP platform SDK's HSPState (com.ixrorio.hsp).
 */
package com.ixrorio.hsp;

public enum HSPState {
	HSP_STATE_INIT,
	HSP_STATE_ONLINE,
	HSP_STATE_OFFLINE,
	HSP_STATE_UNAVAILABLE
}
