/*
 * Stand-in for the HSP platform SDK's HSPUiUri (com.ixrorio.hsp.ui): a screen's name and its
 * parameters.
 */
package com.ixrorio.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public class HSPUiUri {
	private final String name;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	HSPUiUri(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name);
		String separator = "?";
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			sb.append(separator).append(e.getKey()).append('=').append(e.getValue());
			separator = "&";
		}
		return sb.toString();
	}
}
