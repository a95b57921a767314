package de.obvara.security.method.cms.decryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for PKCS7 filter implementations.
 */
public abstract class CommonPKCS7Decoder {

	/**
	 * Subclasses supply process; decrypt handles reading and parsing the source.
	 */
	protected CommonPKCS7Decoder() {
		super();
	}

	/**
	 * Empty hook; subclasses may release resources here.
	 */
	public void close() throws SecurityApplicationException {
	}

	/**
	 * Parses the whole source as a CMS structure and hands it to process; IO failures surface as
	 * SecurityApplicationException, and the input stream is closed on every path.
	 */
	public void decrypt(ILocator source, ILocator destination)
			throws SecurityApplicationException {
		InputStream is = null;
		try {
			is = source.getInputStream();
			CMS cms = ASN1BasedTools.create(CMS.FACTORY, is);
			process(cms, destination);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		} finally {
			StreamTools.close(is);
		}
	}

	/**
	 * Empty hook; subclasses may acquire resources here.
	 */
	public void open() throws SecurityApplicationException {
	}

	/**
	 * Process the parsed CMS structure and write the result.
	 * 
	 * @param cms
	 *            The parsed CMS structure
	 * @param out
	 *            The output locator
	 * @throws SecurityApplicationException
	 */
	abstract protected void process(CMS cms, ILocator out)
			throws SecurityApplicationException;

}
