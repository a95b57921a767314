package de.obvara.security.ssl;

import de.obvara.tools.ssl.ITrustManagerProvider;

import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A base class for {@link ITrustManagerProvider} implementations that can use
 * the common {@link TrustManagerBuilder} infrastructure.
 * <p>
 * Besides the basic X.509 trust management specific by a subclass, the context
 * of the default/platform {@link X509TrustManager} will be merged into the
 * overall trust manager. This decoration can be prevented by setting the
 * property {@link #setIncludeDefault(boolean)}.
 *
 * @see TrustManagerBuilder
 */
public abstract class CommonTrustManagerProvider implements ITrustManagerProvider {
    private X509TrustManager trustManager;

    private boolean includeDefault = true;

    protected CommonTrustManagerProvider() {

    }

    /**
     * Creates the basic trust manager that is added to the builder by
     * {@link #createTrustManager()}.
     * 
     * @return An {@link X509TrustManager} instance.
     * @throws GeneralSecurityException
     *             in case of any problem.
     */
    protected abstract X509TrustManager basicCreateTrustManager() throws GeneralSecurityException;

    /**
     * Creation of the trust manager using the builder infrastructure. This is
     * cached after the first call.
     * 
     * @return An obvara {@link X509TrustManager} instance.
     * @throws GeneralSecurityException
     *             in case of any problem.
     */
    protected X509TrustManager createTrustManager() throws GeneralSecurityException {
        // Built once and cached; changing includeDefault after the first call has no effect.
        if (trustManager == null) {
            TrustManagerBuilder trustManagerBuilder = TrustManagerBuilder.get();
            // The default entry is added before the subclass manager, so the builder sees them in
            // that order.
            if (isIncludeDefault()) {
                trustManagerBuilder.addDefault();
            }
            trustManagerBuilder.add(basicCreateTrustManager());
            trustManager = trustManagerBuilder.build();
        }
        return trustManager;
    }

    @Override
    public TrustManager[] createTrustManagers() throws GeneralSecurityException {
        // Every call returns a new array wrapping the same cached manager.
        return new TrustManager[] { createTrustManager() };
    }

    public boolean isIncludeDefault() {
        return includeDefault;
    }

    /**
     * Controls, if the trust manager {@link #createTrustManager()} will be
     * decorated with the context of the default/platform
     * {@link X509TrustManager}.
     * 
     * @param includeDefault
     *            the includeDefault to set
     */
    public void setIncludeDefault(boolean includeDefault) {
        this.includeDefault = includeDefault;
    }

}
