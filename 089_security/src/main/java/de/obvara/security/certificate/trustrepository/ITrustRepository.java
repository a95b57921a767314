/*
 * Contract for looking up trusted root certificates, with DefaultTrustRepository named as the
 * service implementation. The type constants are compared against the "type" read from a
 * keystore's ".desc" file.
 */
package de.obvara.security.certificate.trustrepository;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.servicelocator.ServiceImplementation;

@ServiceImplementation(DefaultTrustRepository.class)
public interface ITrustRepository {

	public final static String TYPE_BE = "BE"; //$NON-NLS-1$

	public final static String TYPE_CH = "CH"; //$NON-NLS-1$

	public final static String TYPE_AT = "AT"; //$NON-NLS-1$

	public final static String TYPE_HR = "HR"; //$NON-NLS-1$

	public final static String TYPE_IT = "IT"; //$NON-NLS-1$

	public final static String TYPE_DE_ANNOUNCED = "DE/announced"; //$NON-NLS-1$

	public final static String TYPE_DE_ACCREDITED = "DE/accredited"; //$NON-NLS-1$

	public ICertificateProvider getRootCertificates();

	/**
	 * Returns only providers whose trust base type equals this value exactly.
	 */
	public ICertificateProvider getRootCertificates(String type);
}
