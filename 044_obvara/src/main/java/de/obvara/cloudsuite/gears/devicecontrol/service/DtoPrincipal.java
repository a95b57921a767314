/*
 * Builds a snapshot of an X.509 principal for the device-control service. It holds the id, label,
 * certificate usage, key-owner and qualified flags, serial number and certificate. It records both
 * whether the principal allows its secret to come from a cache and whether a secret for its
 * certificate is cached right now. create is the only place that reads the principal, and later
 * changes come only through setters.
 */
package de.obvara.cloudsuite.gears.devicecontrol.service;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.validation.serialization.DtoCertificate;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.presentation.PresentationAdapter;

public class DtoPrincipal {

    /**
     * Returns null for null. Any other principal must be an IX509Principal, or the cast that
     * follows throws ClassCastException.
     */
    public static DtoPrincipal create(IPrincipal principal) {
        if (principal == null) {
            return null;
        }
        IX509Principal x509Principal = (IX509Principal) principal;
        DtoPrincipal result = new DtoPrincipal();
        result.setId(principal.getId());
        // The subject label is the default handed to PresentationAdapter.
        String defaultLabel = x509Principal.getSubjectLabel();
        result.setLabel(PresentationAdapter.create(principal, defaultLabel).getLabel());
        result.setCertificateUsage(x509Principal.getCertificateUsageLabel());
        result.setKeyOwner(x509Principal.isKeyOwner());
        // This is the principal's policy flag: whether a cached secret may be used. It is separate
        // from secretCached, which reports actual cache contents.
        result.setAllowSecretFromCache(x509Principal.isSecretCachable());
        // The cache key is the certificate's unique identifier from CertificateTools, looked up in
        // the global SecurityEnvironment.
        String id = CertificateTools.getUniqueIdentifier(x509Principal.getX509PublicKeyCertificate());
        Secret secret = SecurityEnvironment.get().getSecret(id);
        // The flag is true only when the lookup returned a secret that CryptoTools.isEmpty does
        // not treat as empty. It reflects the moment create ran.
        result.setSecretCached(!CryptoTools.isEmpty(secret));
        result.setQualified(x509Principal.isQualified());
        result.setSerialNumber(x509Principal.getSerialNumber());
        IX509PublicKeyCertificate certificate = x509Principal.getX509PublicKeyCertificate();
        // A principal without a certificate leaves the certificate field null.
        if (certificate != null) {
            result.setCertificate(DtoCertificate.create(certificate));
        }
        return result;
    }

    private String id;

    private String label;

    private String certificateUsage;

    private boolean keyOwner;

    /**
     * Whether a secret for this principal was in the SecurityEnvironment cache when the snapshot
     * was taken.
     */
    private boolean secretCached;

    /**
     * Whether the principal permits its secret to be served from the cache, copied from
     * isSecretCachable.
     */
    private boolean allowSecretFromCache;

    private boolean qualified;

    private String serialNumber;

    private DtoCertificate certificate;

    /**
     * @return the certificate
     */
    public DtoCertificate getCertificate() {
        return certificate;
    }

    public String getCertificateUsage() {
        return certificateUsage;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @return the allowSecretFromCache
     */
    public boolean isAllowSecretFromCache() {
        return allowSecretFromCache;
    }

    public boolean isKeyOwner() {
        return keyOwner;
    }

    public boolean isQualified() {
        return qualified;
    }

    public boolean isSecretCached() {
        return secretCached;
    }

    /**
     * @param secretCachable
     *            the allowSecretFromCache to set
     */
    public void setAllowSecretFromCache(boolean secretCachable) {
        this.allowSecretFromCache = secretCachable;
    }

    /**
     * @param certificate
     *            the certificate to set
     */
    public void setCertificate(DtoCertificate certificate) {
        this.certificate = certificate;
    }

    public void setCertificateUsage(String usage) {
        this.certificateUsage = usage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKeyOwner(boolean keyOwner) {
        this.keyOwner = keyOwner;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setQualified(boolean qualified) {
        this.qualified = qualified;
    }

    /**
     * @param secretCached
     *            the secretCached to set
     */
    public void setSecretCached(boolean secretCached) {
        this.secretCached = secretCached;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
