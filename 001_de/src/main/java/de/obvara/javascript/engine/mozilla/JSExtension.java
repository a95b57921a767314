/*
 * Adds members to an existing prototype; JSSObject.defineExtension passes in the prototype
 * registered for a class.
 */
package de.obvara.javascript.engine.mozilla;

public abstract class JSExtension {

	protected JSExtension() {
		super();
	}

	public abstract void publish(JSSObject prototype);

}
