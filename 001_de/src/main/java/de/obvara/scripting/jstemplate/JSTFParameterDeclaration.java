/*
 * A callable that binds one declared template parameter in the current interpreter's stack frame,
 * evaluating the default-value source when one was given.
 */
package de.obvara.scripting.jstemplate;

import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.IStackFrame;
import de.obvara.scripting.api.ScriptingTools;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class JSTFParameterDeclaration extends JSTFunction {

	/**
	 * Name and index are not kept here; call reads both from the node.
	 */
	public JSTFParameterDeclaration(final JSTParseNode node, final String name,
			final int index, final Scriptable scope) {
		super(node, scope);
	}

	@Override
	public Object call(final Context cx, final Scriptable scope,
			final Scriptable thisObj, final Object[] args) {
		IInterpreter interpreter = (IInterpreter) cx
				.getThreadLocal(IInterpreter.class);
		// With no interpreter on this thread there is no stack frame to declare into, so the call
		// does nothing.
		if (interpreter == null) {
			return null;
		}
		IStackFrame stackFrame = interpreter.getStackFrame();
		String defaultVal = ((JSTPNParameterDeclaration) getNode())
				.getDefaultValue();
		Object defaultValue = null;
		if (defaultVal != null) {
			// The default is evaluated as JavaScript in the caller's scope on every call, e.g. the
			// declaration title: "Home" yields the string Home.
			defaultValue = cx.evaluateString(scope, defaultVal, "default", 0,
					null);
		}
		ScriptingTools.declareArgument(stackFrame,
				((JSTPNParameterDeclaration) getNode()).getName(),
				((JSTPNParameterDeclaration) getNode()).getIndex(),
				defaultValue);
		return null;
	}
}
