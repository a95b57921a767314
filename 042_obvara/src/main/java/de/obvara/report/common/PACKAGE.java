/*
 * Provides this package's message bundle, which ReportEnvironment also reads through its Msg
 * field.
 */
package de.obvara.report.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

public class PACKAGE {
	public static final IMessageBundle Messages = MessageTools
			.getMessageBundle(PACKAGE.class);
}
