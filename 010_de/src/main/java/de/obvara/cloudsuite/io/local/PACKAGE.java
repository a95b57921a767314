/*
 * Holds the package-wide message bundle and logger, each looked up once for this class when it is
 * first initialised; LocalStub reads its logger from here.
 */
package de.obvara.cloudsuite.io.local;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Cross component definitions.
 * 
 */
class PACKAGE {

	static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	static public final ILogger Log = LogTools.getLogger(PACKAGE.class);

}
