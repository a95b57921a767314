package de.obvara.manage.health;

/**
 * The health of a managed object (a device, a device provider, ...). Its properties are published
 * as health details; {@link #computeStatus()} gives the overall status.
 */
public interface IHealthObject {

	/**
	 * @return The health status, such as "UP" or "DOWN".
	 */
	public String computeStatus();

}
