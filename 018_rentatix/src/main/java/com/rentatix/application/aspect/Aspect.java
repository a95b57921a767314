/*
 * Holds an aspect's label, description, icon name and tip, passing each getter and setter to a
 * wrapper built from the constructor argument, and lazily creates the aspect's implementation
 * object. getImpl calls createImpl once and caches the result. A failure is cached too, so later
 * calls rethrow it instead of retrying. The base createImpl always fails, so subclasses override
 * it or callers use setImpl.
 */
package com.rentatix.application.aspect;

import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.common.PresentationWrapper;

public class Aspect implements IPresentationSupport {
	private PresentationWrapper presentation;

	private Object impl;

	public Aspect(Object obj) {
		presentation = PresentationWrapper.create(obj);
	}

	protected Object createImpl() throws AspectImplException {
		throw new UnsupportedOperationException();
	}

	public String getDescription() {
		return presentation.getDescription();
	}

	public String getIconName() {
		return presentation.getIconName();
	}

	/**
	 * @return Returns the impl.
	 */
	public Object getImpl() throws AspectImplException {
		// A null result from createImpl is not cached, so the next call tries again.
		if (impl == null) {
			try {
				impl = createImpl();
			} catch (Throwable e) {
				if (e instanceof AspectImplException) {
					// Storing the exception in impl lets the instanceof check below rethrow it on
					// this and every later call, until setImpl replaces it.
					impl = e;					
				} else {
					impl = new AspectImplException(e);
				}
			}
		}
		if (impl instanceof AspectImplException) {
			throw (AspectImplException) impl;
		}
		return impl;
	}

	public String getLabel() {
		return presentation.getLabel();
		
	}

	public String getTip() {
		return presentation.getTip();
	}

	public void setDescription(String description) {
		presentation.setDescription(description);
	}

	public void setIconName(String iconName) {
		presentation.setIconName(iconName);
	}

	/**
	 * @param obj
	 *            The impl to set.
	 */
	public void setImpl(Object obj) {
		this.impl = obj;
	}

	public void setLabel(String label) {
		presentation.setLabel(label);
	}

	public void setTip(String tip) {
		presentation.setTip(tip);
	}

}
