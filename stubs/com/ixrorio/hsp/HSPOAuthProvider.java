/*
 * Stand-in for the HSP platform SDK's HSPOAuthProvider (com.ixrorio.hsp): the sign-in providers.
 */
package com.ixrorio.hsp;

public enum HSPOAuthProvider {
	GUEST("guest"),
	FACEBOOK("facebook"),
	HANGAMEJP("hangamejp"),
	HANGAMEJP_EMAIL("hangamejp_email");

	private final String name;

	HSPOAuthProvider(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
