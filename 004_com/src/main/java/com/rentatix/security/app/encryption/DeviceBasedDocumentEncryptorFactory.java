/*
 * Builds device based encryptors in two steps. A subclass first creates the encryptor for the
 * document through basicCreateEncryptor. The shared code then builds the cek stage encryptor from
 * the same arguments and sets it on that encryptor before returning it as the processor.
 */
package com.rentatix.security.app.encryption;

import com.rentatix.security.device.common.decryption.IStageEncryptor;
import com.rentatix.security.document.encryption.CommonDocumentEncryptorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class DeviceBasedDocumentEncryptorFactory extends
		CommonDocumentEncryptorFactory {

	protected DeviceBasedDocumentEncryptorFactory() {
		super();
	}

	protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
			IArgs args) throws ObjectCreationException {
		DeviceBasedDocumentEncryptor encryptor = basicCreateEncryptor(document,
				args);
		// If the stage encryptor cannot be built, the ObjectCreationException propagates and no
		// encryptor is returned.
		IStageEncryptor cekEncryptor = DeviceBasedDocumentEncryptor
				.getCekEncryptor(args);
		encryptor.setCekEncryptor(cekEncryptor);
		return encryptor;
	}

	protected abstract DeviceBasedDocumentEncryptor basicCreateEncryptor(
			IDocument document, IArgs args) throws ObjectCreationException;
}
