package com.rentatix.claptz.application.model;

import com.rentatix.claptz.application.ui.ILayoutInfo;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.ui.IComponentProvider;

/**
 * Interface for all view parts.
 * 
 */
public interface IViewPart extends INotificationSupport, IPresentationSupport,
		IComponentProvider<IComponent, IComponent> {

	/**
	 * The application window for the part
	 * 
	 * @return The application window for the part
	 */
	public IApplicationWindow getApplicationWindow();

	/**
	 * The layout info for the part
	 * 
	 * @return The layout info for the part
	 */
	public ILayoutInfo getLayoutInfo();

	/**
	 * Return {@code true} if the part may be closed.
	 * 
	 * @return {@code true} if the part may be closed
	 */
	public boolean isCloseAvailable();

	/**
	 * Set the application window for the part
	 * 
	 * @param window
	 */
	public void setApplicationWindow(IApplicationWindow window);

}
