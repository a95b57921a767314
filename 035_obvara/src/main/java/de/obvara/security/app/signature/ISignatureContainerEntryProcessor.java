package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.common.ISignatureData;

import java.io.IOException;

/**
 * A processor for signature action that can be invoked by a
 * {@link ISignatureContainerBuilder} during the process of adding another
 * signature to a {@link ISignatureContainer}.
 */

public interface ISignatureContainerEntryProcessor<T extends ISignatureContainerEntry> {

	/**
	 * Called by the signatureBuilder after the current signatureEntry is
	 * finished.
	 * 
	 * @param builder
	 * @param entry
	 *            The signature that should be processed.
	 * @param signatureData
	 * @throws SecurityApplicationException
	 * @throws IOException
	 */
	public void process(ISignatureContainerBuilder builder, T entry,
			ISignatureData signatureData) throws SecurityApplicationException,
			IOException;

}
