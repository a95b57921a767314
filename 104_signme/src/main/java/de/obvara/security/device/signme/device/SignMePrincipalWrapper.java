/*
 * Facade over a SignMePrincipal that narrows the wrapped principal's type and forwards capability
 * checks to it. Its string form shows only the signature level.
 */
package de.obvara.security.device.signme.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.X509PrincipalWrapper;

public class SignMePrincipalWrapper extends X509PrincipalWrapper {

    public SignMePrincipalWrapper(IPrincipal principal) {
        super(principal);
    }

    @Override
    protected SignMePrincipal getPrincipal() {
        // Throws ClassCastException if the wrapper was built around another principal type.
        return (SignMePrincipal) super.getPrincipal();
    }

    public boolean hasCapability(String capability) {
        return getPrincipal().hasCapability(capability);
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.obvara.security.device.common.X509PrincipalWrapper#toString()
     */
    @Override
    public String toString() {
        return "level=" + getPrincipal().getSignatureLevel().toString();
    }
}
