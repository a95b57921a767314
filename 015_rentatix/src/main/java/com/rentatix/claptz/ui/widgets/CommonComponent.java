/*
 * Base for configurable components that hold a native control, a model, a model path and a parent.
 * configure builds the model from an optional nested "model" element and takes the "model"
 * attribute as the path. The value helpers read or write the property at that path in the model
 * that getModel resolves, converting it through the ConverterRegistry.
 */
package com.rentatix.claptz.ui.widgets;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public abstract class CommonComponent implements IComponent,
		IElementConfigurable {

	private static final ILogger Log = PACKAGE.Log;

	protected CommonComponent() {
		super();
	}

	/**
	 * Handler für configure.
	 */
	public void configure(IElement element) throws ConfigurationException {
		IElement eModel = element.element("model");
		if (eModel != null) {
			try {
				setModel(ElementTools.createObject(eModel, IModel.class, null,
						Args.create()));
			} catch (ObjectCreationException e) {
				// A model that cannot be created is only logged; the previously set model stays
				// and configuration goes on.
				Log.warn(e.getMessage(), e);
			}
		}
		// An absent attribute sets the path to null, so getModelValue returns null and
		// setModelValue does nothing.
		setModelPath(element.attributeValue("model", null));
	}

	public Object getControl() {
		return impl;
	}

	public IModel getModel() {
		IModel model = this.model;
		// Only a CommonComponent parent is asked, and a CommonContainer parent descends into its
		// own path: a container with path "a" and a child with path "b" give the child property
		// "b" inside sub-model "a".
		if (model == null && getParent() instanceof CommonComponent) {
			model = ((CommonComponent) getParent()).getModel();
		}
		if (model == null) {
			// This fallback is built anew on every call and never stored.
			model = new PreferencesModel();
		}
		return model;
	}

	public String getModelPath() {
		return modelPath;
	}

	protected Object getModelValue() {
		if (getModelPath() == null) {
			return null;
		}
		return getModel().getPropertyValue(getModelPath());
	}

	protected Boolean getModelValueBoolean() {
		Object value = getModelValue();
		try {
			return ConverterRegistry.get().convert(value, Boolean.class);
		} catch (ConversionException e) {
			Log.warn(e.getMessage(), e);
			// Only text equal to "true", ignoring case, gives true; a null value becomes "null"
			// and so false.
			return Boolean.parseBoolean(String.valueOf(value));
		}
	}

	protected String getModelValueString() {
		Object value = getModelValue();
		try {
			return ConverterRegistry.get().convert(value, String.class);
		} catch (ConversionException e) {
			Log.warn(e.getMessage(), e);
			return String.valueOf(value);
		}
	}

	public IComponent getParent() {
		return parent;
	}

	protected void setImpl(Object impl) {
		this.impl = impl;
	}

	public void setModel(IModel model) {
		this.model = model;
	}

	public void setModelPath(String modelPath) {
		this.modelPath = modelPath;
	}

	protected void setModelValue(Object value) {
		if (getModelPath() == null) {
			return;
		}
		getModel().setPropertyValue(getModelPath(), value);
	}

	public void setParent(IComponent parent) {
		this.parent = parent;
	}

	private Object impl;

	private IModel model;

	private String modelPath;

	private IComponent parent;

}
