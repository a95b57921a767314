/*
 * Change of type "general" whose text comes from the bundle, either the plain message or an id
 * variant filled with an object id. Severity is 0 unless passed.
 */
package de.obvara.pdf.signature.change;

import de.obvara.tools.message.IMessageBundle;

public class GeneralRevisionChange extends CommonDocumentChange implements
		IPDFDocumentChange {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public GeneralRevisionChange() {
		super(Msg.getString("GeneralRevisionChange.Message"));
	}

	public GeneralRevisionChange(int severity) {
		super(Msg.getString("GeneralRevisionChange.Message"), severity);
	}

	/**
	 * The single String here is an object id inserted into the message, not the description text
	 * itself.
	 */
	public GeneralRevisionChange(String objectId) {
		super(Msg.getString("GeneralRevisionChange.MessageId", objectId));
	}

	public GeneralRevisionChange(String objectId, int severity) {
		super(Msg.getString("GeneralRevisionChange.MessageId", objectId), severity);
	}

	@Override
	public String getType() {
		return "general";
	}

}
