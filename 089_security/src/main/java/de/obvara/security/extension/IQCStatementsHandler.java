package de.obvara.security.extension;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * The {@link IX509ExtensionHandler} for the OID
 * 1.3.6.1.5.5.7.1.3(id-adqcs-statements)
 */
public interface IQCStatementsHandler extends IX509ExtensionHandler {

	/**
	 * Returns the monetary limit statement of the extension as text.
	 */
	public String getMonetaryLimit(X509Extension object) throws IOException;

}
