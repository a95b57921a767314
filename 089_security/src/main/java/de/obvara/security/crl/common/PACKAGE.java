package de.obvara.security.crl.common;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Package specific definitions: the logger of the package.
 */
final class PACKAGE {

	private PACKAGE() {
		super();
	}

	public final static ILogger Log = LogTools.getLogger(PACKAGE.class);

}
