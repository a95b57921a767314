package de.obvara.pdf.app.action;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Package wide constants.
 */
final class PACKAGE {
	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

	private PACKAGE() {
		// no instances
	}
}
