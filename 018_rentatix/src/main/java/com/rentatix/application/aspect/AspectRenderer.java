/*
 * Base class for view parts that display an aspect's content. Subclasses implement setContent,
 * build their widget and register it through setComponent, so the viewer can fetch it with
 * getComponent. Notification listeners are kept in a dispatcher owned by each renderer. The
 * presentation getters, layout info and application window return null, and storeState returns
 * null while restoreState ignores its argument, so subclasses override these to keep state across
 * aspect switches.
 */
package com.rentatix.application.aspect;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.application.ui.ILayoutInfo;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

public abstract class AspectRenderer implements IViewPart {
	private EventDispatcher dispatcher = new EventDispatcher(this);
	/**
	 * Name of the argument that the factory reads the content from.
	 */
	public static final String ARG_CONTENT = "content";
	private IComponent component;

	public void addNotificationListener(EventType eventType,
			INotificationListener notificationListener) {
		dispatcher.addNotificationListener(eventType, notificationListener);
	}

	public IApplicationWindow getApplicationWindow() {
		return null;
	}

	public IComponent getComponent() {
		return component;
	}

	public String getDescription() {
		return null;
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return null;
	}

	public ILayoutInfo getLayoutInfo() {
		return null;
	}

	public String getTip() {
		return null;
	}

	public boolean isCloseAvailable() {
		return true;
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener notificationListener) {
		dispatcher.removeNotificationListener(eventType, notificationListener);
	}

	/**
	 * Does nothing here; AspectViewer passes back whatever storeState returned earlier for the
	 * same aspect.
	 */
	public void restoreState(Object state) {
	}

	public void setApplicationWindow(IApplicationWindow applicationWindow) {
	}

	protected void setComponent(IComponent component) {
		this.component = component;
	}

	abstract public void setContent(Object content);

	public Object storeState() {
		return null;
	}
}
