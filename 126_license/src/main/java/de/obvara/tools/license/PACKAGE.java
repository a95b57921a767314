/*
 * Gives this package a shared message bundle and logger, built once when the class loads.
 */
package de.obvara.tools.license;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

final class PACKAGE {

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private PACKAGE() {
		super();
	}

	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	public static final ILogger Log = LogTools.getLogger(PACKAGE.class);
}
