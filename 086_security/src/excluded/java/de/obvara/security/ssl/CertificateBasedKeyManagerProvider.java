/*
 * Builds key managers for a TLS context from one X.509 certificate and its key password.
 * createKeyManagers first resolves the certificate: a certificate set directly is used as it is,
 * and otherwise one is looked up through the certificate provider with the selector. It then picks
 * the password. A key password that has been set wins, and the password function is asked only
 * when that password is null. Both values then go to KeyManagerTools. All inputs arrive through
 * setters, so they must be set before createKeyManagers is called.
 */
package de.obvara.security.ssl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ssl.IKeyManagerProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.function.Function;

import javax.net.ssl.KeyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link IKeyManagerProvider} that creates key managers from a certificate
 * provided by a {@link ICertificateProvider} utilizing a selector.
 * <p>
 * The created key manager uses only the certificate (with password).
 */
public class CertificateBasedKeyManagerProvider implements IKeyManagerProvider {
    private static final Logger Log = LoggerFactory.getLogger(CertificateBasedKeyManagerProvider.class);
    
    private ICertificateProvider certificateProvider;
    private IX509PublicKeyCertificate certificate;
    /**
     * Passed unchanged to CertificateProviderTools.lookupCertificate together with the certificate
     * provider; it is ignored while a certificate is set directly.
     */
    private Object selector;
    private Secret keyPassword;

    /**
     * Consulted only when keyPassword is null, and it receives the already resolved certificate so
     * it can choose a password for it.
     */
    private Function<IX509PublicKeyCertificate, Secret> keyPasswordProvider;

    @Override
    public KeyManager[] createKeyManagers() throws GeneralSecurityException, IOException {
        IX509PublicKeyCertificate certificate = getOrCreateCertificate();
        // A lookup that finds nothing ends here as an IllegalArgumentException, while a failing
        // lookup arrives as an IOException from getOrCreateCertificate, so callers can tell the
        // two apart.
        if (certificate == null) {
            throw new IllegalArgumentException("certificate not found or invalid");
        }
        Secret password = getKeyPassword();
        // If the function also returns null, a null password reaches KeyManagerTools, which calls
        // getChars() on it and so throws a NullPointerException.
        if (password == null && getKeyPasswordProvider() != null) {
            password = getKeyPasswordProvider().apply(certificate);
        }
        return KeyManagerTools.createKeyManagers(certificate, password);
    }

    public IX509PublicKeyCertificate getCertificate() {
        return certificate;
    }

    public ICertificateProvider getCertificateProvider() {
        return certificateProvider;
    }

    public Secret getKeyPassword() {
        return keyPassword;
    }

    public Function<IX509PublicKeyCertificate, Secret> getKeyPasswordProvider() {
        return keyPasswordProvider;
    }

    /**
     * A certificate set directly short-circuits the lookup, so provider and selector are unused
     * then. The cast expects the provider to return a public-key certificate, and any other type
     * throws ClassCastException. ObjectCreationException is rewrapped as IOException to fit the
     * throws clause of createKeyManagers.
     */
    protected IX509PublicKeyCertificate getOrCreateCertificate() throws IOException {
        if (getCertificate() != null) {
            return getCertificate();
        }
        try {
            return (IX509PublicKeyCertificate) CertificateProviderTools.lookupCertificate(getCertificateProvider(), getSelector());
        } catch (ObjectCreationException e) {
            throw new IOException("cannot find certificate", e);
        }
    }

    public Object getSelector() {
        return selector;
    }

    public void setCertificate(IX509PublicKeyCertificate certificate) {
        this.certificate = certificate;
    }

    public void setCertificateProvider(ICertificateProvider certificateProvider) {
        this.certificateProvider = certificateProvider;
    }

    public void setKeyPassword(Secret keyPassword) {
        this.keyPassword = keyPassword;
    }

    public void setKeyPasswordProvider(Function<IX509PublicKeyCertificate, Secret> keyPasswordProvider) {
        this.keyPasswordProvider = keyPasswordProvider;
    }

    public void setSelector(Object selector) {
        this.selector = selector;
    }

}
