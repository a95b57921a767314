/*
 * Widget visibility condition configured from an element's context, selection, min and max
 * settings. getValue reads the context and target attributes from the receiver and returns a
 * Boolean. A configured context class must match the context. A configured selection class checks
 * the target's size against min and max and its item type. setValue changes nothing.
 */
package com.rentatix.application.contribution;

import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.SelectionTools;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.FieldAccessException;
import de.obvara.tools.reflect.IFieldHandler;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Field handler deciding visibility from the type of the context and the type and size of the target selection.
 */
public class IsVisible implements IFieldHandler, IElementConfigurable, IContextSupport {

	private Class contextClass;

	private Class selectionClass;

	private int min;

	private int max;

	private Object context;

	public IsVisible() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		try {
			// getContext supplies the class-loading context, so setContext has to be called before
			// configure for it to apply.
			contextClass = (Class) ElementTools.createClass(element, "context", Object.class, getContext());
			selectionClass = (Class) ElementTools.createClass(element, "selection", Object.class, getContext());
			min = ElementTools.getInt(element, "min", 0);
			// A max of -1, the default, means no upper bound; min defaults to 0.
			max = ElementTools.getInt(element, "max", -1);
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	@Override
	public Object getContext() {
		return context;
	}

	@Override
	public Object getValue(Object actualReceiver) throws FieldAccessException {
		Object context = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_CONTEXT);
		Object target = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_TARGET);

		// With no context class configured, any context passes.
		if (contextClass != null && !contextClass.isInstance(context)) {
			return false;
		}
		// With no selection class configured, the target is not checked at all.
		if (selectionClass != null) {
			if (target instanceof ISelection) {
				if ((((ISelection) target).getSize() < min)
						|| (((ISelection) target).getSize() > max && max != -1)) {
					return false;
				}
				// An empty selection that passed the size check is accepted without a type check.
				if (((ISelection) target).getSize() != 0) {
					if (SelectionTools.hasType(((ISelection) target), selectionClass) == false) {
						return false;
					}
				}
			} else {
				// single value
				if ((1 < min) || (1 > max && max != -1)) {
					// A non-selection target counts as one item: for example, min 2 or max 0
					// rejects it here, and a null target later fails isInstance.
					return false;
				}
				if (!selectionClass.isInstance(target)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

	@Override
	public Object setValue(Object actualReceiver, Object value) throws FieldAccessException {
		// Visibility is computed only; written values are ignored.
		return null;
	}

}
