package org.apache.http.impl.auth;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Holds the shared logger of the native NTLM classes of this package.
 */
class PACKAGE {

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
