/*
 * Holds the package's shared message bundle, which is looked up once for this class, which cannot
 * be instantiated.
 */
package de.obvara.cloudsuite.gears.module.signme.service;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();

	}
}
