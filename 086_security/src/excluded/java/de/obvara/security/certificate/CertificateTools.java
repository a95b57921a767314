/*
 * Static helpers for X.509 certificates. They read extensions from the encoded extension values,
 * always unwrapping the outer OCTET STRING through unwrapExtensionValue. They build selectors that
 * find issuer and attribute certificates, and classify certificates as CA, end CA or end user from
 * basic constraints, key usage and extended key usage. They render display labels from X.500 names
 * by expanding ${...} templates in expand, and convert between JDK, BouncyCastle and the project's
 * own certificate types. Certificate equality and hash code are derived from the DER encoding, and
 * the static fields are constants and a logger.
 */
package de.obvara.security.certificate;

import de.obvara.asn1.common.EDIPartyName;
import de.obvara.asn1.common.OtherName;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterIterator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.ReferencedAttributeCertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.security.certificate.provider.standard.AttributeCertificateProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.extension.IQCStatementsHandler;
import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.X509ExtensionRegistry;
import de.obvara.security.extension.common.ValidityModel;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERT61String;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DERUniversalString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.Arrays;

/**
 * A collection of static tools for certificate processing.
 */
public class CertificateTools {

	/**
	 * Extension OIDs read through getExtensionValue: this one feeds getOcspURLs, BASIC_CONSTRAINTS
	 * feeds getBasicConstraints, and QC_STATEMENTS serves both getQCStatements and the extension
	 * handler lookup in getMonetaryLimit.
	 */
	private static final String AUTHORITY_INFO_ACCESS = "1.3.6.1.5.5.7.1.1";

	private static final String BASIC_CONSTRAINTS = "2.5.29.19";

	private static final ILogger Log = PACKAGE.Log;

	private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

	/**
	 * The key name for the arguments
	 * {@link CertificateTools#getAttributeCertificateSelectors(IArgs)}.
	 */
	public static final String ARG_ATTRIBUTECERTIFICATES = "attributeCertificates";

	/**
	 * Return set of the attribute certificates that have a unique content which
	 * depends on the to byte array encoded data.
	 * 
	 * @param iterator
	 *            The attribute certificates
	 * @return A set containing proxies for the attribute certificates that have
	 *         a unique content.
	 */
	public static Collection<IX509AttributeCertificate> collectDistinctAttributeCertificates(
			Iterator<IX509Certificate> iterator) {
		// The set relies on the proxy's equals and hashCode below, so attribute certificates with
		// identical encodings collapse into one entry even when they are distinct objects.
		Set<IX509AttributeCertificate> set = new HashSet<IX509AttributeCertificate>();
		while (iterator.hasNext()) {
			// Every element the iterator yields must be an IX509AttributeCertificate, although the
			// declared element type is the wider IX509Certificate.
			IX509AttributeCertificate cert = (IX509AttributeCertificate) iterator.next();
			set.add(new X509AttributeCertificateProxy(cert) {
				@Override
				public boolean equals(Object obj) {
					// Equality goes through the serial number and encoding comparison in
					// equals(IX509Certificate, IX509Certificate); the cast assumes the set holds
					// only these proxies.
					return CertificateTools.equals(this, (IX509AttributeCertificate) obj);
				}

				@Override
				public int hashCode() {
					return CertificateTools.hashCode(this);
				}
			});
		}
		return set;
	}

	public static boolean containsCertificate(IX509Certificate c, Collection<IX509Certificate> colOfCerts) {
		// A null collection counts as not containing c; otherwise the scan ends at the first
		// element whose own equals accepts c.
		if (colOfCerts == null) {
			return false;
		}
		for (IX509Certificate lc : colOfCerts) {
			if (lc.equals(c)) {
				return true;
			}
		}
		return false;
	}

	public static IX509CertificateFilter createAuthorityKeySelector(X509Extension x509cert) throws IOException {
		// Returns null when the certificate has no authority key identifier, which is why
		// createIssuerSelectors can hold a null entry.
		AuthorityKeyIdentifier aki = getAuthorityKeyIdentifier(x509cert);
		if (aki == null) {
			return null;
		}
		X509CertificateSelector answer = new X509CertificateSelector();
		// Issuers are public key certificates, so attribute certificates are excluded from
		// matching.
		answer.setAcceptAttributeCertificates(false);
		byte[] akiKeyIdentifier = aki.getKeyIdentifier();
		if (akiKeyIdentifier != null) {
			// The raw key identifier is handed over in its DER OCTET STRING encoding, not as raw
			// bytes; if encoding fails the key identifier criterion stays unset and only the
			// remaining criteria apply.
			try {
				byte[] value = ASN1Tools.toByteArray(new DEROctetString(akiKeyIdentifier));
				answer.setSubjectKeyIdentifier(value);
			} catch (IOException e) {
				// ignored
			}
		}
		GeneralNames akiAuthorityIssuer = aki.getAuthorityCertIssuer();
		// Only the first issuer name that parsePrincipal can turn into an X500Principal is used;
		// if none converts, null is set as the issuer.
		if (akiAuthorityIssuer != null) {
			answer.setIssuer(parsePrincipal((de.obvara.asn1.common.GeneralNames) de.obvara.asn1.common.GeneralNames.FACTORY
					.create(akiAuthorityIssuer)));
		}
		BigInteger akiCertSerialNumber = aki.getAuthorityCertSerialNumber();
		// Set even when the extension carries no serial number, in which case null is passed.
		answer.setSerialNumber(akiCertSerialNumber);
		return answer;
	}

	protected static IX509Certificate createCertificate(byte[] data) throws CertificateException {
		// The bytes must be a complete certificate encoding accepted by the factory; parse errors
		// surface as CertificateException.
		return X509CertificateFactory.get().createCertificate(new ByteArrayInputStream(data));
	}

	/**
	 * Create an instance of IX509Certificate from a generic source.
	 * 
	 * @param obj
	 *            Any object type that is supported for transformation
	 * @return The created/derived IX509Certificate
	 * @throws CertificateException
	 */
	public static IX509Certificate createCertificate(Object obj) throws CertificateException {
		// Types are checked in this order, so an object that is both an IX509Certificate and a
		// certificate owner is returned unchanged. Locators are read fully into bytes and strings
		// are Base64 decoded; both then go through createCertificate(byte[]). Any other non-null
		// type throws IllegalArgumentException.
		if (obj == null) {
			return null;
		} else if (obj instanceof IX509Certificate) {
			return (IX509Certificate) obj;
		} else if (obj instanceof IX509PublicKeyCertificateOwner) {
			return ((IX509PublicKeyCertificateOwner) obj).getX509PublicKeyCertificate();
		} else if (obj instanceof X509Certificate) {
			return wrapJDKCert((X509Certificate) obj);
		} else if (obj instanceof ILocator) {
			try {
				return createCertificate(LocatorTools.getBytes((ILocator) obj));
			} catch (IOException e) {
				// A failure to read the locator is rethrown as CertificateException with the
				// original exception as cause.
				throw new CertificateException(e.getLocalizedMessage(), e);
			}
		} else if (obj instanceof byte[]) {
			return createCertificate((byte[]) obj);
		} else if (obj instanceof String) {
			try {
				return createCertificate(Base64.decode((String) obj));
			} catch (IOException e) {
				throw new CertificateException("can decode certificate");
			}
		}
		throw new IllegalArgumentException("invalid data type");
	}

