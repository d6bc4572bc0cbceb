/*
 * Stand-in for the HSP platform SDK's LncIdpInfo (com.ixrorio.hsp.auth.lnc): one IdP's ids from
 * the launching server.
 */
package com.ixrorio.hsp.auth.lnc;

public class LncIdpInfo {
	private final String id;
	private final String clientId;
	private final String secret;
	private final String reserved;

	LncIdpInfo(String id, String clientId, String secret, String reserved) {
		this.id = id;
		this.clientId = clientId;
		this.secret = secret;
		this.reserved = reserved;
	}

	public String getId() {
		return id;
	}

	public String getClientId() {
		return clientId;
	}

	public String getSecret() {
		return secret;
	}

	public String getReserved() {
		return reserved;
	}
}
