package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Holds this package's message bundle, looked up once; the private constructor blocks
 * instantiation.
 */
final class PACKAGE {

	private PACKAGE() {
		super();
	}

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);
}
