/*
 * Base class for document encryptors that hold a cek stage encryptor on top of what
 * CommonDocumentEncryptor provides. Two static helpers build that stage encryptor from call
 * arguments. The IArgs form looks up an instance spec under the key cekEncryptor and delegates to
 * the spec form, which creates the instance and rejects a null result. The created object is then
 * kept through the plain getter and setter.
 */
package com.rentatix.security.app.encryption;

import com.rentatix.security.device.common.decryption.IStageEncryptor;
import com.rentatix.security.document.encryption.CommonDocumentEncryptor;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class DeviceBasedDocumentEncryptor extends
		CommonDocumentEncryptor {

	public static final String ARG_CEKENCRYPTOR = "cekEncryptor"; //$NON-NLS-1$

	public static IStageEncryptor getCekEncryptor(IArgs parameters)
			throws ObjectCreationException {
		InstanceSpec<IStageEncryptor> spec = InstanceSpec.get(parameters,
				ARG_CEKENCRYPTOR, IStageEncryptor.class, null);
		return getCekEncryptor(spec);
	}

	public static IStageEncryptor getCekEncryptor(
			InstanceSpec<IStageEncryptor> spec) throws ObjectCreationException {
		// A null instance ends in ObjectCreationException, so both static helpers return only a
		// non-null encryptor.
		IStageEncryptor cekEncryptor = spec.createInstance();
		if (cekEncryptor == null) {
			throw new ObjectCreationException("illegal argument 'cekEncryptor'"); //$NON-NLS-1$
		}
		return cekEncryptor;
	}

	private IStageEncryptor cekEncryptor;

	protected DeviceBasedDocumentEncryptor(IFactory factory, IDocument document) {
		super(factory, document);
	}

	public IStageEncryptor getCekEncryptor() {
		return cekEncryptor;
	}

	public void setCekEncryptor(IStageEncryptor cekEncryptor) {
		this.cekEncryptor = cekEncryptor;
	}
}
