/*
 * Read-only scope that looks variables up in the interpreter ScriptInterpreter.get() returns. It
 * checks the current stack frame first and then the interpreter itself; declaring returns null and
 * it lists no variables.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.IScope;
import de.obvara.scripting.api.IStackFrame;
import de.obvara.scripting.api.IVariable;

public class ActiveInterpreterScope implements IScope {

	@Override
	public IVariable declareVariable(String name, Object value) {
		return null;
	}

	@Override
	public IVariable[] getVariables() {
		return new IVariable[] {};
	}

	@Override
	public void clear() {
	}

	@Override
	public IVariable lookupVariable(String name) {
		IInterpreter interpreter = ScriptInterpreter.get();
		// No current interpreter means no variable is found.
		if (interpreter == null) {
			return null;
		}
		IVariable var = null;
		IStackFrame stackFrame = interpreter.getStackFrame();
		if (stackFrame != null) {
			var = stackFrame.lookupVariable(name);

		}
		if (var == null) {
			var = interpreter.lookupVariable(name);
		}
		return var;
	}

}
