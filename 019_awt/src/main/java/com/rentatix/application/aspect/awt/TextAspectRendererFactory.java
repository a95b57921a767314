package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.functor.IArgs;

public class TextAspectRendererFactory extends AspectRendererFactory {

	public static final String ID = "com.rentatix.application.aspect.TextAspectRendererFactory";

	public TextAspectRendererFactory() {
		super();
	}

	protected AspectRenderer basicCreateAspectRenderer(
			IArgs args) {
		return new TextAspectRenderer();
	}

	@Override
	public boolean supports(
			Object content) {
		if (!super.supports(content)) {
			return false;
		}
		// Also matches error messages put in place of an aspect's content.
		return content instanceof String;
	}

}
