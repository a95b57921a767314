/*
 * Lets a script run another script file by path, through call with positional arguments or through
 * callArgs with a single arguments object. Relative paths are resolved against the base directory
 * given at construction. The target file is compiled by the running interpreter's language, with a
 * file protection domain and, when the file has a parent, a resolver rooted at that parent. The
 * interpreter then processes it with the collected args. The interpreter is read from the context
 * thread-local that JSExecutable.accept sets, and load and run failures are rethrown as errors
 * that reach the calling script.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.api.ScriptLoadError;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.common.LocatorBasedResolver;
import de.obvara.scripting.security.FileProtectionDomain;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.File;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

/**
 * Script file reflection to mozilla JavaScript
 * 
 */
public class JSSScriptFileReflector extends IdScriptableObject {

	private final static Object TAG = new Object();

	private final static int ID_call = 10;
	private final static int ID_callArgs = 11;

	private final static String NAME_call = "call";
	private final static String NAME_callArgs = "callArgs";

	private static final Object ATTR_INDEX = new Object();

	private final IdFunctionObject f_call = new IdFunctionObject(this, TAG,
			ID_call, NAME_call, 0, this);

	private final IdFunctionObject f_callArgs = new IdFunctionObject(this, TAG,
			ID_callArgs, NAME_callArgs, 0, this);

	private File baseDir;

	public JSSScriptFileReflector(Scriptable scope, File baseDir) {
		super();
		setParentScope(scope);
		this.baseDir = baseDir;
	}

	/**
	 * Implement
	 * 
	 * <pre>
	 * call(relativeScript,arg0,arg1,...)
	 * </pre>
	 * 
	 * @param values
	 *            The JavaScript arguments.
	 * @return The result of the script call to return to JavaScript.
	 * @throws ScriptLoadError
	 */
	protected Object doCall(Object[] values, IInterpreter interpreter) {
		// The path must be a string. With base directory /app, call("lib/util.js", 1) loads
		// /app/lib/util.js, while an absolute path is used unchanged.
		String path = (String) values[0];
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(getBaseDir(), path);
		}
		ILocator locator = new FileLocator(file);
		IExecutable executable;
		try {
			// The called script gets a protection domain built from its own file's locator, not
			// the caller's domain.
			FileProtectionDomain protectionDomain = new FileProtectionDomain(
					locator);
			IExecutableResolver resolver = null;
			// The resolver is rooted at the file's parent locator; when there is no parent, null
			// is passed as the resolver.
			if (locator.getParent() != null) {
				resolver = new LocatorBasedResolver(interpreter.getLanguage(),
						locator.getParent());
			}
			executable = interpreter.getLanguage().createExecutable(resolver,
					locator, protectionDomain);
		} catch (ScriptLoadException e) {
			// Load failures come back to the script as a ScriptLoadError that carries the original
			// exception.
			throw new ScriptLoadError("script resolve error", e);
		}
		// Values from index 1 on, after the path, become the positional arguments of the called
		// script.
		IArgs args = JSTools.createArgsFromList(values, 1);
		try {
			// The script runs through the same interpreter, with null as the first argument to
			// process.
			return interpreter.process(null, executable, args);
		} catch (ScriptError e) {
			// Script errors are wrapped in a Rhino WrappedException so that they propagate through
			// the calling script.
			throw new WrappedException(e);
		}
	}

	/**
	 * Implement
	 * 
	 * <pre>
	 * callArgs(relativeScript,argsObject)
	 * </pre>
	 * 
	 * @param values
	 *            The JavaScript arguments.
	 * @return The result of the script call to return to JavaScript.
	 */
	protected Object doCallArgs(Object[] values, IInterpreter interpreter) {
		String path = (String) values[0];
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(getBaseDir(), path);
		}
		ILocator locator = new FileLocator(file);
		IExecutable executable;
		try {
			FileProtectionDomain protectionDomain = new FileProtectionDomain(
					locator);
			IExecutableResolver resolver = null;
			if (locator.getParent() != null) {
				resolver = new LocatorBasedResolver(interpreter.getLanguage(),
						locator.getParent());
			}
			executable = interpreter.getLanguage().createExecutable(resolver,
					locator, protectionDomain);
		} catch (ScriptLoadException e) {
			throw new ScriptLoadError("script resolve error", e);
		}
		// Apart from this line, the method matches doCall: here the arguments come from the object
		// at index 1 instead of the rest of the list.
		IArgs args = JSTools.createArgsFromObject(values, 1);
		try {
			return interpreter.process(null, executable, args);
		} catch (ScriptError e) {
			throw new WrappedException(e);
		}
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope,
			Scriptable thisObj, Object[] values) {
		if (!f.hasTag(TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, values);
		}
		int id = f.methodId();
		Object result = null;
		// The interpreter must already be in the context thread-local; this class does not set it
		// itself.
		IInterpreter interpreter = (IInterpreter) cx
				.getThreadLocal(IInterpreter.class);
		interpreter.getStackFrame();
		switch (id) {
		case ID_call: {
			result = doCall(values, interpreter);
			break;
		}
		case ID_callArgs: {
			result = doCallArgs(values, interpreter);
			break;
		}
		default:
			throw new IllegalArgumentException(String.valueOf(id));
		}
		// The called script's result is wrapped for JavaScript before it is returned.
		return cx.getWrapFactory().wrap(cx, scope, result, null);
	}

	@Override
	public Object get(String name, Scriptable start) {
		if (name.equals(NAME_call))
			return f_call;
		if (name.equals(NAME_callArgs))
			return f_callArgs;
		return super.get(name, start);
	}

	/**
	 * @return the baseDir
	 */
	public File getBaseDir() {
		return this.baseDir;
	}

	@Override
	public String getClassName() {
		return "JSSScriptFileReflector";
	}
}
