/*
 * Exposes two JavaScript functions, call and callArgs, that invoke a functor object from script.
 * get hands out fixed IdFunctionObject instances. Rhino routes calls on them back to execIdCall,
 * which dispatches on the method id. The chosen method builds an IArgs, runs FunctorTools.perform
 * and returns a result that is wrapped for JavaScript.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

/**
 * Functor reflection to mozilla JavaScript
 * 
 */
public class JSSFunctorReflector extends IdScriptableObject {

	/**
	 * Private marker set on the function objects created here, so execIdCall can tell its own
	 * calls apart from ones it inherits from IdScriptableObject.
	 */
	private final static Object TAG = new Object();

	private final static int ID_call = 8;
	private final static int ID_callArgs = 9;

	private final static String NAME_call = "call";
	private final static String NAME_callArgs = "callArgs";

	private final IdFunctionObject f_call = new IdFunctionObject(this, TAG,
			ID_call, NAME_call, 0, this);
	private final IdFunctionObject f_callArgs = new IdFunctionObject(this, TAG,
			ID_callArgs, NAME_callArgs, 0, this);

	public JSSFunctorReflector(Scriptable scope) {
		super();
		setParentScope(scope);
	}

	/**
	 * Implement
	 * 
	 * <pre>
	 * call(functor,arg0,arg1,...)
	 * </pre>
	 * 
	 * @param values
	 *            The JavaScript arguments.
	 * @return The result of the functor call to return to JavaScript.
	 */
	protected Object doCall(Object[] values) {
		try {
			Object functor = values[0];
			// For call(f, 1, 2), the values from index 1 on become the positional args (1, 2). A
			// call with no arguments fails on values[0], and that failure is wrapped like any
			// other.
			IArgs args = JSTools.createArgsFromList(values, 1);
			return FunctorTools.perform(functor, args);
		} catch (Exception e) {
			// Both checked and unchecked failures are rethrown as a Rhino WrappedException, so
			// they surface in the calling script.
			throw new WrappedException(e);
		}
	}

	/**
	 * Implement
	 * 
	 * <pre>
	 * callArgs(functor,argsObject)
	 * </pre>
	 * 
	 * @param values
	 *            The JavaScript arguments.
	 * @return The result of the functor call to return to JavaScript.
	 */
	protected Object doCallArgs(Object[] values) {
		try {
			Object functor = values[0];
			// callArgs takes its arguments from the single object at index 1 instead of from the
			// rest of the list.
			IArgs args = JSTools.createArgsFromObject(values, 1);
			return FunctorTools.perform(functor, args);
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope,
			Scriptable thisObj, Object[] values) {
		// Calls whose function objects do not carry this class's tag go to the superclass
		// unchanged.
		if (!f.hasTag(TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, values);
		}
		int id = f.methodId();
		Object result = null;
		switch (id) {
		case ID_call: {
			result = doCall(values);
			break;
		}
		case ID_callArgs: {
			result = doCallArgs(values);
			break;
		}
		default:
			throw new IllegalArgumentException(String.valueOf(id));
		}
		// Results pass through the context's wrap factory so that Java objects become values the
		// script can use.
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

	@Override
	public String getClassName() {
		return "JSSFunctorReflector";
	}
}
