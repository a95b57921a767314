package de.obvara.tools.lang;

/**
 * An object that can make a deep copy of itself.
 */
public interface ICopyDeep {

	/**
	 * A copy that shares no mutable state with this object.
	 */
	public Object copyDeep();
}
