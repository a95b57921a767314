package com.rentatix.application.aspect.awt;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.functor.IArgs;

import java.util.Collection;

/**
 * A factory to create {@link FlatStatementAspectRenderer} implementation on
 * demand.
 * 
 */
public class FlatStatementAspectRendererFactory extends AspectRendererFactory {

	protected AspectRenderer basicCreateAspectRenderer(
			IArgs args) {
		return new FlatStatementAspectRenderer();
	}

	@Override
	public boolean supports(
			Object content) {
		// Empty collections pass, since the loop finds no element to reject.
		if (!super.supports(content)) {
			return false;
		}
		if (!(content instanceof Collection)) {
			return false;
		}
		// Every element must be a SimpleStatement; one other element rejects the whole collection.
		for (Object object : (Collection) content) {
			if (!(object instanceof SimpleStatement)) {
				return false;
			}
		}
		return true;
	}

}
