package de.obvara.document.location;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.LinkedList;

/**
 * A helper class to manage back-forward navigation for a context.
 * 
 * A navigation manager <b>should</b> be context-local.
 * {@link #get(IAttributeSupport)} should always be invoked on the same context.
 * 
 * @req A new navigation manager will be attached to any {@link ILocationSupport}
 *      as an {@link IAttributeSupport} attribute upon first
 *      {@link #get(IAttributeSupport)} access.
 * 
 * @implementation {@link #backwardLocations} and {@link #forwardLocations} are
 *                 navigation stacks whose last element is the most recently
 *                 pushed position in the corresponding direction.
 */
public class LocationManager implements INotificationSupport {

	/**
	 * Shown when there is no backward history.
	 */
	public static String getLabelBackwardDefault() {
		return Msg.getString("LocationManager.TooltipBackwardDefault", new Object[0]);
	}

	public static String getLabelForwardDefault() {
		return Msg.getString("LocationManager.TooltipForwardDefault", new Object[0]);
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Get the navigation manager for context.
	 * 
	 * @return The navigation manager, or null if context is null or has no
	 *         manager and is no {@link ILocationSupport}.
	 */
	public static LocationManager get(IAttributeSupport context) {
		if (context == null) {
			return null;
		}

		// The manager is created lazily and cached as an attribute, so repeated calls on one
		// context return the same instance.
		LocationManager navigationManager = (LocationManager) context
				.getAttribute(ATTR_LOCATION_MANAGER);
		if (navigationManager == null) {
			// A context that cannot create locations gets no manager and null is returned.
			if (context instanceof ILocationSupport) {
				navigationManager = new LocationManager(
						(ILocationSupport) context);
				context.setAttribute(ATTR_LOCATION_MANAGER, navigationManager);
			}
		}
		return navigationManager;
	}

	public static void recordLocation(IAttributeSupport context) {
		LocationManager navigationManager = get(context);
		if (navigationManager != null) {
			navigationManager.recordLocation();
		}
	}

	private static final Attribute ATTR_LOCATION_MANAGER = new Attribute(
			"navigationManager");

	private EventDispatcher dispatcher = new EventDispatcher(this);

	private final LinkedList backwardLocations = new LinkedList();

	private ILocationSupport context;

	private final LinkedList forwardLocations = new LinkedList();

	private int maxLocations = 100;

	private boolean navigationActive = false;

	protected LocationManager(ILocationSupport context) {
		super();
		this.context = context;
	}

	/**
	 * If navigation is active - do nothing. Else push location onto
	 * {@link #backwardLocations}, drop the oldest entry if
	 * {@link #getMaxLocations()} is exceeded and clear
	 * {@link #forwardLocations}.
	 */
	public void addLocation(ILocation location) {
		// Opening a location during backward or forward may record positions; this guard keeps
		// navigation from altering its own history.
		if (navigationActive) {
			return;
		}
		backwardLocations.add(location);
		// Keeps at most maxLocations entries, dropping the oldest; with the default 100, the 101st
		// push removes the first.
		if (backwardLocations.size() > getMaxLocations()) {
			backwardLocations.remove(0);
		}
		// A new position invalidates the forward history, as in a browser.
		forwardLocations.clear();
		triggerEvent(new AttributeChangedEvent(this, "locations", null, null));
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	public void backward() {
		if (backwardLocations.isEmpty()) {
			return;
		}
		try {
			navigationActive = true;
			// Casts to Location, so only Location instances may be stored in the history.
			ILocation endLocation = (Location) backwardLocations.removeLast();
			// The position being left is captured before opening the target, so it can be
			// revisited in the opposite direction.
			ILocation currentLocation = getContext().createLocation();
			if (currentLocation != null) {
				forwardLocations.add(currentLocation);
			}
			endLocation.open();
			triggerEvent(new LocationEvent(this));
		} finally {
			// Reset in finally so an exception while opening does not disable recording for good.
			navigationActive = false;
		}
	}

	public void clear() {
		// Ignored while navigating so that opening a location cannot wipe the stacks in use.
		if (navigationActive) {
			return;
		}
		backwardLocations.clear();
		forwardLocations.clear();
		triggerEvent(new AttributeChangedEvent(this, "locations", null, null));
	}

	public void forward() {
		if (forwardLocations.isEmpty()) {
			return;
		}
		try {
			navigationActive = true;
			ILocation endLocation = (Location) forwardLocations.removeLast();
			ILocation currentLocation = getContext().createLocation();
			if (currentLocation != null) {
				backwardLocations.add(currentLocation);
			}
			endLocation.open();
			triggerEvent(new LocationEvent(this));
		} finally {
			navigationActive = false;
		}
	}

	public ILocationSupport getContext() {
		return context;
	}

	public String getLabelBackward() {
		if (backwardLocations.isEmpty()) {
			return getLabelBackwardDefault();
		}
		return Msg.getString(
				"LocationManager.TooltipBackward", new Object[0]); //$NON-NLS-1$
	}

	public String getLabelForward() {
		if (forwardLocations.isEmpty()) {
			return getLabelForwardDefault();
		}
		return Msg.getString(
				"LocationManager.TooltipForward", new Object[0]); //$NON-NLS-1$
	}

	/**
	 * @see #setMaxLocations(int)
	 */
	public int getMaxLocations() {
		return maxLocations;
	}

	public boolean hasBackwards() {
		return (!backwardLocations.isEmpty());
	}

	public boolean hasForwards() {
		return (!forwardLocations.isEmpty());
	}

	public void recordLocation() {
		// Always true for the declared field type; a null context fails this test and nothing is
		// recorded.
		if (context instanceof ILocationSupport) {
			ILocation location = context.createLocation();
			if (location != null) {
				addLocation(location);
			}
		}
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Only checked on the next push; lowering it does not trim an already longer history.
	 */
	public void setMaxLocations(int maxLocations) {
		this.maxLocations = maxLocations;
	}

	protected void triggerEvent(Event event) {
		try {
			dispatcher.triggerEvent(event);
		} catch (RuntimeException e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
		}
	}

}
