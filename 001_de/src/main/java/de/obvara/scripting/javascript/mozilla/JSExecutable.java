/*
 * Runs a compiled Rhino script, held as a plain object, for an interpreter. accept builds a
 * context action and has the engine run it. Inside the action the interpreter is published as a
 * context thread-local, so that reflector objects called from the script can find it, and the
 * previous value is restored afterwards. The result is turned back into plain Java: undefined
 * becomes null and wrapped Java objects are unwrapped.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.javascript.engine.IJSEngine;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.common.AbstractExecutable;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.scripting.security.IProtectionEnvironment;
import de.obvara.scripting.security.ProtectionEnvironment;
import de.obvara.tools.objectmodel.IClass;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class JSExecutable extends AbstractExecutable {

	public final static String SUFFIX = "js";

	private final IJSEngine engine;

	private final Object script;

	/**
	 * 
	 * @param engine
	 * @param script
	 */
	public JSExecutable(IJSEngine engine, Object script) {
		super();
		this.engine = engine;
		this.script = script;
	}

	@Override
	public Object accept(final IInterpreter interpreter) throws ScriptError {
		ContextAction action = new ContextAction() {

			public Object run(Context cx) {
				// The previous interpreter is saved so that a script run nested inside another
				// gives the outer interpreter back when it finishes.
				IInterpreter oldInterpreter = (IInterpreter) cx.getThreadLocal(IInterpreter.class);
				Scriptable mozillaScope = JSScriptingTools.getScope(cx, interpreter.getStackFrame());
				try {
					cx.putThreadLocal(IInterpreter.class, interpreter);
					return ((Script)getScript()).exec(cx, mozillaScope);
				} finally {
					// Removing the entry, instead of storing null, leaves the thread-local empty
					// again after the outermost run.
					if (oldInterpreter == null) {
						cx.removeThreadLocal(IInterpreter.class);
					} else {
						cx.putThreadLocal(IInterpreter.class, oldInterpreter);
					}
				}
			}
		};
		try {
			Object result = getEngine().call(action);
			if (result instanceof Undefined) {
				return null;
			}
			// Java objects that come back through Rhino arrive as Wrapper instances, and
			// unwrapping them gives callers the original object.
			if (result instanceof Wrapper) {
				return ((Wrapper) result).unwrap();
			}
			return result;
		} catch (RuntimeException e) {
			throw JSScriptingTools.toScriptError(e, getLocator());
		}
	}

	/**
	 * @return
	 * @throws ScriptError
	 */
	protected boolean checkPermissionLiveConnect() throws ScriptError {
		// Permission is granted when no protection domain or no current protection environment is
		// set. Only when both are present is the LiveConnect activity actually checked.
		IProtectionDomain domain = getProtectionDomain();
		if (domain == null) {
			return true;
		}
		IProtectionEnvironment environment = ProtectionEnvironment.get();
		if (environment == null) {
			return true;
		}
		return environment.checkPermission(JSActivities.ACTIVITY_ACCESS_LIVECONNECT, domain);
	}

	/**
	 * @return Returns the engine.
	 */
	protected IJSEngine getEngine() {
		return this.engine;
	}

	public IClass[] getParameterTypes() {
		return new IClass[0];
	}

	public IClass getReturnType() {
		return null;
	}

	/**
	 * @return Returns the script.
	 */
	public Object getScript() {
		return this.script;
	}

	@Override
	protected String getSuffix() {
		return SUFFIX;
	}
}
