/*
 * Gives scripts a reflection object. Its functions read the arguments of the current stack frame,
 * return the executing locator and declare named arguments in order. Each function is a fixed
 * IdFunctionObject returned by get, and Rhino calls back into execIdCall. execIdCall fetches the
 * interpreter that JSExecutable.accept placed in the context thread-local, takes its current stack
 * frame and dispatches on the method id to one do-method. Every result goes through the context's
 * wrap factory before it returns to JavaScript.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.IStackFrame;
import de.obvara.scripting.api.ScriptingTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;

import java.io.File;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;

/**
 * A reflection class for mozilla JavaScript
 * 
 */
public class JSSReflector extends IdScriptableObject {

	/**
	 * Key of a stack-frame attribute that counts how many arguments declareArg has declared so
	 * far. When the attribute is absent the count starts at 0.
	 */
	private static final Object ATTR_INDEX = new Object();

	/**
	 * Private marker on this class's function objects, which execIdCall checks before dispatching.
	 */
	private final static Object TAG = new Object();

	private final static int ID_argAt = 0;
	private final static int ID_argCount = 1;
	private final static int ID_argNamed = 2;
	private final static int ID_argNames = 3;
	private final static int ID_args = 4;
	private final static int ID_isArgIndexed = 5;
	private final static int ID_isArgNamed = 6;
	private final static int ID_locator = 7;
	private final static int ID_declareArg = 13;

	private final static String NAME_argAt = "argAt";
	private final static String NAME_argCount = "argCount";
	private final static String NAME_argNamed = "argNamed";
	private final static String NAME_argNames = "argNames";
	private final static String NAME_args = "args";
	private final static String NAME_isArgIndexed = "isArgIndexed";
	private final static String NAME_isArgNamed = "isArgNamed";
	private final static String NAME_locator = "locator";
	private final static String NAME_declareArg = "declareArg";

	private final IdFunctionObject f_argAt = new IdFunctionObject(this, TAG,
			ID_argAt, NAME_argAt, 1, this);

	private final IdFunctionObject f_argCount = new IdFunctionObject(this, TAG,
			ID_argCount, NAME_argCount, 0, this);

	private final IdFunctionObject f_argNamed = new IdFunctionObject(this, TAG,
			ID_argNamed, NAME_argNamed, 1, this);

	private final IdFunctionObject f_argNames = new IdFunctionObject(this, TAG,
			ID_argNames, NAME_argNames, 0, this);

	private final IdFunctionObject f_args = new IdFunctionObject(this, TAG,
			ID_args, NAME_args, 0, this);

	private final IdFunctionObject f_isArgIndexed = new IdFunctionObject(this,
			TAG, ID_isArgIndexed, NAME_isArgIndexed, 0, this);

	private final IdFunctionObject f_isArgNamed = new IdFunctionObject(this,
			TAG, ID_isArgNamed, NAME_isArgNamed, 0, this);

	private final IdFunctionObject f_locator = new IdFunctionObject(this, TAG,
			ID_locator, NAME_locator, 0, this);

	private final IdFunctionObject f_declareArg = new IdFunctionObject(this,
			TAG, ID_declareArg, NAME_declareArg, 0, this);

	private File baseDir;

	public JSSReflector(Scriptable scope, File baseDir) {
		super();
		setParentScope(scope);
		this.baseDir = baseDir;
	}

	/**
	 * Implement <code>argAt(int index, Object default)</code> on the scope
	 * 
	 */
	protected Object doArgAt(Object[] values, Object result, IStackFrame scope) {
		// The index must arrive as a JavaScript number and is truncated by intValue, so argAt(1.7)
		// reads index 1.
		Number index = (Number) values[0];
		// Without a second argument, the fallback stays the result passed in, which execIdCall
		// sets to null.
		if (values.length > 1) {
			result = values[1];
		}
		// For argAt(2, "x"), the frame's args are asked for index 2 with "x" as the default.
		return scope.getArgs().get(index.intValue(), result);
	}

	/**
	 * Implement <code>int IArgs.size()</code> on the scope
	 * 
	 */
	protected Object doArgCount(IStackFrame scope) {
		return new Integer(scope.getArgs().size());
	}

	/**
	 * Implement <code>argNamed(String name, Object default)</code> on the scope
	 * 
	 */
	protected Object doArgNamed(Object[] values, Object result, IStackFrame scope) {
		// The name must be a string; any other value fails with a ClassCastException.
		String name = (String) values[0];
		if (values.length > 1) {
			result = values[1];
		}
		return scope.getArgs().get(name, result);
	}

	/**
	 * Implement <code>List IArgs.names()</code> on the scope
	 * 
	 */
	protected Object doArgNames(IStackFrame scope) {
		// The names list is converted to an array, which execIdCall then passes to the wrap
		// factory.
		return scope.getArgs().names().toArray();
	}

