package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;

/**
 * Superclass of view parts
 */
public abstract class ViewPartProcessor<R> extends CommonProcessor<R>
		implements IViewPart {

	/**
	 * Argument key read by ViewPartProcessorFactory; its string value becomes the label prefix, or
	 * null when the argument is absent.
	 */
	public static final String ARG_LABELPREFIX = "labelPrefix";

	private IApplicationWindow applicationWindow;
	private IComponent component;
	private String labelPrefix = null;
	private boolean closeAvailable = true;

	/**
	 * One listener instance is kept so the same object can be removed from an old window in
	 * setApplicationWindow and added to a new one.
	 */
	private final INotificationListener listenWindowChange = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onApplicationWindowChanged((AttributeChangedEvent) event);
		}
	};

	public ViewPartProcessor(IFactory factory) {
		super(factory);
	}

	/**
	 * The default label implementation. The target component's label is
	 * calculated here.
	 * 
	 * 
	 * @return The base label of a running entity.
	 * 
	 */
	protected String basicGetLabel() {
		return null;
	}

	public IApplicationWindow getApplicationWindow() {
		return applicationWindow;
	}

	@Override
	public IComponent getComponent() {
		return component;
	}

	public String getDescription() {
		// by default, use tip for description
		return getTip();
	}

	/**
	 * Label rules: with no prefix, the base label, falling back to the factory id when the base
	 * label is null. With a prefix and a null or empty base label, the prefix alone. Otherwise
	 * "prefix [label]", e.g. "Doc" and "a.pdf" give "Doc [a.pdf]". An empty base label with no
	 * prefix is returned as the empty string.
	 */
	public String getLabel() {
		String label = basicGetLabel();
		String labelPrefix = getLabelPrefix();

		if (labelPrefix == null) {
			// no prefix set, just the base label
			return (label == null) ? getFactory().getId() : label;
		}

		if ((label == null) || (label.length() == 0)) {
			// found prefix but not base label
			return labelPrefix;
		}

		// found a label and a prefix
		return labelPrefix + " [" + label + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Get the currently set label prefix.
	 * 
	 * @return The labelPrefix.
	 */
	public String getLabelPrefix() {
		return labelPrefix;
	}

	/**
	 * getTip and getDescription both end in getLabel, so overriding one of them changes the others
	 * unless they are overridden too.
	 */
	public String getTip() {
		// by default, use label for tip
		return getLabel();
	}

	public boolean isCloseAvailable() {
		return closeAvailable;
	}

	protected void onApplicationWindowChanged(
			AttributeChangedEvent event) {
		// do nothing by default.
	}

	@Override
	public void setApplicationWindow(IApplicationWindow appWindow) {
		// Detach from the previous window first, so a part moved between windows never gets change
		// events from both.
		if (applicationWindow != null) {
			applicationWindow.removeNotificationListener(
					AttributeChangedEvent.ID, listenWindowChange);
		}
		this.applicationWindow = appWindow;
		// Null is accepted and leaves the part with no window listener.
		if (applicationWindow != null) {
			applicationWindow.addNotificationListener(AttributeChangedEvent.ID,
					listenWindowChange);
		}
	}

	/**
	 * Set the appropriate parameter to make this view part unclosable.
	 * 
	 * @param closeAvailable
	 */
	public void setCloseAvailable(boolean closeAvailable) {
		this.closeAvailable = closeAvailable;
	}

	/**
	 * @param component
	 *            the component to set
	 */
	protected void setComponent(IComponent component) {
		this.component = component;
	}

	/**
	 * Set the label prefix for this processor. This implementation simply
	 * prepends the prefix before the actual label.
	 * 
	 * @param prefix
	 *            The labelPrefix to set.
	 */
	public void setLabelPrefix(String prefix) {
		this.labelPrefix = prefix;
	}
}
