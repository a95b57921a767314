package de.obvara.security.crl.common;

import de.obvara.security.certificate.IX509Certificate;

import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An {@link de.obvara.security.crl.IX509CRL} wrapping a JCA {@link java.security.cert.X509CRL},
 * for CRLs that the own decoder can not read.
 */
public class X509JDKCRL extends CommonX509CRL {

	private final java.security.cert.X509CRL crl;

	public X509JDKCRL(java.security.cert.X509CRL crl) {
		super();
		this.crl = crl;
	}

	@Override
	protected byte[] basicGetEncoded() throws CRLException {
		return crl.getEncoded();
	}

	@Override
	public byte[] getCertInfoList() throws CRLException {
		// getTBSCertList is the DER encoded TBSCertList, as getCertInfoList promises.
		return crl.getTBSCertList();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return crl.getCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return crl.getExtensionValue(oid);
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return crl.getIssuerX500Principal();
	}

	@Override
	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return crl.getNonCriticalExtensionOIDs();
	}

	@Override
	public X509CRLEntry getRevokedCertificate(IX509Certificate certificate) throws CRLException {
		X509CRLEntry entry = crl.getRevokedCertificate(certificate.getSerialNumber());
		if (entry == null) {
			return null;
		}
		// the JCA lookup is by serial only; in an indirect CRL the entry must name the issuer
		X500Principal issuer = entry.getCertificateIssuer();
		// An entry that names no certificate issuer belongs to the CRL issuer.
		if (issuer == null) {
			issuer = crl.getIssuerX500Principal();
		}
		// Example: serial 5 revoked for issuer A; a certificate with serial 5 issued by B is not
		// revoked by this CRL.
		if (!issuer.equals(certificate.getIssuerX500Principal())) {
			return null;
		}
		return entry;
	}

	@Override
	public Set getRevokedCertificates() throws CRLException {
		return crl.getRevokedCertificates();
	}

	@Override
	public String getSigAlgName() {
		return crl.getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return crl.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return crl.getSigAlgParams();
	}

	@Override
	public byte[] getSignature() {
		return crl.getSignature();
	}

	@Override
	public Date getThisUpdate() {
		return crl.getThisUpdate();
	}

	@Override
	public int getVersion() {
		return crl.getVersion();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return crl.hasUnsupportedCriticalExtension();
	}

	@Override
	public boolean isRevoked(IX509Certificate certificate) throws CRLException {
		// Inherits the issuer check of getRevokedCertificate.
		return getRevokedCertificate(certificate) != null;
	}

	@Override
	public java.security.cert.X509CRL toJavaCRL() throws CRLException {
		// Returns the wrapped JCA instance itself.
		return crl;
	}

}
