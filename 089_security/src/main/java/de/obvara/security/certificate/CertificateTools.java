package de.obvara.security.certificate;

import de.obvara.asn1.common.EDIPartyName;
import de.obvara.asn1.common.OtherName;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.RDNSequence;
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
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestFile;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.streaming.StreamingTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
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
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.Arrays;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PKI helper and utility functions
 */
public class CertificateTools {
    /**
     * Wraps a certificate so that equals and hashCode compare encodings. This lets stream
     * distinct() remove copies with identical content that are separate objects.
     */
    private static class ComparableCertificate {

        private final IX509Certificate certificate;

        public ComparableCertificate(final IX509Certificate certificate) {
            super();
            this.certificate = certificate;
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof ComparableCertificate
                    && CertificateTools.equals(certificate, ((ComparableCertificate) obj).certificate);
        }

        public IX509Certificate getCertificate() {
            return certificate;
        }

        @Override
        public int hashCode() {
            return CertificateTools.hashCode(certificate);
        }
    }

    public static final String ARG_ATTRIBUTECERTIFICATES = "attributeCertificates";

    public static final String LOCATOR_RECENTCONTEXT = "de.obvara.security.certificate";

    private final static Logger Log = LoggerFactory
            .getLogger(CertificateTools.class);

    private static final String AUTHORITY_INFO_ACCESS = "1.3.6.1.5.5.7.1.1";

    private static final String BASIC_CONSTRAINTS = "2.5.29.19";

    private static final String CERTIFICATE_POLICIES = "2.5.29.32";

    private static final String id_qt_unotice = "1.3.6.1.5.5.7.2.2";

    private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

    /**
     * Check if a certificate is an element of another given set of certificates.
     *
     * @param certificate
     * @param certificates
     * @return {@link Boolean#TRUE} if the certificate is present in the
     * certificate set.
     */
    public static boolean containsCertificate(
            final IX509Certificate certificate,
            final Collection<IX509Certificate> certificates) {
        // A null collection counts as not containing the certificate. Membership uses the
        // collection's own equals.
        if (certificates == null) {
            return false;
        }
        return certificates.contains(certificate);
    }

    /**
     * Create a {@link IX509CertificateFilter} to find the signing certificate
     * for certificate based on its AuthorityKeyIdentifier
     *
     * @param x509Element
     * @return A {@link IX509CertificateFilter} for the signing certificate
     * @throws IOException
     */
    public static IX509CertificateFilter createAuthorityKeySelector(
            final X509Extension x509Element) throws IOException {
        final AuthorityKeyIdentifier authKeyId = getAuthorityKeyIdentifier(x509Element);
        if (authKeyId == null) {
            return null;
        }
        final X509CertificateSelector sel = new X509CertificateSelector();
        // Attribute certificates cannot issue public key certificates, so they are kept out of the
        // match.
        sel.setAcceptAttributeCertificates(false);
        byte[] keyIdentifier = authKeyId.getKeyIdentifier();
        if (keyIdentifier != null) {
            // remove encoding
            try {
                // The key identifier is wrapped in an octet string and passed through
                // ASN1Tools.toByteArray before it goes to the selector, so it is compared in the
                // form the selector expects. A failure here leaves the selector without a key
                // identifier, and it then matches on issuer and serial only.
                keyIdentifier = ASN1Tools
                        .toByteArray(new DEROctetString(keyIdentifier));
                sel.setSubjectKeyIdentifier(keyIdentifier);
            } catch (final IOException e) {
                // should not occur
            }
        }
        final GeneralNames issuerName = authKeyId.getAuthorityCertIssuer();
        if (issuerName != null) {
            final de.obvara.asn1.common.GeneralNames generalNames = de.obvara.asn1.common.GeneralNames.FACTORY
                    .create(issuerName);
            final X500Principal issuer = parsePrincipal(generalNames);
            sel.setIssuer(issuer);
        }
        // The serial number may be null when the extension has none; it is passed on as it is.
        sel.setSerialNumber(authKeyId.getAuthorityCertSerialNumber());
        return sel;
    }

    /**
     * Factory to create certificates.
     *
     * @param bytes
     * @return A {@link IX509PublicKeyCertificate} for the given encoding
     * @throws CertificateException
     */
    protected static IX509Certificate createCertificate(final byte[] bytes)
            throws CertificateException {
        return X509CertificateFactory.get().createCertificate(bytes);
    }

    /**
     * Factory to create certificates.
     *
     * @param object
     * @return A {@link IX509PublicKeyCertificate} for the given encoding
     * @throws CertificateException
     */
    public static IX509Certificate createCertificate(final Object object)
            throws CertificateException {
        if (object == null) {
            return null;
        }
        // Inputs are tried in order: wrapper, owner, JDK certificate, locator bytes, raw bytes,
        // Base64 text. Other types throw IllegalArgumentException.
        if (object instanceof IX509Certificate) {
            return (IX509Certificate) object;
        }
        if (object instanceof IX509PublicKeyCertificateOwner) {
            return ((IX509PublicKeyCertificateOwner) object)
                    .getX509PublicKeyCertificate();
        }
        if (object instanceof X509Certificate) {
            return wrapJavaCert((X509Certificate) object);
        }
        if (object instanceof ILocator) {
            try {
                return createCertificate(LocatorTools
                        .getBytes((ILocator) object));
            } catch (final IOException e) {
                throw new CertificateException(e.getLocalizedMessage(), e);
            }
        }
        if (object instanceof byte[]) {
            return createCertificate((byte[]) object);
        }
        if (object instanceof String) {
            try {
                return createCertificate(Base64.decode((String) object));
            } catch (final IOException e) {
                // A Base64 decoding error is thrown again as CertificateException; the cause is
                // not kept.
                throw new CertificateException("can decode certificate");
            }

        }
        throw new IllegalArgumentException("invalid data type");
    }

    /**
     * Create a {@link IX509CertificateFilter} to find the signing certificate
     * for certificate. It should be ensured that the signing certificates has
     * key usage {@link KeyUsage#keyCertSign} set.
     *
     * @param cert
     * @return A {@link IX509CertificateFilter} for the signing certificate
     */
    public static IX509CertificateFilter createIssuerSelector(
            final IX509Certificate cert) {
        final X509CertificateSelector sel = new X509CertificateSelector();
        sel.setAcceptAttributeCertificates(false);
        // The issuer is looked up by its subject name, which must equal this certificate's issuer
        // name exactly because strict matching is on.
        sel.setSubject(cert.getIssuerX500Principal());
        sel.setSubjectMatchStrict(true);
        // Index 5 of the key usage flags is keyCertSign, so only certificates allowed to sign
        // certificates match as issuers.
        sel.setKeyUsage(new boolean[] { false, false, false, false, false,
                true, false, false, false });
        return sel;
    }

    /**
     * Generate an array of selectors to find issuer certificates for a given
     * certificate.
     *
     * @param cert
     * @return A {@link IX509CertificateFilter}
     */
    public static IX509CertificateFilter[] createIssuerSelectors(
            final IX509Certificate cert) {
        // Slot 0 holds the authority key selector. It is null when the certificate has no
        // AuthorityKeyIdentifier or when building it fails, so callers must skip null entries.
        // Slot 1 is always the name and key usage selector.
        final IX509CertificateFilter[] filters = new IX509CertificateFilter[2];
        try {
            filters[0] = CertificateTools.createAuthorityKeySelector(cert);
        } catch (final IOException e) {
            // should not occur
        }
        filters[1] = CertificateTools.createIssuerSelector(cert);
        return filters;
    }

    /**
     * Create {@link X509Certificate}s from a {@link ILocator}. The
     * {@link ILocator} contains multiple dedicated certificates. Use the
     * <i>id</i>-th
     *
     * @param locator
     * @param id
     * @return A {@link X509Certificate} for the given encoding
     */
    public static X509Certificate createJavaCertificate(
            final ILocator locator, final int id) throws IOException,
            CertificateException {
        X509Certificate certificate = null;
        InputStream input = null;
        try {
            // The stream is always closed in finally, including on an early return or a parse
            // failure.
            input = locator.getInputStream();
            final CertificateFactory cf = CertificateFactory
                    .getInstance("X.509");
            final Collection c = cf.generateCertificates(input);
            final Object[] cArr = c.toArray();
            // Only the certificate at position id is returned. A negative or too large id returns
            // null instead of throwing.
            for (int i = 0; i < cArr.length; i++) {
                if (i == id) {
                    certificate = (X509Certificate) cArr[i];
                    return certificate;
                }
            }
        } finally {
            StreamTools.close(input);
        }
        return certificate;
    }

