package com.talvaro.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Filename:</b> AppConfig.java<br />
 */

public class AppConfig {

	/** Constructs a new AppConfig.java */
	public AppConfig() {
	}

	/** Returns the value of the first configuration entry with the given key, or null. */
	public String getConfiguration(String key) {
		// A null list and a missing key both yield null; callers cannot tell them apart.
		if (configurationList != null) {
			String value = null;
			for (ConfigEntry e : configurationList) {
				if (e.configurationKey.equals(key)) {
					value = e.configurationValue;
					// First match wins; later entries with the same key are ignored.
					break;
				}
			}
			return value;
		} else {
			return null;
		}
	}

	/** Properties */

	public List<ConfigEntry> configurationList;

	public AppUpdate appUpdate;

	public ArrayList<Region> regionList;

	public ArrayList<District> districtDTOList;

	public class ConfigEntry {
		public String configurationKey;
		public String configurationValue;
	}
}
