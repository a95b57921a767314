/*
 * Resolves the ISignatureContainerFactory through the ServiceLocator on each call to get, instead
 * of holding a reference in a field.
 */
package de.obvara.security.processor.validation;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * A singleton wrapper for {@link ISignatureContainerFactory}.
 */
@SingletonProvider
public class SignatureContainerFactory {

	public static ISignatureContainerFactory get() {
		return ServiceLocator.get().get(ISignatureContainerFactory.class);
	}
}
