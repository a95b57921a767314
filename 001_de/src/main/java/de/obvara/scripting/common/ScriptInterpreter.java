package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.IStackFrame;
import de.obvara.scripting.api.IVariable;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadIOException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.scripting.security.IProtectionEnvironment;
import de.obvara.scripting.security.ProtectionDomain;
import de.obvara.scripting.security.ProtectionEnvironment;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance holds a fixed array of frames, so nesting deeper than MAX_STACK_SIZE fails with a
 * stack overflow.
 */
public class ScriptInterpreter implements IInterpreter {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Holds the interpreter running on the current thread; process sets it and restores the
	 * previous one on exit.
	 */
	public final static ThreadLocal<IInterpreter> ACTIVE = new ThreadLocal<IInterpreter>();

	public static IInterpreter get() {
		return ACTIVE.get();
	}

	public static void set(IInterpreter interpreter) {
		ACTIVE.set(interpreter);
	}

	/**
	 * Read once per instance when the frame array is allocated, so changing it later only affects
	 * interpreters created afterwards, while pushFrame compares against the current value.
	 */
	public static int MAX_STACK_SIZE = 500;

	private static final Object ATTR_PERMISSION_EXECUTE = new Object();

	/** Transient */
	private boolean active = false;

	private ILanguage language;

	private String name;

	/**
	 * Frames are created lazily and reused: a popped frame is reset, not discarded.
	 */
	private StackFrame[] stack = new StackFrame[MAX_STACK_SIZE];

	/** Transient */
	private int stackPtr = -1;

	/** Transient */
	private Map variables = new HashMap();

	/** Transient */
	private final AttributeMap attributes = new AttributeMap();

	protected ScriptInterpreter(ILanguage language, String name) {
		super();
		this.language = language;
		this.name = name;
	}

	/**
	 * Check if the current interpreter (or its associated protection
	 * environment) allows execution of the executable <code>executable</code>.
	 * 
	 * @param executable
	 *            The executable to be executed
	 * 
	 * @throws ScriptError
	 *             If execution of <code>executable</code> is denied in the
	 *             current context.
	 */
	protected void checkPermissionExecute(IExecutable executable)
			throws ScriptError {
		IProtectionDomain domain = ProtectionDomain.get(executable);
		if (domain == null) {
			return;
		}
		IProtectionEnvironment pe = ProtectionEnvironment.get();
		if (pe == null) {
			return;
		}
		if (!pe.checkPermission("execute", domain)) { //$NON-NLS-1$
			throw new ScriptError(Msg.getString(
					"ScriptInterpreter.ExecutionDenied", domain.toString())); //$NON-NLS-1$
		}
	}

	public void clear() {
		variables.clear();
	}

	public IVariable declareVariable(String name, Object value) {
		IVariable variable = new Variable(name);
		variable.setValue(value);
		variables.put(name, variable);
		return variable;
	}

	/**
	 * Evaluate the executable <code>executable</code> in the current context.
	 * <p>
	 * The returned object is the <code>Result</code> of the program execution.
	 * 
	 * 
	 * @param executable
	 *            The executable delivering <code>Result</code>.
	 * @return The <code>Result</code> of program execution.
	 */
	public Object evaluate(IExecutable executable) {
		// The attribute marks a permission check already done higher up this interpreter's call
		// chain, so nested evaluations skip it.
		if (getAttribute(ATTR_PERMISSION_EXECUTE) != null) {
			// if we have <PE permission execute> attribute set, we know, we
			// have been checked before...
			return executable.accept(this);
		}
		checkPermissionExecute(executable);
		// Set only after the check passes and removed in finally, so the marker never outlives the
		// outermost evaluation, even on exception.
		setAttribute(ATTR_PERMISSION_EXECUTE, ATTR_PERMISSION_EXECUTE);
		try {
			// now return the executed program
			return executable.accept(this);
		} finally {
			removeAttribute(ATTR_PERMISSION_EXECUTE);
		}
	}

	final public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public ILanguage getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when no frame is active (stackPtr is -1).
	 */
	public IStackFrame getStackFrame() {
		return stack[stackPtr];
	}

	public IStackFrame getStackFrameAt(int at) {
		return stack[at];
	}

	/**
	 * @return the stackPtr
	 */
	public int getStackPtr() {
		return stackPtr;
	}

	public IVariable[] getVariables() {
		IVariable[] result = new IVariable[variables.size()];
		int i = 0;
		for (Iterator iter = variables.values().iterator(); iter.hasNext();) {
			result[i++] = (IVariable) iter.next();
		}
		return result;
	}

