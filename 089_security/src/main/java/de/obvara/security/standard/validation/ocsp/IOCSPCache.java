package de.obvara.security.standard.validation.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.Date;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * A generic interface to an OCSP cache mechanism.
 * 
 */
@ServiceImplementation(StandardOCSPCache.class)
public interface IOCSPCache {

	/**
	 * Add a response to the cache.
	 * 
	 * @param certificate
	 * @param issuerCertificate
	 * @param url
	 * @param response
	 */
	public void cacheResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			BasicOCSPResp response);

	/**
	 * Clear the complete cache.
	 * 
	 */
	public void clear();

	/**
	 * The size of the currently cached entries.
	 * 
	 * @return
	 */
	public int getSize();

	/**
	 * Retrieve a cached ocsp response.
	 * 
	 * @param certificate
	 * @param issuerCertificate
	 * @param url
	 * @return
	 */
	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url);

	/**
	 * Retrieve a cached ocsp response that is not older than a particular
	 * timestamp.
	 * 
	 * @param certificate
	 * @param issuerCertificate
	 * @param url
	 * @param notOlderThan
	 * @return
	 */
	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			Date notOlderThan);
}
