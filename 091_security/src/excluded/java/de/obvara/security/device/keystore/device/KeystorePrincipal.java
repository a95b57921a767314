/*
 * Represents one keystore certificate as a principal. Its id is the certificate's serial number as
 * a string, and it holds the certificate directly. createCertificate and createIssuer return null.
 * keyOwner starts false, and KeystoreDevice sets it when it creates the principal.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

public class KeystorePrincipal extends CommonX509Principal {

    private boolean keyOwner = false;

    public KeystorePrincipal(IDevice device, IX509PublicKeyCertificate cert) {
        super(device, cert.getSerialNumber().toString());
        setX509PublicKeyCertificate(cert);
    }

    protected IX509PublicKeyCertificate createCertificate() {
        return null;
    }

    protected CommonX509Principal createIssuer() {
        return null;
    }

    public boolean isKeyOwner() {
        return keyOwner;
    }

    public void setKeyOwner(boolean keyOwner) {
        this.keyOwner = keyOwner;
    }

}
