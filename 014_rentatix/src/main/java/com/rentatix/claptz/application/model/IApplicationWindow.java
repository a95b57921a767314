package com.rentatix.claptz.application.model;

import de.obvara.app.activity.common.IComponent;
import de.obvara.app.application.IApplication;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.ui.IComponentProvider;

/**
 * The major architectural element for the application.
 * 
 */
public interface IApplicationWindow extends IActivity,
		IComponentProvider<IComponent, IComponent>, IAttributeSupport,
		IStartStop, IActivateDeactivate, INotificationSupport {

	/**
	 * Args key under which a window is stored, used by getApplicationWindow(IArgs).
	 */
	public static final String ARG_WINDOW = "com.rentatix.application.window";

	/**
	 * The attribute indicating the active view part of the window
	 */
	final public static Attribute ATTR_ACTIVEVIEWPART = new Attribute(
			"activeViewPart");

	/**
	 * Changes to this attribute drive subject tracking in ApplicationWindowSubjectAction.
	 */
	final public static Attribute ATTR_SUBJECT = new Attribute("subject");

	final public static Attribute ATTR_VIEWPARTS = new Attribute("viewParts");

	/**
	 * Return the active view part
	 * 
	 * @return The active view part
	 */
	public IViewPart getActiveViewPart();

	/**
	 * @return The application layer instance
	 */
	public IApplication getApplication();

	/**
	 * A model layer business object.
	 * 
	 * @return The current subject.
	 */
	public IApplicationSubject getSubject();

	/**
	 * All view parts currently attached to this {@link IApplicationWindow}
	 * 
	 * @return The view parts.
	 */
	public IViewPart[] getViewParts();

	/**
	 * Maximize the main window
	 */
	public void maximize();

	/**
	 * Minimize the main window
	 */
	public void minimize();

	/**
	 * Restore the main window
	 */
	public void restore();

	/**
	 * Try to wake up the main window
	 */
	public void wakeUp();

}
