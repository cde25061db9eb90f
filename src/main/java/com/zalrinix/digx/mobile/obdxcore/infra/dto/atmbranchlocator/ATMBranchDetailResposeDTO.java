package com.zalrinix.digx.mobile.obdxcore.infra.dto.atmbranchlocator;

/**
 * Reply to locator/{type}/{id}: the one ATM or branch asked for.
 */
public class ATMBranchDetailResposeDTO {
	/**
	 * Nothing here assigns the field, so it stays null unless the parsed reply sets it.
	 */
	private ATMBranchLocatorDTO.Location location;

	public ATMBranchLocatorDTO.Location getLocation() {
		return location;
	}
}
