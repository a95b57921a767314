/*
 * Creates DefaultSignatureContainerValidator instances and configures them from the args. The
 * document is resolved by DocumentTools.getDocumentOrCurrent under the "document" arg, and the key
 * purpose is read from the "keyPurpose" arg.
 */
package com.rentatix.security.app.validation.standard;

import com.rentatix.security.app.validation.CommonSignatureContainerValidator;
import com.rentatix.security.app.validation.CommonSignatureContainerValidatorFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public class DefaultSignatureContainerValidatorFactory extends
		CommonSignatureContainerValidatorFactory {

	/**
	 * This is a separate creation hook, so a subclass can return its own
	 * DefaultSignatureContainerValidator subtype while basicCreateValidator still sets the
	 * document and key purpose.
	 */
	protected DefaultSignatureContainerValidator basicCreateDefaultProcessor(
			ISignatureContainer signatureContainer, IArgs args) {
		return new DefaultSignatureContainerValidator(this, signatureContainer);
	}

	@Override
	protected CommonSignatureContainerValidator basicCreateValidator(
			ISignatureContainer signatureContainer, IArgs args)
			throws ObjectCreationException {
		DefaultSignatureContainerValidator val = basicCreateDefaultProcessor(
				signatureContainer, args);
		try {
			val.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document"));
		} catch (IOException e) {
			// An IOException while resolving the document is rethrown as ObjectCreationException,
			// so no validator is returned.
			throw new ObjectCreationException(e);
		}
		val.setKeyPurpose(getKeyPurpose(args));
		return val;
	}

	protected EnumKeyPurpose getKeyPurpose(IArgs args) {
		// DIGITAL_SIGNATURE's id is passed as the fallback for when the args give no key purpose.
		return (EnumKeyPurpose) ArgTools.getEnumItem(args, EnumKeyPurpose.META,
				DefaultSignatureContainerValidator.ARG_KEY_PURPOSE,
				EnumKeyPurpose.DIGITAL_SIGNATURE.getId());
	}
}
