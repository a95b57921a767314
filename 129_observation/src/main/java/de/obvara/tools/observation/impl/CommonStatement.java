/*
 * Base for view statements that copy chosen named values into a shared result list.
 */
package de.obvara.tools.observation.impl;

import de.obvara.tools.valueholder.INamedValue;
import de.obvara.tools.valueholder.NamedValue;

import java.util.List;
import java.util.ListIterator;

/**
 * Instances implement transformation of {@link ILoggingEvent}s arguments.
 * 
 */
public abstract class CommonStatement {

	public abstract void execute(List<INamedValue> result,
			List<INamedValue> values);

	/**
	 * Replaces the first same-named entry in place, keeping its position, else appends; a fresh
	 * NamedValue is stored, so later statements overwrite earlier values.
	 */
	protected void putNamedValue(List<INamedValue> result,
			INamedValue namedValue) {
		ListIterator<INamedValue> it = result.listIterator();
		while (it.hasNext()) {
			INamedValue aValue = it.next();
			if (aValue.getName().equals(namedValue.getName())) {
				it.set(new NamedValue(namedValue.getName(), namedValue.get()));
				return;
			}
		}
		result.add(new NamedValue(namedValue.getName(), namedValue.get()));
	}

}