	protected boolean isActive() {
		return active;
	}

	public IVariable lookupVariable(String name) {
		return (IVariable) variables.get(name);
	}

	/**
	 * The frame is reset on pop so its args, variables and context do not leak into the next call
	 * reusing that slot.
	 */
	protected StackFrame popFrame() {
		StackFrame result = stack[stackPtr];
		result.reset();
		stackPtr--;
		return result;
	}

	/**
	 * Nests safely: the previous active flag and thread-local interpreter are saved and restored
	 * in finally, so started and terminated fire only for the outermost call.
	 */
	public Object process(Object context, IExecutable executable, IArgs args)
			throws ScriptError {
		// mark as active but save actual state
		boolean activeSave = setActive(true);
		IInterpreter interpreter = ScriptInterpreter.get();
		int stackPtrSave = stackPtr;
		try {
			ScriptInterpreter.set(this);
			// pushFrame is inside try, so a stack overflow still restores the active state and
			// thread-local interpreter; finally pops only a frame that was actually pushed.
			StackFrame frame = pushFrame();
			frame.setArgs(args);
			frame.setExecutable(executable);
			frame.setContext(context);
			// The frame is fully set up before evaluation, so the executable can resolve relative
			// to itself via resolveExecutable.
			return evaluate(executable);
		} finally {
			if (stackPtr > stackPtrSave) {
				popFrame();
			}
			setActive(activeSave);
			ScriptInterpreter.set(interpreter);
		}
	}

	protected StackFrame pushFrame() {
		StackFrame parent = null;
		if (stackPtr >= 0) {
			parent = stack[stackPtr];
		}
		int nextPtr = stackPtr + 1;
		if (nextPtr == MAX_STACK_SIZE) {
			throw new ScriptError("stack overflow");
		}
		// A reused frame keeps the parent given when it was first created; since slots are always
		// filled in order, that parent is the frame at the slot below.
		StackFrame next = stack[nextPtr];
		if (next == null) {
			next = new StackFrame(this, parent);
			next.reset();
			stack[nextPtr] = next;
		}
		stackPtr = nextPtr;
		return next;
	}

	/**
	 * Remove the Value identified by the key <code>key</code>, if any.
	 * 
	 * <p>
	 * The key value may not be <code>null</code>.
	 * </p>
	 * 
	 * @param key
	 *            The key identifying the value to be removed.
	 * @return The value that has been removed.
	 */
	final public Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	/**
	 * Walks from the innermost frame outward, letting each executable that is itself a resolver
	 * try the name, then falls back to the language.
	 */
	public IExecutable resolveExecutable(String name) throws ScriptLoadException {
		IStackFrame frame = null;
		if (getStackPtr() >= 0) {
			frame = getStackFrame();
		}
		IExecutable result = null;
		while (frame != null) {
			IExecutable parentExecutable = frame.getExecutable();
			if (parentExecutable instanceof IExecutableResolver) {
				try {
					result = ((IExecutableResolver) parentExecutable)
							.resolveExecutable(name);
				} catch (ScriptLoadNotFoundException e) {
					// normal - not found, no error!, continue below
					break;
				} catch (ScriptLoadException e) {
					throw e;
				} catch (Exception e) {
					// Any other failure is wrapped so callers see only ScriptLoadException types.
					throw new ScriptLoadIOException("unexpected exception", e);
				}
			}
			if (result != null) {
				return result;
			}
			frame = frame.getParent();
		}
		return getLanguage().resolveExecutable(name);
	}

	/**
	 * Returns the previous state so callers can restore it; started and terminated run only on an
	 * actual transition.
	 */
	protected boolean setActive(boolean active) {
		boolean oldValue = this.active;
		this.active = active;
		// only call when the value has changed ;-)
		if (active) {
			if (!oldValue) {
				started();
			}
		} else {
			if (oldValue) {
				terminated();
			}
		}
		return oldValue;
	}

	/**
	 * Set the attribute identified by the key <code>key</code> to the value
	 * <code>value</code>.
	 * <p>
	 * The key value may not be <code>null</code>.
	 * </p>
	 * 
	 * @param key
	 *            The key (may not be <code>null</code>)
	 * @param value
	 *            The associated value (may be <code>null</code>).
	 * @return The value associated before or <code>null</code>, if none existed
	 *         (or <code>null</code> was bound).
	 */
	final public Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	protected void started() {
	}

	protected void terminated() {
	}

}
