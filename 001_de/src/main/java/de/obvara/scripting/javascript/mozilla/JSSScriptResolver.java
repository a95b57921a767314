/*
 * Acts as both a callable function and a namespace whose property reads build up a slash-separated
 * script name. Reading a property never looks up a stored value; it returns a fresh resolver whose
 * name is extended by that property. A root resolver with a null name, read as x.lib.util, gives
 * "lib/util". Calling a resolver resolves that name to an executable, converts the JavaScript
 * arguments and runs it through an interpreter. The result is wrapped back into the calling scope.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.api.ScriptLoadError;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.common.ScriptInterpreter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

public class JSSScriptResolver extends ScriptableObject implements Function {
	private String name;

	private ILanguage language;

	public JSSScriptResolver(ILanguage language, String name, Scriptable scope) {
		super();
		setParentScope(scope);
		this.language = language;
		this.name = name;
	}

	@Override
	public Object call(Context ctx, Scriptable scope, Scriptable thisObj,
			Object[] args) {
		// Fails only if every source in getInterpreter yields null.
		IInterpreter interpreter = getInterpreter(ctx);
		if (interpreter == null) {
			throw new EvaluatorException("no IInterpreter");
		}
		IExecutable executable;
		try {
			executable = interpreter.resolveExecutable(name);
		} catch (ScriptLoadException e) {
			throw new ScriptLoadError("script resolve error", e);
		}
		IArgs argsProcess = createArgs(args);
		try {
			Object result = interpreter.process(null, executable, argsProcess);
			return ctx.getWrapFactory().wrap(ctx, scope, result, null);
		} catch (ScriptError e) {
			throw new WrappedException(e);
		}
	}

	@Override
	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		return null;
	}

	/**
	 * A single plain-object argument becomes named arguments, so f({a: 1}) gives a=1. Any other
	 * non-empty list becomes positional, so f(1, 2) gives 1 and 2. In both cases Wrapper values
	 * are unwrapped to their Java objects. A null or empty array gives empty Args.
	 */
	protected IArgs createArgs(Object[] args) {
		if (args != null && args.length != 0) {
			Args result;
			Object firstArg = args[0];
			if (firstArg instanceof NativeObject && args.length == 1) {
				result = Args.create();
				NativeObject object = (NativeObject) firstArg;
				Object[] ids = object.getIds();
				for (int i = 0; i < ids.length; i++) {
					String key = (String) ids[i];
					Object value = object.get(key, object);
					if (value instanceof Wrapper) {
						value = ((Wrapper) value).unwrap();
					}
					result.put(key, value);
				}
			} else {
				result = Args.create();
				for (int i = 0; i < args.length; i++) {
					Object value = args[i];
					if (value instanceof Wrapper) {
						value = ((Wrapper) value).unwrap();
					}
					result.add(value);
				}
			}
			return result;
		}
		return Args.create();
	}

	@Override
	public Object get(String propertyName, Scriptable start) {
		// Only the root resolver has a null name, so its children start the path without a leading
		// slash.
		if (name == null) {
			return new JSSScriptResolver(getLanguage(), propertyName, start);
		}
		return new JSSScriptResolver(getLanguage(), name + "/" + propertyName,
				start);
	}

	@Override
	public String getClassName() {
		return "JSSResolver";
	}

	/**
	 * Tries the Context thread-local first, then ScriptInterpreter.get(), and finally creates a
	 * new interpreter from the language.
	 */
	protected IInterpreter getInterpreter(Context ctx) {
		IInterpreter interpreter = (IInterpreter) ctx
				.getThreadLocal(IInterpreter.class);
		if (interpreter == null) {
			interpreter = ScriptInterpreter.get();
		}
		if (interpreter == null) {
			interpreter = getLanguage().createInterpreter("dynamic interpreter");
		}
		return interpreter;
	}

	public ILanguage getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}
}
