/*
 * Selects X.509 certificates by splitting its criteria between a JDK X509CertSelector and fields
 * of its own. Serial number, key usage, validity, names and most other criteria live in the JDK
 * selector and are read and set through it. The subject (with optional per-RDN wildcard matching),
 * an issuer given as a string, the attribute-certificate flag and a usage filter are kept here.
 * accept dispatches on the certificate kind: public-key certificates pass the subject check, the
 * string-issuer check, the JDK match and then the usage filter, while attribute certificates are
 * checked only by serial, subject and issuer. The static factories build strict selectors from an
 * existing certificate, and configure and serialize read and write the same element attribute
 * names.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.WildcardMatch;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * A filter that may be used to build some filter queries to search for specific
 * certificates.
 */
public class X509CertificateSelector extends CommonX509CertificateFilter
		implements IElementSerializable, IElementConfigurable,
		IX509CertificateSelector, Cloneable {

	static {
		// Runs once when the class is initialized; the object is not kept, so only the work its
		// constructor does has any effect.
		new CanonicalFromX509CertificateSelectorConverter();
	}

	/**
	 * Create a selector that accepts a (logical) superset of the given
	 * certificate.
	 * 
	 * @param attributeCertificate
	 * 
	 * @return A new {@link X509CertificateSelector}.
	 */
	public static X509CertificateSelector createFrom(
			IX509AttributeCertificate attributeCertificate) {
		// The selector accepts any certificate with the same serial number, exact subject and
		// issuer; no usage filter is set.
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setAcceptAttributeCertificates(true);
		selector.setSerialNumber(attributeCertificate.getSerialNumber());
		selector.setSubject(attributeCertificate.getSubjectX500Principal());
		selector.setSubjectMatchStrict(true);
		selector.setIssuer(attributeCertificate.getIssuerX500Principal());
		return selector;
	}

	/**
	 * Create a selector that accepts a (logical) superset of the given
	 * certificate.
	 * 
	 * @param certificate
	 * 
	 * @return A new {@link X509CertificateSelector}.
	 */
	public static X509CertificateSelector createFrom(IX509Certificate certificate) {
		// Dispatches to the more specific overload. Other certificate kinds fall through to a
		// selector with the same three criteria and the attribute-certificate flag left at its
		// default of true.
		if (certificate instanceof IX509PublicKeyCertificate) {
			return createFrom((IX509PublicKeyCertificate) certificate);
		}
		if (certificate instanceof IX509AttributeCertificate) {
			return createFrom((IX509AttributeCertificate) certificate);
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setSerialNumber(certificate.getSerialNumber());
		selector.setSubject(certificate.getSubjectX500Principal());
		selector.setSubjectMatchStrict(true);
		selector.setIssuer(certificate.getIssuerX500Principal());
		return selector;
	}

	/**
	 * Create a selector that accepts a (logical) superset of the given
	 * certificate.
	 * 
	 * @param certificate
	 * 
	 * @return A new {@link X509CertificateSelector}.
	 */
	public static X509CertificateSelector createFrom(
			IX509PublicKeyCertificate certificate) {
		// A null certificate yields a null selector rather than an exception.
		if (certificate == null) {
			return null;
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		// Attribute certificates are rejected, and the usage filter is built from the
		// certificate's own usage, so matches must share that usage.
		selector.setAcceptAttributeCertificates(false);
		selector.setCertificateUsageFilter(CertificateUsageFilter
				.createFromCertificateUsage(certificate.getCertificateUsage()));
		selector.setSerialNumber(certificate.getSerialNumber());
		selector.setSubject(certificate.getSubjectX500Principal());
		selector.setSubjectMatchStrict(true);
		selector.setIssuer(certificate.getIssuerX500Principal());
		return selector;
	}

	private String alias;

	/**
	 * Holds every criterion delegated to the JDK. The protected constructor replaces it, and
	 * toJavaSelector hands out this same instance, so changes made through it affect this
	 * selector.
	 */
	private X509CertSelector selector = new X509CertSelector();

	/**
	 * Defaults to true; only the public-key factory sets it to false.
	 */
	private boolean acceptAttributeCertificates = true;

	private CertificateUsageFilter certificateUsageFilter;

	/**
	 * In this class, this flag, privateKeyAccessible, trusted and the two application strings are
	 * only read by their getters and by equals; the accept methods do not read them.
	 */
	private Boolean hasPrivateKey;
	/**
	 * Set only by setIssuer(String). While non-null it takes precedence over the JDK selector's
	 * issuer in getIssuer and accept, and the byte[] and X500Principal issuer setters clear it.
	 */
	private X500Name issuerName;
	private Boolean privateKeyAccessible;
	private Boolean trusted;
	private String securityApplication;
	private String trustedApplication;
	/**
	 * Kept outside the JDK selector so matchSubject can do wildcard matching. The subject setters
	 * here never touch the JDK selector, so getSubjectAsBytes and getSubjectAsString report the
	 * selector's own value, not this field.
	 */
	private X500Principal subject;
	/**
	 * Lazily parsed form of subject, filled by getSubjectName; each subject setter resets it to
	 * null so it cannot outlive the subject it came from.
	 */
	private X509Name subjectName;
	/**
	 * When false, matchSubject falls back to per-RDN wildcard comparison after exact equality
	 * fails; the factories set it to true.
	 */
	private boolean subjectMatchStrict = false;;

	private final WildcardMatch wildcardMatch = new WildcardMatch();

	public X509CertificateSelector() {
		this((IFactory) null);
	}

	public X509CertificateSelector(IFactory factory) {
		super(factory);
	}

	/**
	 * Used by clone; the copy's JDK selector replaces the one created by the field initializer,
	 * and the factory is always null.
	 */
	protected X509CertificateSelector(X509CertSelector selector) {
		this((IFactory) null);
		this.selector = selector;
	}

	/**
	 * Attribute certificates cannot go through the JDK match, so the serial number is compared
	 * here directly. The usage filter and the other JDK criteria are not applied to them.
	 */
	protected boolean accept(IX509AttributeCertificate acCertificate) {
		if (!isAcceptAttributeCertificates()) {
			return false;
		}
		if (getSerialNumber() != null) {
			if (!getSerialNumber().equals(acCertificate.getSerialNumber())) {
				return false;
			}
		}
		if (!matchSubject(acCertificate.getSubjectX500Principal())) {
			return false;
		}
		// Exactly one issuer form is active: the JDK principal compared by equality, or the
		// string-derived X500Name compared against the DER encoding of the certificate's issuer.
		if (issuerName == null) {
			X500Principal issuer = selector.getIssuer();
			if (issuer != null
					&& !issuer.equals(acCertificate.getIssuerX500Principal())) {
				return false;
			}
		} else {
			if (!issuerName.equals(X500Name.getInstance(acCertificate
					.getIssuerX500Principal().getEncoded()))) {
				return false;
			}
		}
		return true;
	}

	public boolean accept(IX509Certificate certificate) {
		if (certificate instanceof IX509PublicKeyCertificate) {
			return accept((IX509PublicKeyCertificate) certificate);
		}
		if (certificate instanceof IX509AttributeCertificate) {
			return accept((IX509AttributeCertificate) certificate);
		}
		return false;
	}

	/**
	 * Check whether the X509Certificate is accepted by this filter.
	 * 
	 * @param certificate
	 * 
	 * @return <code>true</code> if the certificate is accepted.
	 */
	protected boolean accept(IX509PublicKeyCertificate certificate) {
		// Subject and string issuer are checked first. When issuerName is set, the JDK selector's
		// issuer was cleared by setIssuer(String), so match() does not repeat the issuer check. It
		// still covers serial number, key usage, validity and the other JDK criteria.
		if (!matchSubject(certificate.getSubjectX500Principal())) {
			return false;
		}
		if (issuerName != null) {
			if (!issuerName.equals(X500Name.getInstance(certificate
					.getIssuerX500Principal().getEncoded()))) {
				return false;
			}
		}
		try {
			// A CertificateException from converting to a JDK certificate is caught below and
			// treated as a non-match.
			if (!match(certificate.toJavaCertificate())) {
				return false;
			}
			// trusted state or private key availability are not checked
			// here, only the usage filter if one is set
			if (getCertificateUsageFilter() != null) {
				return getCertificateUsageFilter().accept(certificate);
			}
		} catch (CertificateException e) {
			// ignore and return false
			return false;
		}
		return true;
	}

	/**
	 * These delegating methods take on the JDK selector's parsing rules; an IOException signals a
	 * name it cannot parse.
	 */
	public void addPathToName(int type, byte[] name) throws IOException {
		selector.addPathToName(type, name);
	}

	public void addPathToName(int type, String name) throws IOException {
		selector.addPathToName(type, name);
	}

	public void addSubjectAlternativeName(int type, byte[] name)
			throws IOException {
		selector.addSubjectAlternativeName(type, name);
	}

	public void addSubjectAlternativeName(int type, String name)
			throws IOException {
		selector.addSubjectAlternativeName(type, name);
	}

	/**
	 * The JDK selector criteria, the attribute-certificate flag, subject (with its strict flag),
	 * string issuer and usage filter are copied; alias is not carried to the copy.
	 */
	public Object clone() {
		// The JDK selector is cloned so that later changes to the copy do not reach this object,
		// while subject, issuerName and the usage filter are shared references. The private-key,
		// trust and application fields are not copied, so a copy does not equal its source once
		// any of them is set.
		X509CertificateSelector selectorCopy = new X509CertificateSelector(
				(X509CertSelector) selector.clone());
		selectorCopy.acceptAttributeCertificates = acceptAttributeCertificates;
		selectorCopy.subject = subject;
		selectorCopy.subjectMatchStrict = subjectMatchStrict;
		selectorCopy.issuerName = issuerName;
		selectorCopy.certificateUsageFilter = certificateUsageFilter;
		return selectorCopy;
	}

	/**
	 * Missing or empty attributes are skipped, leaving earlier values in place. The issuer goes
	 * through the string setter and is therefore stored as issuerName. The serial number is parsed
	 * as decimal, so "255" becomes 255; a non-numeric value throws NumberFormatException, which is
	 * not wrapped. Only IOException is turned into ConfigurationException.
	 */
	public void configure(IElement element) throws ConfigurationException {
		try {
			String issuer = element.attributeValue("issuer", null);
			if (!StringTools.isEmpty(issuer)) {
				setIssuer(issuer);
			}
			String subject = element.attributeValue("subject", null);
			if (!StringTools.isEmpty(subject)) {
				setSubject(subject);
			}
			String serialnumber = element.attributeValue("serialnumber", null);
			if (!StringTools.isEmpty(serialnumber)) {
				setSerialNumber(new BigInteger(serialnumber));
			}
			String usage = element.attributeValue("usage", null);
			if (!StringTools.isEmpty(usage)) {
				setCertificateUsageFilter(CertificateUsageFilter
						.createFromName(usage));
			}
			String alias = element.attributeValue("alias", null);
			if (!StringTools.isEmpty(alias)) {
				setAlias(alias);
			}
		} catch (IOException e) {
			throw new ConfigurationException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		// Compares field by field through safeEquals, so two nulls count as equal; the boolean
		// fields are boxed for the call.
		if (!(o instanceof X509CertificateSelector)) {
			return false;
		}
		X509CertificateSelector other = (X509CertificateSelector) o;
		if (!safeEquals(acceptAttributeCertificates,
				other.acceptAttributeCertificates)) {
			return false;
		}
		if (!safeEquals(alias, other.alias)) {
			return false;
		}
		if (!safeEquals(certificateUsageFilter, other.certificateUsageFilter)) {
			return false;
		}
		if (!safeEquals(hasPrivateKey, other.hasPrivateKey)) {
			return false;
		}
		if (!safeEquals(privateKeyAccessible, other.privateKeyAccessible)) {
			return false;
		}
		if (!safeEquals(securityApplication, other.securityApplication)) {
			return false;
		}
		if (!safeEquals(selector, other.selector)) {
			return false;
		}
		if (!safeEquals(subject, other.subject)) {
			return false;
		}
		if (!safeEquals(subjectMatchStrict, other.subjectMatchStrict)) {
			return false;
		}
		if (!safeEquals(subjectName, other.subjectName)) {
			return false;
		}
		if (!safeEquals(trusted, other.trusted)) {
			return false;
		}
		if (!safeEquals(trustedApplication, other.trustedApplication)) {
			return false;
		}
		if (!safeEquals(wildcardMatch, other.wildcardMatch)) {
			return false;
		}
		return true;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	public byte[] getAuthorityKeyIdentifier() {
		return selector.getAuthorityKeyIdentifier();
	}

	public int getBasicConstraints() {
		return selector.getBasicConstraints();
	}

	public X509Certificate getCertificate() {
		return selector.getCertificate();
	}

	/**
	 * @return Returns the certificateUsageFilter.
	 */
	public CertificateUsageFilter getCertificateUsageFilter() {
		return certificateUsageFilter;
	}

	public Date getCertificateValid() {
		return selector.getCertificateValid();
	}

	public Set<String> getExtendedKeyUsage() {
		return selector.getExtendedKeyUsage();
	}

	public X500Principal getIssuer() {
		// The X500Name was built from an X500Principal encoding, so re-encoding it is treated as
		// unable to fail.
		if (issuerName != null) {
			try {
				return new X500Principal(
						(issuerName).getEncoded());
			} catch (IOException e) {
				throw new UnreachableCodeError();
			}
		}
		return selector.getIssuer();
	}

	/**
	 * Reads only the JDK selector, so after setIssuer(String) this and getIssuerAsString return
	 * null even though getIssuer does not.
	 */
	public byte[] getIssuerAsBytes() throws IOException {
		return selector.getIssuerAsBytes();
	}

	public String getIssuerAsString() {
		return selector.getIssuerAsString();
	}

	public boolean[] getKeyUsage() {
		return selector.getKeyUsage();
	}

	/**
	 * Builds a readable description from the usage filter name, then the serial number, subject
	 * and issuer where each is set. With no filter it names the "signature" filter, although
	 * accept applies no usage filter in that case.
	 */
	public String getLabel() {
		StringBuilder buffer = new StringBuilder();
		if (certificateUsageFilter != null) {
			buffer.append(certificateUsageFilter.getName());
		} else {
			buffer.append(CertificateUsageFilter.createFromName(
					"signature").getName());
		}
		if (getSerialNumber() != null) {
			buffer.append(" with serialnumber " + getSerialNumber());
		}
		if (getSubject() != null) {
			buffer.append(" for subject "
					+ CertificateTools.getSubjectLabel(getSubject()));
		}
		if (getIssuer() != null) {
			buffer.append(" issued by "
					+ CertificateTools.getIssuerLabel(getIssuer()));
		}
		return buffer.toString();
	}

	public boolean getMatchAllSubjectAltNames() {
		return selector.getMatchAllSubjectAltNames();
	}

	public byte[] getNameConstraints() {
		return selector.getNameConstraints();
	}

	public Collection getPathToNames() {
		return selector.getPathToNames();
	}

	public Set<String> getPolicy() {
		return selector.getPolicy();
	}

	public Date getPrivateKeyValid() {
		return selector.getPrivateKeyValid();
	}

	public String getSecurityApplication() {
		return securityApplication;
	}

	public BigInteger getSerialNumber() {
		return selector.getSerialNumber();
	}

	public X500Principal getSubject() {
		return subject;
	}

	public Collection getSubjectAlternativeNames() {
		return selector.getSubjectAlternativeNames();
	}

	public byte[] getSubjectAsBytes() throws IOException {
		return selector.getSubjectAsBytes();
	}

	public String getSubjectAsString() {
		return selector.getSubjectAsString();
	}

	public byte[] getSubjectKeyIdentifier() {
		return selector.getSubjectKeyIdentifier();
	}

	/**
	 * Requires a non-null subject; matchSubject calls it only after checking that.
	 */
	protected X509Name getSubjectName() throws IOException {
		if (subjectName == null) {
			subjectName = X509Name.getInstance(ASN1Tools.create(getSubject()
					.getEncoded()));
		}
		return subjectName;
	}

	public PublicKey getSubjectPublicKey() {
		return selector.getSubjectPublicKey();
	}

	public String getSubjectPublicKeyAlgID() {
		return selector.getSubjectPublicKeyAlgID();
	}

	public String getTrustedApplication() {
		return trustedApplication;
	}

	@Override
	public int hashCode() {
		// Uses only the JDK selector, so equal selectors must at least share the same JDK selector
		// state.
		return selector.hashCode();
	}

	public Boolean hasPrivateKey() {
		return hasPrivateKey;
	}

	public boolean isAcceptAttributeCertificates() {
		return acceptAttributeCertificates;
	}

	public Boolean isPrivateKeyAccessible() {
		return privateKeyAccessible;
	}

	public boolean isSubjectMatchStrict() {
		return subjectMatchStrict;
	}

	/**
	 * @return <code>true</code> if the trusted status should be respected.
	 */
	public Boolean isTrusted() {
		return trusted;
	}

	/**
	 * @return Returns NonRepudiation.
	 */
	public boolean isX509NonRepudiation() {
		// Returns false when no usage filter is set.
		return certificateUsageFilter != null
				&& certificateUsageFilter.isX509NonRepudiation();
	}

	/**
	 * Standard match implementation delegate
	 */
	protected boolean match(Certificate cert) {
		return selector.match(cert);
	}

	/**
	 * Match the subject with principal. If a direct equality can't be found and
	 * the subjectMatchStrict state is false, each rdn from subject is compared
	 * using a WildcardMatch.
	 */
	protected boolean matchSubject(X500Principal issuer) {
		// The parameter is the candidate's subject. A null subject matches everything, equal
		// principals match, and strict mode stops there. Otherwise each OID in this subject is
		// looked up in the candidate. Equal value lists pass, lists of different length fail, and
		// same-length lists are compared pairwise with this subject's value as the pattern. OIDs
		// present only in the candidate are ignored. Example: subject CN=Test* against CN=Test
		// User, O=Unit checks only CN, with one value on each side, and the wildcard matcher
		// decides on "Test*" versus "Test User". A parse failure gives false.
		if (getSubject() == null) {
			return true;
		}
		if (getSubject().equals(issuer)) {
			return true;
		}
		if (isSubjectMatchStrict()) {
			return false;
		}
		try {
			X509Name name = X509Name.getInstance(ASN1Tools.create(issuer
					.getEncoded()));
			for (ASN1ObjectIdentifier oid : (Vector<ASN1ObjectIdentifier>) getSubjectName()
					.getOIDs()) {
				List subjectValues = getSubjectName().getValues(oid);
				if (subjectValues != null) {
					List nameValues = name.getValues(oid);
					if (subjectValues.equals(nameValues)) {
						continue;
					}
					if (subjectValues.size() != nameValues.size()) {
						return false;
					}
					for (Iterator ix = subjectValues.iterator(), ix2 = nameValues
							.iterator(); ix.hasNext();) {
						String subjectValue = (String) ix.next();
						String nameValue = (String) ix2.next();
						if (!wildcardMatch.match(subjectValue, nameValue)) {
							return false;
						}
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Null-safe equality: null equals only null; otherwise the first object's equals decides.
	 */
	protected boolean safeEquals(Object first, Object second) {
		if (first == null) {
			return second == null;
		}
		return first.equals(second);
	}

	/**
	 * Writes the factory id when there is one, otherwise the class name. Subject, issuer, serial
	 * number and usage are written under the attribute names configure reads, with principals in
	 * their string form. Alias, the flags and the JDK-only criteria are not written.
	 */
	public void serialize(IElement e) throws ElementSerializationException {
		if (getFactory() != null) {
			e.setAttributeValue("factory", getFactory().getId());
		} else {
			e.setAttributeValue("class", this.getClass().getName());
		}
		X500Principal subject = getSubject();
		if (subject != null) {
			e.setAttributeValue("subject", subject.toString());
		}
		X500Principal issuer = getIssuer();
		if (issuer != null) {
			e.setAttributeValue("issuer", issuer.toString());
		}
		BigInteger serialNumber = getSerialNumber();
		if (serialNumber != null) {
			e.setAttributeValue("serialnumber", serialNumber.toString());
		}
		CertificateUsageFilter certificateUsage = getCertificateUsageFilter();
		if (certificateUsage != null) {
			e.setAttributeValue("usage", certificateUsage.getName());
		}
	}

	public void setAcceptAttributeCertificates(boolean acceptAC) {
		this.acceptAttributeCertificates = acceptAC;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAuthorityKeyIdentifier(byte[] authorityKeyID) {
		selector.setAuthorityKeyIdentifier(authorityKeyID);
	}

	public void setBasicConstraints(int minMaxPathLen) {
		selector.setBasicConstraints(minMaxPathLen);
	}

	/**
	 * Only public-key certificates are passed to the JDK selector; any other parsed kind leaves
	 * the current certificate criterion unchanged.
	 */
	public void setCertificate(String dataStr) throws CertificateException {
		IX509Certificate primaryCertificate = CertificateTools
				.createCertificate(dataStr);
		if (primaryCertificate instanceof IX509PublicKeyCertificate) {
			selector
					.setCertificate(((IX509PublicKeyCertificate) primaryCertificate)
							.toJavaCertificate());
		}
	}

	public void setCertificate(X509Certificate cert) {
		selector.setCertificate(cert);

	}

	/**
	 * @param certificateUsageFilter
	 *            The certificateUsageFilter to set.
	 */
	public void setCertificateUsageFilter(
			CertificateUsageFilter certificateUsageFilter) {
		this.certificateUsageFilter = certificateUsageFilter;
	}

	public void setCertificateValid(Date certificateValid) {
		selector.setCertificateValid(certificateValid);
	}

	public void setExtendedKeyUsage(Set keyPurposeSet) throws IOException {
		selector.setExtendedKeyUsage(keyPurposeSet);
	}

	public void setHasPrivateKey(Boolean val) {
		hasPrivateKey = val;
	}

	public void setIssuer(byte[] issuerDN) throws IOException {
		// Clears the string-derived issuer so the JDK selector's issuer is the only one consulted.
		issuerName = null;
		selector.setIssuer(issuerDN);
	}

	public void setIssuer(String issuerDN) throws IOException {
		// Clears the JDK issuer and keeps an X500Name instead, so accept compares it itself rather
		// than through match().
		selector.setIssuer((String) null);
		issuerName = X500Name.getInstance(new X500Principal(
				(issuerDN)).getEncoded());
	}

	public void setIssuer(X500Principal issuerDN) {
		issuerName = null;
		selector.setIssuer(issuerDN);
	}

	public void setKeyUsage(boolean[] keyUsage) {
		selector.setKeyUsage(keyUsage);
	}

	/**
	 * @param matchAllNames
	 *            The matchAllNames to set.
	 */
	public void setMatchAllSubjectAltNames(boolean matchAllNames) {
		selector.setMatchAllSubjectAltNames(matchAllNames);
	}

	public void setNameConstraints(byte[] bytes) throws IOException {
		selector.setNameConstraints(bytes);
	}

	public void setPathToNames(Collection names) throws IOException {
		selector.setPathToNames(names);
	}

	public void setPolicy(Set certPolicySet) throws IOException {
		selector.setPolicy(certPolicySet);
	}

	public void setPrivateKeyAccessible(Boolean privateKeyAccessible) {
		this.privateKeyAccessible = privateKeyAccessible;
	}

	/**
	 * @param privateKeyValid
	 *            The privateKeyValid to set.
	 */
	public void setPrivateKeyValid(Date privateKeyValid) {
		selector.setPrivateKeyValid(privateKeyValid);
	}

	/**
	 * @param securityApplication
	 *            The securityApplication to set.
	 */
	public void setSecurityApplication(String securityApplication) {
		this.securityApplication = securityApplication;
	}

	/**
	 * @param serialNumber
	 *            The serialNumber to set.
	 */
	public void setSerialNumber(BigInteger serialNumber) {
		selector.setSerialNumber(serialNumber);
	}

	public void setSubject(byte[] subjectDN) throws IOException {
		try {
			// A null subject clears the criterion; malformed DER raises IllegalArgumentException,
			// which is rethrown as IOException with the original as cause.
			subject = subjectDN == null ? null : new X500Principal(subjectDN);
			subjectName = null;
		} catch (IllegalArgumentException e) {
			throw (IOException) new IOException("Invalid name").initCause(e);
		}
	}

	public void setSubject(String subjectDN) throws IOException {
		// Null clears both the subject and its cached name; otherwise the string is parsed by
		// X500Principal, whose IllegalArgumentException for a malformed name is not wrapped.
		if (subjectDN == null) {
			this.subject = null;
			this.subjectName = null;
		} else {
			setSubject(new X500Principal(subjectDN));
		}
	}

	/**
	 * @param subject
	 *            The subject to set.
	 */
	public void setSubject(X500Principal subject) {
		this.subject = subject;
		// the cached name was derived from the previous subject
		this.subjectName = null;
	}

	public void setSubjectAlternativeNames(Collection names) throws IOException {
		selector.setSubjectAlternativeNames(names);
	}

	public void setSubjectKeyIdentifier(byte[] subjectKeyID) {
		selector.setSubjectKeyIdentifier(subjectKeyID);
	}

	public void setSubjectMatchStrict(boolean state) {
		this.subjectMatchStrict = state;
	}

	public void setSubjectPublicKey(byte[] key) throws IOException {
		selector.setSubjectPublicKey(key);
	}

	public void setSubjectPublicKey(PublicKey key) {
		selector.setSubjectPublicKey(key);
	}

	public void setSubjectPublicKeyAlgID(String oid) throws IOException {
		selector.setSubjectPublicKeyAlgID(oid);
	}

	/**
	 * @param trusted
	 *            <code>true</code> if the trusted status should be respected.
	 */
	public void setTrusted(Boolean trusted) {
		this.trusted = trusted;
	}

	public void setTrustedApplication(String trustedApplication) {
		this.trustedApplication = trustedApplication;
	}

	@Override
	public X509CertSelector toJavaSelector() {
		// Returns the live internal selector, which lacks the subject, string issuer and usage
		// filter kept in this class, so matching with it alone checks fewer criteria.
		return selector;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Starts from the JDK selector's text, so the subject and string issuer held in this class
		// do not appear.
		result.append(selector.toString());
		if (certificateUsageFilter != null) {
			result.append("\nCertificateUsageFilter:");
			result.append(certificateUsageFilter.toString());
		}
		return result.toString();
	}
}
