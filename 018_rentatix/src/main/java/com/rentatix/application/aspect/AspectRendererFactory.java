/*
 * Template for building renderers: createAspectRenderer gets the instance from the subclass hook,
 * then gives it the content taken from the args under ARG_CONTENT. By default supports accepts any
 * content.
 */
package com.rentatix.application.aspect;

import de.obvara.tools.functor.IArgs;

public abstract class AspectRendererFactory {

	protected abstract AspectRenderer basicCreateAspectRenderer(IArgs args);

	public final AspectRenderer createAspectRenderer(IArgs args) {
		AspectRenderer renderer = basicCreateAspectRenderer(args);
		basicSetContent(renderer, args);
		return renderer;
	}

	protected void basicSetContent(AspectRenderer renderer, IArgs args) {
		renderer.setContent(createContent(args));
	}

	protected Object createContent(IArgs args) {
		return args.get(AspectRenderer.ARG_CONTENT);
	}

	public boolean supports(Object content) {
		return true;
	}
}
