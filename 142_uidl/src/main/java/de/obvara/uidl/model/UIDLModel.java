package de.obvara.uidl.model;

import de.obvara.tools.functor.IArgs;

/**
 * A value binding of a UIDL component, evaluated within a {@link UIDLScope}.
 */
public abstract class UIDLModel {

	/**
	 * perform is meaningful only for models that describe an action. A constant model throws.
	 */
	public UIDLModel() {
		super();
	}

	/**
	 * @param scope
	 * @return the current value of this model in <code>scope</code>
	 */
	public abstract Object getValue(UIDLScope scope);

	/**
	 * Perform the action this model describes in <code>scope</code>.
	 * 
	 * @param scope
	 * @param args
	 */
	public abstract void perform(UIDLScope scope, IArgs args);

	/**
	 * Write <code>value</code> through this model in <code>scope</code>.
	 * 
	 * @param scope
	 * @param value
	 */
	public abstract void setValue(UIDLScope scope, Object value);

}
