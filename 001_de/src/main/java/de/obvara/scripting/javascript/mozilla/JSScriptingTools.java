package de.obvara.scripting.javascript.mozilla;

import de.obvara.javascript.engine.JSEngine;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.IStackFrame;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.common.ActiveInterpreterScope;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.locator.ILocator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

public class JSScriptingTools {

	private static final Object ATTR_SCRIPTABLE = new Attribute("scriptable");
	private static final Object ATTR_SCOPE = new Attribute("scope");
	private static final Object ATTR_DYNAMICSCOPE = new Attribute(
			"dynamicScope");

	/**
	 * Languages and interpreters map to their cached scope so that repeated wrapping yields the
	 * identical object.
	 */
	protected static Scriptable createWrapper(Context cx, Scriptable scope,
			Object javaObject, Class staticType) {
		// return the cached scopes to keep identity valid
		if (javaObject instanceof ILanguage) {
			return getScopeLanguage(cx,
					(ILanguage) javaObject);
		}
		if (javaObject instanceof IInterpreter) {
			return getScopeInterpreter(cx,
					(IInterpreter) javaObject);
		}
		// The wrapper's prototype is a fresh object chained to the root scope, so plain JavaScript
		// members resolve through the root scope.
		Scriptable wrapper = new NativeJavaObject((Scriptable) JSEngine.get()
				.getRootScope(), javaObject, staticType);
		NativeObject parentWrapper = new NativeObject();
		parentWrapper.setPrototype((Scriptable) JSEngine.get().getRootScope());
		wrapper.setPrototype(parentWrapper);
		return wrapper;
	}

	public static Scriptable getScope(Context cx, IStackFrame stackFrame) {
		Object ctx = stackFrame.getContext();
		return getScopeReceiver(cx, ctx);
	}

	/**
	 * Return the scope used for an interpreter.
	 * 
	 * The scope is cached as an attribute in the interpreter instance.
	 * 
	 * @param cx
	 * @param interpreter
	 * @return An scope usable in {@link Context#newObject(Scriptable)}
	 */
	public static ScriptableObject getScopeInterpreter(Context cx,
			IInterpreter interpreter) {
		JSSScope scopeInterpreter = (JSSScope) interpreter
				.getAttribute(ATTR_SCOPE);
		// The first call creates the scope and caches it on the interpreter; later calls return
		// that same instance.
		if (scopeInterpreter == null) {
			// Called for its side effect of ensuring the engine exists before any scope is built.
			JSEngine.get();
			Scriptable parent = getScopeLanguage(cx, interpreter.getLanguage());
			scopeInterpreter = new JSSScope(interpreter, parent, null);
			interpreter.setAttribute(ATTR_SCOPE, scopeInterpreter);
		}
		return scopeInterpreter;
	}

	/**
	 * Return the scope used for a dynamic interpreter.
	 * 
	 * The scope is cached as an attribute in the language instance and
	 * contains scoping information for the {@link ActiveInterpreterScope}.
	 * 
	 * @param cx
	 * @param language
	 * @return An scope usable in {@link Context#newObject(Scriptable)}
	 */
	public static ScriptableObject getScopeInterpreterDynamic(Context cx,
			ILanguage language) {
		JSSScope scopeInterpreter = (JSSScope) language
				.getAttribute(ATTR_DYNAMICSCOPE);
		if (scopeInterpreter == null) {
			Scriptable parent = getScopeLanguage(cx, language);
			// The dynamic scope follows whichever interpreter is active and uses the language
			// scope both as its parent and as the object it delegates to.
			scopeInterpreter = new JSSScope(new ActiveInterpreterScope(),
					parent, parent);
			language.setAttribute(ATTR_DYNAMICSCOPE, scopeInterpreter);
		}
		return scopeInterpreter;
	}

	/**
	 * Return the scope used for a language.
	 * 
	 * The scope is cached as an attribute in the language instance.
	 * 
	 * @param cx
	 * @param language
	 * @return An scope usable in {@link Context#newObject(Scriptable)}
	 */
	public static ScriptableObject getScopeLanguage(Context cx,
			ILanguage language) {
		// Both this method and getScopeInterpreter use the ATTR_SCOPE key, but on different
		// owners, so the keys never collide.
		JSSScope scopeLanguage = (JSSScope) language.getAttribute(ATTR_SCOPE);
		if (scopeLanguage == null) {
			JSEngine.get();
			// Each language gets its own set of standard objects, created once and then cached.
			ScriptableObject scope = cx.initStandardObjects();
			scopeLanguage = new JSSScope(language, null, scope);
			language.setAttribute(ATTR_SCOPE, scopeLanguage);
		}
		return scopeLanguage;
	}

