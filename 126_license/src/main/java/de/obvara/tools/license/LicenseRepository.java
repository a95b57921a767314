package de.obvara.tools.license;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A collection of {@link License} entities.
 * 
 */
public class LicenseRepository implements INotificationSupport {

	private final static IMessageBundle Msg = PACKAGE.Messages;
	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Identity-only key passed as the change attribute of events when licenses are added.
	 */
	public static final Object ATTR_LICENSES = new Object();

	/**
	 * The product parameterisation information
	 */
	final private LicenseEnvironment licenseEnvironment;

	/**
	 * an authorization cache mapping bundle names to the current authorization
	 * status
	 */
	private final Map<String, Boolean> authorized = new HashMap<String, Boolean>();

	/**
	 * whether the cache contains valid entries
	 */
	private boolean initialized = false;

	/**
	 * The contained license entities.
	 */
	private final List<License> licenses = new ArrayList<License>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	public LicenseRepository(LicenseEnvironment licenseEnvironment) {
		super();
		this.licenseEnvironment = licenseEnvironment;
	}

	public void addChangeListener(INotificationListener l) {
		dispatcher.addNotificationListener(AttributeChangedEvent.ID, l);
	}

	/**
	 * Try to add a new {@link License} entity to the repository.
	 * 
	 * This operation will internally invalidate the authorisation cache .
	 * 
	 * @param license
	 * @return True, if the entity actually was added. This is only true, if an
	 *         "equal" entity was not already in the repository.
	 * @throws LicenseException
	 */
	public boolean addLicense(final License license) throws LicenseException {
		if (exists(license)) {
			return false;
		}
		// Invalidates the cache before adding so the next isAuthorized call recomputes with the
		// new license.
		initialized = false;
		licenses.add(license);
		Log.log(Level.INFO, "license '" + StringTools.safeString(license) + "' loaded");
		// Fires after the list is updated, so listeners see the new license; the old value is
		// always null.
		triggerChanged(ATTR_LICENSES, null, license);
		return true;
	}

	@Override
	public void addNotificationListener(EventType eventId, INotificationListener listener) {
		dispatcher.addNotificationListener(eventId, listener);
	}

	/**
	 * Do a check for all our licenses for different authorization keys.
	 * 
	 */
	private final void checkAuthorization() {
		LicenseProduct product = getLicenseEnvironment().getLicenseProduct();
		if (product == null) {
			// Without a product the cache stays invalid and every later query retries the check.
			initialized = false;
			authorized.clear();
			return;
		}
		// Set before the lookups so a failed check is not retried on each call; entries already
		// true are never removed except by reset.
		initialized = true;
		List<License> l = getLicensesAuthorized(product);
		// direct product authorized?
		if (LicenseTools.getLicensePropertyWithValueState(l, "id", product.getId()).isAuthorized()) {
			// The empty string key marks authorization of the product itself, read by
			// isAuthorized().
			authorized.put("", Boolean.TRUE);
		}
		// track bundle authorisation
		if (LicenseTools.getLicensePropertyWithValueState(l, "bundle", "basic").isAuthorized()) {
			authorized.put("basic", Boolean.TRUE);
		}
		if (LicenseTools.getLicensePropertyWithValueState(l, "bundle", "professional").isAuthorized()) {
			// professional implies basic, so both keys are set.
			authorized.put("basic", Boolean.TRUE);
			authorized.put("professional", Boolean.TRUE);
		}
	}

	/**
	 * Test whether an equal entity already exists in the repository.
	 * 
	 * @param license
	 * @return True, if the entity already exists.
	 */
	public boolean exists(final License license) {
		for (License l : licenses) {
			// Duplicates are judged by License.equals, and the scan is linear in the license
			// count.
			if (l.equals(license)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return The {@link LicenseEnvironment} of this {@link LicenseRepository}.
	 */
	public LicenseEnvironment getLicenseEnvironment() {
		return licenseEnvironment;
	}

	/**
	 * @return The {@link License} entities of this {@link LicenseRepository}.
	 */
	public List<License> getLicenses() {
		// Returns the live list; changes made through it bypass cache invalidation and change
		// events.
		return licenses;
	}

	/**
	 * @return The licenses that authorize the given product, in the order of
	 *         {@link #getLicenses()}.
	 */
	public List<License> getLicensesAuthorized(Object product1) {
		// Any object the environment can map to a product is accepted; unmappable input gives an
		// empty list.
		LicenseProduct product = getLicenseEnvironment().toProduct(product1);
		if (product == null) {
			return Collections.emptyList();
		}
		List licenses = getLicenses();
		List<License> l = new ArrayList<License>();

		String id = product.getId();
		for (Iterator iter = licenses.iterator(); iter.hasNext();) {
			License license = (License) iter.next();
			// a differing product id does not exclude the license
			if (!id.equals(license.getProductId())) {
			}
			// Every license is tested against the given product, whatever its own product id.
			if (license.getState(product).isNotAuthorized()) {
				continue;
			}
			l.add(license);
		}
		return l;
	}

	/**
	 * @return The licenses that are authorized for their own product.
	 */
	public List<License> getLicensesAuthorizedGlobal() {
		List licenses = getLicenses();
		List<License> l = new ArrayList<License>();

		for (Iterator iter = licenses.iterator(); iter.hasNext();) {
			License license = (License) iter.next();
			// Each license is judged against the product looked up by its own product id.
			if (license.getState(getLicenseEnvironment().lookupProduct(license.getProductId())).isNotAuthorized()) {
				continue;
			}
			l.add(license);
		}
		return l;
	}

	/**
	 * Wether we are authorized to run
	 * 
	 * @see #isAuthorized(String)
	 */
	final public boolean isAuthorized() {
		if (!initialized) {
			checkAuthorization();
		}
		// Compared by identity with Boolean.TRUE; only the constant values put by
		// checkAuthorization match.
		return authorized.get("") == Boolean.TRUE;
	}

	/**
	 * Whether we are authorized to run a specific bundle
	 * 
	 * @see #isAuthorized()
	 */
	final public boolean isAuthorized(String bundle) {
		if (!initialized) {
			checkAuthorization();
		}
		// A bundle never granted, or null, returns false.
		return authorized.get(bundle) == Boolean.TRUE;
	}

	public void removeChangeListener(INotificationListener l) {
		dispatcher.removeNotificationListener(AttributeChangedEvent.ID, l);
	}

	@Override
	public void removeNotificationListener(EventType eventId, INotificationListener listener) {
		dispatcher.removeNotificationListener(eventId, listener);
	}

	/**
	 * Listeners are kept and no change event is fired.
	 */
	public void reset() {
		initialized = false;
		authorized.clear();
		licenses.clear();
	}

	protected void triggerChanged(Object change, Object oldValue, Object newValue) {
		AttributeChangedEvent changeEvent = new AttributeChangedEvent(this, change, oldValue,
				newValue);
		dispatcher.triggerEvent(changeEvent);
	}

}
