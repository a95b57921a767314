/*
 * Wraps a parsed Bouncy Castle CertificateList as a CRL and answers revocation lookups from a
 * lazily built map keyed by issuer and serial number. The constructor derives the signature
 * algorithm name, the DER-encoded parameters and the indirect flag once. getCachedEntries builds
 * the entry map through hashEntries and keeps it behind a soft reference, so it is rebuilt after
 * the garbage collector clears it. Building the map also records which issuers appear, which
 * getCertificateIssuers returns. Extension queries read the TBS part directly, and toJavaCRL hands
 * the structure to Bouncy Castle's own CRL class.
 */
package de.obvara.security.crl.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.yalf.api.ILogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.TBSCertList;
import org.bouncycastle.jce.provider.X509CRLObject;

/**
 * An implementation of a concrete X509CRL to cache the revoked certificates.
 * 
 */
public class X509CRL extends CommonX509CRL {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Parsed CRL that every accessor reads; the fields below are derived from it in the
	 * constructor.
	 */
	private CertificateList certificateList;

	private String sigAlgName;

	private byte[] sigAlgParams;

	private boolean indirect;

	/**
	 * Entry map built on demand. The soft reference lets memory pressure discard it, after which
	 * getCachedEntries builds it again.
	 */
	private SoftReference<Map<EntryKey, X509CRLEntryObject>> cachedEntries;

	/**
	 * Filled as a side effect of hashEntries, and null until the entries are first built.
	 */
	private Set<X500Principal> certificateIssuers;

	public X509CRL(CertificateList c) throws CRLException {
		this.certificateList = c;

		// certificateList is assigned first because parseSigAlgName and isIndirectCRL read from
		// it. Any failure in these steps is reported as a CRLException.
		try {
			this.sigAlgName = parseSigAlgName();

			// Absent parameters leave sigAlgParams null, and getSigAlgParams passes that null
			// through.
			if (c.getSignatureAlgorithm().getParameters() != null) {
				this.sigAlgParams = (c.getSignatureAlgorithm().getParameters()
						.toASN1Primitive()).getEncoded("DER");
			} else {
				this.sigAlgParams = null;
			}

			this.indirect = CrlTools.isIndirectCRL(this);
		} catch (Exception e) {
			throw new CRLException("CRL contents invalid: " + e);
		}
	}

	public X509CRL(de.obvara.asn1.x509.crl.CertificateList certificateList)
			throws CRLException {
		// Converts the project's own CertificateList into the Bouncy Castle type through its value
		// holder.
		this(CertificateList.getInstance(certificateList.getValueHolder()));
	}

