/*
 * Supplies a new Grid set to two columns as the default container, ignoring the arguments.
 */
package com.rentatix.claptz.ui.widgets;

import com.rentatix.claptz.ui.widgets.swt.Grid;

import de.obvara.tools.functor.IArgs;

public class DefaultContainerFactory extends CommonComponentFactory {

	@Override
	protected IComponent basicCreateComponent(IArgs args) {
		Grid grid = new Grid();
		grid.setColumnCount(2);
		return grid;
	}

}
