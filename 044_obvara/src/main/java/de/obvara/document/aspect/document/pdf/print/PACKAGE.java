/*
 * Holds the shared message bundle for this package and cannot be instantiated.
 */
package de.obvara.document.aspect.document.pdf.print;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

	static public final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);

	private PACKAGE() {
		super();
	}

}
