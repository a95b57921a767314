package de.obvara.security.crl.common;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.TBSCertList;

/**
 * One revoked certificate entry of a {@link X509CRL}. In an indirect CRL the entry knows the
 * issuer of the revoked certificate: its own certificate issuer extension or the one of the entry
 * before it.
 */
public class X509CRLEntryObject extends X509CRLEntry {

	private final TBSCertList.CRLEntry entry;

	private final X500Principal certificateIssuer;

	/**
	 * @param entry
	 *            The entry
	 * @param indirect
	 *            true if the CRL is indirect
	 * @param previousCertificateIssuer
	 *            The certificate issuer of the entry before, or the CRL issuer for the first one
	 */
	public X509CRLEntryObject(TBSCertList.CRLEntry entry, boolean indirect,
			X500Principal previousCertificateIssuer) {
		super();
		this.entry = entry;
		// Computed once from the entry before, so entries must be created in CRL order, each
		// getting the issuer of its predecessor.
		this.certificateIssuer = loadCertificateIssuer(indirect, previousCertificateIssuer);
	}

	@Override
	public X500Principal getCertificateIssuer() {
		return certificateIssuer;
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return getExtensionOIDs(true);
	}

	@Override
	public byte[] getEncoded() throws CRLException {
		try {
			return entry.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new CRLException(e.toString());
		}
	}

	private Set<String> getExtensionOIDs(boolean critical) {
		Extensions extensions = entry.getExtensions();
		if (extensions == null) {
			// Null rather than empty when the entry has no extensions, as the X509Extension
			// contract expects.
			return null;
		}
		Set<String> set = new HashSet<String>();
		Enumeration<?> e = extensions.oids();
		while (e.hasMoreElements()) {
			ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e.nextElement();
			if (critical == extensions.getExtension(oid).isCritical()) {
				set.add(oid.getId());
			}
		}
		return set;
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		Extensions extensions = entry.getExtensions();
		if (extensions == null) {
			return null;
		}
		Extension ext = extensions.getExtension(new ASN1ObjectIdentifier(oid));
		if (ext == null) {
			return null;
		}
		try {
			// Returns the encoded OCTET STRING around the value, as
			// X509Extension.getExtensionValue expects.
			return ext.getExtnValue().getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException("error encoding " + e.toString());
		}
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return getExtensionOIDs(false);
	}

	@Override
	public Date getRevocationDate() {
		return entry.getRevocationDate().getDate();
	}

	@Override
	public BigInteger getSerialNumber() {
		return entry.getUserCertificate().getValue();
	}

	@Override
	public boolean hasExtensions() {
		return entry.getExtensions() != null;
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		// No entry extension is interpreted here, so any critical one counts as unsupported.
		Set<String> extns = getCriticalExtensionOIDs();
		return extns != null && !extns.isEmpty();
	}

	private X500Principal loadCertificateIssuer(boolean indirect, X500Principal previous) {
		// In a direct CRL every entry takes the CRL issuer passed down.
		if (!indirect) {
			return previous;
		}
		Extensions extensions = entry.getExtensions();
		Extension ext = extensions == null ? null : extensions.getExtension(Extension.certificateIssuer);
		if (ext == null) {
			// An entry without a certificate issuer extension inherits the issuer of the entry
			// before it.
			return previous;
		}
		try {
			GeneralName[] names = GeneralNames.getInstance(ext.getParsedValue()).getNames();
			for (int i = 0; i < names.length; i++) {
				// Only the first directory name is used; other name forms are skipped, and without
				// one the previous issuer is kept.
				if (names[i].getTagNo() == GeneralName.directoryName) {
					// X500Principal is built from the DER encoding of the name.
					return new X500Principal(names[i].getName().toASN1Primitive().getEncoded(ASN1Encoding.DER));
				}
			}
		} catch (IOException e) {
			// unusable issuer extension, keep the previous issuer
		}
		return previous;
	}

	@Override
	public String toString() {
		// Calls the getters, so the output shows the same issuer that lookups use.
		return "X509CRLEntry[serial=" + getSerialNumber() + ", revoked=" + getRevocationDate()
				+ ", issuer=" + getCertificateIssuer() + "]";
	}

}
