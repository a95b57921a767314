/*
 * Creates CertificateValidityPreprocessor instances for the signer preprocessing stage, declaring
 * IStageSignerPreprocessor as their result type.
 */
package com.rentatix.security.app.validation.signing;

import com.rentatix.claptz.common.processor.CommonPreprocessor;
import com.rentatix.claptz.common.processor.CommonPreprocessorFactory;
import com.rentatix.security.device.common.signing.IStageSignerPreprocessor;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateValidityPreprocessorFactory extends CommonPreprocessorFactory {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected CommonPreprocessor basicCreatePreprocessor(IArgs args)
			throws ObjectCreationException {
		// Ignores args; every call yields a fresh validity preprocessor tied to this factory.
		return new CertificateValidityPreprocessor(this);
	}

	@Override
	public Class<IStageSignerPreprocessor> getResultType() {
		return IStageSignerPreprocessor.class;
	}
}
