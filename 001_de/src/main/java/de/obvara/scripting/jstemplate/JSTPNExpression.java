package de.obvara.scripting.jstemplate;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
 * A Parse node for JST expressions.
 *
 */
public class JSTPNExpression extends JSTParseNode {

	/**
	 * The counter is static and not synchronized, so ids are unique only within the JVM when
	 * parsing is not concurrent.
	 */
	private static int Counter = 0;

	private Script script;

	private String source;

	/**
	 * Create an expression parse node representing the compiled <code>script</code>.
	 *
	 * @param script
	 *            the compiled expression.
	 * @param source
	 *            the source code of the expression.
	 */
	public JSTPNExpression(final Script script, final String source) {
		super();
		this.script = script;
		this.source = source;
		// The id becomes the name of a scope property; the main script calls the node through this
		// name.
		setId("expr" + (Counter++));
	}

	@Override
	public Function createFunction(final Scriptable scope) {
		return new JSTFExpression(this, scope);
	}

	public String getSource() {
		return source;
	}

	/**
	 * The compiled expression to be executed.
	 *
	 * @return the compiled expression.
	 */
	public Script getScript() {
		return script;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public String toString() {
		// This gives a readable form for debugging only; execution uses the compiled script.
		return "function " + toExpressionString() + "{" + source + "}";
	}

}
