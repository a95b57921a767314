/*
 * Decodes one attribute type, named by getOID. Decoding can fail with an IOException.
 */
package de.obvara.security.signature.attribute;

import java.io.IOException;

public interface IAttributeDecoder {

	public IAttribute decodeAttribute(Object encoded) throws IOException;

	public String getOID();
}