	/**
	 * Create a simple CertStore on top of the results.
	 * 
	 * @param resultList
	 * @return
	 */
	public static CertStore createCertStore(Collection<?> resultList) {
		// A null input yields a null store, not an empty one.
		if (resultList == null) {
			return null;
		}
		try {
			// A "Collection" store is built over the given objects; both lookup exceptions are
			// turned into IllegalArgumentException carrying the cause.
			return CertStore.getInstance("Collection", new CollectionCertStoreParameters(resultList));
		} catch (InvalidAlgorithmParameterException e) {
			throw new IllegalArgumentException("Register BouncyCastle Provider before use", e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Register BouncyCastle Provider before use", e);
		}
	}

	/**
	 * Create a certificate filter selecting certificate matching the issuer
	 * characteristics of <code>issuerCert</code>.
	 * 
	 * <p>
	 * The <code>issuer DN</code> of <code>issuerCert</code> will match the
	 * <code>subject DN</code> of the selected certificates, which must allow
	 * certificate signing.
	 * 
	 * @param issuerCert
	 * 
	 * @return A certificate filter selecting the issuer certificates.
	 */
	public static IX509CertificateFilter createIssuerSelector(IX509Certificate issuerCert) {
		X509CertificateSelector answer = new X509CertificateSelector();
		answer.setAcceptAttributeCertificates(false);
		// Candidates must have exactly the issuer name of issuerCert as their subject, because
		// strict subject matching is switched on.
		answer.setSubject(issuerCert.getIssuerX500Principal());
		answer.setSubjectMatchStrict(true);
		// The array is indexed like the key usage bit string; only index 5 is set.
		boolean[] keyUsage = new boolean[9];
		keyUsage[5] = true; // key certificate sign
		answer.setKeyUsage(keyUsage);
		return answer;
	}

	public static IX509CertificateFilter[] createIssuerSelectors(IX509Certificate issuerCert) {
		// Slot 0 holds the authority key based selector and slot 1 the name based one. Slot 0 is
		// null when the extension is absent or cannot be read, so callers must skip null entries.
		IX509CertificateFilter result[] = new IX509CertificateFilter[2];
		try {
			result[0] = createAuthorityKeySelector(issuerCert);
		} catch (IOException e) {
			// ignored
		}
		result[1] = createIssuerSelector(issuerCert);
		return result;
	}

	public static boolean equals(IX509Certificate c1, IX509Certificate c2) {
		// The same reference is equal at once. Otherwise serial numbers serve as a cheap reject
		// before the full encodings are compared byte for byte, and a failure to encode either
		// certificate makes them unequal.
		if (c2 == c1) {
			return true;
		} else {
			if (!c1.getSerialNumber().equals(c2.getSerialNumber())) {
				return false;
			}
			try {
				return Arrays.areEqual(c1.getEncoded(), c2.getEncoded());
			} catch (CertificateEncodingException e) {
				return false;
			}
		}
	}

	protected static String expand(String expression, X500Principal p) {
		// A null principal expands to "", which the label methods treat as no value.
		if (p == null) {
			return "";
		}
		X500SimpleName name = new X500SimpleName(p);
		// The evaluator resolves ${...} tags in expression against the attributes of the simple
		// name built from p.
		IStringEvaluator stringEvaluator = new TaggedStringEvaluator(name, false);
		String value = null;
		try {
			value = (String) stringEvaluator.evaluate(expression, Args.create());
		} catch (EvaluationException e) {
			// On evaluation failure the whole principal string is returned, so a label can end up
			// showing the complete DN.
			return p.toString();
		}
		String trimmed = value.trim();
		// At most one trailing comma is removed after trimming, e.g. "Example Org," becomes
		// "Example Org".
		if (trimmed.endsWith(",")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed;
	}

	/**
	 * Search through <code>iterator</code> for the certificates matching
	 * <code>certificateFilter</code>.
	 * 
	 * @param <C>
	 * @param iterator
	 * @param certificateFilter
	 * @return All certificates in <code>iterator</code> that product true on
	 *         accept of <code>certificateFilter</code>.
	 */
	public static <C extends IX509Certificate> List<C> filterCertificates(Collection<C> col,
			IX509CertificateFilter certificateFilter) {
		// The lazy filtering iterator is drained here, so the whole collection is filtered before
		// the list is returned.
		return ListTools.toList(filterCertificates(col.iterator(), certificateFilter));
	}

	/**
	 * Search through <code>iterator</code> for the certificates matching
	 * <code>certificateFilter</code>.
	 * 
	 * @param <C>
	 * @param iterator
	 * @param certificateFilter
	 * @return All certificates in <code>iterator</code> that product true on
	 *         accept of <code>certificateFilter</code>.
	 */
	public static <C extends IX509Certificate> Iterator<C> filterCertificates(Iterator<C> iterator,
			IX509CertificateFilter certificateFilter) {
		// A null filter is replaced by AllCertificateFilter.UNIQUE rather than rejected; the
		// returned iterator filters lazily as it is consumed.
		if (certificateFilter == null) {
			certificateFilter = AllCertificateFilter.UNIQUE;
		}
		return new CertificateFilterIterator<C>(iterator, certificateFilter);
	}

	protected static Iterator<IX509AttributeCertificate> getAllAttributeCertificatesForSigner(
			IX509PublicKeyCertificate signer) {
		// A selector derived from the signer is run against the shared
		// AttributeCertificateProvider, and the results are wrapped in a
		// CertificateEncodingIdentityFilterIterator before they are returned.
		ReferencedAttributeCertificateSelector selector = ReferencedAttributeCertificateSelector.createFrom(signer);
		Iterator< IX509AttributeCertificate> iterator = AttributeCertificateProvider.get().lookupCertificates(
				selector);
		return new CertificateEncodingIdentityFilterIterator< IX509AttributeCertificate>(iterator);
	}

	/**
	 * Collect the attribute certificates of <code>signerCert</code> that match
	 * one of the selectors given in <code>args</code>. A warning is logged if
	 * the number of matches differs from the number of selectors.
	 * 
	 * @param signerCert
	 * @param args
	 * @return
	 * @throws IOException
	 */
	public static Set<IX509AttributeCertificate> getAttributeCertificates(final IX509PublicKeyCertificate signerCert,
			IArgs args) throws IOException {
		final List<IX509CertificateFilter> selectorList = getAttributeCertificateSelectors(args);
		// No selectors means nothing was requested, so the provider is not queried at all.
		if (selectorList.isEmpty()) {
			return Collections.emptySet();
		}
		Iterator< IX509AttributeCertificate> allAttributeCertificatesForSigner = getAllAttributeCertificatesForSigner(signerCert);
		List< IX509AttributeCertificate> matchingAttrCerts = ListTools.toList(new FilterIterator< IX509AttributeCertificate>(
				allAttributeCertificatesForSigner) {
			@Override
			protected boolean accept( IX509AttributeCertificate next) {
				// A certificate is kept as soon as any one selector accepts it; selectors are
				// tried in list order.
				for (IX509CertificateFilter filter : selectorList) {
					if (filter.accept(next)) {
						return true;
					}
				}
				return false;
			}
		});
		// Only counts are compared, before duplicates are dropped by the HashSet. Two selectors
		// that both match the same single certificate give one match and a warning, and so does
		// one selector matching two certificates. The matches are returned either way.
		if (selectorList.size() != matchingAttrCerts.size()) {
			Log.warn(
					"No or not all attribute certificates found matching the specified selectors: Please check your ARG '"
							+ CertificateTools.ARG_ATTRIBUTECERTIFICATES + "'.");
		}
		return new HashSet< IX509AttributeCertificate>(matchingAttrCerts);
	}

	public static List<IX509CertificateFilter> getAttributeCertificateSelectors(IArgs args) throws IOException {
		// The top-level key wins; the nested digest signer key is read only when the top-level
		// value is null.
		Object selectors = ArgTools.getObject(args,
				ARG_ATTRIBUTECERTIFICATES, null);
		if (selectors == null) {
			// fall back to the nested digest signer arguments
			selectors = ArgTools.getObject(args,
					"digestSigner.args." + ARG_ATTRIBUTECERTIFICATES, null);
		}
		// The value found is flattened by toAttributeCertificateSelectors; when neither key is set
		// this yields an empty list.
		return toAttributeCertificateSelectors(selectors);
	}

	/**
	 * Extract a {@link AuthorityKeyIdentifier} from an x509 extension.
	 * 
	 * @param x509cert
	 * @return The extracted {@link AuthorityKeyIdentifier}
	 * @throws IOException
	 */
	public static AuthorityKeyIdentifier getAuthorityKeyIdentifier(X509Extension x509cert) throws IOException {
		// Null when the certificate carries no extension under this OID; otherwise the unwrapped
		// value is parsed as an authority key identifier.
		ASN1Primitive extensionValue = getExtensionValue(x509cert, "2.5.29.35");
		if (extensionValue == null) {
			return null;
		}
		return AuthorityKeyIdentifier.getInstance(extensionValue);
	}

	protected static BasicConstraints getBasicConstraints(IX509Certificate certificate) throws IOException {
		// Null means no basic constraints extension, which isCA treats as not a CA.
		ASN1Primitive extensionValue = getExtensionValue(certificate, BASIC_CONSTRAINTS);
		if (extensionValue == null) {
			return null;
		}
		return BasicConstraints.getInstance(extensionValue);
	}

	public static String getCommonName(X500Principal x500Principal) {
		StringBuilder builder = new StringBuilder();
		// Precedence: a non-empty pseudonym wins and gets a suffix, e.g. "Tester" becomes "Tester
		// (Pseudonym)". Otherwise given name and surname are used, then the CN, and finally "".
		String pseudonym = expand("${PSEUDONYM}", x500Principal);
		if (!StringTools.isEmpty(pseudonym)) {
			builder.append(pseudonym).append(" (Pseudonym)");
		} else {
			String cn = expand("${GIVENNAME} ${SURNAME}", x500Principal);
			if (StringTools.isEmpty(cn)) {
				cn = expand("${CN}", x500Principal);
				if (StringTools.isEmpty(cn)) {
					cn = "";
				}
			}
			builder.append(cn);
		}
		return builder.toString();
	}

	public static String getCommonNameAndOrganization(X500Principal x500Principal) {
		StringBuilder builder = new StringBuilder();
		builder.append(getCommonName(x500Principal));
		String org = expand("${O}", x500Principal);
		if (!StringTools.isEmpty(org)) {
			// The comma separator is written only when a common name was written, giving e.g.
			// "Test User, Example Org" or just "Example Org".
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(org);
		}
		return builder.toString();
	}

	public static String getDirectoryString(ASN1Encodable oid) {
		if (oid == null) {
			return null;
		}
		// These five string types are read directly. Any other value goes through
		// DERPrintableString.getInstance, and a null result from that maps to null.
		if (oid instanceof DERPrintableString) {
			return ((DERPrintableString) oid).getString();
		} else if (oid instanceof DERT61String) {
			return ((DERT61String) oid).getString();
		} else if (oid instanceof DERUTF8String) {
			return ((DERUTF8String) oid).getString();
		} else if (oid instanceof DERBMPString) {
			return ((DERBMPString) oid).getString();
		} else if (oid instanceof DERUniversalString) {
			return ((DERUniversalString) oid).getString();
		}
		DERPrintableString str = DERPrintableString.getInstance(oid);
		if (str == null) {
			return null;
		}
		return str.getString();
	}

	/**
	 * Return set of the attribute certificates that have a unique content which
	 * depends on the to byte array encoded data.
	 * 
	 * @param filter
	 *            The attribute certificate filter
	 * @return A set containing proxies for the attribute certificates that have
	 *         a unique content.
	 */
	public static Collection<IX509AttributeCertificate> getDistinctAttributeCertificates(
			IX509CertificateFilter filter) {
		Iterator<IX509Certificate> iterator = AttributeCertificateProvider.get().lookupCertificates(filter);
		return collectDistinctAttributeCertificates(iterator);
	}

	public static String getEMail(IX509Certificate certificate) {
		// The email attribute of the subject DN is preferred; the subject alternative names are
		// searched only when it is missing or empty.
		if (certificate.getSubjectX500Principal() != null) {
			X500PrincipalInfo dn = new X500PrincipalInfo(certificate.getSubjectX500Principal());
			if (dn != null) {
				String eMail = dn.getEMail();
				if (!StringTools.isEmpty(eMail)) {
					return eMail;
				}
			}
		}
		try {
			// Entries are scanned in order and the first non-empty rfc822Name wins; all other name
			// types are skipped.
			GeneralNames name = GeneralNames.getInstance(getExtensionValue(certificate, "2.5.29.17"));
			if (name != null) {
				GeneralName[] names = name.getNames();
				if (names != null) {
					for (GeneralName generalName : names) {
						if (generalName.getTagNo() == GeneralName.rfc822Name) {
							String eMail = ((DERIA5String) generalName.getName()).getString();
							if (!StringTools.isEmpty(eMail)) {
								return eMail;
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// An unreadable extension is only logged, so the method falls through to "" instead of
			// throwing.
			Log.log(Level.WARN, e.getLocalizedMessage(), e);
		}
		return "";
	}

	public static ExtendedKeyUsage getExtendedKeyUsage(IX509PublicKeyCertificate c) throws IOException {
		ASN1Primitive extensionValue = getExtensionValue(c, "2.5.29.37");
		if (extensionValue == null) {
			return null;
		}
		return ExtendedKeyUsage.getInstance(extensionValue);
	}

	public static ASN1Primitive getExtensionValue(X509Extension x509Extension, String oid) throws IOException {
		// X509Extension.getExtensionValue returns the DER OCTET STRING wrapping the extension
		// value, which is why it must be unwrapped before parsing.
		byte[] extensionValue = x509Extension.getExtensionValue(oid);
		if (extensionValue == null) {
			return null;
		}
		return unwrapExtensionValue(extensionValue);
	}

	public static String getExtensionValueAsString(X509Extension c, String oid) throws IOException {
		byte[] encoded = c.getExtensionValue(oid);
		if (encoded == null) {
			return null;
		}
		// The result is the toString of the unwrapped ASN.1 object, and null when the extension is
		// absent.
		return unwrapExtensionValue(encoded).toString();
	}

	public static byte[] getFingerPrint(IX509Certificate cert, String algorithm) throws NoSuchAlgorithmException,
			CertificateEncodingException {
		// The digest covers the complete DER encoding of the certificate. The algorithm name is
		// resolved by DigestTools, and an unknown name surfaces as NoSuchAlgorithmException.
		return DigestTools.createDigester(algorithm).digest(cert.getEncoded()).getBytes();
	}

	public static byte[] getFingerPrintSHA1(IX509Certificate cert) throws NoSuchAlgorithmException,
			CertificateEncodingException {
		return getFingerPrint(cert, "SHA1");
	}

	public static String getIssuerLabel(IX509Certificate c) {
		if (c == null) {
			return "";
		}
		return getIssuerLabel(c.getIssuerX500Principal());
	}

	public static String getIssuerLabel(X500Principal x500Principal) {
		return getCommonNameAndOrganization(x500Principal);
	}

	public static KeyUsage getKeyUsage(IX509Certificate certificate) throws IOException {
		// Null when the certificate has no key usage extension; isEndCA, isEndUserCertificate and
		// isKeyPurposeEncryptionOrAny each give this case their own meaning.
		ASN1Primitive extensionValue = getExtensionValue(certificate, "2.5.29.15");
		if (extensionValue == null) {
			return null;
		}
		return KeyUsage.getInstance(extensionValue);
	}

	/**
	 * Return the monetary limit applying to this certificate or
	 * <code>null</code> if none could be found.
	 * 
	 * @param certificate
	 * 
	 * @return The currency labeled string or <code>null</code>
	 */
	public static String getMonetaryLimit(IX509Certificate certificate) {
		// The limit is read by whatever handler is registered for the QC statements OID. A missing
		// handler, a handler of another type, or a read failure all yield null.
		IX509ExtensionHandler handler = X509ExtensionRegistry.get().lookupExtensionHandler(QC_STATEMENTS);
		if (handler instanceof IQCStatementsHandler) {
			try {
				return ((IQCStatementsHandler) handler).getMonetaryLimit(certificate);
			} catch (IOException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getNotAfterLabel(IX509Certificate c) {
		if (c == null) {
			return "";
		}
		Date date = c.getNotAfter();
		if (date == null) {
			return "";
		}
		// Formatted with the default locale's date style, date only without time, so the label
		// text depends on the locale.
		return DateFormat.getDateInstance().format(date);
	}

	public static String getNotBeforeLabel(IX509Certificate c) {
		if (c == null) {
			return "";
		}
		Date date = c.getNotBefore();
		if (date == null) {
			return "";
		}
		return DateFormat.getDateInstance().format(date);
	}

	protected static List<String> getOcspURLs(AuthorityInformationAccess aia) {
		List<String> result = new ArrayList<String>();
		// Only descriptions whose access method is OCSP and whose location has tag number 6 are
		// collected; all others are skipped, so the list may be empty.
		AccessDescription[] descriptions = aia.getAccessDescriptions();
		for (int i = 0; i < descriptions.length; i++) {
			if (descriptions[i].getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
				GeneralName ocspName = descriptions[i].getAccessLocation();
				if (ocspName.getTagNo() == 6) {
					result.add(((DERIA5String) ocspName.getName()).getString());
				}
			}
		}
		return result;
	}

	public static List<String> getOcspURLs(IX509Certificate x509cert) throws IOException {
		// Null means there is no authority information access extension, while an empty list means
		// the extension exists but names no usable OCSP location.
		ASN1Primitive extensionValue = getExtensionValue(x509cert, AUTHORITY_INFO_ACCESS);
		if (extensionValue == null) {
			return null;
		}
		return getOcspURLs(AuthorityInformationAccess.getInstance(extensionValue));
	}

	public static String getOrganization(X500Principal x500Principal) {
		String org = expand("${O}", x500Principal);
		// A null expansion is mapped to "", so callers always get a string.
		if (org == null) {
			return "";
		}
		return org;
	}

	public static ASN1Sequence getQCStatements(IX509Certificate certificate) throws IOException {
		// Null when the extension is absent; otherwise the unwrapped value is cast to a sequence.
		return (ASN1Sequence) getExtensionValue(certificate, QC_STATEMENTS);
	}

	public static String getRestrictionLabel(IX509PublicKeyCertificate c) {
		if (c == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		// Each attribute adds a "label: value" line ending in the line separator, and a non-empty
		// monetary limit adds one more line, so the result is "" when there are neither.
		List<IX509Attribute> attrs = c.getX509Attributes();
		for (IX509Attribute attribute : attrs) {
			buffer.append(attribute.getLabel());
			buffer.append(": ");
			buffer.append(attribute.getStringValue());
			buffer.append(StringTools.LS);
		}
		String monetaryLimit = getMonetaryLimit(c);
		if (!StringTools.isEmpty(monetaryLimit)) {
			buffer.append(monetaryLimit);
			buffer.append(StringTools.LS);
		}
		return buffer.toString();
	}

	public static String getSerialNumber(IX509Certificate c) {
		// A null certificate and a null serial number both give "", never null.
		if (c == null) {
			return "";
		}
		if (c.getSerialNumber() == null) {
			return "";
		}
		return c.getSerialNumber().toString();
	}

	public static GeneralNames getSubjectAltNames(IX509Certificate c) throws IOException {
		ASN1Primitive extensionValue = getExtensionValue(c, "2.5.29.17");
		if (extensionValue == null) {
			return null;
		}
		return GeneralNames.getInstance(extensionValue);
	}

	public static byte[] getSubjectKeyIdentifier(X509Extension x509cert) throws IOException {
		ASN1Primitive extensionValue = getExtensionValue(x509cert, "2.5.29.14");
		if (extensionValue == null) {
			return null;
		}
		// Only the raw key identifier bytes are returned, without the OCTET STRING wrapper that
		// createAuthorityKeySelector adds.
		return SubjectKeyIdentifier.getInstance(extensionValue).getKeyIdentifier();
	}

	public static String getSubjectLabel(IX509Certificate certificate) {
		// Public key certificates are labelled by subject name. For attribute certificates the
		// holder reference supplies its subject name if set, otherwise "serial / issuer label"
		// such as "42 / Example CA"; without usable holder data the label is "unknown". Any other
		// type gives "".
		if (certificate instanceof IX509PublicKeyCertificate) {
			return getSubjectLabel(certificate.getSubjectX500Principal());
		} else if (certificate instanceof IX509AttributeCertificate) {
			IX509CertificateReference holder = ((IX509AttributeCertificate) certificate).getSubject();
			if (holder != null) {
				X500Principal subject = holder.getSubjectX500Principal();
				if (subject != null) {
					return getSubjectLabel(subject);
				}
				X500Principal issuer = holder.getIssuerX500Principal();
				if (issuer != null) {
					String issuerLabel = getCommonNameAndOrganization(issuer);
					return holder.getSerialNumber() + " / " + issuerLabel;
				}
			}
			return "unknown";
		} else {
			return "";
		}
	}

	public static String getSubjectLabel(X500Principal x500Principal) {
		return getCommonNameAndOrganization(x500Principal);
	}

	/**
	 * Return a human readable unique string representing the public key
	 * certificate <code>certificate</code>
	 * 
	 * @param certificate
	 * @return A human readable unique string representing the public key
	 *         certificate <code>certificate</code>
	 */
	public static String getUniqueIdentifier(IX509PublicKeyCertificate certificate) {
		if (certificate == null) {
			return null;
		}
		try {
			// The identifier is the text form of a selector built from the certificate, so it
			// follows X509CertificateSelectorSerializer's format; a failure yields the marker
			// "<failed>".
			X509CertificateSelector selector = X509CertificateSelector.createFrom(certificate);
			return new X509CertificateSelectorSerializer().serialize(selector);
		} catch (IOException e) {
			return "<failed>";
		}
	}

	public static String getUsageLabel(IX509PublicKeyCertificate c) {
		if (c == null) {
			return "";
		}
		return c.getCertificateUsage().getLabel();
	}

	public static ValidityModel getValidityModel(X509Extension x509cert) throws IOException {
		// The extension value is passed to the factory even when the extension is absent and the
		// value is null.
		ASN1Primitive extensionValue = getExtensionValue(x509cert, "1.3.6.1.4.1.8301.3.5");
		return (ValidityModel) ValidityModel.FACTORY.create(extensionValue);
	}

	/**
	 * The uniform hashcode for a certificate.
	 * 
	 * @param cert
	 * 
	 * @return The uniform hashcode for a certificate.
	 */
	public static int hashCode(IX509Certificate cert) {
		// Each encoded byte is multiplied by its index and summed; index 0 would add nothing
		// anyway. Bytes are signed and the int sum wraps on overflow. For example, the encoding
		// {0x30, 0x02, 0x05} gives 2*1 + 5*2 = 12. An encoding failure leaves 0, and equal
		// encodings always give equal hashes, which keeps this consistent with equals.
		int result = 0;
		byte[] encoded;
		try {
			encoded = cert.getEncoded();
			for (int i = 1; i < encoded.length; i++) {
				result += encoded[i] * i;
			}
		} catch (CertificateException e) {
			// ignored
		}
		return result;
	}

	public static boolean isCA(IX509Certificate certificate) throws IOException {
		BasicConstraints basicConstraints = getBasicConstraints(certificate);
		if (basicConstraints == null) {
			return false;
		}
		return basicConstraints.isCA();
	}

	public static boolean isCriticalExtension(X509Extension cert, String oid) {
		// True only when the extension is present and its OID is also listed among the critical
		// ones; a missing extension is never critical.
		byte[] extValueData = cert.getExtensionValue(oid);
		if (extValueData == null) {
			return false;
		}
		Set<?> critExts = cert.getCriticalExtensionOIDs();
		if (critExts == null) {
			return false;
		}
		return critExts.contains(oid);
	}

	public static boolean isEndCA(IX509Certificate x509cert) throws IOException {
		// Checks run in order: attribute certificates are never end CAs, then the basic
		// constraints CA flag, then a missing key usage counts as CA, then the CRL or certificate
		// signing bits, and last the OCSP signing purpose. An unreadable extended key usage falls
		// through to false.
		if (x509cert instanceof IX509AttributeCertificate) {
			return false;
		}
		if (isCA(x509cert)) {
			return true;
		}
		KeyUsage keyUsage = getKeyUsage(x509cert);
		if (keyUsage == null) {
			return true;
		}
		if (keyUsage.hasUsages(KeyUsage.cRLSign) || keyUsage.hasUsages(KeyUsage.keyCertSign)) {
			return true;
		}
		try {
			ASN1Primitive eku = getExtensionValue(x509cert, "2.5.29.37");
			if (eku != null) {
				ExtendedKeyUsage extendedKeyUsage = ExtendedKeyUsage.getInstance(eku);
				if (extendedKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)) {
					return true;
				}
			}
		} catch (IOException e) {
			// unreadable extension
		}
		return false;
	}

	/**
	 * Return <code>true</code> if <code>x509cert</code> is an end user
	 * certificate.
	 * 
	 * Some checks that may be appropriate in all cases and some heuristics for
	 * the classification of missing keyUsage extensions.
	 * 
	 * @param cert
	 * 
	 * @return <code>true</code> if <code>x509cert</code> is an end user
	 *         certificate.
	 * @throws IOException
	 */
	public static boolean isEndUserCertificate(IX509Certificate cert) throws IOException {
		// Attribute certificates count as end user certificates without further checks.
		if (cert instanceof IX509AttributeCertificate) {
			return true;
		}
		// (1) isCA ?
		if (isCA(cert)) {
			return false;
		}
		KeyUsage keyUsage = getKeyUsage(cert);
		if (keyUsage == null) {
			return true;
		}
		// digitalSignature is tested before the signing bits, so a non-CA certificate carrying
		// both digitalSignature and keyCertSign counts as end user.
		if (keyUsage.hasUsages(KeyUsage.digitalSignature)) {
			return true;
		}
		if (keyUsage.hasUsages(KeyUsage.cRLSign) || keyUsage.hasUsages(KeyUsage.keyCertSign)) {
			return false;
		}
		try {
			// No extended key usage means end user. A time stamping or OCSP signing purpose means
			// not end user, and an unreadable extension falls through to true.
			ASN1Primitive extensionValue = getExtensionValue(cert, "2.5.29.37");
			if (extensionValue == null) {
				return true;
			}
			ExtendedKeyUsage extendedKeyUsage = ExtendedKeyUsage.getInstance(extensionValue);
			if (extendedKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_timeStamping)
					|| extendedKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)) {
				return false;
			}
		} catch (IOException e) {
			// unreadable extension
		}
		return true;
	}

	public static boolean isKeyPurposeAuthentication(IX509PublicKeyCertificate c) throws IOException {
		ExtendedKeyUsage extendedKeyUsage = getExtendedKeyUsage(c);
		if (extendedKeyUsage == null) {
			return false;
		}
		// Only the client or server authentication purpose counts, and a missing extended key
		// usage gives false.
		if (extendedKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_clientAuth)
				|| extendedKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_serverAuth)) {
			return true;
		}
		return false;
	}

	public static boolean isKeyPurposeEncryption(IX509PublicKeyCertificate c) throws IOException {
		KeyUsage keyUsage = getKeyUsage(c);
		if (keyUsage == null) {
			return false;
		}
		return isKeyPurposeEncryption(keyUsage);
	}

	private static boolean isKeyPurposeEncryption(final KeyUsage keyUsage) {
		// Any one of these four bits is enough to count as an encryption purpose.
		return (keyUsage.hasUsages(KeyUsage.keyEncipherment) || keyUsage.hasUsages(KeyUsage.dataEncipherment)
				|| keyUsage.hasUsages(KeyUsage.encipherOnly) || keyUsage.hasUsages(KeyUsage.keyAgreement));
	}

	public static boolean isKeyPurposeEncryptionOrAny(IX509PublicKeyCertificate c) throws IOException {
		KeyUsage keyUsage = getKeyUsage(c);
		// A missing key usage extension places no restriction on the key, so this variant returns
		// true where isKeyPurposeEncryption returns false.
		if (keyUsage == null) {
			return true;
		}
		return isKeyPurposeEncryption(keyUsage);
	}

	public static boolean isSelfSigned(IX509Certificate x509cert) {
		// Only subject and issuer names are compared and no signature is checked; anything that is
		// not a public key certificate gives false.
		if (!(x509cert instanceof IX509PublicKeyCertificate)) {
			return false;
		} else {
			return x509cert.getSubjectX500Principal().equals(x509cert.getIssuerX500Principal());
		}
	}

	public static X500Principal parsePrincipal(de.obvara.asn1.common.GeneralName name) throws IOException {
		if (name.isDirectoryName()) {
			// Directory names are rebuilt from the DER encoding of their RDN sequence.
			byte[] encoded = name.getDirectoryName().getRDNSequence().getDEREncoded();
			return new X500Principal(encoded);
		} else if (name.isOtherName()) {
			OtherName otherName = name.getOtherName();
			// Only other names with this type id are converted, using the encoding of their value
			// as the principal. Other type ids and all remaining name kinds give null.
			if (otherName.getTypeId().equals("0.2.262.1.10.3.0")) { // vollmachtDatenobjekt
				byte[] pAsBER = ASN1Tools.toByteArray(otherName.getValue());
				return new X500Principal(pAsBER);
			}
		}
		return null;
	}

	public static X500Principal parsePrincipal(de.obvara.asn1.common.GeneralNames generalNames) throws IOException {
		// The first convertible name wins; an empty or unconvertible list gives null.
		X500Principal[] principals = parsePrincipals(generalNames);
		if ((principals == null) || (principals.length == 0)) {
			return null;
		} else {
			return principals[0];
		}
	}

	public static X500Principal parsePrincipal(GeneralName as) throws IOException {
		if (as.getTagNo() == 4) { // X500Name;
			ASN1Primitive asn1 = as.getName().toASN1Primitive();
			byte[] pAsBER = asn1.getEncoded("DER");
			return new X500Principal(pAsBER);
		} else if (as.getTagNo() == 0) { // OtherName;
			// The other name is read as a sequence holding the type id at index 0 and a tagged
			// value at index 1; the DER encoding of the tagged content becomes the principal.
			ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(as.getName());
			if (ASN1ObjectIdentifier.getInstance(asn1Sequence.getObjectAt(0)).getId().equals("0.2.262.1.10.3.0")) { // vollmachtDatenobjekt
				ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(asn1Sequence.getObjectAt(1));
				byte[] pAsBER = taggedObject.getObject().getEncoded("DER");
				return new X500Principal(pAsBER);
			}
		}
		return null;
	}

	public static X500Principal parsePrincipal(String principal) throws IOException {
		// The string is parsed by BouncyCastle's X500Name and its encoding is reused, so the
		// accepted syntax is BouncyCastle's, not X500Principal's string parser.
		X500Name as = new X500Name(principal);
		byte[] pAsBER = as.getEncoded();
		return new X500Principal(pAsBER);
	}

	public static X500Principal[] parsePrincipals(de.obvara.asn1.common.GeneralNames generalNames) throws IOException {
		// Names that cannot be converted are skipped, so the array may be shorter than the input
		// or empty, and it never holds null.
		List<X500Principal> list = new ArrayList<X500Principal>();
		de.obvara.asn1.common.GeneralName[] principals = generalNames.getNames();
		for (int i = 0; i < principals.length; i++) {
			X500Principal x500Principal = parsePrincipal(principals[i]);
			if (x500Principal != null) {
				list.add(x500Principal);
			}
		}
		return list.toArray(new X500Principal[list.size()]);
	}

	public static X500Principal[] parsePrincipals(GeneralNames generalNames) throws IOException {
		List<X500Principal> list = new ArrayList<X500Principal>();
		GeneralName[] principals = generalNames.getNames();
		for (int i = 0; i < principals.length; i++) {
			X500Principal x500Principal = parsePrincipal(principals[i]);
			if (x500Principal != null) {
				list.add(x500Principal);
			}
		}
		return list.toArray(new X500Principal[list.size()]);
	}

	public static boolean[] parseUniqueId(DERBitString bitString) {
		if (bitString == null) {
			return null;
		}
		byte[] bytes = bitString.getBytes();

		// Pad bits are unused trailing bits of the last byte. Bits are read most significant
		// first, e.g. byte 0xA0 with 5 pad bits gives {true, false, true}.
		boolean[] boolId = new boolean[bytes.length * 8 - bitString.getPadBits()];

		for (int i = 0; i != boolId.length; i++) {
			boolId[i] = (bytes[i / 8] & (0x80 >>> (i % 8))) != 0;
		}
		return boolId;
	}

	/**
	 * Search through <code>col</code> for the certificates matching
	 * <code>certificateFilter</code>.
	 * 
	 * @param certificateFilter
	 * @param col
	 * 
	 * @return An {@link Iterator} of matching certificates.
	 */
	public static Iterator<IX509Certificate> selectCertificates(IX509CertificateFilter certificateFilter,
			Collection<? extends IX509Certificate> col) {
		// Unlike filterCertificates, a null filter is passed through unchanged.
		return new CertificateFilterIterator<IX509Certificate>(col.iterator(), certificateFilter);
	}

	/**
	 * Sort the certificates from <code>collection</code> the result is a List
	 * of certificates sorted in order from end user to the highest CA in the
	 * chain build (not necessarily to the root...).
	 * 
	 * @param <T>
	 * @param collection
	 * @return A List of certificates input in <code>collection</code>
	 *         reorganized into a sequence of the certificate from end user to
	 *         the highest CA only connected by first their subjectDN, than
	 *         their issuerDN.
	 */
	public static <T extends IX509PublicKeyCertificate> List<T> sortCertificates(Collection<T> collection) {
		// Each certificate is placed next to the first already placed certificate it links to by
		// name, else appended. Example: [EE, CA1] with EE issued by CA1 gives [EE] and then CA1
		// after EE; [CA1, EE] gives [CA1] and then EE inserted before CA1, so both yield [EE,
		// CA1]. Only the first link is considered, so longer or branched chains may depend on
		// input order.
		ArrayList<T> result = new ArrayList<T>(collection.size());
		for (T c : collection) {
			boolean inserted = false;
			for (int i = 0; i < result.size(); i++) {
				T drittCA = result.get(i);
				// c issued drittCA: place c right after it
				if (c.getSubjectX500Principal().equals(drittCA.getIssuerX500Principal())) {
					result.add(i + 1, c);
					inserted = true;
					break;
				} else {
					// drittCA issued c: place c right before it
					if (c.getIssuerX500Principal().equals(drittCA.getSubjectX500Principal())) {
						result.add(i, c);
						inserted = true;
						break;
					}
				}
			}
			// no related certificate found yet: append
			if (!inserted) {
				result.add(c);
			}
		}
		return result;
	}

	protected static List<IX509CertificateFilter> toAttributeCertificateSelectors(
			List<IX509CertificateFilter> result, Object object) throws IOException {
		// The value is flattened recursively: single filters are added; arrays, IArgs binding
		// values and lists are walked element by element; strings are parsed as a serialized list
		// of selectors. Null and every other type add nothing.
		if (object instanceof IX509CertificateFilter) {
			result.add((IX509CertificateFilter) object);
		} else if (object instanceof IX509CertificateFilter[]) {
			for (IX509CertificateFilter selector : (IX509CertificateFilter[]) object) {
				toAttributeCertificateSelectors(result, selector);
			}
		} else if (object instanceof IArgs) {
			for (Iterator<?> iterator = ((IArgs) object).iterator(); iterator.hasNext();) {
				IArgs.IBinding binding = (IArgs.IBinding) iterator.next();
				Object value = binding.getValue();
				toAttributeCertificateSelectors(result, value);
			}
		} else if (object instanceof List) {
			for (Object value : (List<?>) object) {
				toAttributeCertificateSelectors(result, value);
			}
		} else if (object instanceof String) {
			result.addAll(new X509CertificateSelectorSerializer()
					.deserializeList((String) object));
		}
		return result;
	}

	public static List<IX509CertificateFilter> toAttributeCertificateSelectors(
			Object object) throws IOException {
		// A fresh list per call, so results never accumulate across calls.
		return toAttributeCertificateSelectors(new ArrayList<IX509CertificateFilter>(), object);
	}

	public static X509CertificateHolder[] toCertificateHolders(IX509PublicKeyCertificate[] pubs)
			throws CertificateException, IOException {
		if (pubs == null) {
			return null;
		}
		X509CertificateHolder[] result = new X509CertificateHolder[pubs.length];
		for (int i = 0; i < pubs.length; i++) {
			IX509PublicKeyCertificate iX509PublicKeyCertificate = pubs[i];
			// Each holder is parsed from the certificate's DER encoding, keeping the array order.
			result[i] = new X509CertificateHolder(iX509PublicKeyCertificate.getEncoded());
		}
		return result;
	}

	public static X509Certificate[] toJavaCerts(IX509Certificate[] pubs) throws CertificateException {
		if (pubs == null) {
			return null;
		}
		X509Certificate[] result = new X509Certificate[pubs.length];
		for (int i = 0; i < pubs.length; i++) {
			IX509Certificate iX509PublicKeyCertificate = pubs[i];
			// Each element must be an IX509PublicKeyCertificate, and each is converted by its own
			// toJavaCertificate.
			result[i] = ((IX509PublicKeyCertificate) iX509PublicKeyCertificate).toJavaCertificate();
		}
		return result;
	}

	public static X509Certificate[] toJDKCerts(IX509PublicKeyCertificate[] pubs) throws CertificateException {
		// Java arrays are covariant, so the public key certificate array is passed as it is.
		return toJavaCerts(pubs);
	}

	/**
	 * Return a string representation for <code>name</code>.
	 * 
	 * @param name
	 * 
	 * @return A string representation for <code>name</code> or <code>null</code>
	 *         .
	 */
	public static String toString(de.obvara.asn1.common.GeneralName name) {
		if (name == null) {
			return null;
		}
		// The name is converted to BouncyCastle's GeneralName through its ASN.1 form, so both
		// overloads render the same way.
		return toString(GeneralName.getInstance(name.toASN1Primitive()));
	}

	/**
	 * Return a string representation for <code>name</code>.
	 * 
	 * @param name
	 * 
	 * @return A string representation for <code>name</code> or <code>null</code>
	 *         .
	 */
	public static String toString(GeneralName name) {
		if (name == null) {
			return null;
		}
		ASN1Encodable value = name.getName();
		switch (name.getTagNo()) {
		case GeneralName.otherName: {
			// Other names with the listed type id render as a principal string. Any other type id,
			// or an encoding failure, breaks out of the switch to the hex fallback at the end.
			ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(name.getName());
			if (ASN1ObjectIdentifier.getInstance(asn1Sequence.getObjectAt(0)).getId().equals("0.2.262.1.10.3.0")) { // vollmachtDatenobjekt
				try {
					ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(asn1Sequence.getObjectAt(1));
					byte[] pAsBER = taggedObject.getObject().getEncoded("DER");
					return new X500Principal(pAsBER).toString();
				} catch (IOException e) {
				}
			}
		}
			break;
		case GeneralName.rfc822Name:
			return ((DERIA5String) value).getString();
		case GeneralName.dNSName:
			return ((DERIA5String) value).getString();
		case GeneralName.x400Address:
			// x400 addresses get no text form and use the hex fallback.
			break;
		case GeneralName.directoryName:
			try {
				byte[] pAsBER = value.toASN1Primitive().getEncoded("DER");
				return new X500Principal(pAsBER).toString();
			} catch (IOException e) {
				// If DER encoding fails, the toString of the raw ASN.1 value is used instead.
				return value.toString();
			}
		case GeneralName.ediPartyName: {
			EDIPartyName edi = (EDIPartyName) EDIPartyName.FACTORY.create(value);
			StringBuilder builder = new StringBuilder();
			// The name assigner is optional; when present it prefixes the party name, as in
			// "Assigner / Party".
			if (edi.getNameAssigner() != null) {
				builder.append(edi.getNameAssigner().getString()).append(" / ");
			}
			builder.append(edi.getPartyName().getString());
			return builder.toString();
		}
		case GeneralName.uniformResourceIdentifier:
			return ((DERIA5String) value).getString();
		case GeneralName.iPAddress: {
			byte[] data = ((DEROctetString) value).getOctets();
			// render the address bytes as dot separated decimals
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < data.length; i++) {
				builder.append(data[i] & 0xff);
				if (i < data.length - 1) {
					builder.append(".");
				}
			}
			return builder.toString();
		}
		case GeneralName.registeredID:
			return ((ASN1ObjectIdentifier) value).getId();
		}
		try {
			// Fallback for the remaining cases: "#" followed by the hex of the value's DER
			// encoding, or its toString if encoding fails.
			return "#" + HexTools.bytesToHexString(value.toASN1Primitive().getEncoded("DER"));
		} catch (IOException e) {
			return value.toString();
		}
	}

	public static Set<String> toStringIdentifiers(Set<ASN1ObjectIdentifier> extensionIdentifiers) {
		if (extensionIdentifiers == null) {
			return null;
		}
		// A HashSet drops duplicate identifiers and any ordering of the input.
		Set<String> result = new HashSet<String>();
		for (ASN1ObjectIdentifier asn1ObjectIdentifier : extensionIdentifiers) {
			result.add(asn1ObjectIdentifier.getId());
		}
		return result;
	}

	/**
	 * The X509 extension values are wrapped in an OCTET STRING.
	 * {@link #unwrapExtensionValue(byte[])} allows access to the value in this
	 * OCTET STRING.
	 * 
	 * @param source
	 * 
	 * @return The unwrapped value of the object.
	 * @throws IOException
	 */
	public static ASN1Primitive unwrapExtensionValue(byte[] source) throws IOException {
		// all extension values are wrapped as octet strings, unwrap
		return ASN1Tools.create(((ASN1OctetString) ASN1Tools.create(source)).getOctets());
	}

	/**
	 * Create an {@link IX509PublicKeyCertificate} based on
	 * <code>certificate</code>.
	 * 
	 * @param certificate
	 * 
	 * @return The created {@link IX509PublicKeyCertificate}
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static IX509PublicKeyCertificate wrapCertificateHolder(X509CertificateHolder certificate)
			throws IOException, CertificateException {
		if (certificate == null) {
			return null;
		}
		ByteArrayInputStream inputStream = new ByteArrayInputStream(certificate.getEncoded());
		// The stream is closed in the finally block whether or not parsing succeeds.
		try {
			return X509CertificateFactory.get().createPublicKeyCertificate(inputStream);
		} finally {
			StreamTools.close(inputStream);
		}
	}

	/**
	 * Create and array of {@link IX509PublicKeyCertificate} based on
	 * <code>certificates</code>.
	 * 
	 * @param certificates
	 * 
	 * @return The created array of {@link IX509PublicKeyCertificate}
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static IX509PublicKeyCertificate[] wrapCertificateHolders(X509CertificateHolder[] certificates)
			throws CertificateException, IOException {
		if (certificates == null) {
			return null;
		}
		IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[certificates.length];
		// Null elements become null entries, since wrapCertificateHolder returns null for null.
		for (int i = 0; i < certificates.length; i++) {
			result[i] = wrapCertificateHolder(certificates[i]);
		}
		return result;
	}

	/**
	 * Wrap <code>certificate</code> unmodified for Java level.
	 * 
	 * @param certificate
	 * 
	 * @return The wrapped certificate.
	 */
	public static IX509PublicKeyCertificate wrapJDKCert(X509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		// The JDK certificate object itself is handed to the factory, not its encoding.
		return X509CertificateFactory.get().createPublicKeyCertificate(certificate);
	}

	public static IX509PublicKeyCertificate[] wrapJDKCerts(X509Certificate[] certificate) {
		if (certificate == null) {
			return null;
		}
		IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[certificate.length];
		for (int i = 0; i < certificate.length; i++) {
			// Null elements become null entries, since wrapJDKCert returns null for null.
			result[i] = wrapJDKCert(certificate[i]);
		}
		return result;
	}

	/**
	 * Wrap <code>crl</code> unmodified for Java level.
	 * 
	 * @param crl
	 * 
	 * @return The crl.
	 */
	public static IX509CRL wrapJDKCRL(X509CRL crl) {
		if (crl == null) {
			return null;
		}
		return X509CertificateFactory.get().createCRL(crl);
	}

	/**
	 * Wrap the JDK objects (crls and certificates only !) in the collection
	 * <code>col</code>.
	 * 
	 * @param col
	 * 
	 * @return A collection of wrapped objects.
	 */
	@SuppressWarnings("unchecked")
	public static <S, R> Collection<R> wrapJDKObjects(Collection<S> col) {
		if (col == null) {
			return null;
		}
		// Results go into a HashSet, so input order is lost and equal wrappers collapse. Objects
		// that are neither JDK certificates nor CRLs are dropped without notice, and the cast to R
		// is unchecked.
		Set<R> result = new HashSet<R>();
		for (Object object : col) {
			if (object instanceof X509Certificate) {
				result.add((R) wrapJDKCert((X509Certificate) object));
			} else if (object instanceof X509CRL) {
				result.add((R) wrapJDKCRL((X509CRL) object));
			}
		}
		return result;
	}
}
