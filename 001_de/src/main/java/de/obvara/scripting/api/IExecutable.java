package de.obvara.scripting.api;

/**
 * A loaded script (or other executable unit) that an {@link IInterpreter} runs.
 */
public interface IExecutable {

	/**
	 * Run this executable in <code>interpreter</code>; its arguments and receiver are those of the
	 * interpreter's current stack frame.
	 * 
	 * @return The result of the execution.
	 */
	public Object accept(IInterpreter interpreter) throws ScriptError;

}
