package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.exception.InvalidRequestException;

import jakarta.annotation.PostConstruct;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;
import java.util.HashSet;

/**
 * A signature application mixing multiple other signature applications.
 */
public class CompositeSignApp extends AbstractCompositeCardHolderApplication
		implements IQSignApplication, IAdvSignApplication {

	/**
	 * Create an advanced signature application used for this composite
	 * 
	 * @param product
	 *            the card product this application is part of
	 * @param connection
	 *            the connection this application is based on
	 */
	private IAdvSignApplication createAdvSignApp(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// Delegates creation to the card product; a product lacking this type is expected to
		// report it as a CardApplicationException, which initialize treats as "not available".
		return product.createCardApplication(connection,
				IAdvSignApplication.class);
	}

	/**
	 * Create a qualified signature application used for this composite
	 * 
	 * @param product
	 *            the card product this application is part of
	 * @param connection
	 *            the connection this application is based on
	 */
	private IQSignApplication createQSignApp(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		return product.createCardApplication(connection,
				IQSignApplication.class);
	}

	/*
	 * @see de.obvara.security.smartcard.app.common.ISignApplication
	 *      #getAlgorithmParameterSpec()
	 */
	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		// Without a selection there is no single parameter set to report, so null is returned.
		if (getSelectedApplication() != null) {
			// use selected
			return ((ISignApplication) getSelectedApplication())
					.getAlgorithmParameterSpec();
		}
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return ISignApplication.class;
	}

	/*
	 * @see de.obvara.security.smartcard.app.common.ISignApplication
	 *      #getEncryptionAlgorithmName()
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		// Without a selection the composite reports RSA regardless of what its children use.
		if (getSelectedApplication() != null) {
			// use selected
			return ((ISignApplication) getSelectedApplication())
					.getEncryptionAlgorithmName();
		}
		// default to RSA
		return "RSA";
	}

	/*
	 * 
	 * @see de.obvara.security.smartcard.app.common.ISignApplication#
	 * getHashAlgorithmName()
	 */
	@Override
	public String getHashAlgorithmName() {
		if (getSelectedApplication() != null) {
			// use selected
			return ((ISignApplication) getSelectedApplication())
					.getHashAlgorithmName();
		}
		// ambiguous if more than one applications
		return null;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "SignApp";
	}

	@Override
	public int getRestrictionCount() {
		if (getSelectedApplication() != null) {
			// use selected
			return ((ISignApplication) getSelectedApplication())
					.getRestrictionCount();
		}
		// Smallest positive restriction count among the children, or -1 when none reports one; see
		// the authenticate composite for the same rule.
		int count = -1;
		for (ICardHolderApplication app : getCardHolderApplications()) {
			if (((ISignApplication) app).getRestrictionCount() > 0) {
				if (count == -1
						|| (count > ((ISignApplication) app)
								.getRestrictionCount())) {
					count = ((ISignApplication) app).getRestrictionCount();
				}
			}
		}
		return count;
	}

	/*
	 * @see de.obvara.security.smartcard.app.common.ISignApplication
	 *      #getSupportedEncryptionAlgorithmNames()
	 */
	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		// Starts from the full known set and intersects with every child, so the result holds only
		// algorithms all children support. With no children the full set is returned unchanged.
		HashSet<String> algos = new HashSet<String>();
		algos.addAll(AbstractCardHolderApplication.ENCRYPTION_ALGORITHMS_ALL);
		for (ICardHolderApplication app : getCardHolderApplications()) {
			algos.retainAll(((ISignApplication) app)
					.getSupportedEncryptionAlgorithmNames());
		}
		return algos;
	}

	/*
	 * 
	 * @see de.obvara.security.smartcard.app.common.ISignApplication#
	 * getSupportedHashAlgorithmNames()
	 */
	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		// Intersection across children as for encryption algorithms: a hash is offered only if
		// every child supports it.
		HashSet<String> algos = new HashSet<String>();
		algos.addAll(AbstractCardHolderApplication.DIGEST_ALGORITHMS_ALL);
		for (ICardHolderApplication app : getCardHolderApplications()) {
			algos.retainAll(((ISignApplication) app)
					.getSupportedHashAlgorithmNames());
		}
		return algos;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// try both the qualified and the advanced signature application,
		// at least one of them must be available
		CardApplicationException cae = null;
		// Both children are attempted independently; a failure of the qualified one must not
		// prevent trying the advanced one.
		IQSignApplication qSignApp = null;
		try {
			qSignApp = createQSignApp(getCardProduct(), getCardConnection());
			addCardHolderApplication(qSignApp);
		} catch (CardApplicationCardReset e) {
			// on card reset these things must not be catched.
			throw e;
		} catch (CardApplicationException e) {
			// Remember the failure and continue; it is rethrown only if neither application could
			// be created.
			cae = e;
		}
		//
		IAdvSignApplication advSignApp = null;
		try {
			advSignApp = createAdvSignApp(getCardProduct(), getCardConnection());
			addCardHolderApplication(advSignApp);
		} catch (CardApplicationCardReset e) {
			// on card reset these things must not be catched.
			throw e;
		} catch (CardApplicationException e) {
			// Keep the first failure so the reported cause is the qualified application's error
			// when both fail.
			cae = cae == null ? e : cae;
		}
		// check if at least one was found
		if (qSignApp == null && advSignApp == null) {
			// no luck
			if (cae != null) {
				// rethrow first exception
				throw cae;
			} else {
				// Reached when both creations returned null without throwing.
				throw new CardApplicationNotSupported(ISignApplication.class);
			}
		} else {
			// at least one application found
			super.initialize();
		}
	}

	/*
	 * 
	 * @see de.obvara.security.smartcard.app.common.ISignApplication#
	 * setHashAlgorithmName(String)
	 */
	@Override
	public void setHashAlgorithmName(String name)
			throws CardApplicationException {
		// Without a selection the call is silently ignored, since the hash choice applies to one
		// child only.
		if (getSelectedApplication() != null) {
			// use selected
			((ISignApplication) getSelectedApplication())
					.setHashAlgorithmName(name);
		}
	}

	/*
	 * 
	 * @see de.obvara.security.smartcard.app.common.ISignApplication#
	 * sign(byte[])
	 */
	@Override
	public byte[] sign(byte[] ba) throws CardApplicationException {
		// As for the authenticate composite, signing requires an explicit selection.
		if (getSelectedApplication() != null) {
			return ((ISignApplication) getSelectedApplication()).sign(ba);
		}
		throw new InvalidRequestException("no application selected");
	}

}
