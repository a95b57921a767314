package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.assessment.CompositeStatement;
import de.obvara.tools.functor.IArgs;

public class CompositeStatementAspectRendererFactory extends AspectRendererFactory {

	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs context) {
		// Each call makes a new renderer; no renderer is shared between views.
		return new CompositeStatementAspectRenderer();
	}

	@Override
	public boolean supports(Object data) {
		// The superclass test must pass first; then only CompositeStatement content is accepted.
		if (!super.supports(data)) {
			return false;
		}
		return data instanceof CompositeStatement;
	}

}
