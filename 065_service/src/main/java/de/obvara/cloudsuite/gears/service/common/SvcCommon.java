/*
 * Empty generic base class extended by the authentication control resource.
 */
package de.obvara.cloudsuite.gears.service.common;

public class SvcCommon<T> {

	public SvcCommon() {
		super();
	}

}
