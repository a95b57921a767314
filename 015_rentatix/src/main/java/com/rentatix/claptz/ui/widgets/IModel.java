/*
 * Property store addressed by string paths, with access to nested sub-models.
 */
package com.rentatix.claptz.ui.widgets;

public interface IModel {

	public IModel getModel(String path);

	public Object getPropertyValue(String path);

	public void setPropertyValue(String path, Object value);

}
