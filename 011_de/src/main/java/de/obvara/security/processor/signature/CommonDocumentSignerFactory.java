package de.obvara.security.processor.signature;

import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Base of the factories of document signers; knows which signature formats and document types it
 * supports.
 */
public abstract class CommonDocumentSignerFactory extends CommonDocumentProcessorFactory {

	/**
	 * The signature format argument.
	 */
	public static final String ARG_FORMAT = "format"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Fails if a signature format is requested that this factory does not support.
	 */
	protected void checkSignatureFormat(IArgs args) throws ObjectCreationException {
		// Only a String format is checked; an absent or non-string format passes.
		Object format = args.get(ARG_FORMAT);
		if (format instanceof String && !supports((String) format)) {
			throw new ObjectCreationException(
					Msg.getString("CommonDocumentSignerFactory.ExFormatNotSupported", format)); //$NON-NLS-1$
		}
	}

	/**
	 * @return <code>true</code> if documents of <code>type</code> can be signed.
	 */
	public boolean supports(IDocumentType type) {
		// Accepts every document type by default; subclasses narrow it.
		return true;
	}

	/**
	 * @return <code>true</code> if signatures of the <code>format</code> can be created.
	 */
	public abstract boolean supports(String format);
}
