/*
 * Device state enumeration with the two values available and unavailable, built on the EnumItem
 * base. A static block makes UNAVAILABLE the default.
 */
package de.obvara.security.device;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * An enumeration of device states.
 * 
 * 
 */
public class EnumDeviceState extends EnumItem {

	static public final EnumDeviceState AVAILABLE = new EnumDeviceState("available"); //$NON-NLS-1$

	static public final EnumDeviceState UNAVAILABLE = new EnumDeviceState("unavailable"); //$NON-NLS-1$

	static public final EnumMeta<EnumDeviceState> META = getMeta(EnumDeviceState.class);

	static {
		UNAVAILABLE.setDefault();
	}

	protected EnumDeviceState(String name) {
		super(name);
	}

	public boolean isAvailable() {
		// Compares by identity, so only the AVAILABLE constant itself counts as available.
		return this == AVAILABLE;
	}

	public boolean isUnavailable() {
		return this == UNAVAILABLE;
	}

}
