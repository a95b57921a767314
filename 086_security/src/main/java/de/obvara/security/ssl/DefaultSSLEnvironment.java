/*
 * Supplies TLS contexts for the program and hands itself to SSLEnvironment.set as soon as it is
 * constructed. createSslContext takes key managers either from KeyManagerProvider.get() or from
 * the caller. It combines them with trust managers from TrustManagerProvider.get() in a new
 * context for the TLS protocol.
 */
package de.obvara.security.ssl;

import de.obvara.tools.ssl.ConfigurableSslContextProvider;
import de.obvara.tools.ssl.IConfigurableSslContextProvider;
import de.obvara.tools.ssl.ISSLEnvironment;
import de.obvara.tools.ssl.ISslContextProvider;
import de.obvara.tools.ssl.KeyManagerProvider;
import de.obvara.tools.ssl.SSLEnvironment;
import de.obvara.tools.ssl.TrustManagerProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The default implementation for {@link ISSLEnvironment}.
 * <p>
 * This implementation will be installed globally using
 * {@link SSLEnvironment#set(ISSLEnvironment)}.
 * 
 */
public class DefaultSSLEnvironment implements ISSLEnvironment, ISslContextProvider {
    private static final String PROTOCOL = "TLS";

    public DefaultSSLEnvironment() {
        // Each construction calls SSLEnvironment.set with the new instance, so merely creating one
        // has a global effect.
        SSLEnvironment.set(this);
    }

    public HostnameVerifier createHostnameVerifier() {
        // Always returns null, so no hostname verifier is supplied by this environment.
        return null;
    }

    public IConfigurableSslContextProvider createProvider() {
        // Each call yields a new provider.
        return new ConfigurableSslContextProvider();
    }

    @Override
    public SSLContext createSslContext() throws GeneralSecurityException, IOException {
        return createSslContext(KeyManagerProvider.get().createKeyManagers());
    }

    public SSLContext createSslContext(KeyManager[] keyManagers) throws GeneralSecurityException, IOException {
        // Trust managers always come from TrustManagerProvider.get() on each call, never from the
        // caller. A failure here happens before the try block and propagates without being
        // wrapped.
        TrustManager[] trustManagers = TrustManagerProvider.get().createTrustManagers();
        try {
            SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
            // A null SecureRandom makes the JSSE implementation use its default source of
            // randomness.
            sslContext.init(keyManagers, trustManagers, null);

            return sslContext;
        } catch (GeneralSecurityException e) {
            // Failures from getInstance or init are rethrown as the unchecked SecurityException,
            // so callers do not receive them as GeneralSecurityException.
            throw new SecurityException("Error creating socket.", e);
        }

    }
}
