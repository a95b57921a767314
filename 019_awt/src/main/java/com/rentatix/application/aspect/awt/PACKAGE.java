package com.rentatix.application.aspect.awt;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

class PACKAGE {
	/**
	 * Shared message bundle for this package, used for localized texts such as the Yes/No labels.
	 */
	static public IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	static public final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
