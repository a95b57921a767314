/*
 * Lets a context capture its current place and reopen one later.
 */
package de.obvara.document.location;

public interface ILocationSupport {

	public abstract void openLocation(ILocation target);

	public abstract ILocation createLocation();
}
