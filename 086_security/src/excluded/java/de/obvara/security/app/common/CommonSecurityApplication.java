package de.obvara.security.app.common;

import de.obvara.security.app.AuthenticationException;
import de.obvara.security.app.AuthenticationExceptionEvent;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseAccountSupport;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectTools;

/**
 * A common implementation base class for application level signature API.
 * <p>
 * This class implements the following functionality:
 * <ol>
 * <li>authentication processing</li>
 * <li>notification mechanism to inform about authentication and other
 * (application external) exceptions
 * </ol>
 * 
 * 
 */
public abstract class CommonSecurityApplication implements ISecurityApplication,
		IPresentationSupport, ILicenseAccountSupport {

	/**
	 * The device is fixed at construction and never replaced.
	 */
	private final IDevice device;

	private final long creationTime;

	private ILicenseAccount licenseAccount;

	private final EventDispatcher dispatcher;

	private final String id;

	/**
	 * Guards only the disposed flag; listener and license state are not synchronized by it.
	 */
	protected final Object lock;

	protected boolean disposed;

	/**
	 * The label is built once here and serves as id, label, tip, description and toString.
	 */
	public CommonSecurityApplication(IDevice device) {
		super();
		this.lock = new Object();
		this.id = ObjectTools.createLabel(this);
		this.disposed = false;
		this.dispatcher = new EventDispatcher(this);
		this.device = device;
		this.creationTime = System.currentTimeMillis();
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> eventType,
			INotificationListener<T> notificationListener) {
		dispatcher.addNotificationListener(eventType, notificationListener);
	}

	/**
	 * Authenticate before the first use.
	 * <p>
	 * Triggers an {@link AuthenticationExceptionEvent} if authentication fails.
	 * 
	 * @throws SecurityApplicationException
	 * 
	 * @see #authenticate()
	 * 
	 * @throws AuthenticationException
	 */
	@Override
	public void authenticate() throws SecurityApplicationException {
		// Only AuthenticationException is turned into an event; other
		// SecurityApplicationExceptions pass through without notification.
		try {
			basicAuthenticate();
		} catch (AuthenticationException e) {
			handleAuthenticationFailed(e);
		}
	}

	/**
	 * Default: no authentication.
	 * 
	 * @throws SecurityApplicationException
	 * 
	 * @see #authenticate()
	 */
	protected void basicAuthenticate() throws SecurityApplicationException {
	}

	/**
	 * Default: no disposal action.
	 * 
	 * @see #dispose()
	 */
	protected void basicDispose() {
	}

	/**
	 * Reads the disposed state under the lock.
	 * 
	 * @see #isDisposed()
	 */
	protected boolean basicIsDisposed() {
		synchronized (lock) {
			return disposed;
		}
	}

	/**
	 * Marks this application as disposed, then calls {@link #basicDispose()}
	 * and clears the listeners. Subclasses may perform some necessary cleanup
	 * work in {@link #basicDispose()}.
	 * 
	 * @see ISecurityApplication#dispose()
	 */
	@Override
	public void dispose() {
		// Check and set happen under the lock so that only the first of concurrent callers
		// proceeds to cleanup.
		synchronized (lock) {
			if (disposed) {
				return;
			}
			disposed = true;
		}
		// Runs outside the lock, so basicDispose may call back into code that takes the lock
		// without deadlocking on it.
		basicDispose();
		// Listeners are cleared after basicDispose, so events it triggers still reach them.
		dispatcher.clear();
	}

	/**
	 * Creation time in milliseconds since 1.1.1970.
	 * 
	 * @return The creation time.
	 */
	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	protected EventDispatcher getDispatcher() {
		return dispatcher;
	}

	@Override
	public String getIconName() {
		return "icons/security/application";
	}

	protected String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return id;
	}

	@Override
	public ILicenseAccount getLicenseAccount() {
		return licenseAccount;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	/**
	 * Listeners are notified before the exception is rethrown, so they see every failure even if
	 * the caller swallows it.
	 */
	protected void handleAuthenticationFailed(AuthenticationException e)
			throws AuthenticationException {
		triggerEvent(new AuthenticationExceptionEvent(this, e));
		throw e;
	}

	@Override
	public boolean isDisposed() {
		return basicIsDisposed();
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> eventType,
			INotificationListener<T> notificationListener) {
		dispatcher.removeNotificationListener(eventType, notificationListener);
	}

	public void setLicenseAccount(ILicenseAccount licenseAccount) {
		// The account may be set only once; any second call throws, even with the same account or
		// null.
		if (this.licenseAccount != null) {
			throw new IllegalStateException("license tampering");
		}
		this.licenseAccount = licenseAccount;
	}

	@Override
	public String toString() {
		return getId();
	}

	protected void triggerChanged(Object source, Object oldValue,
			Object newValue) {
		dispatcher.triggerChanged(source, oldValue, newValue);
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * Charges one unit per call; without an account nothing is charged.
	 */
	protected void withdraw() throws LicenseException {
		if (getLicenseAccount() != null) {
			getLicenseAccount().withdraw(1);
		}
	}

}
