/*
 * Builds DefaultSignatureContainerValidator instances. basicCreateValidator obtains the instance
 * from basicCreateDefaultProcessor, which subclasses may override to supply their own validator.
 * It then attaches the document from the "document" arg or the current one, and sets the key
 * purpose read from args.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.processor.validation.CommonSignatureContainerValidator;
import de.obvara.security.processor.validation.CommonSignatureContainerValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * The default factory for {@link DefaultSignatureContainerValidator}.
 * 
 */
public class DefaultSignatureContainerValidatorFactory extends
		CommonSignatureContainerValidatorFactory {

	/**
	 * Create the validator instance. This method may be overwritten by other
	 * validation libraries.
	 * 
	 * @param signatureContainer
	 * @param args
	 * @return the new validator
	 */
	protected DefaultSignatureContainerValidator basicCreateDefaultProcessor(
			ISignatureContainer signatureContainer, IArgs args) {
		return new DefaultSignatureContainerValidator(
				this, signatureContainer);
	}

	@Override
	protected CommonSignatureContainerValidator basicCreateValidator(
			ISignatureContainer signatureContainer, IArgs args)
			throws ObjectCreationException {
		DefaultSignatureContainerValidator validator = basicCreateDefaultProcessor(
				signatureContainer, args);
		// extract information from args
		try {
			validator.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document")); //$NON-NLS-1$
		} catch (IOException e) {
			// A failed document lookup aborts creation before the key purpose is set, so no partly
			// configured validator is handed out.
			throw new ObjectCreationException(e);
		}
		validator.setKeyPurpose(getKeyPurpose(args));
		return validator;
	}

	protected EnumKeyPurpose getKeyPurpose(IArgs args) {
		// Reads the arg named by DefaultSignatureContainerValidator.ARG_KEY_PURPOSE ("keyPurpose")
		// as an EnumKeyPurpose item, with DIGITAL_SIGNATURE given as the default item. For
		// example, args with no keyPurpose entry pass DIGITAL_SIGNATURE here.
		return (EnumKeyPurpose) ArgTools.getEnumItem(args,
				EnumKeyPurpose.META, DefaultSignatureContainerValidator.ARG_KEY_PURPOSE,
				EnumKeyPurpose.DIGITAL_SIGNATURE);
	}

}
