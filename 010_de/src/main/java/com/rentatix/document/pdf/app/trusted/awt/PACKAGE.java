/*
 * Holds the package's shared message bundle and logger, both looked up once when the class loads,
 * keyed by this class.
 */
package com.rentatix.document.pdf.app.trusted.awt;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	static public IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	static public final ILogger Log = LogTools.getLogger(PACKAGE.class);


}
