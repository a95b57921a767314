/*
 * Supplies a new Combo as the component for each call, ignoring the arguments.
 */
package com.rentatix.claptz.ui.widgets;

import com.rentatix.claptz.ui.widgets.swt.Combo;

import de.obvara.tools.functor.IArgs;

public class ComboFactory extends CommonComponentFactory {

	@Override
	protected IComponent basicCreateComponent(IArgs args) {
		return new Combo();
	}

}
