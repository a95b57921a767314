/*
 * Exposes the certificates of a CMS SignedData structure as a KeyStore backend. engineLoad parses
 * the stream, keeps the certificate set and maps the string form of each certificate's issuer and
 * serial number to that IssuerAndSerialNumber. Alias lookups go through this map back into the
 * set, and certificates are returned after re-encoding through an X.509 CertificateFactory. Every
 * alias counts as a certificate entry and none as a key entry, and engineLoad has to run first
 * because the map and set stay null until then.
 */
package de.obvara.security.keystore.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class PKCS7KeyStoreSpi extends KeyStoreSpi {

	private CertificateFactory cf;

	private CertificateSet certificateSet;

	/**
	 * Keys are IssuerAndSerialNumber.toString() values, the same form engineGetCertificateAlias
	 * builds, so an alias read from a certificate finds its entry here.
	 */
	private Map aliases;

	/**
	 * Guards loading and the lazy creation of the certificate factory.
	 */
	private Object lock = new Object();

	public PKCS7KeyStoreSpi() {
		super();
	}

	/**
	 * The mapping of aliases to {@link IssuerAndSerialNumber} instances.
	 */
	private Map aliases() {
		return aliases;
	}

	@Override
	public Enumeration engineAliases() {
		return Collections.enumeration(aliases().keySet());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return aliases().containsKey(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {

	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		IssuerAndSerialNumber ref = (IssuerAndSerialNumber) aliases()
				.get(alias);
		if (ref != null) {
			de.obvara.asn1.x509.Certificate cert = certificateSet
					.getCertificate(ref);
			try {
				// The DER bytes of the ASN.1 certificate are parsed by the X.509 factory into a
				// platform Certificate; an encoding or parsing failure gives null, not an
				// exception.
				ByteArrayInputStream in = new ByteArrayInputStream(
						cert.getDEREncoded());
				return getCF().generateCertificate(in);
			} catch (IOException | CertificateException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		// Only X.509 certificates are accepted; any other type fails this cast with a
		// ClassCastException.
		X509Certificate x509Cert = (X509Certificate) cert;
		byte[] enc = x509Cert.getIssuerX500Principal().getEncoded();
		Name issuer = null;
		try {
			issuer = ASN1BasedTools.create(Name.FACTORY, enc);
		} catch (IOException e) {
		}
		CertificateSerialNumber serial = CertificateSerialNumber.FACTORY
				.createNew();
		serial.setValue(x509Cert.getSerialNumber());
		// Issuer and serial number are combined the same way engineLoad keys its map, so the
		// returned string matches the alias of the same certificate.
		IssuerAndSerialNumber issuerAndSerialNumber = IssuerAndSerialNumber
				.create(issuer, serial);
		return issuerAndSerialNumber.toString();
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		IssuerAndSerialNumber ref = (IssuerAndSerialNumber) aliases()
				.get(alias);
		if (ref != null) {
			// The chain has exactly one element, the certificate stored under the alias.
			return new Certificate[] { this.engineGetCertificate(alias) };
		}
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return engineContainsAlias(alias);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return false;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException {
		synchronized (lock) {
			// read the ContentInfo, we expect "SignedData" 
			CMS cms = ASN1BasedTools.create(CMS.FACTORY, stream);
			if (cms.isSignedData()) {
				certificateSet = cms.getSignedData().getCertificates();
			}

			// When no certificate set results, the load ends with an IOException and the alias map
			// stays as it was.
			if (certificateSet == null) {
				throw new IOException("CMS must be of type 'SignedData' and contain certificates");
			}

			// A new map replaces the old one. Certificates with equal issuer-and-serial strings
			// share one alias, so engineSize, which counts the set, can exceed the number of
			// aliases.
			aliases = new HashMap();
			for (int i = 0; i < certificateSet.size(); i++) {
				de.obvara.asn1.x509.Certificate cert = certificateSet.get(i);
				IssuerAndSerialNumber issuerAndSerial = cert
						.getIssuerAndSerialNumber();
				aliases.put(issuerAndSerial.toString(), issuerAndSerial);
			}
		}
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {

	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {

	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) {

	}

	@Override
	public int engineSize() {
		return certificateSet.size();
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {

	}

	private CertificateFactory getCF() {
		synchronized (lock) {
			if (cf == null) {
				try {
					// Created on first use and reused afterwards, with creation and reads done
					// under the lock.
					cf = CertificateFactory.getInstance("X.509");
				} catch (CertificateException e) {
				}
			}
			return cf;
		}
	}
}
