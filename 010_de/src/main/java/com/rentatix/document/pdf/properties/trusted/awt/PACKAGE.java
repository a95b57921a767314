/*
 * Holds the package's shared message bundle and logger, each looked up once with this class as the
 * key when the class loads.
 */
package com.rentatix.document.pdf.properties.trusted.awt;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {

	public static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	final static public ILogger Log = LogTools.getLogger(PACKAGE.class);

}
