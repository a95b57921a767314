package de.obvara.security.extension;

import java.io.IOException;

/**
 * The interface of X509Extensions as defined in RFC 3280
 * 
 * 4.2. Certificate Extensions
 * 
 * <p>
 * Certificate extensions have the structure Extension as shown below:
 * 
 * <pre>
 * 
 * Extension ::= SEQUENCE {
 *     extnRequest            EXTENSION.&amp;id ({ExtensionSet}),
 *     critical    BOOLEAN DEFAULT FALSE,
 *     extnValue   OCTET STRING
 *                 -- contains a DER encoding of a value
 *                 -- of the type specified by extnRequest --
 * }
 * 
 * </pre>
 */
public interface IX509Extension {
	/**
	 * @return The extnRequest attribute id of this extension as defined in RFC
	 *         3280
	 */
	public String getOid();

	/**
	 * @return the extnValue attribute of this extension
	 * 
	 * @throws IOException
	 */
	public byte[] getValue() throws IOException;

	/**
	 * @return {@code true} if this extension is marked with the critical flag.
	 */
	public boolean isCritical();

}