    /**
     * Create a {@link List} of {@link X509Certificate}s from a
     * {@link ILocator}.
     *
     * @param locator
     * @return A {@link X509Certificate} for the given encoding
     */
    public static List createJavaCertificates(final ILocator locator)
            throws IOException, CertificateException {
        InputStream input = null;
        try {
            input = locator.getInputStream();
            final CertificateFactory cf = CertificateFactory
                    .getInstance("X.509");
            return new ArrayList(cf.generateCertificates(input));
        } finally {
            StreamTools.close(input);
        }
    }

    /**
     * Extract a sequence of all certificates from the keystore.
     *
     * @param keystore
     * @return
     * @throws KeyStoreException
     */
    public static List<X509Certificate> createJavaCertificates(
            final KeyStore keystore) throws KeyStoreException {
        final List certificateList = new ArrayList();
        final Enumeration e = keystore.aliases();
        while (e.hasMoreElements()) {
            // Every alias is read, including key entries. An entry with no certificate adds null,
            // and a non X.509 certificate makes the cast fail.
            final String alias = e.nextElement().toString();
            final X509Certificate cert = (X509Certificate) keystore
                    .getCertificate(alias);
            certificateList.add(cert);
        }
        return certificateList;
    }

    /**
     * Create a {@link CertStore} from the given {@link X509Certificate}s.
     *
     * @param certs
     * @return A {@link CertStore} for the {@link X509Certificate}s
     */
    public static CertStore createJavaCertStore(final Collection<?> certs) {
        // A null collection gives a null store, not an empty one.
        if (certs == null) {
            return null;
        }
        try {
            return CertStore.getInstance("Collection",
                    new CollectionCertStoreParameters(certs));
        } catch (final InvalidAlgorithmParameterException e) {
            // should not occur
            throw new IllegalArgumentException(
                    "Register BouncyCastle Provider before use", e); //$NON-NLS-1$
        } catch (final NoSuchAlgorithmException e) {
            // should not occur
            throw new IllegalArgumentException(
                    "Register BouncyCastle Provider before use", e); //$NON-NLS-1$
        }
    }

    /**
     * Compare two {@link IX509Certificate}s for equality of their encoding.
     * <b>Hint:</b> {@link IX509PublicKeyCertificate} caches the encoding while
     * this is not done by the {@link IX509AttributeCertificate} at the moment.
     *
     * @param cert1
     * @param other
     * @return Two {@link IX509Certificate}s are equal if the serial number and
     * the encoding is equal.
     */
    public static boolean equals(final IX509Certificate cert1,
            final Object other) {
        // Returns true for the same instance, even when both are null. A null cert1 with another
        // object throws NullPointerException.
        if (other == cert1) {
            return true;
        }
        if (!(other instanceof IX509Certificate)) {
            return false;
        }
        final IX509Certificate cert2 = (IX509Certificate) other;
        // Serial numbers are compared first, so differing certificates usually skip the encoding.
        // Equal serials still need equal encodings.
        if (!cert1.getSerialNumber().equals(cert2.getSerialNumber())) {
            return false;
        }
        try {
            final byte[] b1 = cert1.getEncoded();
            final byte[] b2 = cert2.getEncoded();
            return Arrays.areEqual(b1, b2);
        } catch (final CertificateEncodingException e) {
            // A certificate that cannot be encoded is never equal to anything but itself.
            return false;
        }

    }

