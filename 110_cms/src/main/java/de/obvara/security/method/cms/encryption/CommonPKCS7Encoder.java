package de.obvara.security.method.cms.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * The base implementation for some CMS encoders.
 */
public abstract class CommonPKCS7Encoder {

	protected CommonPKCS7Encoder() {
		super();
	}

	/**
	 * Hook for subclasses holding resources; the base version does nothing, so callers may always
	 * pair open and close.
	 */
	public void close() throws SecurityApplicationException {
	}

	/**
	 * Convenience method.
	 * 
	 * Create a CMS content object and write its ASN.1 encoding to
	 * destination.
	 * 
	 * @param source
	 *            The input locator containing the unencrypted data.
	 * @param destination
	 *            The output locator where to write the encrypted data.
	 * 
	 * @exception EncryptorException
	 */
	public void encrypt(ILocator source, ILocator destination)
			throws EncryptorException {
		OutputStream os = null;
		try {
			CMS cms = process(source);
			// The destination stream is opened only after process succeeds, so a failing encoder
			// never creates or truncates the output.
			os = destination.getOutputStream();
			ASN1Tools.writeOn(os, new ASN1Encodable[] { cms });
		}
		catch (IOException e) {
			throw new EncryptorException(e);
		}finally{
			// Runs on every path, including when process throws and os is still null.
			StreamTools.close(os);
		}
	}

	public void open() throws SecurityApplicationException {
	}

	/**
	 * Process the encoding for the encryption method handled by the encoder.
	 * 
	 * The generated content object is returned wrapped into a {@link CMS}.
	 * 
	 * @param source
	 *            The input locator containing the unencrypted data.
	 */
	public abstract CMS process(ILocator source) throws EncryptorException;

}
