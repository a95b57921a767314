package de.obvara.viewer.ui;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

/**
 * A canvas asks its listeners to paint into the graphics context.
 */
public class RenderEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<RenderEvent> ID = new EventType<RenderEvent>(
			RenderEvent.class.getName());

	/**
	 * The context is not serialized. It is only valid while listeners handle the event, since
	 * ScrolledCanvas disposes the graphics right after dispatch.
	 */
	private final transient IGraphicsContext graphicsContext;

	public RenderEvent(Object source, IGraphicsContext graphicsContext) {
		super(source);
		this.graphicsContext = graphicsContext;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	public IGraphicsContext getGraphicsContext() {
		return graphicsContext;
	}

}
