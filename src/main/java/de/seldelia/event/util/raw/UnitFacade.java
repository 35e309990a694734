/*
 * Maps a serial number to a unit id by reading the setting infoman.unit.<serial number>.
 */
package de.seldelia.event.util.raw;

import de.seldelia.wwt.logic.ejb.general.config.ConfigurationClient;

/** Finds units by their serial number in the configuration. */
public class UnitFacade {

	private final ConfigurationClient configuration;

	public UnitFacade(ConfigurationClient configuration) {
		this.configuration = configuration;
	}

	public Long findUnitId(String serialNumber) {
		String id = configuration.getString("infoman.unit." + serialNumber);
		// A missing setting gives null; a non-numeric one throws NumberFormatException.
		return id == null ? null : Long.valueOf(id);
	}
}
