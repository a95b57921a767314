/*
 * Holds this package's message bundle, fetched once through MessageTools by class; the private
 * constructor blocks instances.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * The toolkit package class
 */
final class PACKAGE {

	public final static IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		//
	}

}