    /**
     * Evaluate a text using the X500Name as the evaluation context.
     *
     * @param text
     * @param x500Principal
     * @return The expanded string
     */
    protected static String expand(final String text,
            final X500Principal x500Principal) {
        // A null principal expands to an empty string, so the name helpers below give "" for a
        // null principal.
        if (x500Principal == null) {
            return "";
        }
        final X500SimpleName name = new X500SimpleName(x500Principal);
        final IStringEvaluator stringEvaluator = new TaggedStringEvaluator(
                name, false);
        String result;
        try {
            result = (String) stringEvaluator.evaluate(text, Args.create());
        } catch (final EvaluationException e) {
            // If evaluation fails, the full principal string is used instead of a partial result.
            return x500Principal.toString();
        }
        // Templates with missing attributes can leave blanks or a trailing comma. These are
        // trimmed, so "${GIVENNAME} ${SURNAME}" with both missing ends up empty.
        result = result.trim();
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Filter a given set of certificates using a {@link IX509CertificateFilter}
     *
     * @param certificates
     * @param filter
     * @return A {@link Iterator} for the given {@link IX509CertificateFilter}
     */
    public static <C extends IX509Certificate> List<C> filterCertificates(
            final Collection<C> certificates, IX509CertificateFilter filter) {
        final Iterator<C> filteredCertificates = filterCertificates(
                certificates.iterator(), filter);
        return ListTools.toList(filteredCertificates);
    }

    /**
     * Filter a given set of certificates using a {@link IX509CertificateFilter}
     *
     * @param certificates
     * @param filter
     * @return A {@link Iterator} for the given {@link IX509CertificateFilter}
     */
    public static <C extends IX509Certificate> Iterator<C> filterCertificates(
            final Iterator<C> certificates, IX509CertificateFilter filter) {
        // A null filter becomes AllCertificateFilter.UNIQUE. That may drop duplicates, where
        // selectCertificates with null passes everything through.
        if (filter == null) {
            filter = AllCertificateFilter.UNIQUE;
        }
        return new CertificateFilterIterator<>(certificates, filter);
    }

    /**
     * Get all attribute certificates for the indicated signer.
     *
     * @param signer
     * @return An {@link Iterator} over the matching attribute certificates using
     * the {@link AttributeCertificateProvider}.
     */
    protected static Iterator<IX509AttributeCertificate> getAllAttributeCertificatesForSigner(
            final IX509PublicKeyCertificate signer) {
        final ReferencedAttributeCertificateSelector filter = ReferencedAttributeCertificateSelector
                .createFrom(signer);
        Iterator<IX509AttributeCertificate> environmentCerts = (Iterator<IX509AttributeCertificate>) (Iterator) AttributeCertificateProvider
                .get()
                .lookupCertificates(filter);
        // filter out duplicates
        environmentCerts = new CertificateEncodingIdentityFilterIterator<>(
                environmentCerts);
        return environmentCerts;
    }

    /**
     * Compute the set of all {@link IX509AttributeCertificate}s that match the
     * {@link IX509PublicKeyCertificateOwner} in the context.
     *
     * @return The set of matching {@link IX509AttributeCertificate}s
     * @throws IOException
     */
    public static Set<IX509AttributeCertificate> getAttributeCertificates(
            final IX509PublicKeyCertificate signer, final IArgs args)
            throws IOException {
        final List<IX509CertificateFilter> selectorList = getAttributeCertificateSelectors(args);
        // Without any selectors no lookup is done and the result is empty, never every certificate
        // of the signer.
        if (selectorList.isEmpty()) {
            return Collections.<IX509AttributeCertificate> emptySet();
        }
        Iterator<IX509AttributeCertificate> iAttributeCertificates = getAllAttributeCertificatesForSigner(signer);
        iAttributeCertificates = new FilterIterator<IX509AttributeCertificate>(
                iAttributeCertificates) {
            @Override
            protected boolean accept(final IX509AttributeCertificate attrCert) {
                // A certificate is kept if any one selector accepts it.
                for (final IX509CertificateFilter filter : selectorList) {
                    if (filter.accept(attrCert)) {
                        return true;
                    }
                }
                return false;
            }
        };

        final List<IX509AttributeCertificate> attributeCertificates = ListTools
                .toList(iAttributeCertificates);
        // The check assumes one certificate per selector. Any difference, more or fewer, only logs
        // a warning, and the certificates found are still returned.
        if (selectorList.size() != attributeCertificates.size()) {
            final String msg = "No or not all attribute certificates found matching the specified selectors: Please check your ARG '"
                    + ARG_ATTRIBUTECERTIFICATES + "'.";
            Log.warn(msg); //$NON-NLS-1$
        }
        return new HashSet<IX509AttributeCertificate>(attributeCertificates);
    }

    /**
     * Compute a list of {@link IX509CertificateFilter}s for the
     * {@link IX509AttributeCertificate}s by evaluating <i>args</i>. The list
     * will be empty if no <i>args</i> could be found.
     *
     * @param args
     *            The context args to search attribute certificate selectors
     *            within
     * @return A list of {@link IX509CertificateFilter}s
     * @throws IOException
     */
    public static List<IX509CertificateFilter> getAttributeCertificateSelectors(
            final IArgs args) throws IOException {
        Object value = ArgTools.getObject(args, ARG_ATTRIBUTECERTIFICATES,
                null);
        if (value == null) {
            // Fallback key "digestSigner.args.attributeCertificates", used only when the top level
            // key is absent.
            value = ArgTools.getObject(args, "digestSigner." + "args" + "."
                    + ARG_ATTRIBUTECERTIFICATES, null);
        }
        return CertificateTools.toAttributeCertificateSelectors(value);
    }

    /**
     * Finds the DER encoded AuthorityKeyIdentifier for certificate and returns
     * it decoded.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     * </p>
     *
     * @param x509Element
     * @return The AuthorityKeyIdentifier or null
     * @throws IOException
     */
    public static AuthorityKeyIdentifier getAuthorityKeyIdentifier(
            final X509Extension x509Element) throws IOException {
        final ASN1Primitive derAuthorityKeyIdentifier = getExtensionValue(
                x509Element, "2.5.29.35");
        if (derAuthorityKeyIdentifier == null) {
            return null;
        }
        return AuthorityKeyIdentifier
                .getInstance(derAuthorityKeyIdentifier);
    }

    /**
     * Compute the {@link BasicConstraints} for an {@link IX509Certificate} if
     * available.
     *
     * @param certificate
     * @return The {@link BasicConstraints} or null.
     * @throws IOException
     */
    protected static BasicConstraints getBasicConstraints(
            final IX509Certificate certificate) throws IOException {
        final ASN1Primitive derBasicConstraints = getExtensionValue(
                certificate, BASIC_CONSTRAINTS);
        if (derBasicConstraints == null) {
            return null;
        }
        return BasicConstraints
                .getInstance(derBasicConstraints);
    }

    /**
     * Precedence is pseudonym (marked "(Pseudonym)"), then given name plus surname, then CN, then
     * "".
     */
    public static String getCommonName(final X500Principal x500Principal) {
        final StringBuilder builder = new StringBuilder();
        String name = CertificateTools.expand(
                "${PSEUDONYM}", x500Principal);
        if (!StringTools.isEmpty(name)) {
            builder.append(name).append(" (Pseudonym)");
        } else {
            name = CertificateTools.expand(
                    "${GIVENNAME} ${SURNAME}", x500Principal);
            if (StringTools.isEmpty(name)) {
                name = CertificateTools.expand("${CN}",
                        x500Principal);
                if (StringTools.isEmpty(name)) {
                    name = "";
                }
            }
            builder.append(name);
        }
        return builder.toString();
    }

    public static String getCommonNameAndOrganization(
            final X500Principal x500Principal) {
        final StringBuilder builder = new StringBuilder();
        builder.append(CertificateTools.getCommonName(x500Principal));
        final String organization = CertificateTools.expand(
                "${O}", x500Principal);
        if (!StringTools.isEmpty(organization)) {
            // The comma is added only when a name came first, so an organization alone gets no
            // leading separator.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(organization);
        }
        return builder.toString();
    }

    /**
     * Return a collection of
     * {@link de.obvara.security.certificate.IX509AttributeCertificate}s from
     * <code>certificates</code> which are similar in content and format.
     *
     * @param certificates
     * @return
     */
    public static Collection<IX509AttributeCertificate> getDistinctAttributeCertificates(
            final Iterator<IX509Certificate> certificates) {
        return StreamingTools
                .asStream(certificates)
                .filter(o -> o instanceof IX509AttributeCertificate)
                .map(o -> new ComparableCertificate(o)).distinct()
                .map(o -> (IX509AttributeCertificate) o.getCertificate())
                .collect(Collectors.toList());
    }

    /**
     * Return the distinct subset of attribute certificates matching <i>filter</i>
     * in the current PKI context
     *
     * @param filter
     * @return The references set.
     */
    public static Collection<IX509AttributeCertificate> getDistinctAttributeCertificates(
            IX509CertificateFilter filter) {
        Iterator<IX509Certificate> certs = AttributeCertificateProvider.get()
                .lookupCertificates(filter);
        return CertificateTools.getDistinctAttributeCertificates(certs);
    }

    /**
     * Extract the E-Mail address from a certificate. It will first be looked for
     * in the subject name. If no such attribute is defined, it will be looked
     * for in the SubjectAltName extension. If no address is defined in the
     * SubjectAltName, too, an empty string will be returned.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     * </p>
     *
     * @return The E-Mail address extracted from the cert or an empty string.
     */
    public static String getEMail(final IX509Certificate certificate) {
        // The email is taken from the subject DN first. The SubjectAltName entries are used only
        // when the DN has none.
        final X500Principal subject = certificate.getSubjectX500Principal();
        if (subject != null) {
            final X500PrincipalInfo subjectPrincipal = new X500PrincipalInfo(
                    certificate.getSubjectX500Principal());
            if (subjectPrincipal != null) {
                final String email = subjectPrincipal.getEMail();
                if (!StringTools.isEmpty(email)) {
                    return email;
                }
            }
        }
        // only return name if name type was "RFC822Name" (ASN.1 IA5String)
        try {
            final ASN1Primitive obj = getExtensionValue(certificate,
                    "2.5.29.17");
            // An absent extension gives null here; GeneralNames.getInstance(null) is expected to
            // give null, which leads to the "" return.
            final GeneralNames subjectAltNames = GeneralNames.getInstance(obj);
            if (subjectAltNames == null) {
                return ""; //$NON-NLS-1$
            }
            final GeneralName[] aSubjectAltNames = subjectAltNames.getNames();
            if (aSubjectAltNames == null) {
                return ""; //$NON-NLS-1$
            }
            for (final GeneralName subjectAltName : aSubjectAltNames) {
                // Only rfc822Name entries count. The first one that is not empty wins.
                if (subjectAltName.getTagNo() != GeneralName.rfc822Name) {
                    continue;
                }
                final ASN1Encodable derSubjectAltName = subjectAltName
                        .getName();
                final String email = ((DERIA5String) derSubjectAltName)
                        .getString();
                if (!StringTools.isEmpty(email)) {
                    return email;
                }
            }
        } catch (final IOException e) {
            // extract failed, ignore
            Log.warn(e.getLocalizedMessage(), e);
        }
        return ""; //$NON-NLS-1$
    }

    public static ExtendedKeyUsage getExtendedKeyUsage(
            final IX509PublicKeyCertificate certificate) throws IOException {
        final ASN1Primitive derKeyUsage = getExtensionValue(certificate,
                "2.5.29.37");
        if (derKeyUsage == null) {
            return null;
        }
        return ExtendedKeyUsage.getInstance(derKeyUsage);
    }

    /**
     * Get the 'real' contents of a {@link Extension} as
     * {@link DEROctetString#getOctets()} as ASN.1 objects.
     *
     * @param x509Element
     * @param oid
     * @return An ASN.1 object representing the contents of the Extension's
     * ASN.1 contents.
     * @throws IOException
     */
    public static ASN1Primitive getExtensionValue(
            final X509Extension x509Element, final String oid)
            throws IOException {
        // Returns null when the extension is absent, which every getter below passes on as null or
        // as an empty result.
        final byte[] bytes = x509Element.getExtensionValue(oid);
        if (bytes == null) {
            return null;
        }
        return CertificateTools.unwrapExtensionValue(bytes);
    }

    public static String getExtensionValueAsString(
            final X509Extension x509Element, final String oid)
            throws IOException {
        final byte[] bytes = x509Element.getExtensionValue(oid);
        if (bytes == null) {
            return null;
        }
        return CertificateTools.unwrapExtensionValue(bytes).toString();
    }

    /**
     * The fingerprint of the certificate is the hash value of the DER (DER =
     * distinguished encoding rules (ASN1) encoded certificate.
     *
     * @return The fingerprint of the certificate using the given algorithm.
     * @throws NoSuchAlgorithmException
     *             Thrown if algorithm cannot be found.
     * @throws CertificateEncodingException
     */
    public static byte[] getFingerPrint(final IX509Certificate certificate,
            final String algorithm) throws NoSuchAlgorithmException,
            CertificateEncodingException {
        final IDigester digester = DigestTools.createDigester(algorithm);
        final IDigest digest = digester.digest(certificate.getEncoded());
        return digest.getBytes();
    }

    /**
     * The SHA1 fingerprint of the certificate is the hash value of the DER
     * (DER = distinguished encoding rules (ASN1) encoded certificate.
     *
     * @return The SHA1 fingerprint of the certificate.
     * @throws NoSuchAlgorithmException
     *             Thrown if algorithm cannot be found.
     * @throws CertificateEncodingException
     */
    public static byte[] getFingerPrintSHA1(
            final IX509Certificate certificate)
            throws NoSuchAlgorithmException, CertificateEncodingException {
        return CertificateTools.getFingerPrint(certificate, "SHA1");
    }

    /**
     * @param certificate
     * @return A human readable representation of the issuer of a certificate.
     */
    public static String getIssuerLabel(final IX509Certificate certificate) {
        if (certificate == null) {
            return "";
        }
        return CertificateTools.getIssuerLabel(certificate
                .getIssuerX500Principal());
    }

    /**
     * @param x500Principal
     * @return A human readable representation of the name of an issuer.
     */
    public static String getIssuerLabel(final X500Principal x500Principal) {
        return CertificateTools.getCommonNameAndOrganization(x500Principal);
    }

    public static KeyUsage getKeyUsage(final IX509Certificate certificate)
            throws IOException {
        final ASN1Encodable derKeyUsage = getExtensionValue(certificate,
                "2.5.29.15");
        if (derKeyUsage == null) {
            return null;
        }
        return KeyUsage.getInstance(derKeyUsage);
    }

    public static String getMonetaryLimit(final IX509Certificate certificate) {
        final IX509ExtensionHandler handler = X509ExtensionRegistry.get()
                .lookupExtensionHandler(QC_STATEMENTS);
        // Without a registered QC statements handler, or on a read error, the result is null.
        if (handler instanceof IQCStatementsHandler) {
            try {
                return ((IQCStatementsHandler) handler)
                        .getMonetaryLimit(certificate);
            } catch (final IOException e) {
                return null;
            }
        }
        return null;
    }

    public static String getNotAfterLabel(
            final IX509Certificate certificate) {
        if (certificate == null) {
            return "";
        }
        // The date is formatted in the default locale's date style, without the time.
        final Date date = certificate.getNotAfter();
        if (date == null) {
            return "";
        }
        return DateFormat.getDateInstance().format(date);
    }

    public static String getNotBeforeLabel(
            final IX509Certificate certificate) {
        if (certificate == null) {
            return "";
        }
        final Date date = certificate.getNotBefore();
        if (date == null) {
            return "";
        }
        return DateFormat.getDateInstance().format(date);
    }

    /**
     * Extract the user notice texts from a {@link PolicyInformation} structure.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param policyInformation
     * @return A list of all user notice texts
     */
    protected static List<String> getNoticeTexts(
            final PolicyInformation policyInformation) {
        if (policyInformation == null) {
            return Collections.emptyList();
        }
        final ASN1Sequence derPolicyQualifiers = policyInformation
                .getPolicyQualifiers();
        if (derPolicyQualifiers == null) {
            return Collections.emptyList();
        }
        final List<String> result = new ArrayList<String>();
        for (final Enumeration en = derPolicyQualifiers.getObjects(); en
                .hasMoreElements();) {
            final ASN1Encodable derPolicyQualifier = (ASN1Encodable) en
                    .nextElement();
            final PolicyQualifierInfo policyQualifierInfo = PolicyQualifierInfo
                    .getInstance(derPolicyQualifier);
            final String id = policyQualifierInfo.getPolicyQualifierId()
                    .getId();
            // Only user notice qualifiers with explicit text are collected; CPS pointers and
            // notices without text are skipped.
            if (id_qt_unotice.equals(id)) {
                final UserNotice notice = UserNotice
                        .getInstance(policyQualifierInfo.getQualifier());
                if (notice.getExplicitText() != null) {
                    final String text = notice.getExplicitText().getString();
                    result.add(text);
                }
            }
        }
        return result;
    }

    /**
     * Extract the OCSP Urls from a AuthorityInfoAccess extension.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param authInfoAccess
     * @return
     */
    protected static List<String> getOcspURLs(
            final AuthorityInformationAccess authInfoAccess) {
        final List<String> urls = new ArrayList<String>();
        final AccessDescription[] ads = authInfoAccess
                .getAccessDescriptions();
        for (int i = 0; i < ads.length; i++) {
            if (ads[i].getAccessMethod()
                    .equals(AccessDescription.id_ad_ocsp)) {
                final GeneralName location = ads[i].getAccessLocation();
                // Only URI locations are taken; other name forms under the OCSP method are
                // skipped.
                if (location.getTagNo() == GeneralName.uniformResourceIdentifier) {
                    final String url = ((DERIA5String) location.getName())
                            .getString();
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    /**
     * Extract the URL for the OCSP responder from the certificate. The OCSP URL
     * will typically be found in the AuthorityInfoAccess extension under the
     * access method OID "1.3.6.1.5.5.7.48.1".
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @return The OCSP responder informations or <code>null</code> if not
     * defined in the certificate.
     */
    public static List<String> getOcspURLs(
            final IX509Certificate certificate) throws IOException {
        final ASN1Primitive derAuthInfoAccess = getExtensionValue(certificate,
                AUTHORITY_INFO_ACCESS);
        // Returns null, not an empty list, when there is no AuthorityInfoAccess extension. Callers
        // must tell this apart from an extension with no OCSP entries.
        if (derAuthInfoAccess == null) {
            return null;
        }
        return getOcspURLs(AuthorityInformationAccess.getInstance(derAuthInfoAccess));
    }

    /**
     * Parse the organization from the subjects distinguished name.
     *
     * @return The organization of the subject of this certificate or an empty
     * string
     */
    public static String getOrganization(
            final X500Principal x500Principal) {
        final String organization = CertificateTools.expand(
                "${O}", x500Principal);
        return organization == null ? "" : organization;
    }

    /**
     * Get the of certificate policies for this certificate. If not present, an
     * empty list will be returned.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param certificate
     * @return Get all policy information
     * @throws IOException
     */
    public static List<PolicyInformation> getPolicies(
            final IX509Certificate certificate) throws IOException {
        final List<PolicyInformation> result = new ArrayList<PolicyInformation>();
        // The policies extension must hold a SEQUENCE; any other structure fails the cast.
        final ASN1Sequence derExplicitPolicies = (ASN1Sequence) getExtensionValue(
                certificate, CERTIFICATE_POLICIES);
        if (derExplicitPolicies != null) {
            for (final Enumeration<ASN1Encodable> e = derExplicitPolicies
                    .getObjects(); e.hasMoreElements();) {
                final ASN1Encodable derPolicyInformation = e
                        .nextElement();
                final PolicyInformation policyInformation = PolicyInformation
                        .getInstance(derPolicyInformation);
                result.add(policyInformation);
            }
        }
        return result;
    }

    /**
     * Get the certificate policy information for this certificate and the
     * policy identifier <i>oid</i>. If not present, null will be returned.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param certificate
     * @param oid
     * @return Get the {@link PolicyInformation} for the given oid if any
     * @throws IOException
     */
    public static PolicyInformation getPolicy(
            final IX509Certificate certificate, final ASN1ObjectIdentifier oid)
            throws IOException {
        final ASN1Sequence derExplicitPolicies = (ASN1Sequence) getExtensionValue(
                certificate, CERTIFICATE_POLICIES);
        if (derExplicitPolicies == null) {
            return null;
        }
        for (final Enumeration<ASN1Encodable> e = derExplicitPolicies
                .getObjects(); e.hasMoreElements();) {
            final ASN1Encodable derPolicyInformation = e
                    .nextElement();
            final PolicyInformation policyInformation = PolicyInformation
                    .getInstance(derPolicyInformation);
            final ASN1ObjectIdentifier policyIdentifier = policyInformation
                    .getPolicyIdentifier();
            if (policyIdentifier.equals(oid)) {
                return policyInformation;
            }
        }
        return null;
    }

    /**
     * Extract the user notice texts from the policy. If no notice is available,
     * an empty {@link List} will be returned.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param certificate
     * @return A List of all user notice texts within the policies.
     * @throws IOException
     */
    public static List<String> getPolicyNoticeTexts(
            final IX509Certificate certificate) throws IOException {
        final List<String> result = new ArrayList<String>();
        final List<PolicyInformation> policies = getPolicies(certificate);
        for (final PolicyInformation policyInformation : policies) {
            result.addAll(getNoticeTexts(policyInformation));
        }
        return result;
    }

    public static ASN1Sequence getQCStatements(
            final IX509Certificate certificate) throws IOException {
        return (ASN1Sequence) getExtensionValue(
                certificate, QC_STATEMENTS);
    }

    /**
     * Return the location of a default data location for an {@link ILocator}. We
     * use this to implement a simple "open last opened folder" functionality in
     * UI clients.
     *
     * @return the location of a default dat location for an {@link ILocator}.
     */
    public static String getRecentLoadLocation() {
        return getRecentLocation("load");
    }

    public static String getRecentLocation(final String action) {
        String location = LocatorUsage.get().getLastLocator(action,
                LOCATOR_RECENTCONTEXT);
        // With no location stored for this action, the environment base directory is used.
        if (location == null) {
            location = FileEnvironment.get().getBaseDir().getAbsolutePath();
        }
        return location;
    }

    /**
     * Return the location of a default data location for an {@link ILocator}. We
     * use this to implement a simple "open last opened folder" functionality in
     * UI clients.
     *
     * @return the location of a default dat location for an {@link ILocator}.
     */
    public static String getRecentSaveLocation() {
        return getRecentLocation("save");
    }

    /**
     * Get a summary of qualified certificate restrictions
     *
     * @param certificate
     * @return A restriction label the certificate
     */
    public static String getRestrictionLabel(
            final IX509PublicKeyCertificate certificate) {
        if (certificate == null) {
            return "";
        }
        // Each attribute goes on its own line as "label: value", followed by any monetary limit.
        final StringBuffer sb = new StringBuffer();
        final IX509Attribute[] attributes = certificate
                .getX509Attributes();
        for (final IX509Attribute attribute : attributes) {
            sb.append(attribute.getLabel());
            sb.append(": ");
            sb.append(attribute.getStringValue());
            sb.append(StringTools.LS);
        }
        final String value = getMonetaryLimit(certificate);
        if (!StringTools.isEmpty(value)) {
            sb.append(value);
            sb.append(StringTools.LS);
        }
        return sb.toString();
    }

    /**
     * @param certificate
     * @return A human readable representation of the serial number of an
     * certificate.
     */
    public static String getSerialNumber(
            final IX509Certificate certificate) {
        if (certificate == null) {
            return "";
        }
        if (certificate.getSerialNumber() == null) {
            return "";
        }
        return certificate.getSerialNumber().toString();
    }

    public static GeneralNames getSubjectAltNames(
            final IX509Certificate certificate) throws IOException {
        final ASN1Primitive obj = getExtensionValue(certificate,
                "2.5.29.17");
        if (obj == null) {
            return null;
        }
        return GeneralNames.getInstance(obj);
    }

    /**
     * Parse out the SubjectKeyIdentifier of certificate, if available.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param x509Element
     * @return The subject key identifier
     * @throws IOException
     */
    public static byte[] getSubjectKeyIdentifier(
            final X509Extension x509Element) throws IOException {
        final ASN1Primitive derSubjectKeyIdentifier = getExtensionValue(
                x509Element, "2.5.29.14");
        if (derSubjectKeyIdentifier == null) {
            return null;
        }
        // just for checking... otherwise use keyIdentifier directly
        final SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier
                .getInstance(derSubjectKeyIdentifier);
        return subjectKeyIdentifier.getKeyIdentifier();
    }

    /**
     * @param certificate
     * @return A human readable representation of the name of an owner.
     */
    public static String getSubjectLabel(
            final IX509Certificate certificate) {
        if (certificate instanceof IX509PublicKeyCertificate) {
            return CertificateTools.getSubjectLabel(certificate
                    .getSubjectX500Principal());
        } else if (certificate instanceof IX509AttributeCertificate) {
            final IX509CertificateReference ref = ((IX509AttributeCertificate) certificate)
                    .getSubject();
            // For an attribute certificate the label comes from the holder it references, not from
            // its own fields.
            if (ref != null) {
                final X500Principal subject = ref.getSubjectX500Principal();
                if (subject != null) {
                    return getSubjectLabel(subject);
                }
                final X500Principal issuer = ref.getIssuerX500Principal();
                if (issuer != null) {
                    final String name = CertificateTools
                            .getCommonNameAndOrganization(issuer);
                    // With no subject name the label is "<serial> / <issuer name>". A reference
                    // with neither gives "unknown".
                    return ref.getSerialNumber() + " / " + name;
                }
            }
            return "unknown";
        }
        return "";
    }

    /**
     * @param x500Principal
     * @return A human readable representation of the name of an owner.
     */
    public static String getSubjectLabel(
            final X500Principal x500Principal) {
        return CertificateTools.getCommonNameAndOrganization(x500Principal);
    }

    /**
     * Compute an identifier based on issuer and serial number for uniquely
     * identifying the <b>given</b> certificate.
     * <p>
     * <b>Warning:</b> This may produce the "same" value for different
     * certificates if issuer and serial number are only minimal data set the
     * {@link IX509CertificateReference} allows. If you have to, be careful about
     * the use of the data when collections could contain multiple certificates.
     * </p>
     *
     * @param certificate
     * @return A uniqueIdentifier for the given certificate.
     */
    public static String getUniqueIdentifier(
            final IX509PublicKeyCertificate certificate) {
        if (certificate == null) {
            return null;
        }
        try {
            final X509CertificateSelector selector = new X509CertificateSelector();
            selector.setIssuer(certificate.getIssuerX500Principal());
            selector.setSerialNumber(certificate.getSerialNumber());
            final X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
            // Issuer and serial are serialized as the identifier. A serialization failure gives
            // the fixed text "<failed>", so different failing certificates share one value.
            return serializer.serialize(selector);
        } catch (final IOException e) {
            // serialize throws exception, but we don't care
            return "<failed>";
        }
    }

    /**
     * @param certificate
     * @return The usage of a certificate as defined by {@link CertificateUsage}
     */
    public static String getUsageLabel(
            final IX509PublicKeyCertificate certificate) {
        if (certificate == null) {
            return "";
        }
        return certificate.getCertificateUsage().getLabel();
    }

    /**
     * Extract the {@link ValidityModel} from an extension.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param x509Element
     * @return The {@link ValidityModel}
     * @throws IOException
     */
    public static ValidityModel getValidityModel(
            final X509Extension x509Element) throws IOException {
        // The extension object may be null when it is absent; the factory is handed that as it is.
        final ASN1Primitive obj = getExtensionValue(x509Element,
                "1.3.6.1.4.1.8301.3.5");
        return ValidityModel.FACTORY.create(obj);
    }

    /**
     * @return {@link Boolean#TRUE} if the certificate has any of the indicated
     * policy oids.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @throws IOException
     */
    public static boolean hasAnyPolicy(final IX509Certificate certificate,
            final ASN1ObjectIdentifier... oids) throws IOException {
        final ASN1Sequence derExplicitPolicies = (ASN1Sequence) getExtensionValue(
                certificate, CERTIFICATE_POLICIES);
        // The null check below always passes, since null already returned here.
        if (derExplicitPolicies == null) {
            return false;
        }
        if (derExplicitPolicies != null) {
            for (final Enumeration<ASN1Encodable> e = derExplicitPolicies
                    .getObjects(); e.hasMoreElements();) {
                final ASN1Encodable derPolicyInformation = e
                        .nextElement();
                final PolicyInformation policyInformation = PolicyInformation
                        .getInstance(derPolicyInformation);
                final ASN1ObjectIdentifier policyIdentifier = policyInformation
                        .getPolicyIdentifier();
                // An empty oids list never matches, so the result is false.
                for (final ASN1ObjectIdentifier oid : oids) {
                    if (policyIdentifier.equals(oid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static int hashCode(final IX509Certificate certificate) {
        try {
            // The hash covers only the encoding, which matches equals because equal certificates
            // have equal encodings. Certificates that cannot be encoded all hash to 0.
            return Arrays.hashCode(certificate.getEncoded());
        } catch (final CertificateException e) {
            return 0;
        }
    }

    /**
     * Check if an policyInformation has even a user notice that matches the
     * regex
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param policyInformation
     * @param noticeRegex
     * @return {@link Boolean#TRUE} if <i>one</i> of the notices matches the
     * regex.
     */
    protected static boolean hasNotice(
            final PolicyInformation policyInformation, final String noticeRegex) {
        if (policyInformation == null) {
            return false;
        }
        final ASN1Sequence derPolicyQualifiers = policyInformation
                .getPolicyQualifiers();
        if (derPolicyQualifiers == null) {
            return false;
        }
        // The pattern must match the whole text, not a part of it, and it is compiled once per
        // policy.
        final Pattern noticePattern = Pattern.compile(noticeRegex);
        for (final Enumeration en = derPolicyQualifiers.getObjects(); en
                .hasMoreElements();) {
            final ASN1Encodable derPolicyQualifier = (ASN1Encodable) en
                    .nextElement();
            final PolicyQualifierInfo policyQualifierInfo = PolicyQualifierInfo
                    .getInstance(derPolicyQualifier);
            final String id = policyQualifierInfo.getPolicyQualifierId()
                    .getId();
            if (id_qt_unotice.equals(id)) {
                final UserNotice notice = UserNotice
                        .getInstance(policyQualifierInfo.getQualifier());
                if (notice.getExplicitText() != null) {
                    final String text = notice.getExplicitText().getString();
                    // The first matching notice is enough.
                    if (noticePattern.matcher(text).matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check if a certificate has a policy named <i>oid</i>.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param certificate
     * @param oid
     * @return {@link Boolean#TRUE} if the certificate has the policy oid
     * assigned
     * @throws IOException
     */
    public static boolean hasPolicy(final IX509Certificate certificate,
            final ASN1ObjectIdentifier oid) throws IOException {
        return hasAnyPolicy(certificate, oid);
    }

    /**
     * For the policy oid, check its user notices for its explicit text matching
     * the regex.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param certificate
     * @param oid
     * @param noticeRegex
     * @return {@link Boolean.TRUE} if <u>policy</u> and <u>notice</u> matches
     * @throws IOException
     * @throws CertificateException
     */
    public static boolean hasPolicyAndNotice(
            final IX509Certificate certificate,
            final ASN1ObjectIdentifier oid, final String noticeRegex)
            throws IOException, CertificateException {
        final PolicyInformation policyInformation = getPolicy(certificate, oid);
        if (policyInformation == null) {
            return false;
        }
        if (hasNotice(policyInformation, noticeRegex)) {
            return true;
        }
        return false;
    }

    /**
     * For each policy, check its user notices for its explicit text matching the
     * regex.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @param certificate
     * @param noticeRegex
     * @return {@link Boolean.TRUE} if <u>some</u> policy and notice matches
     * @throws IOException
     * @throws CertificateException
     */
    public static boolean hasPolicyNotice(final IX509Certificate certificate,
            final String noticeRegex) throws IOException, CertificateException {
        final List<PolicyInformation> policies = getPolicies(certificate);
        for (final PolicyInformation policyInformation : policies) {
            if (hasNotice(policyInformation, noticeRegex)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPseudonym(final X500Principal x500Principal) {
        final X500SimpleName name = new X500SimpleName(x500Principal);
        return !StringTools.isEmpty(name.getPseudonym());
    }

    /**
     * Check if the certificate is a CA certificate by interpreting the certs
     * BasicConstraints extension.
     * <p>
     * <b>Warning:</b> This implementation depends on <i>bcprov</i>
     *
     * @return {@link Boolean.TRUE} if the certificate belongs to a CA
     * @throws IOException
     */
    public static boolean isCA(final IX509Certificate certificate)
            throws IOException {
        final BasicConstraints basicConstraints = getBasicConstraints(certificate);
        if (basicConstraints == null) {
            return false;
        }
        return basicConstraints.isCA();
    }

    /**
     * Check if a specified extension is critical.
     *
     * @param ext
     * @param oid
     * @return {@link Boolean.TRUE} if the specified extension is critical
     */
    public static boolean isCriticalExtension(final X509Extension ext,
            final String oid) {
        final byte[] bytes = ext.getExtensionValue(oid);
        if (bytes == null) {
            return false;
        }
        final Set<String> critExts = ext.getCriticalExtensionOIDs();
        if (critExts == null) {
            return false;
        }
        return critExts.contains(oid);
    }

    /**
     * Check if some end entity certificate is an CA, a qualified CA, or an OCSP
     * responder.
     *
     * @param certificate
     * @return {@link Boolean.TRUE} if the certificate belongs to a CA
     * @throws IOException
     */
    public static boolean isEndCA(final IX509Certificate certificate)
            throws IOException {
        // Attribute certificates are never CAs, but isEndUserCertificate always counts them as end
        // user.
        if (certificate instanceof IX509AttributeCertificate) {
            return false;
        }
        // is the certificate a CA certificate?
        if (isCA(certificate)) {
            return true;
        }
        // a qualified CA should have key purpose cert sign or crl sign
        final KeyUsage keyUsage = getKeyUsage(certificate);
        if (keyUsage == null) {
            // With no key usage, the certificate is counted as a CA. isEndUserCertificate also
            // returns true for the same certificate, so the two checks are not complements.
            return true; // must be a CA, we have no other info
        }
        if (keyUsage.hasUsages(KeyUsage.keyCertSign)
                || keyUsage.hasUsages(KeyUsage.cRLSign)) {
            return true;
        }
        // maybe it is a special CA certificate, designated for OCSP
        // responder
        try {
            final ASN1Primitive derExtKeyUsage = getExtensionValue(certificate,
                    "2.5.29.37");
            if (derExtKeyUsage == null) {
                return false;
            }
            final ExtendedKeyUsage extKeyUsage = ExtendedKeyUsage
                    .getInstance(derExtKeyUsage);
            if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)) {
                return true;
            }
            return false;
        } catch (final IOException e) {
            return false; // (optional) extension not found, no indication
        }
    }

    /**
     * Check if some end entity certificate is an end user certificate (for
     * signing or encrypting) - i.e. not a CA certificate, qualified CA, TSA
     * certificate, or OCSP responder.
     *
     * @param certificate
     * @return {@link Boolean.TRUE} if the certificate is an end user
     * certificate
     * @throws IOException
     */
    public static boolean isEndUserCertificate(
            final IX509Certificate certificate) throws IOException {
        if (certificate instanceof IX509AttributeCertificate) {
            return true;
        }
        // is the certificate a CA certificate?
        if (isCA(certificate)) {
            return false;
        }
        // a end user certificate should not have key purpose for signing
        // certs
        final KeyUsage keyUsage = getKeyUsage(certificate);
        if (keyUsage == null) {
            return true; // might be an end user cert, no info
        }
        // digitalSignature wins even when keyCertSign or cRLSign is also set.
        if (keyUsage.hasUsages(KeyUsage.digitalSignature)) {
            return true;
        }
        if (keyUsage.hasUsages(KeyUsage.keyCertSign)
                || keyUsage.hasUsages(KeyUsage.cRLSign)) {
            return false;
        }
        try {
            final ASN1Primitive derExtKeyUsage = getExtensionValue(certificate,
                    "2.5.29.37");
            if (derExtKeyUsage == null) {
                return true;
            }
            final ExtendedKeyUsage extKeyUsage = ExtendedKeyUsage
                    .getInstance(derExtKeyUsage);
            // A certificate used for time stamping or OCSP signing is not an end user certificate.
            if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_timeStamping)
                    || extKeyUsage
                            .hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)) {
                return false;
            }
            return true;
        } catch (final IOException e) {
            return true;
        }
    }

    /**
     * @param cert
     * @return {@link Boolean#TRUE} if the certificate is intended for
     * authentication purpose
     * @throws IOException
     */
    public static boolean isKeyPurposeAuthentication(
            final IX509PublicKeyCertificate cert) throws IOException {
        final ExtendedKeyUsage extKeyUsage = getExtendedKeyUsage(cert);
        if (extKeyUsage == null) {
            return false;
        }
        if (extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_clientAuth)
                || extKeyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_serverAuth)) {
            return true;
        }
        return false;
    }

    /**
     * @param certificate
     * @return {@link Boolean#TRUE} if the certificate has an encryption related
     * key usage
     * @throws IOException
     */
    public static boolean isKeyPurposeEncryption(
            final IX509PublicKeyCertificate certificate) throws IOException {
        final KeyUsage keyUsage = getKeyUsage(certificate);
        if (keyUsage == null) {
            return false;
        }
        return isKeyPurposeEncryption(keyUsage);
    }

    private static boolean isKeyPurposeEncryption(final KeyUsage keyUsage) {
        return (keyUsage.hasUsages(KeyUsage.encipherOnly)
                || keyUsage.hasUsages(KeyUsage.keyAgreement)
                || keyUsage.hasUsages(KeyUsage.keyEncipherment)
                || keyUsage.hasUsages(KeyUsage.dataEncipherment));
    }

    /**
     * @param certificate
     * @return {@link Boolean#TRUE} if the certificate has an encryption related
     * key usage or no key usage information.
     * @throws IOException
     */
    public static boolean isKeyPurposeEncryptionOrAny(
            final IX509PublicKeyCertificate certificate) throws IOException {
        final KeyUsage keyUsage = getKeyUsage(certificate);
        // No key usage means no restriction, so it counts as usable for encryption.
        if (keyUsage == null) {
            return true;
        }
        return isKeyPurposeEncryption(keyUsage);
    }

    /**
     * @param certificate
     * @return {@link Boolean#TRUE} if <i>certificate</i> is self signed (the
     * subject and issuer attributes match).
     */
    public static boolean isSelfSigned(final IX509Certificate certificate) {
        // Attribute certificates are never counted as self signed. Only names are compared; the
        // signature is not checked.
        if (!(certificate instanceof IX509PublicKeyCertificate)) {
            return false;
        }
        return certificate.getSubjectX500Principal().equals(
                certificate.getIssuerX500Principal());
    }

    /**
     * Parse out a {@link X500Principal} from a {@link GeneralName}, only
     * directory names and a specific other name type are supported.
     *
     * @param name
     * @return A {@link X500Principal} or null if the {@link GeneralName} is of
     * wrong type
     * @throws IOException
     * @see #parsePrincipals(GeneralNames)
     */
    public static X500Principal parsePrincipal(
            final de.obvara.asn1.common.GeneralName name) throws IOException {
        if (name.isDirectoryName()) {
            final RDNSequence rdnSeq = name.getDirectoryName()
                    .getRDNSequence();
            // The first try treats the RDN sequence encoding as a full name.
            byte[] b = rdnSeq.getDEREncoded();
            try {
                return new X500Principal(b);
            } catch (final IllegalArgumentException e) {
                // fall back to a single nested sequence
                if (rdnSeq.getValueHolder().isSequence()) {
                    final ASN1SequenceHolder sequence = (ASN1SequenceHolder) rdnSeq
                            .getValueHolder();
                    if (sequence.size() == 1) {
                        final ASN1ValueHolder child = sequence
                                .getChild(0);
                        if (child.isSequence()) {
                            b = child.toASN1Primitive()
                                    .getEncoded();
                            return new X500Principal(
                                    b);
                        }
                    }
                }
                throw e;
            }
        } else if (name.isOtherName()) {
            final OtherName otherName = name.getOtherName();
            // Only this otherName type id is read as a principal; other otherNames give null.
            if (otherName.getTypeId().equals(
                    "0.2.262.1.10.3.0")) {
                return new X500Principal(
                        ASN1Tools
                                .toByteArray(otherName.getValue()));
            }
        }
        return null;
    }

    /**
     * Get the first {@link X500Principal} (or null) from a list of
     * {@link GeneralName}s
     *
     * @param gn
     * @return The first {@link X500Principal} in the list or null
     * @throws IOException
     * @see #parsePrincipal(String)
     */
    public static X500Principal parsePrincipal(
            final de.obvara.asn1.common.GeneralNames gn) throws IOException {
        final X500Principal[] principals = parsePrincipals(gn);
        // Names that are not principals are skipped, so the first one that parses wins. None gives
        // null.
        if ((principals == null) || (principals.length == 0)) {
            return null;
        }
        return principals[0];
    }

    /**
     * @param name
     * @return The {@link X500Principal} which should be in the generalName or
     * null if no distinguished name is found.
     * @throws IOException
     */
    public static X500Principal parsePrincipal(final GeneralName name)
            throws IOException {
        if (name.getTagNo() == GeneralName.directoryName) {
            final byte[] bytes = name.getName().toASN1Primitive()
                    .getEncoded("DER");
            return new X500Principal(bytes);
        } else if (name.getTagNo() == GeneralName.otherName) {
            final ASN1Sequence seq = ASN1Sequence.getInstance(name.getName());
            final ASN1ObjectIdentifier id = ASN1ObjectIdentifier
                    .getInstance(seq.getObjectAt(0));
            if (id.getId().equals("0.2.262.1.10.3.0")) {
                // The otherName value is the tagged second element; its inner object is the
                // principal's DER encoding.
                final ASN1TaggedObject value = ASN1TaggedObject.getInstance(seq
                        .getObjectAt(1));
                return new X500Principal(value
                        .getBaseObject().getEncoded("DER"));
            }
        }
        return null;
    }

    /**
     * @param directoryName
     * @return The {@link X500Principal} which corresponds to the directoryName
     * @throws IOException
     */
    public static X500Principal parsePrincipal(final String directoryName)
            throws IOException {
        final X500Name name = new X500Name(directoryName);
        return new X500Principal(name.getEncoded());
    }

    /**
     * Parse out {@link X500Principal}s from a {@link GeneralNames}, only
     * directory names are supported.
     *
     * @param gn
     * @return A {@link X500Principal} or null if the {@link GeneralNames} is of
     * wrong type. Directory names of wrong form are ignored
     * @throws IOException
     * @see #parsePrincipal(GeneralName)
     */
    public static X500Principal[] parsePrincipals(
            final de.obvara.asn1.common.GeneralNames gn) throws IOException {
        final List<X500Principal> result = new ArrayList<X500Principal>();
        final de.obvara.asn1.common.GeneralName[] names = gn.getNames();
        for (int i = 0; i < names.length; i++) {
            final de.obvara.asn1.common.GeneralName name = names[i];
            final X500Principal principal = parsePrincipal(name);
            if (principal != null) {
                result.add(principal);
            }
        }
        return result.toArray(new X500Principal[result.size()]);
    }

    /**
     * @param gn
     * @return An array of {@link X500Principal}s
     * @throws IOException
     */
    public static X500Principal[] parsePrincipals(final GeneralNames gn)
            throws IOException {
        final List<X500Principal> result = new ArrayList<X500Principal>();
        final GeneralName[] names = gn.getNames();
        for (int i = 0; i < names.length; i++) {
            final GeneralName name = names[i];
            final X500Principal principal = parsePrincipal(name);
            if (principal != null) {
                result.add(principal);
            }
        }
        return result.toArray(new X500Principal[result.size()]);
    }

    public static boolean[] parseUniqueId(final DERBitString id) {
        if (id == null) {
            return null;
        }
        final byte[] bytes = id.getBytes();
        // Bit count is the byte length times 8 minus the unused pad bits; for example 2 bytes with
        // 3 pad bits give 13 flags. Bits are read most significant first, so flag 0 is the top bit
        // of byte 0.
        final boolean[] boolId = new boolean[bytes.length * 8 - id.getPadBits()];
        for (int i = 0; i != boolId.length; i++) {
            // i / 8 picks the byte and 0x80 >>> (i % 8) picks the bit within it, so flag 9 tests
            // mask 0x40 of byte 1.
            boolId[i] = (bytes[i / 8] & (0x80 >>> (i % 8))) != 0;
        }
        return boolId;
    }

    /**
     * Let the user save the certificate in encoded form to the filesystem.
     *
     * @param certificate
     * @param parent
     */
    public static void saveCertificate(final IX509Certificate certificate,
            final IActivity parent) {

        // The subject label, trimmed with FileTools.trimPath, is offered as the default file name.
        String filename = CertificateTools.getSubjectLabel(certificate);
        filename = FileTools.trimPath(filename);

        final String path = RequestFile.requestFileSave(null, new String[] { "*.cer" },
                null, null, filename, false);
        // A cancelled dialog gives null, and then nothing is written.
        if (path == null) {
            return;
        }
        try {
            FileTools.write(new File(path), certificate.getEncoded());
        } catch (final CertificateEncodingException e) {
            // Write and encoding failures are reported to the user, not thrown.
            Reporter.get().reportError("Error", e.getMessage(), e, 0);
        } catch (final IOException e) {
            Reporter.get().reportError("Error", e.getMessage(), e, 0);
        }

    }

    /**
     * Select the relevant certificates from a list using a {@link IX509CertificateFilter}.
     *
     * @param filter
     * @param collection
     * @return An interator over the selected certificates.
     */
    public static Iterator<IX509Certificate> selectCertificates(
            final IX509CertificateFilter filter, final Collection<? extends IX509Certificate> collection) {
        // A null filter returns the raw collection iterator, so duplicates are kept.
        return filter == null ? (Iterator<IX509Certificate>) collection.iterator() : new CertificateFilterIterator<IX509Certificate>(
                (Iterator<IX509Certificate>) collection.iterator(), filter);
    }

    public static void setRecentLoadLocation(final String path) {
        setRecentLocation("load", path);
    }

    public static void setRecentLocation(final String action,
            final ILocator locator) {
        LocatorUsage.get().setLastLocator(action, LOCATOR_RECENTCONTEXT,
                locator);
    }

    public static void setRecentLocation(final String action, final String path) {
        setRecentLocation(action, new FileLocator(path));
    }

    public static void setRecentSaveLocation(final String path) {
        setRecentLocation("save", path);
    }

    /**
     * Order a set of certificates so that cert[index].getIssuer() =
     * cert[index+1].getSubject() holds for every certificate in the list. The
     * last certificate in the list rated as being the most likely first
     * certificate. B.t.w. if no real chain is present, the order of the
     * collection iterator is kept.
     *
     * @param certificates
     * @return The certificates list in the order described above
     */
    public static <T extends IX509PublicKeyCertificate> List<T> sortCertificates(
            final Collection<T> certificates) {
        // Each candidate is placed next to the first chain entry it links to, by issuer or
        // subject. Only one link per candidate is tried, so inputs given in an unlucky order may
        // leave a chain only partly sorted.
        final ArrayList<T> chain = new ArrayList<T>(certificates.size());
        // Empty input gives an empty list; a null collection fails on size().
        for (final T candidate : certificates) {
            boolean added = false;
            for (int i = 0; i < chain.size(); i++) {
                final T cert = chain.get(i);
                if (candidate.getSubjectX500Principal().equals(
                        cert.getIssuerX500Principal())) {
                    // The candidate is the issuer of the certificate at i, so it goes right after
                    // it, keeping each certificate followed by its issuer.
                    chain.add(i + 1, candidate); // insert BEHIND ith
                    // certificate
                    added = true;
                    break;
                } else if (candidate.getIssuerX500Principal().equals(
                        cert.getSubjectX500Principal())) {
                    // The candidate was issued by the certificate at i, so it goes in front of it.
                    chain.add(i, candidate); // insert BEFORE i-th certificate
                    added = true;
                    break;
                }
            }
            // A certificate with no subject or issuer link to anything already placed is appended
            // at the end, which keeps the input order when there is no chain.
            if (!added) {
                // isolated or no certificate chain
                chain.add(candidate);
            }
        }
        return chain;
    }

    protected static List<IX509CertificateFilter> toAttributeCertificateSelectors(
            final List<IX509CertificateFilter> list, final Object value)
            throws IOException {
        // Accepts a single filter, an array, IArgs bindings, a List, or a serialized selector
        // String, nesting to any depth. Any other type, null included, adds nothing.
        if (value instanceof IX509CertificateFilter) {
            list.add((IX509CertificateFilter) value);
        } else if (value instanceof IX509CertificateFilter[]) {
            final IX509CertificateFilter[] filters = (IX509CertificateFilter[]) value;
            for (final IX509CertificateFilter filter : filters) {
                toAttributeCertificateSelectors(list, filter);
            }
        } else if (value instanceof IArgs) {
            // Only the binding values are used; the names are ignored.
            for (final IArgs.IBinding binding : (IArgs) value) {
                toAttributeCertificateSelectors(list, binding.getValue());
            }
        } else if (value instanceof List) {
            for (final Object element : (List) value) {
                toAttributeCertificateSelectors(list, element);
            }
        } else if (value instanceof String) {
            final X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
            list.addAll(serializer.deserializeList((String) value));
        }
        return list;
    }

    /**
     * Convert standard selector paths to {@link IX509CertificateFilter}es that
     * address {@link IX509AttributeCertificate}s.
     *
     * @param value
     *            The obj to search for {@link IX509CertificateFilter}s within
     * @return List<IX509CertificateSelector> An empty list if no selector could
     *         be determined.
     * @throws IOException
     */
    public static List<IX509CertificateFilter> toAttributeCertificateSelectors(
            final Object value) throws IOException {
        return toAttributeCertificateSelectors(
                new ArrayList<IX509CertificateFilter>(), value);
    }

    public static X509CertificateHolder[] toCertificateHolders(
            final IX509PublicKeyCertificate[] certs)
            throws CertificateException, IOException {
        if (certs == null) {
            return null;
        }
        final X509CertificateHolder[] result = new X509CertificateHolder[certs.length];
        for (int i = 0; i < certs.length; i++) {
            final IX509PublicKeyCertificate jdkCert = certs[i];
            result[i] = new X509CertificateHolder(jdkCert.getEncoded());
        }
        return result;
    }

    public static X509Certificate[] toJavaCerts(
            final IX509Certificate[] certs) throws CertificateException {
        if (certs == null) {
            return null;
        }
        final X509Certificate[] result = new X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
            // Every element must be a public key certificate; an attribute certificate fails the
            // cast.
            final IX509PublicKeyCertificate jdkCert = (IX509PublicKeyCertificate) certs[i];
            result[i] = jdkCert.toJavaCertificate();
        }
        return result;
    }

    public static String toString(
            final de.obvara.asn1.common.GeneralName generalName) {
        if (generalName == null) {
            return null;
        }
        final ASN1Encodable object = generalName.toASN1Primitive();
        final GeneralName name = GeneralName.getInstance(object);
        return toString(name);
    }

    public static String toString(final GeneralName name) {
        if (name == null) {
            return null;
        }
        final ASN1Encodable obj = name.getName();
        // Types that cannot be shown as text, including otherName types not handled here, end in
        // the hex dump below, marked with a leading '#'.
        switch (name.getTagNo()) {
        case GeneralName.directoryName:
            try {
                final X500Principal p = new X500Principal(obj
                        .toASN1Primitive().getEncoded("DER"));
                return p.toString();
            } catch (final IOException e) {
                return obj.toString();
            }
        case GeneralName.dNSName:
            return ((DERIA5String) obj).getString();
        case GeneralName.otherName:
            try {
                final ASN1Sequence seq = ASN1Sequence.getInstance(name
                        .getName());
                final ASN1ObjectIdentifier id = ASN1ObjectIdentifier
                        .getInstance(seq.getObjectAt(0));
                if (id.getId().equals("0.2.262.1.10.3.0")) {
                    final ASN1TaggedObject value = ASN1TaggedObject
                            .getInstance(seq.getObjectAt(1));
                    final X500Principal principal = new X500Principal(value
                            .getBaseObject().getEncoded("DER"));
                    return principal.toString();
                }
            } catch (final IOException e) {
                // no principal
            }
            break;
        case GeneralName.rfc822Name:
        case GeneralName.uniformResourceIdentifier:
            return ((DERIA5String) obj).getString();
        case GeneralName.iPAddress: {
            // dotted decimal notation of the address octets
            final byte[] ints = ((DEROctetString) obj).getOctets();
            final StringBuilder ipBuilder = new StringBuilder();
            for (int i = 0; i < ints.length; i++) {
                // The & 0xff turns signed bytes into 0 to 255, so -64 prints as 192. IPv6
                // addresses also come out as 16 dotted decimals.
                ipBuilder.append(ints[i] & 0xff);
                if (i < ints.length - 1) {
                    ipBuilder.append(".");
                }
            }
            return ipBuilder.toString();
        }
        case GeneralName.registeredID:
            return ((ASN1ObjectIdentifier) obj).getId();
        case GeneralName.ediPartyName:
            final EDIPartyName partyName = EDIPartyName.FACTORY
                    .create(obj);
            final StringBuilder sb = new StringBuilder();
            // The name assigner is optional and is printed only when present, followed by " / ".
            if (partyName.getNameAssigner() != null) {
                sb.append(partyName.getNameAssigner().getString()).append(
                        " / ");
            }
            sb.append(partyName.getPartyName().getString());
            return sb.toString();
        default:

        }
        try {
            return "#"
                    + HexTools
                            .bytesToHexString(obj.toASN1Primitive().getEncoded(
                                    "DER"));
        } catch (final IOException e) {
            return obj.toString();
        }
    }

    public static Set<String> toStringIdentifiers(
            final Set<ASN1ObjectIdentifier> asn1Identifiers) {
        if (asn1Identifiers == null) {
            return null;
        }
        final Set<String> result = new HashSet<>();
        for (final ASN1ObjectIdentifier asn1Identifier : asn1Identifiers) {
            result.add(asn1Identifier.getId());
        }
        return result;
    }

    /**
     * Get the 'real' contents of a {@link Extension} as
     * {@link DEROctetString#getOctets()} as ASN.1 objects.
     *
     * @param extensionValue
     * @return An ASN.1 object representing the contents of the Extension's
     * ASN.1 contents.
     * @throws IOException
     */
    public static ASN1Primitive unwrapExtensionValue(
            final byte[] extensionValue) throws IOException {
        // Extension values come wrapped in an OCTET STRING. The outer layer is parsed and its
        // octets parsed again to get the real structure. Input that is not an octet string fails
        // the cast.
        final ASN1OctetString octs = (ASN1OctetString) ASN1Tools
                .create(extensionValue);
        return ASN1Tools.create(octs.getOctets());
    }

    /**
     * Wrap a {@link X509CertificateHolder} into a modelwrapper
     *
     * @param certHolder
     * @return The modelwrapper for the certificate
     */
    public static IX509PublicKeyCertificate wrapCertificateHolder(
            final X509CertificateHolder certHolder) throws IOException, CertificateException {
        if (certHolder == null) {
            return null;
        }
        return X509CertificateFactory.get().createPublicKeyCertificate(
                certHolder.getEncoded());
    }

    public static IX509PublicKeyCertificate[] wrapCertificateHolders(
            final X509CertificateHolder[] certHolders)
            throws CertificateException, IOException {
        if (certHolders == null) {
            return null;
        }
        final IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[certHolders.length];
        for (int i = 0; i < certHolders.length; i++) {
            final X509CertificateHolder jdkCert = certHolders[i];
            result[i] = CertificateTools.wrapCertificateHolder(jdkCert);
        }
        return result;
    }

    /**
     * Return a modelwrapper for a {@link X509Certificate}.
     *
     * @param certificate
     * @return A wrapped certificate
     */
    public static IX509PublicKeyCertificate wrapJavaCert(
            final X509Certificate certificate) {
        if (certificate == null) {
            return null;
        }
        return X509CertificateFactory.get().createPublicKeyCertificate(
                certificate);
    }

    public static IX509PublicKeyCertificate[] wrapJavaCerts(
            final X509Certificate[] jdkCerts) {
        if (jdkCerts == null) {
            return null;
        }
        final IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[jdkCerts.length];
        for (int i = 0; i < jdkCerts.length; i++) {
            final X509Certificate jdkCert = jdkCerts[i];
            result[i] = CertificateTools.wrapJavaCert(jdkCert);
        }
        return result;
    }

    public static IX509CRL wrapJavaCRL(final X509CRL jdkCRL) {
        if (jdkCRL == null) {
            return null;
        }
        return X509CertificateFactory.get().createCRL(jdkCRL);
    }

    public static <S, R> Collection<R> wrapJavaObjects(Collection<S> objects) {
        if (objects == null) {
            return null;
        }
        // The result is a set, so duplicate wrappers collapse as their equals decides. Elements
        // that are neither certificates nor CRLs are dropped.
        Set<R> result = new HashSet<>();
        for (S element : objects) {
            if (element instanceof X509Certificate) {
                result.add((R) wrapJavaCert((X509Certificate) element));
            } else if (element instanceof X509CRL) {
                result.add((R) wrapJavaCRL((X509CRL) element));
            }
        }
        return result;
    }
}
