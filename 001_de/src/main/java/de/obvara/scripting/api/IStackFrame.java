package de.obvara.scripting.api;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;

/**
 * One call of an executable in an interpreter: its arguments, receiver (context) and local
 * variables.
 */
public interface IStackFrame extends IScope, IAttributeSupport {

	/**
	 * The call's arguments. They may be null, which ScriptingTools.declareArgument falls back from
	 * to the default.
	 */
	public IArgs getArgs();

	/**
	 * The receiver the executable runs on (may be <code>null</code>).
	 */
	public Object getContext();

	public IExecutable getExecutable();

	public IInterpreter getInterpreter();

	/**
	 * The calling frame, or <code>null</code> for the outermost one.
	 */
	public IStackFrame getParent();

}
