package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.assessment.CompositeStatement;
import de.obvara.tools.functor.IArgs;

public class CompositeStatementAspectRendererFactory extends
		AspectRendererFactory {

	protected AspectRenderer basicCreateAspectRenderer(
			IArgs args) {
		return new CompositeStatementAspectRenderer();
	}

	@Override
	public boolean supports(
			Object object) {
		// Only composite statements are accepted, after the base class has agreed.
		if (!super.supports(object)) {
			return false;
		}
		return((object instanceof CompositeStatement));
	}

}
