/*
 * Collects, for one card application, a result entry for each card holder certificate that the
 * configured filter accepts. findForApplication reads the certificates from the application and
 * hands each accepted one to findForCertificate, which subclasses override to build a richer
 * result type.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A generic detector that finds card holder certificates that are accepted by a
 * certificate filter on card applications of the given class.
 * 
 * @param <R>
 *            The result type of the detector
 * @param <A>
 *            The type of the application to be checked.
 */
public class CardHolderCertificateDetector<R extends CardHolderCertificateDetector.Result<A>, A extends ICardApplication>
		extends CardApplicationDetector<R, A> {

	public static class Result<A extends ICardApplication> extends
			CardApplicationDetector.Result<A> {

		private final ICardHolderCertificate cardHolderCertificate;

		public Result(A app, ICardHolderCertificate cert) {
			super(app);
			this.cardHolderCertificate = cert;
		}

		public ICardHolderCertificate getCardHolderCertificate() {
			return cardHolderCertificate;
		}

	}

	/**
	 * Default filter; setting it to null makes findForApplication keep every certificate.
	 */
	private IX509CertificateFilter certificateFilter = AllCertificateFilter.UNIQUE;

	public CardHolderCertificateDetector(Class<A> pCardApplicationClass) {
		super(pCardApplicationClass);
	}

	@Override
	protected List<R> findForApplication(A app) {
		// The application must implement ICardHolderApplication, or this cast throws.
		ICardHolderApplication certSupport = (ICardHolderApplication) app;
		Collection<ICardHolderCertificate> certs = certSupport
				.getSupportedCardHolderCertificates();
		List<R> result = new ArrayList<R>();
		for (ICardHolderCertificate certificate : certs) {
			// A null filter keeps every certificate; otherwise only accepted ones get a result, in
			// the order the application returns them.
			if (getCertificateFilter() == null) {
				result.add(findForCertificate(app, certificate));
			} else if (getCertificateFilter().accept(certificate)) {
				result.add(findForCertificate(app, certificate));
			}
		}
		return result;
	}

	/**
	 * Builds the base Result through an unchecked cast. A detector whose R is a subclass of Result
	 * must override this, or callers get a ClassCastException when they use an element as R.
	 */
	@SuppressWarnings("unchecked")
	protected R findForCertificate(A app, ICardHolderCertificate certificate) {
		return (R) new CardHolderCertificateDetector.Result<A>(app, certificate);
	}

	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

}
