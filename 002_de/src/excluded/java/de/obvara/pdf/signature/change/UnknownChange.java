/*
 * Marks a change of unknown kind. Its text is looked up when it is built, either as a fixed
 * message or as a template with the given id filled in, and any given severity is passed on
 * unchanged.
 */
package de.obvara.pdf.signature.change;

import de.obvara.tools.message.IMessageBundle;

/**
 * A {@link IPDFDocumentChange} with the title {@code unknown}.
 */
public class UnknownChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public UnknownChange() {
		super(Msg.getString("UnknownChange.Message"));
	}

	public UnknownChange(int severity) {
		super(Msg.getString("UnknownChange.Message"), severity);
	}

	public UnknownChange(String messageId) {
		super(Msg.getString("UnknownChange.MessageId", messageId));
	}

	public UnknownChange(String messageId, int severity) {
		super(Msg.getString("UnknownChange.MessageId", messageId), severity);
	}

	@Override
	public String getType() {
		return "unknown";
	}

}
