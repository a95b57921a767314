/*
 * Supplies a new Label as the component for each call, ignoring the arguments.
 */
package com.rentatix.claptz.ui.widgets;

import com.rentatix.claptz.ui.widgets.swt.Label;

import de.obvara.tools.functor.IArgs;

public class LabelFactory extends CommonComponentFactory {

	@Override
	protected IComponent basicCreateComponent(IArgs args) {
		return new Label();
	}

}
