/*
 * Lets scripts run another script by name through two functions, call and callArgs. get hands out
 * the two function objects, and Rhino routes their invocation back to execIdCall because each
 * carries TAG. execIdCall takes the interpreter from the Context's thread-local slot and
 * dispatches on the method id. The chosen method resolves the name, builds arguments from the
 * remaining script arguments and runs it through IInterpreter.process. The result is then wrapped
 * for JavaScript.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.api.ScriptLoadError;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.tools.functor.IArgs;

import java.io.File;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

public class JSSScriptReflector extends IdScriptableObject {

	/**
	 * Identity marker on both function objects, so execIdCall can tell its own functions from
	 * inherited ones.
	 */
	static private final Object TAG = new Object();

	/**
	 * The ids must be distinct and must match the cases in execIdCall.
	 */
	private final static int ID_call = 8;

	private final static int ID_callArgs = 9;

	private final static String NAME_call = "call";

	private final static String NAME_callArgs = "callArgs";

	private final static Object ATTR_INDEX = new Object();

	private final IdFunctionObject f_call = new IdFunctionObject(this, TAG,
			ID_call, NAME_call, 0, this);

	private final IdFunctionObject f_callArgs = new IdFunctionObject(this, TAG,
			ID_callArgs, NAME_callArgs, 0, this);

	private File baseDir;

	public JSSScriptReflector(Scriptable scope, File baseDir) {
		super();
		setParentScope(scope);
		this.baseDir = baseDir;
	}

	/**
	 * Precondition: args[0] is the script name as a String, and everything from index 1 becomes
	 * the callee's arguments. A resolve failure becomes a ScriptLoadError and a ScriptError from
	 * the run becomes a WrappedException, so both cross the Rhino call boundary as runtime
	 * exceptions.
	 */
	protected Object doCall(Object[] args, IInterpreter interpreter) {
		String name = (String) args[0];
		IExecutable executable;
		try {
			executable = interpreter.resolveExecutable(name);
		} catch (ScriptLoadException e) {
			throw new ScriptLoadError("script resolve error", e);
		}
		IArgs argsProcess = JSTools.createArgsFromList(args, 1);
		try {
			return interpreter.process(null, executable, argsProcess);
		} catch (ScriptError e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * Same flow as doCall; only the argument conversion differs, using createArgsFromObject on the
	 * arguments from index 1.
	 */
	protected Object doCallArgs(Object[] args, IInterpreter interpreter) {
		String name = (String) args[0];
		IExecutable executable;
		try {
			executable = interpreter.resolveExecutable(name);
		} catch (ScriptLoadException e) {
			throw new ScriptLoadError("script resolve error", e);
		}
		IArgs argsProcess = JSTools.createArgsFromObject(args, 1);
		try {
			return interpreter.process(null, executable, argsProcess);
		} catch (ScriptError e) {
			throw new WrappedException(e);
		}

	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope,
			Scriptable thisObj, Object[] args) {
		if (!f.hasTag(TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		int id = f.methodId();
		Object result = null;
		// The interpreter must have been stored in the Context under IInterpreter.class before a
		// script calls these functions.
		IInterpreter interpreter = (IInterpreter) cx
				.getThreadLocal(IInterpreter.class);
		interpreter.getStackFrame();
		switch (id) {
		case ID_call:
			result = doCall(args, interpreter);
			break;
		case ID_callArgs:
			result = doCallArgs(args, interpreter);
			break;
		default:
			// Reached only for a tagged function whose id is neither 8 nor 9.
			throw new IllegalArgumentException(String.valueOf(id));
		}
		return cx.getWrapFactory().wrap(cx, scope, result, null);
	}

	@Override
	public Object get(String name, Scriptable start) {
		// Returns the same cached function instances on every lookup rather than looking them up
		// among stored properties.
		if (name.equals(NAME_call)) {
			return f_call;
		}
		if (name.equals(NAME_callArgs)) {
			return f_callArgs;
		}
		return super.get(name, start);
	}

	public File getBaseDir() {
		return baseDir;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.mozilla.javascript.ScriptableObject#getClassName()
	 */
	@Override
	public String getClassName() {
		return "JSSScriptReflector";
	}

}
