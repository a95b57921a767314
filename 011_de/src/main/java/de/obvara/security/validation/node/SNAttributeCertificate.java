/*
 * Certificate node for attribute certificates. It keeps the children of SNCertificate but uses its
 * own "attrcert" icon suffix, its own default name and its own message key for each state, each
 * message filled with the node's name.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNAttributeCertificate extends SNCertificate {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNAttributeCertificate(final IValidationState state) {
		super(state);
	}

	public SNAttributeCertificate(final String name,
			final IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		return "attrcert"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNAttributeCertificate.DefaultLabel"); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("SNAttributeCertificate.PrimaryMessageInvalid", //$NON-NLS-1$
				getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SNAttributeCertificate.PrimaryMessageUndefined", //$NON-NLS-1$
				getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SNAttributeCertificate.PrimaryMessageUnknown", //$NON-NLS-1$
				getName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.node.CommonStateNode#
	 * getPrimaryValidMessage()
	 */
	@Override
	protected String getPrimaryValidMessage() {
		// Qualified means a QC sub-state exists and is valid. Such a certificate gets the
		// qualified message; otherwise it gets the plain valid one.
		if (isQualified()) {
			return Msg.getString(
					"SNAttributeCertificate.PrimaryMessageValidQualified", //$NON-NLS-1$
					getName());
		}
		return Msg.getString("SNAttributeCertificate.PrimaryMessageValid", //$NON-NLS-1$
				getName());
	}

}
