/*
 * Base class for the callables built from parse nodes. It keeps the node and attaches itself to
 * the given scope as parent, with the scope's function prototype; toString delegates to the node.
 */
package de.obvara.scripting.jstemplate;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class JSTFunction extends BaseFunction {

	private JSTParseNode node;

	public JSTFunction(final JSTParseNode node, Scriptable scope) {
		super();
		this.node = node;
		// markup with scope
		ScriptRuntime.setFunctionProtoAndParent(this, scope);
	}

	public JSTParseNode getNode() {
		return node;
	}

	@Override
	public String toString() {
		return getNode().toString();
	}
}
