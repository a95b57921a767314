/*
 * Keeps one validation-data store per PDF document, exposing its certificates, CRLs and OCSP
 * responses. Reads parse the document's DSS bytes lazily and cache the parsed lists behind soft
 * references. Add methods write the encoded entry into the DSS, creating it when absent, and
 * append to the cached list if it still exists. A successful add marks the store as changed.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDDSS;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.attribute.Attribute;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A unified DSS implementing management of certificates, CRLs and OCSP responses, provided as an
 * {@link IExtendedValidationData} object.
 */
public class PDFDocumentSecurityStore implements IExtendedValidationData {

    private static final Logger Log = LoggerFactory.getLogger(PDFDocumentSecurityStore.class);

    private static final Attribute ATTR_DOCUMENTSECURITYSTORE = new Attribute(
            PDFDocumentSecurityStore.class.getName());

    /**
     * Get a {@link PDFDocumentSecurityStore} instance for <code>doc</code>.
     *
     * @param doc
     * @return A {@link PDFDocumentSecurityStore} instance for <code>doc</code>.
     */
    public static PDFDocumentSecurityStore get(PDDocument doc) {
        // The store is kept as a document attribute, so later calls for the same document return
        // the same instance and share its caches.
        PDFDocumentSecurityStore dss = (PDFDocumentSecurityStore) doc.getAttribute(ATTR_DOCUMENTSECURITYSTORE);
        if (dss == null) {
            dss = new PDFDocumentSecurityStore(doc);
            doc.setAttribute(ATTR_DOCUMENTSECURITYSTORE, dss);
        }
        return dss;
    }

    private final PDDocument doc;

    /**
     * The garbage collector may clear this under memory pressure; basicGetCertificates then parses
     * the list again from the DSS bytes.
     */
    private SoftReference<List<IX509PublicKeyCertificate>> certificates;

    private SoftReference<List<IX509CRL>> crls;

    private SoftReference<List<IOCSPResponse>> ocspResponses;

    /**
     * Set by any successful add; no code in this class resets it.
     */
    private boolean changed = false;

    protected PDFDocumentSecurityStore(PDDocument doc) {
        super();
        this.doc = doc;
    }

    /**
     * Add the provided <code>certificate</code> to the document.
     *
     * @param certificate
     * @return <code>true</code> if the dss was changed (false if <code>certificate</code> was already in dss).
     * @throws IOException
     */
    public boolean addCertificate(IX509PublicKeyCertificate certificate) throws IOException {
        // The first check loads and parses the whole DSS. Duplicates are found through
        // List.contains, which compares the parsed objects with equals.
        if (containsCertificate(certificate)) {
            return false;
        }

        // For a document without a DSS, this attaches a new empty one before anything is added.
        PDDSS dss = createDSS();
        try {
            byte[] bCert = certificate.getEncoded();
            dss.addCert(bCert);
        } catch (CertificateEncodingException e) {
            // If encoding fails, changed stays false, but a DSS created just above remains
            // attached to the document.
            throw new IOException(e);
        }
        changed = true;

        // If the cache was cleared meanwhile, nothing is rebuilt here. The next read reparses the
        // DSS, which already holds the new bytes.
        if (certificates != null) {
            List<IX509PublicKeyCertificate> list = certificates.get();
            if (list != null) {
                list.add(certificate);
            }
        }

        return true;
    }

    /**
     * Add the provided <code>crl</code> to the document.
     *
     * @param crl
     * @return <code>true</code> if the dss was changed (false if <code>crl</code> was already in dss).
     * @throws IOException
     */
    public boolean addCRL(IX509CRL crl) throws IOException {
        if (containsCRL(crl)) {
            return false;
        }

        PDDSS dss = createDSS();

        try {
            byte[] bCrl = crl.getEncoded();
            dss.addCRL(bCrl);
        } catch (CRLException e) {
            throw new IOException(e);
        }
        changed = true;

        if (crls != null) {
            List<IX509CRL> list = crls.get();
            if (list != null) {
                list.add(crl);
            }
        }

        return true;
    }

    /**
     * Add the provided <code>ocspResponse</code> to the document.
     *
     * @param ocspResponse
     * @return <code>true</code> if the dss was changed (false if <code>ocspResponse</code> was already in dss).
     * @throws IOException
     */
    public boolean addOCSPResponse(IOCSPResponse ocspResponse) throws IOException {
        if (containsOCSPResponse(ocspResponse)) {
            return false;
        }
        PDDSS dss = createDSS();
        // The response is encoded to its ASN.1 form before storing; no checked exception is
        // handled in this method.
        byte[] bOcspResponse = OCSPTools.encodeAsn1OcspResponse(ocspResponse);
        dss.addOCSP(bOcspResponse);
        changed = true;

        if (ocspResponses != null) {
            List<IOCSPResponse> list = ocspResponses.get();
            if (list != null) {
                list.add(ocspResponse);
            }
        }

        return true;
    }

    /**
     * Returns the cached list itself, so adding to it in the add methods updates the cache
     * directly. A cleared or never-filled cache triggers a full reload.
     */
    protected List<IX509PublicKeyCertificate> basicGetCertificates() {
        List<IX509PublicKeyCertificate> certificates = null;
        if (this.certificates != null) {
            certificates = this.certificates.get();
        }
        if (certificates == null) {
            certificates = basicLoadCertificates();
            this.certificates = new SoftReference<>(certificates);
        }
        return certificates;
    }

    protected List<IX509CRL> basicGetCRLs() {
        List<IX509CRL> crls = null;
        if (this.crls != null) {
            crls = this.crls.get();
        }
        if (crls == null) {
            crls = basicLoadCRLs();
            this.crls = new SoftReference<>(crls);
        }
        return crls;
    }

