/*
 * Answers authentication queries by delegating to child applications kept by the composite base
 * class. When a child is selected, every method forwards to it. Otherwise the algorithm name,
 * maximum challenge length and supported names come from the first child, and the restriction
 * count is the smallest positive count among the children. Signing has no fallback and needs a
 * selection.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.exception.InvalidRequestException;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * An authenticate application mixing multiple other authenticate applications.
 */
public class CompositeAuthenticateApp extends
		AbstractCompositeCardHolderApplication implements
		IAuthenticateApplication {

	public CompositeAuthenticateApp() {
		super();
	}

	/**
	 * Every child is cast to IAuthenticateApplication below, so a child that does not implement it
	 * fails with ClassCastException.
	 */
	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

	/*
	 * 
	 * @see de.obvara.security.smartcard.app.common.IAuthenticateApplication#
	 * getEncryptionAlgorithmName()
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		if (getSelectedApplication() != null) {
			// use selected
			return ((IAuthenticateApplication) getSelectedApplication())
					.getEncryptionAlgorithmName();
		}
		// The loop body returns on its first pass, so only the first child in iteration order
		// answers; with no children the method falls through to null.
		for (Iterator iterator = getCardHolderApplications().iterator(); iterator
				.hasNext();) {
			ICardHolderApplication app = (ICardHolderApplication) iterator
					.next();
			// return first
			return ((IAuthenticateApplication) app).getEncryptionAlgorithmName();
		}
		return null;
	}

	@Override
	public int getMaximumChallengeLength() {
		if (getSelectedApplication() != null) {
			// use selected
			return ((IAuthenticateApplication) getSelectedApplication())
					.getMaximumChallengeLength();
		}
		// As above, the first child wins; with no children and no selection the result is 0.
		for (Iterator iterator = getCardHolderApplications().iterator(); iterator
				.hasNext();) {
			ICardHolderApplication app = (ICardHolderApplication) iterator
					.next();
			// return first
			return ((IAuthenticateApplication) app).getMaximumChallengeLength();
		}
		return 0;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "AuthenticateApp";
	}

	@Override
	public int getRestrictionCount() {
		if (getSelectedApplication() != null) {
			// use selected
			return ((IAuthenticateApplication) getSelectedApplication())
					.getRestrictionCount();
		}
		// -1 means no child reported a positive count; children with 0 or less are skipped, e.g.
		// counts 3, 0, 2 give 2 and counts 0, 0 give -1.
		int count = -1;
		for (ICardHolderApplication app : getCardHolderApplications()) {
			if (((IAuthenticateApplication) app).getRestrictionCount() > 0) {
				if (count == -1
						|| (count > ((IAuthenticateApplication) app)
								.getRestrictionCount())) {
					count = ((IAuthenticateApplication) app)
							.getRestrictionCount();
				}
			}
		}
		return count;
	}

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		if (getSelectedApplication() != null) {
			// use selected
			return ((IAuthenticateApplication) getSelectedApplication())
					.getSupportedEncryptionAlgorithmNames();
		}
		for (Iterator iterator = getCardHolderApplications().iterator(); iterator
				.hasNext();) {
			ICardHolderApplication app = (ICardHolderApplication) iterator
					.next();
			// return first
			return ((IAuthenticateApplication) app)
					.getSupportedEncryptionAlgorithmNames();
		}
		// Reached only when there is no selection and no child.
		return Collections.emptyList();
	}

	/*
	 * @see de.obvara.security.smartcard.app.common.IAuthenticateApplication#sign(
	 *      byte[])
	 */
	@Override
	public byte[] sign(byte[] ba) throws CardApplicationException {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.sign(ba);
		}
		// Without a selection, sign throws InvalidRequestException instead of trying any child.
		throw new InvalidRequestException("no application selected");
	}

}
