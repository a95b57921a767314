package de.obvara.scripting.api;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;

/**
 * Runs executables of an {@link ILanguage} on a stack of frames; its variables are globals of
 * this interpreter.
 */
public interface IInterpreter extends IScope, IAttributeSupport, IExecutableResolver {

	/**
	 * The language whose executables this interpreter runs, and whose globals back this
	 * interpreter's variables.
	 */
	public ILanguage getLanguage();

	/**
	 * The frame of the executable running now.
	 */
	public IStackFrame getStackFrame();

	/**
	 * Run <code>executable</code> in a new stack frame with the receiver <code>context</code> and the
	 * arguments <code>args</code>.
	 * 
	 * @return The result of the executable.
	 */
	public Object process(Object context, IExecutable executable, IArgs args) throws ScriptError;

}