    protected List<IOCSPResponse> basicGetOCSPResponses() {
        List<IOCSPResponse> ocspResponses = null;
        if (this.ocspResponses != null) {
            ocspResponses = this.ocspResponses.get();
        }
        if (ocspResponses == null) {
            ocspResponses = basicLoadOCSPResponses();
            this.ocspResponses = new SoftReference<>(ocspResponses);
        }
        return ocspResponses;
    }

    /**
     * Find all certificates contained in DSS.
     *
     * @return List of all found certificates in dss.
     */
    protected List<IX509PublicKeyCertificate> basicLoadCertificates() {
        // Without a DSS this returns an empty list, which is then cached; later adds append to it
        // after createDSS attaches a dictionary.
        List<IX509PublicKeyCertificate> certificates = new ArrayList<>();
        PDDSS dss = getDSS();
        if (dss == null) {
            return certificates;
        }
        byte[][] bCertificates = dss.getCerts();
        for (byte[] bCertificate : bCertificates) {
            try {
                IX509PublicKeyCertificate certificate = X509CertificateFactory.get()
                        .createPublicKeyCertificate(bCertificate);
                certificates.add(certificate);
            } catch (CertificateException e) {
                // A certificate that fails to parse is logged and skipped, so the list can hold
                // fewer entries than the DSS.
                Log.warn("Unable to parse certificate: {}", e.getMessage(), e);
                if (Log.isEnabledForLevel(Level.DEBUG)) {
                    // The Base64 dump is built only when debug logging is on, which avoids
                    // encoding every failed entry otherwise.
                    Log.debug("Failed certificate's content: {}", Base64.getEncoder().encodeToString(bCertificate));
                }
            }
        }
        return certificates;
    }

    /**
     * Find all CRLs contained in DSS.
     *
     * @return List of all found crls in dss.
     */
    protected List<IX509CRL> basicLoadCRLs() {
        List<IX509CRL> crls = new ArrayList<>();
        PDDSS dss = getDSS();
        if (dss == null) {
            return crls;
        }
        byte[][] bCrls = dss.getCRLs();
        for (byte[] bCrl : bCrls) {
            // CRLs are parsed from a stream over the raw bytes, and any exception just skips that
            // entry.
            InputStream is = new ByteArrayInputStream(bCrl);
            try {
                IX509CRL crl = X509CertificateFactory.get().createCRL(is);
                crls.add(crl);
            } catch (Exception e) {
                Log.warn("Unable to parse CRL: {}", e.getMessage(), e);
                if (Log.isEnabledForLevel(Level.DEBUG)) {
                    Log.debug("Failed CRL's content: {}", Base64.getEncoder().encodeToString(bCrl));
                }
            }
        }
        return crls;
    }

    /**
     * Find all OCSP Responses contained in DSS.
     *
     * @return List of all found OCSP Responses in dss.
     */
    protected List<IOCSPResponse> basicLoadOCSPResponses() {
        List<IOCSPResponse> ocspResponses = new ArrayList<>();
        PDDSS dss = getDSS();
        if (dss == null) {
            return ocspResponses;
        }
        byte[][] bOcspResponses = dss.getOCSPs();
        for (byte[] bOcspResponse : bOcspResponses) {
            try {
                // Each response is decoded separately; a failure skips only that entry and keeps
                // the rest.
                IOCSPResponse resultResponse = OCSPTools.decodeOCSPResponse(bOcspResponse);
                ocspResponses.add(resultResponse);
            } catch (Exception e) {
                Log.warn("Unable to parse OCSP response: {}", e);
                if (Log.isEnabledForLevel(Level.DEBUG)) {
                    Log.debug("Failed OCSP response's content: {}", Base64.getEncoder().encodeToString(bOcspResponse));
                }
            }
        }
        return ocspResponses;
    }

    /**
     * @param certificate
     * @return <code>true</code> if the dss contains the provided certificate.
     */
    public boolean containsCertificate(IX509PublicKeyCertificate certificate) {
        return basicGetCertificates().contains(certificate);
    }

    /**
     * @param crl
     * @return <code>true</code> if the dss contains the provided crl.
     */
    public boolean containsCRL(IX509CRL crl) {
        return basicGetCRLs().contains(crl);
    }

    /**
     * @param ocspResponse
     * @return <code>true</code> if the dss contains the provided OCSP response.
     */
    public boolean containsOCSPResponse(IOCSPResponse ocspResponse) {
        return basicGetOCSPResponses().contains(ocspResponse);
    }

    /**
     * Unlike getDSS, this creates and attaches a DSS when missing; only the add methods use it, so
     * reading never modifies the document.
     */
    protected PDDSS createDSS() {
        PDDSS dss = getDoc().getDSS();
        if (dss == null) {
            dss = PDDSS.META.createNew();
            getDoc().setDSS(dss);
        }
        return dss;
    }

    /**
     * Each stream runs over the cached list and may first trigger a load from the document.
     */
    @Override
    public Stream<IX509PublicKeyCertificate> getCertificates() {
        return basicGetCertificates().stream();
    }

    @Override
    public Stream<IX509CRL> getCRLs() {
        return basicGetCRLs().stream();
    }

    public PDDocument getDoc() {
        return doc;
    }

    protected PDDSS getDSS() {
        // May return null; the loaders treat that as an empty store.
        return getDoc().getDSS();
    }

    @Override
    public Stream<IOCSPResponse> getOCSPResponses() {
        return basicGetOCSPResponses().stream();
    }

    /**
     * Stays true once any add has written to the DSS.
     */
    public boolean isChanged() {
        return changed;
    }

}
