/*
 * Stand-in plumbing for the HSP platform SDK (com.ixrorio.hsp): the settings the real SDK gets from
 * its launching server, read from hsp-standin.properties on the class path.
 */
package com.ixrorio.hsp.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class HSPSettings {
	private static final String FILE = "hsp-standin.properties";

	private static Properties properties;

	private HSPSettings() {
	}

	/** The value of key, or null when the settings do not hold it. */
	public static synchronized String get(String key) {
		if (properties == null) {
			properties = load();
		}
		return properties.getProperty(key);
	}

	private static Properties load() {
		Properties p = new Properties();
		InputStream in = HSPSettings.class.getClassLoader().getResourceAsStream(FILE);
		if (in == null) {
			throw new IllegalStateException(FILE + " is not on the class path");
		}
		try {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + FILE, e);
		}
		return p;
	}
}
