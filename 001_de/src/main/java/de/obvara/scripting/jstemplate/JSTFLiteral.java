/*
 * A callable that writes its JSTPNLiteral node's text to the writer found under __out and returns
 * that text wrapped for JavaScript.
 */
package de.obvara.scripting.jstemplate;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.io.Writer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

public class JSTFLiteral extends JSTFunction {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The literal argument is not stored; call reads the text from the node each time.
	 */
	public JSTFLiteral(JSTParseNode node, String literal, Scriptable scope) {
		super(node, scope);
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj,
			Object[] args) {
		Object out = ScriptRuntime.name(cx, scope, JSTTemplate.PROP_OUT);
		String literal = ((JSTPNLiteral) getNode()).getLiteral();
		if (out instanceof Wrapper) {
			out = ((Wrapper) out).unwrap();
		}
		if (out instanceof Writer) {
			try {
				((Writer) out).write(literal);
			} catch (IOException e) {
				// A failed write is logged as a warning and does not stop the call; the wrapped
				// literal is still returned.
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return cx.getWrapFactory().wrap(cx, scope, literal, String.class);
	}
}
