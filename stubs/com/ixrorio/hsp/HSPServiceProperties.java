/*
 * Stand-in for the HSP platform SDK's HSPServiceProperties (com.ixrorio.hsp): the launching state
 * the launching server reports (from the stand-in's settings; a run may set another one).
 */
package com.ixrorio.hsp;

public class HSPServiceProperties {
	public enum HSPLaunchingState {
		HSP_LAUNCHINGSTATE_OK,
		HSP_LAUNCHINGSTATE_GAME_INSPECTION,
		HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION
	}

	private HSPLaunchingState launchingState;

	HSPServiceProperties(HSPLaunchingState launchingState) {
		this.launchingState = launchingState;
	}

	public HSPLaunchingState getLaunchingState() {
		return launchingState;
	}

	/** Stand-in plumbing: lets a run put the service in inspection. */
	public void setLaunchingState(HSPLaunchingState launchingState) {
		this.launchingState = launchingState;
	}
}
