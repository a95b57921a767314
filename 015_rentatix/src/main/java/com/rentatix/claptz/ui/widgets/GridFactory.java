/*
 * Supplies a new Grid as the component for each call, ignoring the arguments.
 */
package com.rentatix.claptz.ui.widgets;

import com.rentatix.claptz.ui.widgets.swt.Grid;

import de.obvara.tools.functor.IArgs;

public class GridFactory extends CommonComponentFactory {

	@Override
	protected IComponent basicCreateComponent(IArgs args) {
		return new Grid();
	}

}
