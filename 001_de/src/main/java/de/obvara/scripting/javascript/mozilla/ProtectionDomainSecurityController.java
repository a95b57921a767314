/*
 * Plugs into Rhino as its security controller and toggles the context's DynamicClassShutter around
 * each call with a security domain. The shutter is switched off only when native access is
 * permitted. A null domain, a missing protection environment, or a granted "accessLiveConnect"
 * permission each count as permitted. The previous shutter state is restored afterward. Classes
 * Rhino generates are defined through the nested Loader.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.javascript.engine.mozilla.DynamicClassShutter;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.scripting.security.IProtectionEnvironment;
import de.obvara.scripting.security.ProtectionEnvironment;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.GeneratedClassLoader;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.SecurityController;

public class ProtectionDomainSecurityController extends SecurityController {

	private static class Loader extends ClassLoader implements
			GeneratedClassLoader {
		private IProtectionDomain domain;

		Loader(ClassLoader parent, IProtectionDomain domain) {
			// Falls back to the system class loader when Rhino supplies no parent.
			super(parent != null ? parent : getSystemClassLoader());
			this.domain = domain;
		}

		@Override
		public Class defineClass(String name, byte[] data) {
			// Defines the whole byte array as one class. A null ProtectionDomain gives it the
			// loader's default domain.
			return super.defineClass(name, data, 0, data.length, null);
		}

		@Override
		public void linkClass(Class cl) {
			resolveClass(cl);
		}
	}

	public ProtectionDomainSecurityController() {
		super();
	}

	@Override
	public Object callWithDomain(Object securityDomain, final Context cx,
			Callable callable, Scriptable scope, Scriptable thisObj,
			Object[] args) {
		final DynamicClassShutter itf = DynamicClassShutter.get(cx);
		boolean oldValue = itf.isActive();
		// Evaluated before the shutter is touched, so a ScriptError from the permission check
		// leaves the shutter unchanged.
		boolean checkPermission = checkPermissionNativeAccess((IProtectionDomain) securityDomain);
		try {
			// the shutter is active unless native access is permitted
			itf.setActive(!checkPermission);
			return callable.call(cx, scope, thisObj, args);
		} finally {
			// Restoring the saved value rather than a fixed one keeps nested calls from clearing
			// the outer call's setting.
			itf.setActive(oldValue);
		}
	}

	protected boolean checkPermissionNativeAccess(IProtectionDomain securityDomain)
			throws ScriptError {
		if (securityDomain == null) {
			// no security domain --> no restrictions
			return true;
		}
		IProtectionEnvironment pe = ProtectionEnvironment.get();
		if (pe == null) {
			// no security environment is always permissive
			return true;
		}
		return pe.checkPermission("accessLiveConnect", securityDomain);
	}

	@Override
	public GeneratedClassLoader createClassLoader(ClassLoader parent,
			Object staticDomain) {
		IProtectionDomain domain = (IProtectionDomain) staticDomain;
		return new Loader(parent, domain);
	}

	@Override
	public Object getDynamicSecurityDomain(Object securityDomain) {
		// Returns the domain unchanged.
		return securityDomain;
	}
}
