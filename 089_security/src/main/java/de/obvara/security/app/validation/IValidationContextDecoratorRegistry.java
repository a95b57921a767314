/*
 * Keeps validation context decorators under string ids for registration, lookup and enumeration;
 * the annotation binds StandardValidationContextDecoratorRegistry as its implementation class.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.servicelocator.ServiceImplementation;

@ServiceImplementation(StandardValidationContextDecoratorRegistry.class)
public interface IValidationContextDecoratorRegistry {
    IValidationContextDecorator[] getDecorators();

    IValidationContextDecorator lookupDecorator(String id);

    void registerDecorator(String id, IValidationContextDecorator decorator);

    void unregisterDecorator(String id, IValidationContextDecorator decorator);
}
