package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.functor.IArgs;

import java.util.Map;

public class TableAspectRendererFactory extends AspectRendererFactory {

	protected AspectRenderer basicCreateAspectRenderer(
			IArgs args) {
		return new TableAspectRenderer();
	}

	@Override
	public boolean supports(
			Object content) {
		if (!super.supports(content)) {
			return false;
		}
		// Any map is accepted; keys and values are shown via toString.
		return content instanceof Map;
	}

}
