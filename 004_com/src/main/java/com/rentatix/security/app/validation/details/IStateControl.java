/*
 * Handle for one state node's detail panel, exposing its root control, its disposal and a view
 * state that can be saved and reapplied.
 */
package com.rentatix.security.app.validation.details;

import org.eclipse.swt.widgets.Control;

public interface IStateControl {

	public abstract void dispose();

	public abstract Control getImpl();

	public IViewState getViewState();

	public void setViewState(IViewState viewState);
}
