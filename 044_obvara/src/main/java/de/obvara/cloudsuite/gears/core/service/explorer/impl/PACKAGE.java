/*
 * Holds this package's message bundle, looked up once by class; the private constructor prevents
 * instances.
 */
package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
	}
}
