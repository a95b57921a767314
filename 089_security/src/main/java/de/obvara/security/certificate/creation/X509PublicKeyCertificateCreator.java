/*
 * Collects subject name attributes, validity dates, serial number, extensions, digest name, key
 * pair and signer through setters, and createEntity turns them into a certificate together with
 * its private key. createEntity fills gaps first: with no key pair it obtains an RSA pair from
 * RSAKeyPairFactory via FactoryTools, and with no signer it signs with that pair's own private
 * key. It then hands every value to an X509PublicKeyCertifier, with the subject built by
 * createSubjectPrincipal and CertificateCreationTools. A generated key pair isn't stored back, so
 * each call made without a key pair produces a new one.
 */
package de.obvara.security.certificate.creation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * This utility class allows the step by step configuration of a X.509
 * certificate before creating the real certificate.
 * 
 */
public class X509PublicKeyCertificateCreator {

	/**
	 * Subject attributes; each is added to the subject only when not empty and only after template
	 * evaluation, see putIfNotEmpty.
	 */
	private String name;
	private String givenName;
	private String surname;
	private String pseudonym;

	private String title;
	private String location;
	private String state;
	private String organization;
	private String organizationalUnit;
	private String country;
	private String email;
	private Date validFrom;
	private Date validTo;
	private BigInteger serialNumber;
	/**
	 * Kept in insertion order; getExtensions hands out copies, so only addExtension changes this
	 * list.
	 */
	private final List<IX509Extension> extensions = new ArrayList<IX509Extension>();
	private KeyPair keyPair;
	/**
	 * Passed unchanged to the certifier and stays SHA-256 until setDigestAlgorithmName replaces
	 * it.
	 */
	private String digestAlgorithmName = "SHA-256";

	private ICertificateSigner signer;

	public void addExtension(IX509Extension extension) {
		extensions.add(extension);
	}

	public KeyCertificatePair createEntity() throws Exception {
		KeyPair keyPair = getKeyPair();
		// A key pair from the factory with empty args is a 2048-bit RSA pair, the factory's
		// default size.
		if (keyPair == null) {
			keyPair = (KeyPair) FactoryTools.createInstance(RSAKeyPairFactory.ID,
					Args.create());
		}
		X509PublicKeyCertifier certifier = new X509PublicKeyCertifier();
		ICertificateSigner signer = getSigner();
		if (signer == null) {
			// without an explicit signer the certificate is self-signed
			signer = new DefaultCertificateSigner(null,
					keyPair.getPrivate());
		}
		certifier.setSigner(signer);
		// The certified public key is always the partner of the private key returned at the end,
		// whichever signer signs.
		certifier.setPublicKey(keyPair.getPublic());
		certifier.setDigestAlgorithmName(getDigestAlgorithmName());
		// Serial number and dates are passed on as set, possibly null; this class does not check
		// them.
		certifier.setSerialNumber(getSerialNumber());
		certifier.setValidFrom(getValidFrom());
		certifier.setValidTo(getValidTo());
		certifier.setSubject(createSubjectPrincipal());
		for (IX509Extension extension : getExtensions()) {
			certifier.addExtension(extension);
		}
		IX509PublicKeyCertificate newCert = certifier.createCertificate();
		// The returned pair holds the subject's private key, not the signer's, so with an explicit
		// signer the two keys differ.
		return new KeyCertificatePair(keyPair.getPrivate(), newCert);
	}

	/**
	 * Create a X500Principal as subject from the information gathered in class
	 * fields.
	 * 
	 * @return The X500Principal describing the subject
	 * @throws IOException 
	 */
	private X500Principal createSubjectPrincipal() throws IOException {
		// A HashMap is enough here because CertificateCreationTools reorders the attributes.
		// Email, common name, locality, state, organization, unit and country come first in that
		// fixed order. Given name, surname, pseudonym and title follow in HashMap iteration order,
		// which is not specified.
		Map<String, String> nameAttributes = new HashMap<String, String>();
		putIfNotEmpty(nameAttributes, "1.2.840.113549.1.9.1", getEmail());
		putIfNotEmpty(nameAttributes, "2.5.4.3", getName());
		putIfNotEmpty(nameAttributes, "2.5.4.42", getGivenName());
		putIfNotEmpty(nameAttributes, "2.5.4.4", getSurname());
		putIfNotEmpty(nameAttributes, "2.5.4.65", getPseudonym());
		putIfNotEmpty(nameAttributes, "2.5.4.12", getTitle());
		putIfNotEmpty(nameAttributes, "2.5.4.7", getLocation());
		putIfNotEmpty(nameAttributes, "2.5.4.8", getState());
		putIfNotEmpty(nameAttributes, "2.5.4.10", getOrganization());
		putIfNotEmpty(nameAttributes, "2.5.4.11",
				getOrganizationalUnit());
		putIfNotEmpty(nameAttributes, "2.5.4.6", getCountry());

		return CertificateCreationTools.createX500Principal(nameAttributes);

	}

	public String getCountry() {
		return country;
	}

	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Returns a copy, so callers cannot change the creator's extensions through the returned list.
	 */
	public List<IX509Extension> getExtensions() {
		return new ArrayList<IX509Extension>(extensions);
	}

	public String getGivenName() {
		return givenName;
	}

	public KeyPair getKeyPair() {
		return keyPair;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public String getOrganization() {
		return organization;
	}

	public String getOrganizationalUnit() {
		return organizationalUnit;
	}

	public String getPseudonym() {
		return pseudonym;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public ICertificateSigner getSigner() {
		return signer;
	}

	public String getState() {
		return state;
	}

	public String getSurname() {
		return surname;
	}

	public String getTitle() {
		return title;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	private void putIfNotEmpty(Map<String, String> attributes, String oid,
			String value) {
		// Empty values are skipped, so no RDN with an empty value is emitted. Other values pass
		// through the template evaluator in UNTRUSTED mode on every createEntity call, so a setter
		// stores the template rather than its result.
		if (!StringTools.isEmpty(value)) {
			String evaluatedValue = TemplateEvaluator.evaluateString(
					Mode.UNTRUSTED, value);
			attributes.put(oid, evaluatedValue);
		}
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDigestAlgorithmName(String digestAlgorithmName) {
		this.digestAlgorithmName = digestAlgorithmName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public void setKeyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setOrganizationalUnit(String organizationalUnit) {
		this.organizationalUnit = organizationalUnit;
	}

	public void setPseudonym(String pseudonym) {
		this.pseudonym = pseudonym;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSigner(ICertificateSigner signer) {
		this.signer = signer;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

}
