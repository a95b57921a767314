package de.obvara.security.crl;

import de.obvara.security.certificate.IX509Certificate;

import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Extension;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate revocation list, independent of the JCA implementation that decoded it.
 */
public interface IX509CRL extends X509Extension {

	/**
	 * The issuers of certificates that this CRL may revoke: the CRL issuer and, for an indirect
	 * CRL, the certificate issuers named in its entries.
	 */
	public Set<X500Principal> getCertificateIssuers() throws CRLException;

	/**
	 * The DER encoded TBSCertList.
	 */
	public byte[] getCertInfoList() throws CRLException;

	/**
	 * The {@link ICRLProvider} this CRL was obtained from, if known.
	 */
	public ICRLProvider getCRLProvider();

	/**
	 * The DER encoding of the whole CRL.
	 */
	public byte[] getEncoded() throws CRLException;

	/**
	 * The issuer of the CRL itself; in an indirect CRL the revoked certificates may have other
	 * issuers, see getCertificateIssuers.
	 */
	public X500Principal getIssuerX500Principal();

	/**
	 * @return The next update date or null if the CRL has none.
	 */
	public Date getNextUpdate();

	/**
	 * The entry that revokes the certificate or null if it is not revoked by this CRL.
	 */
	public X509CRLEntry getRevokedCertificate(IX509Certificate certificate) throws CRLException;

	/**
	 * All entries ({@link X509CRLEntry}) of this CRL.
	 */
	public Set getRevokedCertificates() throws CRLException;

	/**
	 * The signature algorithm and value have the same meaning as in java.security.cert.X509CRL.
	 */
	public String getSigAlgName();

	public String getSigAlgOID();

	public byte[] getSigAlgParams();

	public byte[] getSignature();

	/**
	 * Together with getNextUpdate, this bounds the period in which the CRL is current, as
	 * LocalCRLProvider checks.
	 */
	public Date getThisUpdate();

	/**
	 * As in java.security.cert.X509CRL, 1 for a v1 CRL and 2 for a v2 CRL.
	 */
	public int getVersion();

	/**
	 * @return true if the certificate is revoked by this CRL.
	 */
	public boolean isRevoked(IX509Certificate certificate) throws CRLException;

	/**
	 * This CRL as a JCA {@link java.security.cert.X509CRL}.
	 */
	public java.security.cert.X509CRL toJavaCRL() throws CRLException;

}
