package de.obvara.manage.health;

/**
 * An object that reports its health.
 */
public interface IHealthSupport {

	/**
	 * @return The current health of this object.
	 */
	public IHealthObject getHealth();

}
