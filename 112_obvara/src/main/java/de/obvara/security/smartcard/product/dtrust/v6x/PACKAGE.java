package de.obvara.security.smartcard.product.dtrust.v6x;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds the shared logger of this package.
 */
class PACKAGE {
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
