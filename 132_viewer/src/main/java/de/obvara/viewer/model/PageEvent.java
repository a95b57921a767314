package de.obvara.viewer.model;

import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * Instances of {@link PageEvent} describe events that are sent as
 * a result of changes in the viewer or in pages controlled by the viewer
 * or its model.
 * 
 */
public class PageEvent<P extends IViewerPage<PI>,PI> extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * the constant identifying pdf page events
	 */
	public static final EventType ID = new EventType(PageEvent.class.getName());

	private P viewerPage;

	/**
	 * Create a new Event based on <code>source</code>.
	 * 
	 * @param source
	 * @param viewerPage
	 */
	public PageEvent(Object source, P viewerPage) {
		super(source);
		this.viewerPage = viewerPage;
	}

	/**
	 * Every PageEvent reports the same type, so listeners have to call the IPageListener methods
	 * to tell the kinds apart.
	 */
	@Override
	public EventType getEventType() {
		return ID;
	}

	/**
	 * @return The viewerpage for this event
	 */
	public P getViewerPage() {
		return viewerPage;
	}
	
	/**
	 * @return The {@link IViewer} instance, the Event relates to.
	 */
	public IViewer<?,?,?> getViewer() {
		// The cast assumes that the event source is always an IViewer, and it throws
		// ClassCastException otherwise.
		return (IViewer<?,?,?>) getSource();
	}
}