	/**
	 * Implement <code>IArgs IArgs.args()</code> on the scope
	 * 
	 */
	protected Object doArgs(IStackFrame scope) {
		return scope.getArgs();
	}

	/**
	 * Implement <code>declareArg(String name[, Object default])</code> on the
	 * scope
	 * 
	 * @param values
	 *            The JavaScript arguments.
	 * @param scope
	 *            The currently executing scope.
	 * @return The result of the reflected call to return to JavaScript.
	 */
	protected Object doDeclareArg(Object[] values, IStackFrame scope) {
		String name = (String) values[0];
		Object defaultValue = null;
		if (values.length > 1) {
			defaultValue = values[1];
		}
		// The next positional index is stored on the frame as an attribute, so successive
		// declareArg calls on that frame continue the numbering.
		Integer index = (Integer) scope.getAttribute(ATTR_INDEX);
		if (index == null) {
			index = new Integer(0);
		}
		// The argument is declared before the counter advances. So declareArg("a") followed by
		// declareArg("b", 5) binds a to index 0, and b to index 1 with default 5.
		ScriptingTools.declareArgument(scope, name, index, defaultValue);
		Integer newIndex = new Integer(index.intValue() + 1);
		scope.setAttribute(ATTR_INDEX, newIndex);
		// declareArg gives the script nothing back, and null is wrapped on the way out.
		return null;
	}

	/**
	 * Both the indexed and the named argument styles are always reported as available, whatever
	 * the frame holds.
	 */
	protected Object doIsArgIndexed(IStackFrame scope) {
		return Boolean.TRUE;
	}

	protected Object doIsArgNamed(IStackFrame scope) {
		return Boolean.TRUE;
	}

	protected Object doLocator(Context cx, Scriptable scope,
			IStackFrame stackFrame, Object result) {
		// The locator is returned only when the running executable supports locators. Otherwise
		// the null result from execIdCall comes back unchanged.
		if (stackFrame.getExecutable() instanceof ILocatorSupport) {
			ILocator locator = ((ILocatorSupport) stackFrame.getExecutable())
					.getLocator();
			result = cx.getWrapFactory().wrap(cx, scope, locator, null);
		}
		return result;
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope,
			Scriptable thisObj, Object[] values) {
		if (!f.hasTag(TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, values);
		}
		int id = f.methodId();
		Object result = null;
		// The interpreter comes from the context thread-local that JSExecutable.accept sets, so
		// these functions depend on a script run having set it.
		IInterpreter interpreter = (IInterpreter) cx
				.getThreadLocal(IInterpreter.class);
		IStackFrame stackFrame = interpreter.getStackFrame();
		switch (id) {
		case ID_argAt: {
			result = doArgAt(values, result, stackFrame);
			break;
		}
		case ID_argCount: {
			result = doArgCount(stackFrame);
			break;
		}
		case ID_argNamed: {
			result = doArgNamed(values, result, stackFrame);
			break;
		}
		case ID_argNames: {
			result = doArgNames(stackFrame);
			break;
		}
		case ID_args: {
			result = doArgs(stackFrame);
			break;
		}
		case ID_isArgIndexed: {
			result = doIsArgIndexed(stackFrame);
			break;
		}
		case ID_isArgNamed: {
			result = doIsArgNamed(stackFrame);
			break;
		}
		case ID_locator: {
			result = doLocator(cx, scope, stackFrame, result);
			break;
		}
		case ID_declareArg: {
			result = doDeclareArg(values, stackFrame);
			break;
		}
		default:
			throw new IllegalArgumentException(String.valueOf(id));
		}
		// Every branch's result, including null, is wrapped the same way for JavaScript.
		return cx.getWrapFactory().wrap(cx, scope, result, null);
	}

	@Override
	public Object get(String name, Scriptable start) {
		// These names are matched before the normal property lookup, so a property stored on this
		// object under the same name cannot hide the functions.
		if (name.equals(NAME_argAt)) {
			return f_argAt;
		}
		if (name.equals(NAME_argCount)) {
			return f_argCount;
		}
		if (name.equals(NAME_argNamed)) {
			return f_argNamed;
		}
		if (name.equals(NAME_argNames)) {
			return f_argNames;
		}
		if (name.equals(NAME_args)) {
			return f_args;
		}
		if (name.equals(NAME_isArgIndexed)) {
			return f_isArgIndexed;
		}
		if (name.equals(NAME_isArgNamed)) {
			return f_isArgNamed;
		}
		if (name.equals(NAME_locator)) {
			return f_locator;
		}
		if (name.equals(NAME_declareArg)) {
			return f_declareArg;
		}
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
		return "JSSScriptReflector";
	}
}
