/*
 * Stand-in for the HSP platform SDK's HSPResult (com.ixrorio.hsp): the outcome of an SDK call, a
 * domain and a code (0 is success).
 */
package com.ixrorio.hsp;

public class HSPResult {
	private final String domain;
	private final int code;
	private String detail;
	private int detailCode;

	private HSPResult(String domain, int code) {
		this.domain = domain;
		this.code = code;
	}

	public static HSPResult getSuccessResult(String domain) {
		return new HSPResult(domain, 0);
	}

	public static HSPResult getResult(String domain, int code) {
		return new HSPResult(domain, code);
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setDetailCode(int detailCode) {
		this.detailCode = detailCode;
	}

	@Override
	public String toString() {
		return "HSPResult[domain=" + domain + ", code=" + code + ", detail=" + detail + ", detailCode=" + detailCode + "]";
	}
}
