/*
 * Wraps a template's source text and, when interpreted, evaluates it against the arguments of the
 * interpreter's current stack frame, returning the evaluator's result.
 */
package de.obvara.scripting.template;

import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.common.AbstractExecutable;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.objectmodel.IClass;

public class TemplateExecutable extends AbstractExecutable {

	public static final String SUFFIX = "tpl";

	private String template;

	public TemplateExecutable(String template) {
		super();
		this.template = template;
	}

	@Override
	public Object accept(IInterpreter hostLanguage) throws ScriptError {
		IArgs args = hostLanguage.getStackFrame().getArgs();
		try {
			return TemplateEvaluator.get().evaluate(getTemplate(), args);
		} catch (ScriptError e) {
			throw e;
		} catch (Exception e) {
			throw new ScriptError(getLocator().getFullName(), e.getMessage(), e);
		}
	}

	public IClass[] getParameterTypes() {
		// Declares no parameters; arguments reach the template only through the stack frame.
		return new IClass[0];
	}

	public IClass getReturnType() {
		return null;
	}

	/**
	 * The filename suffix of template files
	 * 
	 * @see de.obvara.scripting.common.AbstractExecutable#getSuffix()
	 */
	@Override
	protected String getSuffix() {
		return SUFFIX;
	}

	public String getTemplate() {
		return template;
	}

}
