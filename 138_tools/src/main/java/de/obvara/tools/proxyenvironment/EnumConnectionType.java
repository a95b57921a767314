package de.obvara.tools.proxyenvironment;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * How network connections are made: transparent (as the platform is set
 * up), direct (no proxy), with the system proxy settings or with an
 * explicit proxy.
 */
public class EnumConnectionType extends EnumItem {

	public static final EnumMeta<EnumConnectionType> META = getMeta(EnumConnectionType.class);

	/**
	 * Each connection type exists once, so the isX methods compare by identity.
	 */
	public static final EnumConnectionType TRANSPARENT = new EnumConnectionType(
			"transparent"); //$NON-NLS-1$

	public static final EnumConnectionType DIRECT = new EnumConnectionType(
			"direct"); //$NON-NLS-1$

	public static final EnumConnectionType SYSTEM = new EnumConnectionType(
			"system"); //$NON-NLS-1$

	public static final EnumConnectionType PROXY = new EnumConnectionType(
			"proxy"); //$NON-NLS-1$

	static {
		// Must come after the constants, since static initializers run in order. TRANSPARENT is
		// the default whose id ProxyEnvironment uses for "connectionType".
		TRANSPARENT.setDefault();
	}

	protected EnumConnectionType(String id) {
		super(id);
	}

	public boolean isDirect() {
		return this == DIRECT;
	}

	public boolean isProxy() {
		return this == PROXY;
	}

	public boolean isSystem() {
		return this == SYSTEM;
	}

	public boolean isTransparent() {
		return this == TRANSPARENT;
	}
}
