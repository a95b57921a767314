/*
 * Abstract base whose subclasses each supply an identifier and a type string.
 */
package de.obvara.tools.license.mbean;

public abstract class CommonMBean {

	public abstract String getId();

	public abstract String getType();

}
