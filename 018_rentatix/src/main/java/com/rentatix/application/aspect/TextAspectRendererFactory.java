/*
 * Creates TextAspectRenderer and accepts only String content; as the outlet's default factory it
 * also renders other objects through their toString.
 */
package com.rentatix.application.aspect;

import de.obvara.tools.functor.IArgs;

public class TextAspectRendererFactory extends AspectRendererFactory {
	public static final String ID = "com.rentatix.application.aspect.TextAspectRendererFactory";

	protected AspectRenderer basicCreateAspectRenderer(IArgs args) {
		return new TextAspectRenderer();
	}

	public boolean supports(Object content) {
		if (!super.supports(content)) {
			return false;
		}
		return content instanceof String;
	}
}
