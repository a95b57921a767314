package com.rentatix.security.certstore;

import de.obvara.app.activity.common.IComponent;

/**
 * Common base class for providing an implementation of a {@link ICertificateControl}.
 * 
 *
 */
public abstract class CommonCertificateControl implements ICertificateControl {
	
    // the root {@link IComponent} for the control.
	private IComponent component;

	/**
	 * Disposes the root component, if one was set; the component is left in place after disposal.
	 */
	@Override
	public void dispose() {
		if( getComponent() != null ){
			getComponent().dispose();
		}
	}
	
	/**
	 * Return the root component for the control.
	 * @return
	 */
	@Override
	public IComponent getComponent() {
		return component;
	}

	/**
	 *	Set the root component for the control 
	 */
	protected void setComponent(IComponent component) {
		this.component = component;
	}

	/**
	 * Called to trigger that all modifications in the controls data by the user should be written into the underlying 
	 * model objects. Possibly by executing commands.
	 * 
	 * The default implementation does nothing.
	 */
	@Override
	public void submit() {
		// do nothing by default
	}	
}
