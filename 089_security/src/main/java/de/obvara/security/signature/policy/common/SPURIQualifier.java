/*
 * A qualifier holding one URI string. Its string value is that URI, and its label comes from the
 * package message bundle instead of the OID.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.tools.message.IMessageBundle;

public class SPURIQualifier extends CommonQualifier implements ISPURIQualifier {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String uri;

	public SPURIQualifier(String uri) {
		super();
		this.uri = uri;
	}

	@Override
	public String getOID() {
		return OID;
	}

	@Override
	public String getURI() {
		return uri;
	}

	@Override
	public String getLabel() {
		return Msg.getString("SPURIQualifier.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		return getURI();
	}

}
