package de.obvara.tools.number;

import java.util.AbstractList;

/**
 * A set of integer numbers written as text (a single number, an interval "8-254", or a list of
 * these "1,3,5-7"), seen as the list of its numbers.
 */
public abstract class NumberWrapper extends AbstractList<Number> {

	/**
	 * Add <code>delta</code> to all numbers.
	 */
	public abstract void increment(int delta);
}
