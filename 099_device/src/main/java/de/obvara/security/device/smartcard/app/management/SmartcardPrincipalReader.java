package de.obvara.security.device.smartcard.app.management;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.principal.CommonPrincipalReader;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SmartcardPrincipalReader extends CommonPrincipalReader {

	private final IExtractCertificateApplication cardApplication;
	private String label;

	public SmartcardPrincipalReader(SmartcardDevice device, IExtractCertificateApplication app) {
		super(device);
		cardApplication = app;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		if (getCardApplication() != null) {

			try {
				// Disposal closes the card connection and ignores a failure to close.
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
				// ignore
			}
		}
	}

	protected IPrincipal createPrincipal(ICardPublicKeyCertificate cert) {
		// The device decides how a certificate becomes a principal; a null result is skipped by
		// loadPrincipals.
		return getDevice().createPrincipal(cert);
	}

	protected IExtractCertificateApplication getCardApplication() {
		return cardApplication;
	}

	@Override
	public SmartcardDevice getDevice() {
		return (SmartcardDevice) super.getDevice();
	}

	public String getLabel() {
		// The label is computed lazily from the terminal name and cached; it is not refreshed if
		// the terminal changes.
		if (label == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(getCardApplication().getCardConnection().getCardTerminal().getName());
			label = sb.toString();
		}
		return label;
	}

	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		if (getCardApplication() == null) {
			return false;
		}
		if (!getCardApplication().isValid()) {
			return false;
		}
		return true;
	}

	protected List<ICardPublicKeyCertificate> loadCertificates(ICardApplication app) {
		// The cast assumes the application passed in implements IExtractCertificateApplication.
		return ((IExtractCertificateApplication) app).getPublicKeyCertificates();
	}

	/**
	 * Load possibly multiple principals from *this* {@link IPrincipalReader}
	 * 
	 * @return an iterator of {@link IPrincipal}
	 * 
	 * @throws SecurityApplicationException
	 *             {@link IPrincipalReader} has encountered a technical or logical issue
	 */
	public Iterator<IPrincipal> loadPrincipals() throws SecurityApplicationException {
		return loadPrincipals(getCardApplication()).iterator();
	}

	/**
	 * Create a principal for each public key certificate of the card application.
	 * 
	 * @param app
	 *            the application connected to the smart card
	 * @return All principals that could be created, an empty list if there are no certificates.
	 */
	protected List<IPrincipal> loadPrincipals(ICardApplication app) {
		List<? extends ICardPublicKeyCertificate> certs = loadCertificates(app);
		// A null or empty certificate list yields an immutable empty list.
		if (certs == null || certs.isEmpty()) {
			return Collections.emptyList();
		}
		List<IPrincipal> principals = new ArrayList<>();
		// Order follows the certificate list; certificates without a principal are dropped, so the
		// result may be shorter.
		for (ICardPublicKeyCertificate cert : certs) {
			IPrincipal principal = createPrincipal(cert);
			if (principal != null) {
				principals.add(principal);
			}
		}
		return principals;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
