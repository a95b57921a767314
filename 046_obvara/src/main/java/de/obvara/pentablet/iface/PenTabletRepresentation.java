/*
 * Extends the time-series representation so that each added sample point is also announced to
 * registered listeners as a CreatedEvent whose instance is that sample. At construction it caches
 * a rectangle spanning the declared X and Y ranges, which getRect returns unchanged afterwards.
 */
package de.obvara.pentablet.iface;

import de.obvara.pentablet.timeseries.ChannelData;
import de.obvara.pentablet.timeseries.ChannelType;
import de.obvara.pentablet.timeseries.Representation;
import de.obvara.pentablet.timeseries.SamplePoint;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.awt.Rectangle;
import java.time.temporal.Temporal;
import java.util.Set;

public class PenTabletRepresentation extends Representation implements INotificationSupport {

	private EventDispatcher eventDispatcher = new EventDispatcher(this);

	private Rectangle cachedRect;

	public PenTabletRepresentation(Set<ChannelData<?>> channels) {
		super(1, channels);
		// init must run after the superclass constructor, because it reads the declared channel
		// ranges from it.
		init();
	}

	public PenTabletRepresentation(Set<ChannelData<?>> channels, Temporal timebase) {
		super(1, channels, timebase);
		init();
	}

	@Override
	public void add(SamplePoint sp) {
		super.add(sp);
		// Listeners are notified only after super.add has handled the sample.
		CreatedEvent ev = new CreatedEvent(this);
		ev.setInstance(sp);
		eventDispatcher.handleEvent(ev);
	}

	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	public Rectangle getRect() {
		return cachedRect;
	}

	protected void init() {
		int minx = getDeclaredMin(ChannelType.X);
		int miny = getDeclaredMin(ChannelType.Y);
		int maxx = getDeclaredMax(ChannelType.X);
		int maxy = getDeclaredMax(ChannelType.Y);
		// Width and height are max minus min: for example, X declared 0..1000 and Y 0..800 give
		// Rectangle(0, 0, 1000, 800).
		cachedRect = new Rectangle(minx, miny, maxx - minx, maxy - miny);
	}

	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}
}
