/*
 * Builds a KeyStoreRecipientProvider and resolves its recipient list once, at creation, from the
 * creation args. The factory declares IRecipientProvider as the result type.
 */
package de.obvara.security.device.keystore.processor;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.device.processor.IRecipientProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

/**
 * Provide the key store internal representation of "any recipients".
 * 
 */
public class KeyStoreRecipientProviderFactory extends CommonProcessorFactory {

	public static final String ID = KeyStoreRecipientProviderFactory.class.getName();

	public KeyStoreRecipientProviderFactory() {
		super();
	}

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		KeyStoreRecipientProvider encryptor = new KeyStoreRecipientProvider(this);
		// Lookup failures propagate as ObjectCreationException, and no provider is returned; later
		// changes to the args do not reach an existing provider.
		List recipients = KeyStoreRecipientProvider.getRecipients(args);
		encryptor.setRecipients(recipients);
		return encryptor;
	}

	@Override
	public Class<?> getResultType() {
		return IRecipientProvider.class;
	}

}
