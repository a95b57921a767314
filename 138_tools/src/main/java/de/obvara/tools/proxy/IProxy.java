package de.obvara.tools.proxy;

/**
 * A placeholder for an object that is created (realized) on first use.
 */
public interface IProxy {

	/**
	 * The real object, created if needed.
	 * 
	 * @return The real object
	 */
	public Object getRealized();
}
