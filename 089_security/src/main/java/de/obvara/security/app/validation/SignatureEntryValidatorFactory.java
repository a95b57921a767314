/*
 * Gives static access to the ISignatureEntryValidatorFactory registered with the service locator,
 * asking the locator on each call.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class SignatureEntryValidatorFactory {
	public static ISignatureEntryValidatorFactory get() {
		return ServiceLocator.get().get(
				ISignatureEntryValidatorFactory.class);
	}
}
