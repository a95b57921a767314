/*
 * Makes FlatStatementAspectRenderer instances, and accepts only data that passes the base factory
 * check and is a collection holding nothing but SimpleStatement objects.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.functor.IArgs;

import java.util.Collection;

public class FlatStatementAspectRendererFactory extends AspectRendererFactory { 
	
	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs context) {
		return new FlatStatementAspectRenderer();
	}
	
	@Override
	public boolean supports(Object data) {
		if (! super.supports(data)) {
			return false; 
		}
		
		if (! (data instanceof Collection)) {
			return false; 
		}
		
		// Matches an empty collection, because allMatch is true when nothing is checked; any
		// element that is not a SimpleStatement, null included, makes the collection unsupported.
		return ((Collection<?>) data).stream().allMatch(SimpleStatement.class::isInstance);
	}

}