	@Override
	protected byte[] basicGetEncoded() throws CRLException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		// DER output gives one fixed encoding, so the cached length and hash in the base class
		// stay comparable across instances.
		ASN1OutputStream aOut = ASN1OutputStream.create(bOut, "DER");
		try {
			aOut.writeObject(certificateList);
			return bOut.toByteArray();
		} catch (IOException e) {
			throw new CRLException(e.toString());
		}

	}

	/**
	 * Synchronized so that two threads do not build and publish separate maps at the same time.
	 */
	protected synchronized Map<EntryKey, X509CRLEntryObject> getCachedEntries() {
		Map<EntryKey, X509CRLEntryObject> map = null;
		if (cachedEntries != null) {
			map = cachedEntries.get();
		}
		if (map == null) {
			map = hashEntries();
			cachedEntries = new SoftReference<>(map);
		}
		return map;
	}

	@Override
	public Set<X500Principal> getCertificateIssuers() {
		// Building the entry map fills certificateIssuers as a side effect.
		if (certificateIssuers == null) {
			getCachedEntries();
		}
		return certificateIssuers;
	}

	@Override
	public byte[] getCertInfoList() throws CRLException {
		try {
			return certificateList.getTBSCertList().getEncoded("DER");
		} catch (IOException e) {
			throw new CRLException(e.toString());
		}
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return getExtensionOIDs(true);
	}

	private Set getExtensionOIDs(boolean critical) {
		// Extensions are read only for version 2 CRLs; any other version yields null rather than
		// an empty set.
		if (this.getVersion() == 2) {
			Set<String> oids = new HashSet<>();
			Extensions extensions = certificateList.getTBSCertList()
					.getExtensions();

			if (extensions != null) {
				Enumeration e = extensions.oids();

				while (e.hasMoreElements()) {
					ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) e
							.nextElement();
					Extension ext = extensions.getExtension(oid);

					// Keeps only the OIDs whose critical flag matches the requested one.
					if (critical == ext.isCritical()) {
						oids.add(oid.getId());
					}
				}
			}

			return oids;
		}

		return null;
	}

	/**
	 * Get the value of the given extension, if it is present.
	 * 
	 * @param oid
	 *            the object identifier string for the extension.
	 * @return the extension value as an octet string, null if missing.
	 */
	@Override
	public byte[] getExtensionValue(String oid) {
		Extensions extensions = certificateList.getTBSCertList().getExtensions();
		if (extensions != null) {
			Extension ext = extensions.getExtension(new ASN1ObjectIdentifier(
					oid));

			if (ext != null) {
				try {
					// Returns the encoding of the OCTET STRING that wraps the value, not the bare
					// inner bytes.
					return ext.getExtnValue().getEncoded();
				} catch (Exception e) {
					throw new IllegalStateException("error parsing " + e.toString());
				}
			}
		}

		return null;
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		try {
			// The issuer name is encoded again on every call.
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ASN1OutputStream aOut = ASN1OutputStream.create(bOut);
			aOut.writeObject(certificateList.getIssuer());
			return new X500Principal(bOut.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException("can't encode issuer DN");
		}
	}

	@Override
	public Date getNextUpdate() {
		if (certificateList.getNextUpdate() != null)
			return certificateList.getNextUpdate().getDate();
		return null;
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return getExtensionOIDs(false);
	}

	@Override
	public X509CRLEntry getRevokedCertificate(IX509Certificate c) throws CRLException {
		return getRevokedCertificate(c.getIssuerX500Principal(), c
				.getSerialNumber());
	}

	public X509CRLEntry getRevokedCertificate(X500Principal issuerDN,
			BigInteger serialNumber) throws CRLException {
		// The key uses the certificate's issuer. In a CRL that is not indirect, every entry is
		// keyed under the CRL issuer, so only certificates from that issuer can match.
		return getCachedEntries().get(new EntryKey(issuerDN, serialNumber));
	}

	@Override
	public Set getRevokedCertificates() throws CRLException {
		// A fresh set, so callers can change it without touching the cache.
		return new HashSet<>(getCachedEntries().values());
	}

	@Override
	public String getSigAlgName() {
		return sigAlgName;
	}

	@Override
	public String getSigAlgOID() {
		return certificateList.getSignatureAlgorithm().getAlgorithm().getId();
	}

	/**
	 * Return a copy of the DER encoded signature algorithm parameters, null if
	 * there are none.
	 * 
	 */
	@Override
	public byte[] getSigAlgParams() {
		if (sigAlgParams != null) {
			// Copied so that callers cannot alter the stored parameters.
			byte[] copy = new byte[sigAlgParams.length];

			System.arraycopy(sigAlgParams, 0, copy, 0, copy.length);

			return copy;
		}

		return null;
	}

	@Override
	public byte[] getSignature() {
		return certificateList.getSignature().getBytes();
	}

	@Override
	public Date getThisUpdate() {
		return certificateList.getThisUpdate().getDate();
	}

	@Override
	public int getVersion() {
		return certificateList.getVersionNumber();
	}

	/**
	 * Return a hashed together value of issuerDN and serial for key caching.
	 * 
	 * @param issuerDN
	 *            the issuerDN of the certificate
	 * @param serial
	 *            the serial number.
	 */
	protected int hashCode(X500Principal issuerDN, BigInteger serial) {
		// Joins the string forms with a slash; for example, issuer "CN=A" and serial 7 hash the
		// string "CN=A/7".
		return (issuerDN + "/" + serial).hashCode();
	}

	public Map<EntryKey, X509CRLEntryObject> hashEntries() {
		Log.debug("Enter: " + X509CRL.class.getName(), "hashEntries"); //$NON-NLS-1$
		Map<EntryKey, X509CRLEntryObject> map;
		TBSCertList.CRLEntry[] entries = certificateList.getRevokedCertificates();
		// Reset on every build. When there are no entries it stays empty and does not even hold
		// the CRL issuer.
		certificateIssuers = new HashSet<>();
		if (entries == null) {
			return Collections.emptyMap();
		}
		map = new HashMap<>(entries.length);
		if (isIndirect()) {
			// In an indirect CRL, each entry is built with the issuer of the entry before it,
			// starting from the CRL issuer. The issuer the entry then reports keys it, is
			// recorded, and is handed on to the next entry.
			X500Principal previousCertificateIssuer = getIssuerX500Principal();
			for (int i = 0; i < entries.length; i++) {
				X509CRLEntryObject crlEntry = new X509CRLEntryObject(
						entries[i], isIndirect(), previousCertificateIssuer);
				previousCertificateIssuer = crlEntry.getCertificateIssuer();
				map.put(new EntryKey(previousCertificateIssuer, crlEntry
						.getSerialNumber()), crlEntry);
				certificateIssuers.add(previousCertificateIssuer);
			}
		} else {
			// Otherwise every entry is keyed under the CRL issuer, which is the only issuer
			// recorded.
			X500Principal previousCertificateIssuer = getIssuerX500Principal();
			certificateIssuers.add(previousCertificateIssuer);
			for (int i = 0; i < entries.length; i++) {
				X509CRLEntryObject crlEntry = new X509CRLEntryObject(entries[i],
						isIndirect(), previousCertificateIssuer);
				map.put(new EntryKey(previousCertificateIssuer, crlEntry
						.getSerialNumber()), crlEntry);
			}
		}
		Log.debug(
				"Exit: " + X509CRL.class.getName(), "hashEntries"); //$NON-NLS-1$
		return map;
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		Set criticalExtensionOIDs = getCriticalExtensionOIDs();
		// Any critical extension at all counts as unsupported. A null set, from a CRL that is not
		// version 2, counts as none.
		return (criticalExtensionOIDs != null && !criticalExtensionOIDs
				.isEmpty());
	}

	protected boolean isIndirect() {
		return indirect;
	}

	@Override
	public boolean isRevoked(IX509Certificate cert) throws CRLException {
		return getRevokedCertificate(cert) != null;
	}

	protected String parseSigAlgName() {
		Provider[] providers = Security.getProviders();
		// Installed providers are searched in their priority order, and the first alias found for
		// the OID wins; otherwise the OID string itself serves as the name.
		for (int i = 0; i != providers.length; i++) {
			String algName = providers[i].getProperty("Alg.Alias.Signature." //$NON-NLS-1$
					+ getSigAlgOID());
			if (algName != null) {
				return algName;
			}
		}
		return getSigAlgOID();
	}

	@Override
	public java.security.cert.X509CRL toJavaCRL() throws CRLException {
		// Hands the parsed structure to Bouncy Castle's own X509CRL implementation.
		return new X509CRLObject(certificateList);
	}

	/**
	 * Lookup key for cached entries. Two keys match when both issuer and serial are equal, with
	 * null equal only to null.
	 */
	protected static class EntryKey {
		private X500Principal issuer;

		private BigInteger serial;

		public EntryKey(X500Principal issuerDN, BigInteger serial) {
			super();
			this.issuer = issuerDN;
			this.serial = serial;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof EntryKey)) {
				return false;
			}
			EntryKey other = (EntryKey) obj;
			if (this.getIssuer() == null) {
				if (other.getIssuer() != null) {
					return false;
				}
			} else if (!this.getIssuer().equals(other.getIssuer())) {
				return false;
			}
			if (this.getSerial() == null) {
				if (other.getSerial() != null) {
					return false;
				}
			} else if (!this.getSerial().equals(other.getSerial())) {
				return false;
			}
			return true;
		}

		public X500Principal getIssuer() {
			return issuer;
		}

		public BigInteger getSerial() {
			return serial;
		}

		@Override
		public int hashCode() {
			// Consistent with equals, since equal issuers and serials have equal hash codes,
			// and null parts hash the same way.
			return Objects.hash(getIssuer(), getSerial());
		}

	}

}
