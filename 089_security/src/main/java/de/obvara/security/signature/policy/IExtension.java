package de.obvara.security.signature.policy;

import java.io.IOException;

/**
 * Interface of an extension.
 *
 */
public interface IExtension {

    /**
     * The OID of this extension
     *
     * @return an OID
     */
    String getOid();

    /**
     * The binary encoded extension data
     *
     * @return a byte array
     *
     * @throws IOException if the data is not available
     */
    byte[] getValue() throws IOException;

}
