/*
 * An executable produced by JSTParser. It holds the compiled main script and the parse nodes whose
 * generated functions that script calls, and runs them through the configured engine. accept binds
 * the interpreter to the Rhino context, ensures an __out writer exists in the stack frame's scope,
 * and defines one function per node under its id. It then executes the script and returns the
 * writer's text, wrapped as a typed result when a contenttype directive was given. The parser must
 * call registerNode and setScript, and the factory setEngine, before accept is used.
 */
package de.obvara.scripting.jstemplate;

import de.obvara.javascript.engine.IJSEngine;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.common.AbstractExecutable;
import de.obvara.scripting.javascript.mozilla.JSScriptingTools;
import de.obvara.tools.objectmodel.IClass;
import de.obvara.tools.result.StringBasedResult;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

public class JSTTemplate extends AbstractExecutable {

	/**
	 * The scope property under which the literal and expression functions look up the output
	 * writer.
	 */
	public static final String PROP_OUT = "__out";

	public static final String FILE_SUFFIX = "jst";

	/**
	 * Nodes in registration order; each one becomes a scope function named by its id.
	 */
	private List nodes = new ArrayList();

	private Script script;

	private String contentType;

	private String locatorType;

	private IJSEngine engine;

	@Override
	public Object accept(final IInterpreter interpreter) throws ScriptError {
		ContextAction action = new ContextAction() {
			@Override
			public Object run(Context cx) {
				// The previous interpreter is saved so that the finally block restores it, for
				// example after a nested template call on the same thread.
				IInterpreter old = (IInterpreter) cx
						.getThreadLocal(IInterpreter.class);
				Scriptable scope = JSScriptingTools.getScope(cx,
						interpreter.getStackFrame());
				try {
					cx.putThreadLocal(IInterpreter.class, interpreter);
					// hmm, is this the correct way to handle the top level out?
					// or a sub-level use the parents´ out?
					Object writer = scope.get(PROP_OUT, scope);
					// A new non-enumerable StringWriter is defined only when the scope has no
					// __out; an existing writer is reused, so output goes wherever the scope
					// already points.
					if ((writer == null) || (writer == Scriptable.NOT_FOUND)) {
						writer = new StringWriter();
						((ScriptableObject) scope).defineProperty(PROP_OUT,
								writer, ScriptableObject.DONTENUM);
					}
					// The functions must be defined before exec, because the compiled script calls
					// them by id.
					declareFunctions((ScriptableObject) scope);
					getScript().exec(cx, scope);
					// The result is writer.toString(); for a StringWriter this is the accumulated
					// output.
					String result = writer.toString();
					return createStreamResult(result);
				} finally {
					if (old == null) {
						cx.removeThreadLocal(IInterpreter.class);
					} else {
						cx.putThreadLocal(IInterpreter.class, old);
					}
				}
			}
		};
		try {
			Object result = getEngine().call(action);
			if (result instanceof Wrapper) {
				return ((Wrapper) result).unwrap();
			}
			return result;
		} catch (RuntimeException e) {
			// Runtime failures are converted to a ScriptError tied to this template's locator.
			throw JSScriptingTools.toScriptError(e, getLocator());
		}
	}

	protected Object createStreamResult(final String result) {
		// Without a content type the plain string is returned; otherwise a StringBasedResult
		// carries it, typed with the locator type when one is set.
		if (getContentType() == null) {
			return result;
		}
		StringBasedResult streamResult = new StringBasedResult(result,
				getContentType());
		if (getLocatorType() != null) {
			streamResult.setType(getLocatorType());
		}
		return streamResult;
	}

	protected void declareFunction(ScriptableObject scope, JSTParseNode node) {
		scope.defineProperty(node.getId(), node.createFunction(scope),
				ScriptableObject.DONTENUM);
	}

	protected void declareFunctions(ScriptableObject scope) {
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			JSTParseNode node = (JSTParseNode) it.next();
			declareFunction(scope, node);
		}
	}

	public void directive(String directive) {
		int dp = directive.indexOf(':');
		String name;
		String value;
		// e.g. "contentType: text/html" gives name contenttype and value text/html; without a
		// colon the value is null.
		if (dp > 0) {
			value = directive.substring(dp + 1).trim();
			name = directive.substring(0, dp).trim().toLowerCase();
		} else {
			value = null;
			name = directive.trim().toLowerCase();
		}
		directive(name, value);
	}

	protected void directive(String name, String value) {
		// Names other than contenttype and locatortype are ignored.
		if ("contenttype".equals(name)) {
			setContentType(value);
		} else if ("locatortype".equals(name)) {
			setLocatorType(value);
		}
	}

	public String getContentType() {
		return contentType;
	}

	protected IJSEngine getEngine() {
		return engine;
	}

	public String getLocatorType() {
		return locatorType;
	}

	@Override
	public IClass[] getParameterTypes() {
		// The template declares no typed parameters; arguments are bound at run time by parameter
		// declaration tags.
		return new IClass[] {};
	}

	@Override
	public IClass getReturnType() {
		return null;
	}

	public Script getScript() {
		return script;
	}

	@Override
	protected String getSuffix() {
		return JSTTemplate.FILE_SUFFIX;
	}

	/**
	 * Register a parse node for this template. At the end of the compilation phase all nodes will be declared as "in scope"
	 * before the main script is executed.
	 *
	 * @param pn
	 */
	public void registerNode(JSTParseNode pn) {
		nodes.add(pn);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	protected void setEngine(IJSEngine engine) {
		this.engine = engine;
	}

	public void setLocatorType(String locatorType) {
		this.locatorType = locatorType;
	}

	public void setScript(Script script) {
		this.script = script;
	}

}
