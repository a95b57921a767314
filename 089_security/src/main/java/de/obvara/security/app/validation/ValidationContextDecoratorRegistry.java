/*
 * Gives static access to the IValidationContextDecoratorRegistry held by the service locator,
 * asking the locator on each call.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public class ValidationContextDecoratorRegistry {
    public static IValidationContextDecoratorRegistry get() {
        return ServiceLocator.get().get(IValidationContextDecoratorRegistry.class);
    }
}
