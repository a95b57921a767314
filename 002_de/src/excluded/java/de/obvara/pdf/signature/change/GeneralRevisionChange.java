/*
 * Marks a general revision change whose text is resolved from the message bundle when it is built.
 * The constructors without an id use a fixed message, the id constructors fill the id into a
 * second template, and any given severity is passed on unchanged.
 */
package de.obvara.pdf.signature.change;

import de.obvara.tools.message.IMessageBundle;

/**
 * A {@link IPDFDocumentChange} with the title {@code general}.
 */
public class GeneralRevisionChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public GeneralRevisionChange() {
		super(Msg.getString("GeneralRevisionChange.Message"));
	}

	public GeneralRevisionChange(int severity) {
		super(Msg.getString("GeneralRevisionChange.Message"), severity);
	}

	public GeneralRevisionChange(String messageId) {
		super(Msg.getString("GeneralRevisionChange.MessageId", messageId));
	}

	public GeneralRevisionChange(String messageId, int severity) {
		super(Msg.getString("GeneralRevisionChange.MessageId", messageId),
				severity);
	}

	@Override
	public String getType() {
		return "general";
	}

}
