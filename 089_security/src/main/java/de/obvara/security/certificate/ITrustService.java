package de.obvara.security.certificate;

import de.obvara.security.validation.QCType;

import java.util.List;

/**
 * All common methods to be used to handle trust services for
 * {@link IX509Certificate}.
 *
 */
public interface ITrustService {

	/**
	 * QC Types are only possible in qualified contexts, so the list is generally
	 * empty for other, non-qualified trust services.
	 *
	 * @return List of {@link QCType}s declared in the respective
	 *         {@link IX509Certificate} or {@link IX509AttributeCertificate}.
	 */
	public List<QCType> getQcTypes();

	/**
	 * @return List of countries describing the territorial applicability of the
	 *         respective certificate service provider.
	 */
	public List<String> getTerritories();

	/**
	 * @return True, if this trust service instance is a qualified service.
	 */
	public boolean isQcCompliant();

	/**
	 * @return True, if the private key of the respective
	 *         {@link IX509Certificate} is stored on a qualified signature
	 *         creation device.
	 */
	public boolean isStoredOnQSCD();

}
