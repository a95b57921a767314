/*
 * Turns a certificate and its key password into key managers. It builds a Java key store from them
 * and initializes a SunX509 KeyManagerFactory from that store. The class only holds this static
 * helper, and its private constructor prevents instances.
 */
package de.obvara.security.ssl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.keystore.KeyStoreTools;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Useful methods for working with {@link KeyManager} instances.
 *
 */
public class KeyManagerTools {

    public static KeyManager[] createKeyManagers(IX509PublicKeyCertificate certificate, Secret keyPassword)
            throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStoreTools.createJavaKeyStore(certificate, keyPassword);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        // The same Secret given to createJavaKeyStore is used here to recover keys from the store,
        // and a null keyPassword throws a NullPointerException at getChars().
        kmf.init(keyStore, keyPassword.getChars());
        return kmf.getKeyManagers();
    }

    private KeyManagerTools() {
    }

}
