/*
 * Gives static access to the IChangeIdentifierRegistry service returned by ServiceLocator, which
 * ChangeIdentifierContext queries for its ordered identifiers.
 */
package de.obvara.pdf.signature.history;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class ChangeIdentifierRegistry {

	public static IChangeIdentifierRegistry get() {
		return ServiceLocator.get().get(IChangeIdentifierRegistry.class);
	}

}
