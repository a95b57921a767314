/*
 * Wraps a device certificate as an X.509 principal that always claims to own its key.
 */
package de.obvara.security.device.csc.app.signature;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

public class CscPrincipal extends CommonX509Principal {

    public CscPrincipal(IDevice device, IX509PublicKeyCertificate certificate) {
        // The string form of the serial number is passed as the third argument to the base class.
        super(device, certificate, certificate.getSerialNumber().toString());
    }

    @Override
    public boolean isKeyOwner() {
        return true;
    }

}
