/*
 * Holds the state of one call on the interpreter stack: arguments, the executable, a context
 * object, local variables and attributes, plus a link to the parent frame. ScriptInterpreter
 * reuses frame objects: pushFrame creates a frame only when a slot is first used, and popFrame
 * calls reset. As a result, the parent link is fixed when the frame is created, while everything
 * else belongs to a single call. After pushing, process sets the args, then the executable, then
 * the context.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.IStackFrame;
import de.obvara.scripting.api.IVariable;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.functor.IArgs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StackFrame implements IStackFrame {

	private IArgs args;

	private final AttributeMap attributes = new AttributeMap();

	private Object context;

	private IExecutable executable;

	private IInterpreter interpreter;

	private IStackFrame parent;

	private Map variables = new HashMap();

	public StackFrame(IInterpreter interpreter, IStackFrame parent) {
		super();
		this.interpreter = interpreter;
		this.parent = parent;
	}

	public void clear() {
		variables.clear();
	}

	/**
	 * Names are trimmed before they are stored, so " x" and "x" name the same variable.
	 * lookupVariable does not trim, so callers must look up the trimmed name. Redeclaring a name
	 * replaces the earlier variable.
	 */
	public IVariable declareVariable(String name, Object value) {
		name = name.trim();
		IVariable variable = new Variable(name);
		variable.setValue(value);
		variables.put(name, variable);
		return variable;
	}

	public IArgs getArgs() {
		return args;
	}

	final public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public Object getContext() {
		return context;
	}

	public IExecutable getExecutable() {
		return executable;
	}

	public IInterpreter getInterpreter() {
		return interpreter;
	}

	public IStackFrame getParent() {
		return parent;
	}

	public IVariable[] getVariables() {
		IVariable[] result = new IVariable[variables.size()];
		int i = 0;
		for (Iterator iter = variables.values().iterator(); iter.hasNext();) {
			result[i++] = (IVariable) iter.next();
		}
		return result;
	}

	public IVariable lookupVariable(String name) {
		return (IVariable) variables.get(name);
	}

	final public Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	/**
	 * Clears everything tied to one call. The interpreter and parent links are kept, because the
	 * frame is reused at the same stack depth.
	 */
	protected void reset() {
		args = null;
		variables.clear();
		attributes.clear();
		executable = null;
		context = null;
	}

	/**
	 * A null args value leaves the frame with no argument variables.
	 */
	protected void setArgs(IArgs args) {
		this.args = args;
		if (args == null) {
			return;
		}
		for (Iterator iter = args.bindings(); iter.hasNext();) {
			IArgs.IBinding binding = (IArgs.IBinding) iter.next();
			// Only bindings that are defined and have a name become local variables. Other
			// bindings stay reachable only through getArgs. A later binding with the same name
			// replaces an earlier one.
			if (binding.isDefined() && binding.getName() != null) {
				declareVariable(binding.getName(), binding.getValue());
			}
		}
	}

	final public Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	public void setContext(Object context) {
		this.context = context;
	}

	protected void setExecutable(IExecutable executable) {
		this.executable = executable;
	}

}
