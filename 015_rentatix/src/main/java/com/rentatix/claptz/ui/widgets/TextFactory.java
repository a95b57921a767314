/*
 * Supplies a new Text as the component for each call, ignoring the arguments.
 */
package com.rentatix.claptz.ui.widgets;

import com.rentatix.claptz.ui.widgets.swt.Text;

import de.obvara.tools.functor.IArgs;

public class TextFactory extends CommonComponentFactory {

	@Override
	protected IComponent basicCreateComponent(IArgs args) {
		return new Text();
	}

}
