package de.obvara.security.ocsp;

import de.obvara.security.certificate.IX509Certificate;

import java.security.cert.X509Extension;
import java.util.Date;

/**
 * One certificate's status entry inside an OCSP response.
 */
public interface IOCSPSingleResult extends X509Extension {

	/**
	 * Status codes returned by getStatus; anything neither unknown nor revoked counts as good.
	 */
	public static final int STATUS_UNKNOWN = 0;

	public static final int STATUS_GOOD = 1;

	public static final int STATUS_REVOKED = 2;

	Date getArchiveCutoff();

	/**
	 * @return The certificate this IOCSPSingleResult refers to or
	 *         <code>null</code> if no certificate is specified.
	 */
	IX509Certificate getCertificate();

	Date getNextUpdate();

	int getRevocationReason();

	Date getRevocationTime();

	int getStatus();

	Date getThisUpdate();
}
