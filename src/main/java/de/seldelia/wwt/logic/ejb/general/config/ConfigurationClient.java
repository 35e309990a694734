/*
 * Reads settings from configuration.properties, loaded once in the constructor; a JVM system
 * property with the same key overrides the file's value.
 */
package de.seldelia.wwt.logic.ejb.general.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/** Settings; a system property of the same key wins. */
public class ConfigurationClient {

	private final Properties properties = new Properties();

	public ConfigurationClient() {
		try (InputStream in = ConfigurationClient.class.getResourceAsStream("/configuration.properties")) {
			properties.load(in);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public String getString(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}

	public boolean getBoolean(String key) {
		// A missing key, or any text other than true in any letter case, gives false.
		return Boolean.parseBoolean(getString(key));
	}

	public int getInteger(String key) {
		// A missing key throws NumberFormatException, as does non-numeric text.
		return Integer.parseInt(getString(key));
	}

	public InetAddress getInetAddress(String key) throws UnknownHostException {
		// A missing key gives the loopback address.
		return InetAddress.getByName(getString(key));
	}
}