	/**
	 * Get an adapter scope for the given object.
	 * 
	 * The object is wrapped into a JavaScript object according to the rules of
	 * {@link MozillaJSEngine}.
	 * 
	 * The lifetime of the returned scope should be short as it includes a
	 * reference to the given {@code receiver}
	 * 
	 * @param cx
	 * @param receiver
	 *            The object to be wrapped
	 * @return The scope adapter.
	 */
	public static Scriptable getScopeReceiver(Context cx, Object receiver) {
		Object wrapped = cx.getWrapFactory().wrap(cx,
				(Scriptable) JSEngine.get().getRootScope(), receiver, null);
		// Values that do not wrap to a Scriptable, such as primitives or null, get an empty object
		// under the root scope instead.
		if (wrapped instanceof Scriptable) {
			return (Scriptable) wrapped;
		}
		wrapped = new NativeObject();
		((Scriptable) wrapped).setParentScope((Scriptable) JSEngine.get()
				.getRootScope());
		return (Scriptable) wrapped;
	}

	/**
	 * Get the JavaScript level representation of a {@link IStackFrame}.
	 * 
	 * @param cx
	 * @param stackFrame
	 * @return The locked scope cached in the stack frame
	 */
	public static JSSScope getScopeStackFrame(Context cx,
			IStackFrame stackFrame) {
		JSSScope scope = (JSSScope) stackFrame.getAttribute(ATTR_SCOPE);
		if (scope == null) {
			Scriptable parent = (Scriptable) JSEngine.get().getRootScope();
			scope = new JSSScope(stackFrame, null, parent);
			// Locked so that scripts cannot change the frame's scope.
			scope.setLocked(true);
			stackFrame.setAttribute(ATTR_SCOPE, scope);
		}
		return scope;
	}

	public static ScriptError toScriptError(RuntimeException exception,
			ILocator locator) {
		ScriptError result;
		if (exception instanceof RhinoException) {
			Throwable exeCause = exception;
			RhinoException er = (RhinoException) exception;
			// Supplies the locator's name when Rhino has no source, so the message always names a
			// source.
			if (er.sourceName() == null) {
				er.initSourceName(locator.getFullName());
			}
			String message = er.details() + "\nat line " + er.lineNumber()
					+ " in " + er.sourceName();
			if (exeCause instanceof JavaScriptException) {
				Object wrappedObject = ((JavaScriptException) exeCause)
						.getValue();
				if (wrappedObject instanceof Wrapper) {
					wrappedObject = ((Wrapper) wrappedObject).unwrap();
				}
				// A thrown Java exception becomes the cause, and its message replaces Rhino's
				// details.
				if (wrappedObject instanceof Throwable) {
					exeCause = (Throwable) wrappedObject;
					message = exeCause.getMessage()
							+ "\nat line " + er.lineNumber() + " in "
							+ er.sourceName();
				} else if (wrappedObject instanceof Scriptable) {
					Scriptable wrapped = (Scriptable) wrappedObject;
					// A script error object may carry the original Java exception under
					// "javaException"; if not, its "message" or its string form is used.
					Object jex = wrapped.get("javaException", wrapped);
					if (jex instanceof Wrapper) {
						jex = ((Wrapper) jex).unwrap();
					}
					if (jex instanceof Throwable) {
						exeCause = (Throwable) jex;
						message = exeCause.getMessage()
								+ "\nat line " + er.lineNumber() + " in "
								+ er.sourceName();
					} else {
						Object jval = wrapped.get("message", wrapped);
						if (jval instanceof String) {
							message = jval.toString() + "\nat line "
									+ er.lineNumber() + " in " + er.sourceName();
						} else {
							message = wrappedObject.toString() + "\nat line "
									+ er.lineNumber() + " in " + er.sourceName();
						}
						// Non-Java throwables are tunnelled so the cause chain still keeps the
						// script value's message.
						exeCause = new TunnelingException(message, exeCause);
					}
				} else {
					exeCause = new TunnelingException(message, exeCause);
				}
			} else if (exeCause instanceof WrappedException) {
				// WrappedException only carries a Java exception, so the real cause and its
				// message are taken from it.
				exeCause = ((WrappedException) exeCause).getCause();
				message = exeCause.getMessage() + "\nat line "
						+ er.lineNumber() + " in " + er.sourceName();
			}
			result = new ScriptError(message, exeCause);
		} else if (exception instanceof ScriptError) {
			// Already a ScriptError, so it is passed through unchanged to avoid double wrapping.
			result = (ScriptError) exception;
		} else {
			result = new ScriptError(locator.getFullName(),
					exception.getMessage(), exception);
		}
		return result;
	}

	/**
	 * Create a JSS adapter for javaObject as expected by the
	 * {@link WrapFactory#wrapAsJavaObject(Context, Scriptable, Object, Class)}
	 * API.
	 * 
	 * @param cx
	 * @param scope
	 * @param javaObject
	 * @param staticType
	 * @return An adapter scriptable for the javaObject
	 */
	public static Scriptable wrapAsJavaObject(Context cx, Scriptable scope,
			Object javaObject, Class<?> staticType) {
		return createWrapper(cx, scope, javaObject, staticType);
	}
}
