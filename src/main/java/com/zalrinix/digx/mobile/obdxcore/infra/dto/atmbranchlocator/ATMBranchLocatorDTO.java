package com.zalrinix.digx.mobile.obdxcore.infra.dto.atmbranchlocator;

import java.util.List;

/**
 * Reply to locator?latitude&longitude&radius: the ATMs and branches within the radius.
 */
public class ATMBranchLocatorDTO {
	/**
	 * Nothing here assigns the list, so it is null, not empty, unless the parsed reply sets it.
	 */
	private List<Location> locations;

	/**
	 * Check for null before iterating.
	 */
	public List<Location> getLocations() {
		return locations;
	}

	/**
	 * One ATM or branch. getType tells which.
	 */
	public static class Location {
		private String id;
		private String type;
		private String name;
		private String address;

		/**
		 * The id is what locator/{type}/{id} takes to fetch this one entry.
		 */
		public String getId() {
			return id;
		}

		/**
		 * "ATM" or "BRANCH".
		 */
		public String getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}
	}
}
