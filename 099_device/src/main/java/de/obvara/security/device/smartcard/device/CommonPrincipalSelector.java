package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract implementation of a {@link Task} to read the principals from the
 * certificates of a card and adapt the device state accordingly.
 */
public abstract class CommonPrincipalSelector extends
		AbstractCardArtifactSelector<List<IPrincipal>> {

	public CommonPrincipalSelector(SmartcardDevice device) {
		super(device);
	}

	@Override
	protected List<IPrincipal> createCardArtifactDefault() {
		// An immutable empty list; subclasses must not add to the default result.
		return Collections.emptyList();
	}

	/**
	 * Create an {@link IPrincipal} based on the given certificate
	 * <i>cert</i>.
	 * 
	 * @param cert
	 *            The {@link ICardPublicKeyCertificate} on which to base this
	 *            {@link IPrincipal}.
	 * 
	 * @return A {@link IPrincipal} built from the <i>cert</i>.
	 */
	protected IPrincipal createPrincipal(ICardPublicKeyCertificate cert) {
		return getDevice().createPrincipal(cert);
	}

	/**
	 * Select the certificates to create principals for. This implementation
	 * keeps all certificates.
	 * 
	 * @param certs
	 * @return the certificates to create principals for, never null.
	 */
	protected List<ICardPublicKeyCertificate> filter(
			List<ICardPublicKeyCertificate> certs) {
		// Never returns null, so mapCertificates can call isEmpty on the result.
		if (certs == null || certs.isEmpty()) {
			return Collections.emptyList();
		}
		return certs;
	}

	@Override
	protected String getTargetAttribute() {
		return "principals";
	}

	/**
	 * Every {@link ICardPublicKeyCertificate} in <i>certs</i> is a candidate
	 * for creating a {@link IPrincipal} for this
	 * {@link CommonPrincipalSelector}. This method creates those
	 * {@link IPrincipal}s {@link #filter(List)}ing out unwanted certificates.
	 * 
	 * @param certs
	 *            The list of certificates for which to create the
	 *            {@link IPrincipal}s.
	 * 
	 * @return A list of {@link IPrincipal}s based on certificates out of
	 *         <i>certs</i> that are valid after {@link #filter(List)} was
	 *         called and the result of
	 *         {@link #createPrincipal(ICardPublicKeyCertificate)} was not null.
	 */
	protected List<IPrincipal> mapCertificates(
			List<ICardPublicKeyCertificate> certs) {
		if (certs == null || certs.isEmpty()) {
			return Collections.emptyList();
		}
		// filter may drop certificates, so emptiness is checked again afterwards.
		certs = filter(certs);
		if (certs.isEmpty()) {
			return Collections.emptyList();
		}
		List<IPrincipal> principals = new ArrayList<IPrincipal>();
		for (ICardPublicKeyCertificate cert : certs) {
			IPrincipal principal = createPrincipal(cert);
			// Certificates for which no principal can be made are skipped, so the result can be
			// shorter than the input.
			if (principal != null) {
				principals.add(principal);
			}
		}
		return principals;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation selects the relevant principals by first selecting
	 * the pk-certificates from the card (via
	 * {@link #selectCertificates(ICardApplication)}) and then creating
	 * principals from those (via {@link #mapCertificates(List)}).
	 */
	@Override
	protected List<IPrincipal> selectCardArtifacts(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// Uses the configured type, which stays null unless set by configure or the setter.
		ICardApplication app = product.createCardApplication(connection,
				getCardApplicationType());
		return selectPrincipals(app);
	}

	/**
	 * Get the pkcertificates from the card for this
	 * {@link CommonPrincipalSelector}.
	 * <p>
	 * By default no certificates are selected.
	 * 
	 * @param app
	 *            The {@link ICardApplication} to use for accessing the
	 *            certificates.
	 * 
	 * @return a list of certificates to use.
	 */
	protected List<ICardPublicKeyCertificate> selectCertificates(
			ICardApplication app) {
		return new ArrayList<ICardPublicKeyCertificate>();
	}

	/**
	 * Select the requested principals from the card.
	 * <p>
	 * The principals are created from all pkcertificates selected from the
	 * card.
	 * 
	 * @return a list of principals to use.
	 */
	protected List<IPrincipal> selectPrincipals(ICardApplication app) {
		List<ICardPublicKeyCertificate> certs = selectCertificates(app);
		return mapCertificates(certs);
	}

	@Override
	protected boolean tryLookup() {
		// Certificates already known for the card are mapped without connecting; a null list means
		// none are cached yet.
		List<ICardPublicKeyCertificate> cached = CardCertificate
				.getPKCardCertificates(getDevice().getCard());
		if (cached != null) {
			setResult(mapCertificates(cached));
			return true;
		}
		return super.tryLookup();
	}

}
