/*
 * Configures the Mozilla engine for scripting through its factory hooks. The root scope is the
 * dynamic-interpreter scope of the current ScriptLanguage. Calls are guarded by
 * ProtectionDomainSecurityController. Java objects are wrapped through JSScriptingTools, which
 * returns the cached scopes for languages and interpreters.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.javascript.engine.mozilla.MozillaJSEngine;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.common.ScriptLanguage;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

public class ScriptingJSEngine extends MozillaJSEngine {

	@Override
	protected ScriptableObject createRootScope(Context context) {
		ILanguage language = ScriptLanguage.get();
		return JSScriptingTools.getScopeInterpreterDynamic(context, language);
	}

	@Override
	protected ProtectionDomainSecurityController createSecurityController() {
		return new ProtectionDomainSecurityController();
	}

	@Override
	protected WrapFactory createWrapFactory() {
		WrapFactory wrapFactory = new WrapFactory() {
			@Override
			public Scriptable wrapAsJavaObject(Context cx, Scriptable scope,
					Object javaObject, Class<?> staticType) {
				return JSScriptingTools.wrapAsJavaObject(cx, scope, javaObject,
						staticType);
			}
		};
		// Strings, numbers and booleans returned from Java reach scripts as JavaScript primitives
		// instead of wrapped Java objects.
		wrapFactory.setJavaPrimitiveWrap(false);
		return wrapFactory;
	}
}
