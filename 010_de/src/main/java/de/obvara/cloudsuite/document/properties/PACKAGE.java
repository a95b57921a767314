/*
 * Holds the package's message bundle and logger, both looked up by this class, for the properties
 * pages to share.
 */
package de.obvara.cloudsuite.document.properties;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Marker class.
 * 
 */
class PACKAGE {
	public static IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
