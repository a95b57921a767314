/*
 * Supplies a new Checkbox as the component for each call, ignoring the arguments.
 */
package com.rentatix.claptz.ui.widgets;

import com.rentatix.claptz.ui.widgets.swt.Checkbox;

import de.obvara.tools.functor.IArgs;

public class CheckboxFactory extends CommonComponentFactory {

	@Override
	protected IComponent basicCreateComponent(IArgs args) {
		return new Checkbox();
	}

}
