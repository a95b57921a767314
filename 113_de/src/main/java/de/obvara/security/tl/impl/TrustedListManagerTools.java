package de.obvara.security.tl.impl;

import de.obvara.security.tl.ITrustedList;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the territories covered by a {@link ITrustedList}.
 */
public class TrustedListManagerTools {

	/**
	 * The territories a trusted list stands for: its scheme territory, if it names one.
	 * 
	 * @param trustedList
	 *            the trusted list
	 * @return a new list, empty if the list names no territory
	 */
	public static List<String> getTerritories(ITrustedList trustedList) {
		// A new list is returned on every call, so callers may add to it.
		List<String> territories = new ArrayList<>();
		String territory = trustedList.getTerritory();
		if (!StringTools.isEmpty(territory)) {
			territories.add(territory);
		}
		return territories;
	}

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private TrustedListManagerTools() {
	}

}
