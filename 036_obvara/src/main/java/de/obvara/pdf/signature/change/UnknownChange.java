/*
 * Change of type "unknown" whose text is a bundle message, either plain or filled with an object
 * id; severity is 0 unless given.
 */
package de.obvara.pdf.signature.change;

import de.obvara.tools.message.IMessageBundle;

public class UnknownChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public UnknownChange() {
		super(Msg.getString("UnknownChange.Message"));
	}

	public UnknownChange(int severity) {
		super(Msg.getString("UnknownChange.Message"), severity);
	}

	/**
	 * The String is an object id inserted into the id message, not the description itself.
	 */
	public UnknownChange(String objectId) {
		super(Msg.getString("UnknownChange.MessageId", objectId));
	}

	public UnknownChange(String objectId, int severity) {
		super(Msg.getString("UnknownChange.MessageId", objectId), severity);
	}

	@Override
	public String getType() {
		return "unknown";
	}

}
