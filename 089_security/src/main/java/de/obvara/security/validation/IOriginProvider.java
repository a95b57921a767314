package de.obvara.security.validation;

/**
 * A simple interface to provide the Origin of resources
 * 
 * @param <T>
 *            The type of objects this {@link IOriginProvider} can provide
 */
public interface IOriginProvider<T> {

    /**
     * Returns the origin of an object, usually the collector that provided it.
     * 
     * @param object
     *            The object to find the origin form
     * @return the origin of the object
     */
    public IOrigin getOrigin(T object);

}
