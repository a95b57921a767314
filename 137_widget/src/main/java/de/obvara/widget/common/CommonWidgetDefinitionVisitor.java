/*
 * Depth-first walk over a widget definition tree. For each definition it calls the before hook,
 * then each child, then the after hook. Subclasses override the hooks;
 * CommonWidgetDefinitionDeclarator, for example, stops the descent.
 */
package de.obvara.widget.common;

import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.IWidgetDefinitionVisitor;

import java.util.List;

public abstract class CommonWidgetDefinitionVisitor implements
		IWidgetDefinitionVisitor {
	protected void basicVisitAfter(IWidgetDefinition definition) {
	}

	protected void basicVisitBefore(IWidgetDefinition definition) {
	}

	protected void basicVisitChildren(IWidgetDefinition definition) {
		List<IWidgetDefinition> children = definition.getWidgetDefinitions();
		// Children are visited in list order. Each child's accept dispatches back into this
		// visitor.
		for (IWidgetDefinition child : children) {
			child.accept(this);
		}
	}

	@Override
	public Object visitWidgetDefinition(IWidgetDefinition definition) {
		// A null definition is skipped, and the result is null in every case.
		if (definition != null) {
			basicVisitBefore(definition);
			basicVisitChildren(definition);
			basicVisitAfter(definition);
		}
		return null;
	}
}
