/*
 * Certificate filter that keeps some criteria in a wrapped JDK X509CertSelector (serial number,
 * key usage, validity dates, names, keys) and others in its own fields: subject, issuer, usage
 * filter, alias and key-related flags. accept dispatches by certificate type. Public-key
 * certificates must pass the subject and issuer checks, the Java selector match and the optional
 * usage filter. Attribute certificates only need the flag, the serial number, the subject and the
 * issuer to match. Subject matching falls back to per-attribute wildcard comparison unless strict
 * mode is on, using a parsed subject that every subject setter must clear. configure and serialize
 * share the attribute names issuer, subject, serialnumber and usage.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.WildcardMatch;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.reflect.ObjectCreationException;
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

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * This is a "front end" class for {@link X509CertSelector} from the Java certificate API. It adds fuzzy matching
 * support for the subject of X.509 certificates.
 * <p>
 * It also provides Java Security like access to a number of certificate properties.
 * 
 */
public class X509CertificateSelector extends CommonX509CertificateFilter implements
		IElementSerializable, IElementConfigurable, IX509CertificateSelector, Cloneable {

	/**
	 * Turns the args into an element and runs configure on it. Any ConfigurationException,
	 * including one wrapping a bad serial number or an unparsable name, becomes an
	 * ObjectCreationException.
	 */
	public static X509CertificateSelector createFrom(IArgs args)
			throws ObjectCreationException {
		X509CertificateSelector selector = new X509CertificateSelector();
		try {
			selector.configure(ElementTools.toElement(args));
		} catch (ConfigurationException e) {
			throw new ObjectCreationException(e);
		}
		return selector;
	}

	/**
	 * Create a new X.509 filter matching serial number, subject and issuer of the attribute certificate.
	 * 
	 * @param attrCert
	 *            The certificate to make the filter for.
	 * @return The filter.
	 */
	public static X509CertificateSelector createFrom(
			IX509AttributeCertificate attrCert) {
		X509CertificateSelector selector = new X509CertificateSelector();
		// Attribute certificates have no Java form, so this selector leaves the Java selector
		// alone apart from the serial number. Subject matching is strict, so only an equal
		// principal passes.
		selector.setAcceptAttributeCertificates(true);
		selector.setSerialNumber(attrCert.getSerialNumber());
		selector.setSubject(attrCert.getSubjectX500Principal());
		selector.setSubjectMatchStrict(true);
		selector.setIssuer(attrCert.getIssuerX500Principal());
		return selector;
	}

	/**
	 * Create a new X.509 filter matching the many attributes of a certificate.
	 * 
	 * @param cert
	 *            The certificate to make the filter for.
	 * 
	 * @return The filter.
	 */
	public static X509CertificateSelector createFrom(IX509Certificate cert) {
		// The public-key type is tested first, so an object implementing both interfaces takes the
		// public-key path. Certificates of neither type fall through to a selector that keeps the
		// default of accepting attribute certificates.
		if (cert instanceof IX509PublicKeyCertificate) {
			return createFrom((IX509PublicKeyCertificate) cert);
		}
		if (cert instanceof IX509AttributeCertificate) {
			return createFrom((IX509AttributeCertificate) cert);
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setSerialNumber(cert.getSerialNumber());
		selector.setSubject(cert.getSubjectX500Principal());
		selector.setSubjectMatchStrict(true);
		selector.setIssuer(cert.getIssuerX500Principal());
		return selector;
	}

	/**
	 * Create a new X.509 filter matching name, issuer, serialnumber and certificate usage.
	 * 
	 * @return The filter.
	 */
	public static X509CertificateSelector createFrom(
			IX509PublicKeyCertificate certificate) {
		// Null input gives a null selector rather than a match-all one. Attribute certificates are
		// excluded, and the usage filter is rebuilt from the certificate's own usage, so only
		// certificates with that usage pass.
		if (certificate == null) {
			return null;
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setAcceptAttributeCertificates(false);
		selector.setCertificateUsageFilter(CertificateUsageFilter
				.createFromCertificateUsage(certificate.getCertificateUsage()));
		selector.setSerialNumber(certificate.getSerialNumber());
		selector.setSubject(certificate.getSubjectX500Principal());
		selector.setSubjectMatchStrict(true);
		selector.setIssuer(certificate.getIssuerX500Principal());
		return selector;
	}

	/**
	 * Create a new X.509 filter that selects Sign certificates with non
	 * repudiation enabled.
	 * 
	 * @return The filter.
	 */
	public static X509CertificateSelector createNonRepudiation()
			throws ObjectCreationException {
		X509CertificateSelector selector = new X509CertificateSelector();
		try {
			// Goes through the same element path as configure, so the usage name is resolved by
			// CertificateUsageFilter.createFromName.
			IArgs args = Args.create();
			args
					.put("usage",
							"signature_with_nonrepudiation");
			selector.configure(ElementTools.toElement(args));
		} catch (ConfigurationException e) {
			throw new ObjectCreationException(e);
		}
		return selector;
	}

	/**
	 * Create a new X.509 filter matching issuer and serial number (which should identify a certificate
	 * unique).
	 * 
	 * @return The filter.
	 */
	public static X509CertificateSelector createUniqueSelector(
			IX509PublicKeyCertificate certificate) {
		// Only issuer and serial number are set. The subject stays null and matches any subject,
		// and acceptAttributeCertificates keeps its default of true, so an attribute certificate
		// with the same issuer and serial also passes.
		if (certificate == null) {
			return null;
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setIssuer(certificate.getIssuerX500Principal());
		selector.setSerialNumber(certificate.getSerialNumber());
		return selector;
	}

	/**
	 * Holds the criteria delegated to the JDK, including the serial number, which getSerialNumber
	 * reads back from here. The subject and issuer fields below are not stored in it.
	 */
	private X509CertSelector selector = new X509CertSelector();

	/**
	 * When false, accept rejects every attribute certificate before any other check.
	 */
	private boolean acceptAttributeCertificates = true;

	/**
	 * Null means no usage restriction: accept then returns true after the Java selector match.
	 */
	private CertificateUsageFilter usage;

	/**
	 * Stored, cloned and compared in equals, but not consulted by accept in this class.
	 */
	private Boolean hasPrivateKey;

	private IServiceTypeSelector serviceTypeSelector;

	private Boolean privateKeyAccessible;

	private String securityApplication;

	/**
	 * Checked by matchSubject, not by the Java selector. Null accepts any subject.
	 */
	private X500Principal subject;

	/**
	 * Checked by matchIssuer with equality or string comparison. Null accepts any issuer.
	 */
	private X500Principal issuer;

	/**
	 * A match criterion for alias.
	 * 
	 * This attribute is NOT modeled into the X509CertSelector and thus not
	 * serialized and used for the default {@link #accept(IX509Certificate)}
	 * operation.
	 * 
	 */
	private String alias;

	static {
		// Runs once when the class is loaded. The created converter is not kept, so any effect
		// lies in its constructor.
		new CanonicalFromX509CertificateSelectorConverter();
	}

	/**
	 * This caches the parsed form of the subject for fuzzy matching. It is filled lazily in
	 * getSubjectName and is reset whenever a new subject is set.
	 */
	private X509Name subjectName;

	/**
	 * False by default, so a subject that is not equal still gets the fuzzy per-attribute
	 * comparison in matchSubject.
	 */
	private boolean subjectMatchStrict = false;

	/**
	 * Compares filter subject values as patterns against candidate values. Each instance gets its
	 * own matcher; clone does not copy it.
	 */
	private final WildcardMatch wildcardMatch = new WildcardMatch();

	public X509CertificateSelector() {
		// Without a factory, serialize writes the class name instead of a factory id.
		this((IFactory) null);
	}

	public X509CertificateSelector(IFactory factory) {
		super(factory);
	}

	/**
	 * Create an X509CertificateSelector wrapping a {@link X509CertSelector} instance.
	 * 
	 * @see X509CertSelector
	 */
	protected X509CertificateSelector(X509CertSelector selector) {
		this((IFactory) null);
		// Replaces the selector created by the field initializer. The given instance is used
		// directly, so clone passes in a clone of its own selector.
		this.selector = selector;
	}

	/**
	 * Used for attribute certificates, which bypass the Java selector and the usage filter. The
	 * serial number comes from the wrapped Java selector, and null means any serial.
	 */
	protected boolean accept(IX509AttributeCertificate certificate) {
		if (!isAcceptAttributeCertificates()) {
			return false;
		}
		if ((getSerialNumber() != null)
				&& !getSerialNumber().equals(certificate.getSerialNumber())) {
			return false;
		}
		if (!matchSubject(certificate.getSubjectX500Principal())) {
			return false;
		}
		if (!matchIssuer(certificate.getIssuerX500Principal())) {
			return false;
		}
		return true;
	}

	/**
	 * @see de.obvara.security.certificate.filter.IX509CertificateFilter#accept(de.obvara.security.certificate.IX509Certificate)
	 */
	public boolean accept(IX509Certificate certificate) {
		// Anything that is neither a public-key nor an attribute certificate, including null, is
		// rejected.
		if (certificate instanceof IX509PublicKeyCertificate) {
			return accept((IX509PublicKeyCertificate) certificate);
		}
		if (certificate instanceof IX509AttributeCertificate) {
			return accept((IX509AttributeCertificate) certificate);
		}
		return false;
	}

	protected boolean accept(IX509PublicKeyCertificate certificate) {
		// Subject and issuer are checked before the certificate is converted. A
		// CertificateException from the conversion counts as no match instead of propagating.
		if (!matchSubject(certificate.getSubjectX500Principal())) {
			return false;
		}
		if (!matchIssuer(certificate.getIssuerX500Principal())) {
			return false;
		}
		try {
			if (!match(certificate.toJavaCertificate())) {
				return false;
			}
			if (getCertificateUsageFilter() == null) {
				return true;
			}
			return getCertificateUsageFilter().accept(certificate);
		} catch (CertificateException e) {
			return false;
		}
	}

	/**
	 * @see X509CertSelector#addPathToName(int, byte[])
	 */
	public void addPathToName(int type, byte[] name) throws IOException {
		selector.addPathToName(type, name);
	}

	/**
	 * @see X509CertSelector#addPathToName(int, String)
	 */
	public void addPathToName(int type, String name) throws IOException {
		selector.addPathToName(type, name);
	}

	/**
	 * @see X509CertSelector#addSubjectAlternativeName(int, byte[])
	 */
	public void addSubjectAlternativeName(int type, byte[] name)
			throws IOException {
		selector.addSubjectAlternativeName(type, name);
	}

	/**
	 * @see X509CertSelector#addSubjectAlternativeName(int, String)
	 */
	public void addSubjectAlternativeName(int type, String name)
			throws IOException {
		selector.addSubjectAlternativeName(type, name);
	}

	@Override
	public Object clone() {
		// The Java selector is cloned and all other criteria are carried over to the copy.
		X509CertificateSelector copy = new X509CertificateSelector(
				(X509CertSelector) selector.clone());
		// The copy shares references such as usage, serviceTypeSelector and the principals with
		// the original. The cached subjectName can be shared because it is derived only from the
		// copied subject.
		copy.acceptAttributeCertificates = acceptAttributeCertificates;
		copy.usage = usage;
		copy.hasPrivateKey = hasPrivateKey;
		copy.serviceTypeSelector = serviceTypeSelector;
		copy.privateKeyAccessible = privateKeyAccessible;
		copy.securityApplication = securityApplication;
		copy.subject = subject;
		copy.issuer = issuer;
		copy.alias = alias;
		copy.subjectName = subjectName;
		copy.subjectMatchStrict = subjectMatchStrict;
		return copy;
	}

	/**
	 * @see IElementConfigurable#configure(de.obvara.tools.infoset.IElement)
	 */
	public void configure(IElement element) throws ConfigurationException {
		// Each attribute is optional, and a missing or empty one leaves the current value
		// unchanged. For example serialnumber="1234" is parsed as decimal 1234. Any failure, such
		// as a non-numeric serial, a malformed name or an unknown usage name, surfaces as a
		// ConfigurationException. subjectMatchStrict is not read here, so configured selectors
		// keep fuzzy subject matching.
		try {
			String value;
			value = element.attributeValue("issuer", null);
			if (!StringTools.isEmpty(value)) {
				setIssuer(value);
			}
			value = element.attributeValue("subject", null);
			if (!StringTools.isEmpty(value)) {
				setSubject(value);
			}
			value = element.attributeValue("serialnumber", null);
			if (!StringTools.isEmpty(value)) {
				BigInteger serial = new BigInteger(value);
				setSerialNumber(serial);
			}
			value = element.attributeValue("usage", null);
			if (!StringTools.isEmpty(value)) {
				CertificateUsageFilter usageFilter = CertificateUsageFilter
						.createFromName(value);
				setCertificateUsageFilter(usageFilter);
			}
			value = element.attributeValue("alias", null);
			if (!StringTools.isEmpty(value)) {
				setAlias(value);
			}
		} catch (Exception e) {
			throw new ConfigurationException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Subclasses are accepted by instanceof, so a subclass instance can compare equal to a
		// plain selector with the same fields.
		if (!(obj instanceof X509CertificateSelector)) {
			return false;
		}
		X509CertificateSelector other = (X509CertificateSelector) obj;
		if (!LangTools.equals(Boolean.valueOf(acceptAttributeCertificates),
				Boolean.valueOf(other.acceptAttributeCertificates))) {
			return false;
		}
		if (!LangTools.equals(alias, other.alias)) {
			return false;
		}
		if (!LangTools.equals(usage, other.usage)) {
			return false;
		}
		if (!LangTools.equals(hasPrivateKey, other.hasPrivateKey)) {
			return false;
		}
		if (!LangTools.equals(privateKeyAccessible, other.privateKeyAccessible)) {
			return false;
		}
		if (!LangTools.equals(securityApplication, other.securityApplication)) {
			return false;
		}
		if (!LangTools.equals(selector, other.selector)) {
			return false;
		}
		if (!LangTools.equals(subject, other.subject)) {
			return false;
		}
		if (!LangTools.equals(Boolean.valueOf(subjectMatchStrict),
				Boolean.valueOf(other.subjectMatchStrict))) {
			return false;
		}
		// The lazily filled subject cache takes part in the comparison, together with the wildcard
		// matcher.
		if (!LangTools.equals(subjectName, other.subjectName)) {
			return false;
		}
		if (!LangTools.equals(wildcardMatch, other.wildcardMatch)) {
			return false;
		}
		return true;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * @see X509CertSelector#getAuthorityKeyIdentifier()
	 */
	public byte[] getAuthorityKeyIdentifier() {
		return selector.getAuthorityKeyIdentifier();
	}

	/**
	 * @see X509CertSelector#getBasicConstraints()
	 */
	public int getBasicConstraints() {
		return selector.getBasicConstraints();
	}

	/**
	 * @see X509CertSelector#getCertificate()
	 */
	public X509Certificate getCertificate() {
		return selector.getCertificate();
	}

	public CertificateUsageFilter getCertificateUsageFilter() {
		return usage;
	}

	/**
	 * @see X509CertSelector#getCertificateValid()
	 */
	public Date getCertificateValid() {
		return selector.getCertificateValid();
	}

	/**
	 * @see X509CertSelector#getExtendedKeyUsage()
	 */
	public Set<String> getExtendedKeyUsage() {
		return selector.getExtendedKeyUsage();
	}

	/**
	 * @see IX509CertificateSelector#getIssuer()
	 */
	public X500Principal getIssuer() {
		return issuer;
	}

	/**
	 * @see X509CertSelector#getIssuerAsBytes()
	 */
	public byte[] getIssuerAsBytes() throws IOException {
		return selector.getIssuerAsBytes();
	}

	/**
	 * @see X509CertSelector#getIssuerAsString()
	 */
	public String getIssuerAsString() {
		return selector.getIssuerAsString();
	}

	/**
	 * @see X509CertSelector#getKeyUsage()
	 */
	public boolean[] getKeyUsage() {
		return selector.getKeyUsage();
	}

	/**
	 * Starts with the usage name, or "signature" without a filter, then appends the optional
	 * parts. For example, with no usage and serial 42 only, the label is "signature with
	 * serialnumber 42".
	 */
	public String getLabel() {
		StringBuilder sb = new StringBuilder();
		if (usage != null) {
			sb.append(usage.getName());
		} else {
			sb.append("signature");
		}

		if (getSerialNumber() != null) {
			sb.append(" with serialnumber " + getSerialNumber());
		}
		if (getSubject() != null) {
			sb.append(" for subject " + CertificateTools.getSubjectLabel(getSubject()));
		}
		if (getIssuer() != null) {
			sb.append(" issued by " + CertificateTools.getIssuerLabel(getIssuer()));
		}
		return sb.toString();
	}

	
	/**
	 * @see X509CertSelector#getMatchAllSubjectAltNames()
	 */
	public boolean getMatchAllSubjectAltNames() {
		return selector.getMatchAllSubjectAltNames();
	}

	/**
	 * @see X509CertSelector#getNameConstraints()
	 */
	public byte[] getNameConstraints() {
		return selector.getNameConstraints();
	}

	/**
	 * @see X509CertSelector#getPathToNames()
	 */
	public Collection<List<?>> getPathToNames() {
		return selector.getPathToNames();
	}

	/**
	 * @see X509CertSelector#getPolicy()
	 */
	public Set<String> getPolicy() {
		return selector.getPolicy();
	}
	
	/**
	 * @see X509CertSelector#getPrivateKeyValid()
	 */
	public Date getPrivateKeyValid() {
		return selector.getPrivateKeyValid();
	}

	/**
	 * @see IX509CertificateSelector#getSecurityApplication()
	 */
	public String getSecurityApplication() {
		return securityApplication;
	}

	/**
	 * @see X509CertSelector#getSerialNumber()
	 */
	public BigInteger getSerialNumber() {
		return selector.getSerialNumber();
	}

	/**
	 * @see IX509CertificateSelector#getServiceTypeSelector()
	 */
	public IServiceTypeSelector getServiceTypeSelector() {
		return serviceTypeSelector;
	}

	/**
	 * @see IX509CertificateSelector#getSubject()
	 */
	public X500Principal getSubject() {
		return subject;
	}

	/**
	 * @see X509CertSelector#getSubjectAlternativeNames()
	 */
	public Collection<List<?>> getSubjectAlternativeNames() {
		return selector.getSubjectAlternativeNames();
	}

	/**
	 * @see X509CertSelector#getSubjectAsBytes()
	 */
	public byte[] getSubjectAsBytes() throws IOException {
		return selector.getSubjectAsBytes();
	}

	/**
	 * @see X509CertSelector#getSubjectAsString()
	 */
	public String getSubjectAsString() {
		// Reads the subject held in the wrapped Java selector. The setSubject methods of this
		// class write the subject field instead, so the two are independent.
		return selector.getSubjectAsString();
	}

	/**
	 * @see X509CertSelector#getSubjectKeyIdentifier()
	 */
	public byte[] getSubjectKeyIdentifier() {
		return selector.getSubjectKeyIdentifier();
	}

	/**
	 * Parses the subject's DER encoding once and keeps it until a subject setter clears it. It
	 * expects a non-null subject; matchSubject only calls it after its null check.
	 */
	protected X509Name getSubjectName() throws IOException {
		if (subjectName == null) {
			subjectName = X509Name.getInstance(ASN1Tools.create(getSubject()
					.getEncoded()));
		}
		return subjectName;
	}

	/**
	 * @see X509CertSelector#getSubjectPublicKey()
	 */
	public PublicKey getSubjectPublicKey() {
		return selector.getSubjectPublicKey();
	}

	/**
	 * @see X509CertSelector#getSubjectPublicKeyAlgID()
	 */
	public String getSubjectPublicKeyAlgID() {
		return selector.getSubjectPublicKeyAlgID();
	}

	public CertificateUsageFilter getUsage() {
		return usage;
	}

	/**
	 * Derived only from the wrapped Java selector, so selectors that differ only in subject, usage
	 * or flags can share a hash code.
	 */
	@Override
	public int hashCode() {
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

	@Override
	public boolean isSubjectMatchStrict() {
		return subjectMatchStrict;
	}

	/**
	 * False whenever no usage filter is set.
	 */
	public boolean isX509NonRepudiation() {
		return (usage != null) && usage.isX509NonRepudiation();
	}

	/**
	 * @see X509CertSelector#match(Certificate)
	 */
	protected boolean match(Certificate cert) {
		return selector.match(cert);
	}

	protected boolean matchIssuer(X500Principal candidate) {
		// No issuer criterion accepts every candidate. Otherwise principal equality is tried
		// first, then the string forms are compared.
		if (getIssuer() == null) {
			return true;
		}
		if (getIssuer().equals(candidate)) {
			return true;
		}
		if (getIssuer().toString().equals(candidate.toString())) {
			return true;
		}
		return false;
	}

	protected boolean matchSubject(X500Principal candidate) {
		if (getSubject() == null) {
			return true;
		}
		if (getSubject().equals(candidate)) {
			return true;
		}
		// In strict mode only principal equality counts. Otherwise the fuzzy comparison below
		// runs.
		if (isSubjectMatchStrict()) {
			return false;
		}

		//
		// try a fuzzy subject dn matching
		//
		try {
			// Both names are parsed into attribute-type lists. An IOException while parsing either
			// one counts as no match.
			X509Name nCandidate = X509Name.getInstance(ASN1Tools
					.create(candidate.getEncoded()));
			// Only attribute types present in the filter subject are visited. A candidate with
			// extra types, such as a C entry the filter lacks, can still match.
			for (Iterator<ASN1ObjectIdentifier> i = getSubjectName().getOIDs()
					.iterator(); i.hasNext();) {
				ASN1ObjectIdentifier oid = i.next();
				List<String> values = getSubjectName().getValues(oid);
				// Types whose filter value list is null are skipped. Identical value lists pass
				// without wildcard matching.
				if (values != null) {
					List<String> candidateValues = nCandidate.getValues(oid);
					if (values.equals(candidateValues)) {
						// identical values for type oid
						continue;
					}
					// Value lists must have the same length. For example, two OU values in the
					// filter against one in the candidate rejects the candidate.
					if ((values.size()) == candidateValues.size()) {
						Iterator<String> iValues = values.iterator();
						Iterator<String> iCandidateValues = candidateValues
								.iterator();
						while (iValues.hasNext()) {
							String value = iValues.next();
							String candidateValue = iCandidateValues.next();
							// Values are paired by position, with the filter value as the pattern.
							// The first pair that fails rejects the whole subject.
							if (wildcardMatch.match(value, candidateValue)) {
								continue;
							} else {
								return false;
							}
						}
					} else {
						return false;
					}
				}
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// A factory id is written when available so the selector can be recreated through it;
		// otherwise the concrete class name is recorded.
		if (getFactory() != null) {
			element.setAttributeValue("factory", getFactory().getId());
		} else {
			element.setAttributeValue("class", getClass().getName());
		}
		// Only subject, issuer, serial number and usage are written. Alias, subjectMatchStrict and
		// the other criteria are lost in a serialize-configure round trip.
		X500Principal principal = getSubject();
		if (principal != null) {
			String value = principal.toString();
			element.setAttributeValue("subject", value);
		}
		principal = getIssuer();
		if (principal != null) {
			String value = principal.toString();
			element.setAttributeValue("issuer", value);
		}
		BigInteger serial = getSerialNumber();
		if (serial != null) {
			String value = serial.toString();
			element.setAttributeValue("serialnumber", value);
		}
		CertificateUsageFilter usage = getCertificateUsageFilter();
		if (usage != null) {
			String value = usage.getName();
			element.setAttributeValue("usage", value);
		}
	}

	/**
	 * Set the acceptAttributeCertificates.
	 * 
	 * @param acceptAttributeCertificates
	 *            The acceptAttributeCertificates to set.
	 */
	public void setAcceptAttributeCertificates(
			boolean acceptAttributeCertificates) {
		this.acceptAttributeCertificates = acceptAttributeCertificates;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @see X509CertSelector#setAuthorityKeyIdentifier(byte[])
	 */
	public void setAuthorityKeyIdentifier(byte[] authorityKeyID) {
		selector.setAuthorityKeyIdentifier(authorityKeyID);
	}

	/**
	 * @see X509CertSelector#setBasicConstraints(int)
	 */
	public void setBasicConstraints(int minMaxPathLen) {
		selector.setBasicConstraints(minMaxPathLen);
	}

	/**
	 * @see X509CertSelector#setCertificate(X509Certificate)
	 */
	public void setCertificate(String certString) throws CertificateException {
		// Only public-key certificates are put into the Java selector. Any other parsed
		// certificate type leaves the selector unchanged.
		IX509Certificate cert = CertificateTools.createCertificate(certString);
		if (cert instanceof IX509PublicKeyCertificate) {
			selector
					.setCertificate(((IX509PublicKeyCertificate) cert).toJavaCertificate());
		}
	}

	/**
	 * @see X509CertSelector#setCertificate(X509Certificate)
	 */
	public void setCertificate(X509Certificate cert) {
		selector.setCertificate(cert);
	}

	public void setCertificateUsageFilter(
			CertificateUsageFilter certificateUsageFilter) {
		usage = certificateUsageFilter;
	}

	/**
	 * @see X509CertSelector#setCertificateValid(Date)
	 */
	public void setCertificateValid(Date certValid) {
		selector.setCertificateValid(certValid);
	}

	/**
	 * @see X509CertSelector#setExtendedKeyUsage(Set)
	 */
	public void setExtendedKeyUsage(Set<String> keyPurposeSet)
			throws IOException {
		selector.setExtendedKeyUsage(keyPurposeSet);
	}

	public void setHasPrivateKey(Boolean hasPrivateKey) {
		this.hasPrivateKey = hasPrivateKey;
	}

	/**
	 * @see X509CertSelector#setIssuer(byte[])
	 */
	public void setIssuer(byte[] issuerDN) throws IOException {
		try {
			// A malformed DER name raises IllegalArgumentException from X500Principal, which is
			// turned into an IOException here.
			issuer = issuerDN == null ? null : new X500Principal(issuerDN);
		} catch (IllegalArgumentException e) {
			throw (IOException) new IOException("Invalid name").initCause(e);
		}
	}

	/**
	 * @see X509CertSelector#setIssuer(String)
	 */
	public void setIssuer(String issuerDN) throws IOException {
		if (issuerDN == null) {
			issuer = null;
		} else {
			// Unlike the byte variant, a malformed string name lets the IllegalArgumentException
			// from X500Principal propagate unconverted.
			setIssuer(new X500Principal(issuerDN));
		}
	}

	/**
	 * @see X509CertSelector#setIssuer(javax.security.auth.x500.X500Principal)
	 */
	public void setIssuer(X500Principal issuer) {
		this.issuer = issuer;
	}


	/**
	 * @see X509CertSelector#setKeyUsage(boolean[])
	 */
	public void setKeyUsage(boolean[] keyUsage) {
		selector.setKeyUsage(keyUsage);
	}

	/**
	 * @see X509CertSelector#setMatchAllSubjectAltNames(boolean)
	 */
	public void setMatchAllSubjectAltNames(boolean matchAllNames) {
		selector.setMatchAllSubjectAltNames(matchAllNames);
	}

	/**
	 * @see X509CertSelector#setNameConstraints(byte[])
	 */
	public void setNameConstraints(byte[] bytes) throws IOException {
		selector.setNameConstraints(bytes);
	}

	/**
	 * @see X509CertSelector#setPathToNames(java.util.Collection)
	 */
	public void setPathToNames(Collection names) throws IOException {
		selector.setPathToNames(names);
	}

	/**
	 * @see X509CertSelector#setPolicy(java.util.Set)
	 */
	public void setPolicy(Set certPolicySet) throws IOException {
		selector.setPolicy(certPolicySet);
	}

	public void setPrivateKeyAccessible(Boolean privateKeyExtractable) {
		this.privateKeyAccessible = privateKeyExtractable;
	}

	/**
	 * @see X509CertSelector#setPrivateKeyValid(Date)
	 */
	public void setPrivateKeyValid(Date privateKeyValid) {
		selector.setPrivateKeyValid(privateKeyValid);
	}

	/**
	 * Set the securityApplication.
	 * 
	 * @param securityApplication
	 *            The securityApplication to set.
	 */
	public void setSecurityApplication(String securityApplication) {
		this.securityApplication = securityApplication;
	}

	/**
	 * @see X509CertSelector#setSerialNumber(BigInteger)
	 */
	public void setSerialNumber(BigInteger serial) {
		selector.setSerialNumber(serial);
	}

	/**
	 * Set the serviceTypeSelector.
	 * 
	 * @param serviceTypeSelector
	 *            The serviceTypeSelector to set.
	 */
	public void setServiceTypeSelector(
			IServiceTypeSelector serviceTypeSelector) {
		this.serviceTypeSelector = serviceTypeSelector;
	}

	/**
	 * @see X509CertSelector#setSubject(byte[])
	 */
	public void setSubject(byte[] subjectDN) throws IOException {
		try {
			subject = subjectDN == null ? null : new X500Principal(subjectDN);
			// Clears the parsed cache so the next fuzzy match parses the new subject.
			subjectName = null;
		} catch (IllegalArgumentException e) {
			throw (IOException) new IOException("Invalid name").initCause(e);
		}
	}

	/**
	 * @see X509CertSelector#setSubject(String)
	 */
	public void setSubject(String subjectDN) throws IOException {
		if (subjectDN == null) {
			// The cache is not cleared here. It is only read while the subject is non-null, and
			// every path that sets a non-null subject clears it.
			subject = null;
		} else {
			setSubject(new X500Principal(subjectDN));
		}
	}

	/**
	 * @see X509CertSelector#setSubject(javax.security.auth.x500.X500Principal)
	 */
	public void setSubject(X500Principal subject) {
		// The cached subjectName is cleared so that fuzzy matching parses the new subject.
		this.subject = subject;
		this.subjectName = null;
	}

	/**
	 * @see X509CertSelector#setSubjectAlternativeNames(Collection)
	 */
	public void setSubjectAlternativeNames(Collection names) throws IOException {
		selector.setSubjectAlternativeNames(names);
	}

	/**
	 * @see X509CertSelector#setSubjectKeyIdentifier(byte[])
	 */
	public void setSubjectKeyIdentifier(byte[] subjectKeyID) {
		selector.setSubjectKeyIdentifier(subjectKeyID);
	}

	/**
	 * Set the subjectMatchStrict.
	 * 
	 * @param subjectMatchStrict
	 *            The subjectMatchStrict to set.
	 */
	public void setSubjectMatchStrict(boolean subjectMatchStrict) {
		this.subjectMatchStrict = subjectMatchStrict;
	}

	/**
	 * @see X509CertSelector#setSubjectPublicKey(byte[])
	 */
	public void setSubjectPublicKey(byte[] key) throws IOException {
		selector.setSubjectPublicKey(key);
	}

	/**
	 * @see X509CertSelector#setSubjectPublicKey(PublicKey)
	 */
	public void setSubjectPublicKey(PublicKey key) {
		selector.setSubjectPublicKey(key);
	}

	/**
	 * @see X509CertSelector#setSubjectPublicKeyAlgID(String)
	 */
	public void setSubjectPublicKeyAlgID(String oid) throws IOException {
		selector.setSubjectPublicKeyAlgID(oid);
	}

	public void setUsage(CertificateUsageFilter usage) {
		this.usage = usage;
	}
	
	public void setUsage(String value) throws ObjectCreationException {
		// Resolves the name the same way as the usage attribute in configure. An unknown name ends
		// in the factory's exception.
		setUsage(CertificateUsageFilter.createFromName(value));
	}

	/**
	 * @see IX509CertificateSelector#toJavaSelector()
	 */
	public X509CertSelector toJavaSelector() {
		// Returns the live wrapped selector, not a copy, so changes made through it alter this
		// filter. The subject and issuer fields of this class are not in it.
		return selector;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The text comes from the wrapped selector plus the usage filter. The subject and issuer
		// fields, which live outside the Java selector, are not included.
		sb.append(selector.toString());
		if (usage != null) {
			sb.append("\nusage:");
			sb.append(usage.toString());
		}
		return sb.toString();
	}
}
