/*
 * Factory type whose products are IComponent instances; it adds no members.
 */
package com.rentatix.claptz.ui.widgets;

import de.obvara.tools.factory.IFactory;

public interface IComponentFactory extends IFactory<IComponent> {
	// nothing to do
}
