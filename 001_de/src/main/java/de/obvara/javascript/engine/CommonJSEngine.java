/*
 * Base engine whose call, compile and getRootScope return null until a subclass overrides them,
 * plus a Java access flag that starts enabled.
 */
package de.obvara.javascript.engine;

import java.io.Reader;

public abstract class CommonJSEngine implements IJSEngine {

	private boolean allowJavaAccess = true;

	public Object call(Object method) {
		return null;
	}

	public Object compile(String identifier, Reader reader, Object scope, Object securityDomain) {
		return null;
	}
	
	public Object getRootScope() {
		return null;
	}

	public boolean isAllowJavaAccess() {
		return allowJavaAccess;
	}

	public void setAllowJavaAccess(boolean allowJavaAccess) {
		this.allowJavaAccess = allowJavaAccess;
	}


}
