/*
 * Gives scripts two functions, call and callArgs, that forward to CodeExitTools.perform. The get
 * override hands out the two prebuilt IdFunctionObject instances, and Rhino routes their calls
 * back to execIdCall. execIdCall picks doCall or doCallArgs by method id and wraps the Java result
 * for the calling scope. Both entry points take a code-exit type and a source string as their
 * first two arguments. They differ only in how the remaining values become IArgs.
 */
package com.rentatix.scripting.javascript.scriptable;

import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.scripting.api.ScriptLoadError;
import de.obvara.tools.codeexit.CodeExitTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

public class JSSCodeExitReflector extends IdScriptableObject {

	/**
	 * This private tag marks the functions created by this class, so execIdCall can tell them from
	 * ids it must hand to the superclass.
	 */
	static final private Object TAG = new Object();
	static final private int ID_call = 1;
	static final private int ID_callArgs = 2;
	static final private String NAME_call = "call";
	static final private String NAME_callArgs = "callArgs";

	/**
	 * Create a new instance.
	 * 
	 * @param scope
	 *            The scope this object is defined in.
	 */
	public JSSCodeExitReflector(Scriptable scope) {
		setParentScope(scope);
	}

	private final IdFunctionObject f_call = new IdFunctionObject(this, TAG,
			ID_call, NAME_call, 0, this);

	private final IdFunctionObject f_callArgs = new IdFunctionObject(this, TAG,
			ID_callArgs, NAME_callArgs, 0, this);

	/**
	 * Synchronized on this object, so concurrent script calls on one reflector run one at a time.
	 * At least two values are required: for call("t", "s", a, b) the type is "t", the source is
	 * "s", and the IArgs are built from a and b, the values from index 2 on.
	 */
	protected synchronized Object doCall(Object[] values) {
		Object e = values[0];
		if (!(e instanceof String)) {
			// Thrown outside the try and not wrapped, so a non-String type or source reaches the
			// script as a ScriptLoadError.
			throw new ScriptLoadError("CodeExit type '" + e + "' invalid", null);
		}
		Object r = values[1];
		if (!(r instanceof String)) {
			throw new ScriptLoadError("CodeExit source '" + r + "' invalid", null);
		}
		IArgs args = JSTools.createArgsFromList(values, 2);
		try {
			return CodeExitTools.perform((String) e, (String) r, this, args);
		} catch (FunctorException ex) {
			// The FunctorException is wrapped so that Rhino can carry it through script execution.
			throw new WrappedException(ex);
		}
	}

	protected synchronized Object doCallArgs(Object[] values) {
		Object e = values[0];
		if (!(e instanceof String)) {
			throw new ScriptLoadError("CodeExit type '" + e + "' invalid", null);
		}
		Object r = values[1];
		if (!(r instanceof String)) {
			throw new ScriptLoadError("CodeExit source '" + r + "' invalid", null);
		}
		// The checks are the same as in doCall; only the IArgs differ, built by
		// JSTools.createArgsFromObject from the values from index 2 on.
		IArgs args = JSTools.createArgsFromObject(values, 2);
		try {
			return CodeExitTools.perform((String) e, (String) r, this, args);
		} catch (FunctorException ex) {
			throw new WrappedException(ex);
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
		switch (id) {
		case ID_call:
			result = doCall(values);
			break;
		case ID_callArgs:
			result = doCallArgs(values);
			break;
		default:
			throw new IllegalArgumentException(String.valueOf(id));
		}
		// The context's WrapFactory converts the Java result into a value the script can use.
		return cx.getWrapFactory().wrap(cx, scope, result, null);
	}

	@Override
	public Object get(String name, Scriptable start) {
		// These names are checked before super.get, so they always resolve to this object's two
		// functions.
		if (name.equals(NAME_call)) {
			return f_call;
		}
		if (name.equals(NAME_callArgs)) {
			return f_callArgs;
		}
		return super.get(name, start);
	}

	public String getClassName() {
		return "JSSCodeExitReflector";
	}

	/**
	 * Every type hint gets this fixed string, for example when a script concatenates the object
	 * into a string.
	 */
	public Object getDefaultValue(Class<?> typeHint) {
		return "CodeExit";
	}

}
