package de.obvara.tools.component;

/**
 * An object holding resources that are released by {@link #dispose()}.
 */
@FunctionalInterface
public interface IDisposable {

	/**
	 * Release the resources of this object; it must not be used afterwards.
	 */
	public void dispose();

}
