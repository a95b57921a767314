/*
 * Presents an IScope's variables as properties of a Rhino scriptable object. Reads look variables
 * up by name and wrap their values. Writes unwrap Java wrappers and then either update an existing
 * variable or declare a new one. Two flags restrict writes: readOnly discards every put, while
 * locked only stops new names from being declared.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.scripting.api.IScope;
import de.obvara.scripting.api.IVariable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * 
 *  A wrapper class mapping a {@link IScope} onto a mozilla JavaScript scope
 * 
 */
public class JSSScope extends ScriptableObject {

	private final IScope scope;

	private boolean readOnly = false;

	private boolean locked = false;

	/**
	 * The scriptable becomes the parent scope and the scripting object becomes the prototype, so
	 * Rhino looks up names not found here along that chain.
	 */
	public JSSScope(IScope scope, Scriptable scriptable, Scriptable scripting) {
		super();
		this.scope = scope;
		setParentScope(scriptable);
		setPrototype(scripting);
	}

	@Override
	public Object get(String name, Scriptable start) {
		// Only the IScope is consulted, so get never returns a property stored directly on this
		// ScriptableObject.
		IVariable variable = getScope().lookupVariable(name);
		if (variable != null) {
			Context cx = Context.getCurrentContext();
			return cx.getWrapFactory().wrap(cx, this, variable.getValue(),
					null);
		}
		return Scriptable.NOT_FOUND;
	}

	@Override
	public Object[] getAllIds() {
		Object[] baseIds = super.getAllIds();
		IVariable[] variables = getScope().getVariables();
		// The ids are the base object's ids followed by the variable names. With two base ids and
		// variables x and y, the result is [id0, id1, "x", "y"].
		Object[] allIds = new Object[baseIds.length + variables.length];
		System.arraycopy(baseIds, 0, allIds, 0, baseIds.length);
		for (int i = baseIds.length; i < allIds.length; i++) {
			allIds[i] = variables[i - baseIds.length].getName();
		}
		return allIds;
	}

	@Override
	public String getClassName() {
		return "JSSScope";
	}

	@Override
	public Object[] getIds() {
		Object[] baseIds = super.getIds();
		IVariable[] variables = getScope().getVariables();
		// Built the same way as getAllIds, but starting from the base object's enumerable ids.
		Object[] allIds = new Object[baseIds.length + variables.length];
		System.arraycopy(baseIds, 0, allIds, 0, baseIds.length);
		for (int i = baseIds.length; i < allIds.length; i++) {
			allIds[i] = variables[i - baseIds.length].getName();
		}
		return allIds;
	}

	/**
	 * @return Returns the scope.
	 */
	protected IScope getScope() {
		return this.scope;
	}

	@Override
	public boolean has(String name, Scriptable start) {
		IVariable variable = getScope().lookupVariable(name);
		if (variable != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return Returns the locked.
	 */
	public boolean isLocked() {
		return this.locked;
	}

	/**
	 * @return the readOnly
	 */
	public boolean isReadOnly() {
		return this.readOnly;
	}

	@Override
	public void put(String name, Scriptable start, Object value) {
		// A read-only scope ignores the write silently instead of throwing.
		if (isReadOnly()) {
			return;
		}
		IVariable variable = getScope().lookupVariable(name);
		// Wrapped Java objects are stored unwrapped, so the scope holds the original Java object.
		if (value instanceof Wrapper) {
			value = ((Wrapper) value).unwrap();
		}
		if (variable == null) {
			// In a locked scope, an assignment to an unknown name is dropped silently, but
			// existing variables can still be changed.
			if (!isLocked()) {
				getScope().declareVariable(name, value);
			}
		} else {
			variable.setValue(value);
		}
	}

	/**
	 * @param locked
	 *            The locked to set.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * @param readOnly
	 *            the readOnly to set
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("JSSScope on ");
		// The description shows the prototype, which is the scripting object given to the
		// constructor unless it is replaced later.
		buffer.append(getPrototype());
		return buffer.toString();
	}

}
