/*
 * Component that holds ordered child components built from nested "component" elements. apply,
 * createControl and initialize are passed on to each child in order, and its model path selects a
 * sub-model that the children inherit.
 */
package com.rentatix.claptz.ui.widgets;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CommonContainer extends CommonComponent {

	private static final ILogger Log = PACKAGE.Log;

	private List<IComponent> children = new ArrayList<IComponent>();

	public CommonContainer() {
		super();
	}

	protected void addChild(IComponent child) {
		children.add(child);
		// Setting the parent lets the child's getModel fall back to this container's sub-model.
		child.setParent(this);
	}

	@Override
	public boolean apply() {
		for (IComponent component : getChildren()) {
			if (!component.apply()) {
				// Stops at the first child that fails; later children are not applied.
				return false;
			}
		}
		return true;
	}

	protected void basicCreateControl() {
		// nothing to do
	}

	/**
	 * Ein grosses configure für den kompletten container.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		Iterator<IElement> elements = element.elementIterator("component");
		while (elements.hasNext()) {
			IElement child = elements.next();
			try {
				addChild(ElementTools.createObject(child, IComponent.class,
						null, Args.create()));
			} catch (ObjectCreationException e) {
				// A child that cannot be created is logged and skipped; the rest are still added.
				Log.warn(e.getMessage(), e);
			}
		}
	}

	@Override
	public void createControl() {
		// The container's own control is made before any child's control.
		basicCreateControl();
		for (IComponent component : getChildren()) {
			component.createControl();
		}
	}

	public List<IComponent> getChildren() {
		// Returns a copy, so callers cannot change the children.
		return new ArrayList<IComponent>(children);
	}

	@Override
	public IModel getModel() {
		IModel model = super.getModel();
		String path = getModelPath();
		if (path != null) {
			model = model.getModel(getModelPath());
		}
		return model;
	}

	@Override
	public void initialize() {
		for (IComponent component : getChildren()) {
			component.initialize();
		}
	}

}
