/*
 * Holds the package's message bundle, looked up once for the class; the private constructor
 * prevents instances.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.basic;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}
}
