/*
 * Qualification node for a certificate that replaces the inherited default label with its own and
 * narrows the state further to IVSQualificationCertificate.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IVSQualificationCertificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNQualificationCertificate extends SNQualification {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNQualificationCertificate(IValidationState state) {
		super(state);
	}

	public SNQualificationCertificate(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNQualificationCertificate.DefaultLabel");
	}

	/**
	 * Builds on the parent's cast, so the state must implement IVSQualificationCertificate or
	 * ClassCastException is thrown on access.
	 */
	@Override
	public IVSQualificationCertificate getState() {
		return (IVSQualificationCertificate) super.getState();
	}

}
