package de.obvara.tools.servicelocator;

import java.util.function.Function;

/**
 * Resolves a service instance for a lookup class in the {@link ServiceLocator}.
 * <p>
 * A resolver returns <code>null</code> when it has no instance for the class, so that other
 * resolvers may be asked.
 * 
 * @param <T>
 *            The service type
 */
public interface IServiceResolver<T> extends Function<Class<T>, T> {

}
